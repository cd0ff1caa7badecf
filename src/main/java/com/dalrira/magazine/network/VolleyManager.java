/*
 * Holds one shared Volley request queue and passes requests to it only while MobileDataWarning
 * allows network use. The queue is built only in the constructor, so a refusal at that moment
 * makes every later add return null.
 */
package com.dalrira.magazine.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MobileDataWarning;

public class VolleyManager {
    private static final String TAG = "VolleyManager";
    private static VolleyManager mSingleton = null;
    private RequestQueue mRequestQueue = null;
    private Context mContext = null;

    /**
     * 构造函数
     */
    private VolleyManager(Context context) {
        Log.d(TAG, "constructor");
        mContext = context;
       if(MobileDataWarning.getInstance(mContext).allowUseNetWork()) {
           mRequestQueue = Volley.newRequestQueue(context);
       }
    }

    /**
     * 获取单例对象实例
     */
    public static VolleyManager getInstance(Context context) {
        // Only the first caller's context is kept; contexts passed on later calls are ignored.
        if (null == mSingleton) {
            mSingleton = new VolleyManager(context);
        }
        return mSingleton;
    }

    /**
     * 向请求队列中添加请求
     */
    public Request add(Request request) {
        // Permission is rechecked on each request, so a later refusal also returns null without
        // queuing.
        return ((mRequestQueue!=null) && MobileDataWarning.getInstance(mContext).allowUseNetWork())? mRequestQueue.add(request):null;
    }



}
