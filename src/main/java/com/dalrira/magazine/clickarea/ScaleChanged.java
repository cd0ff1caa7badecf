/*
 * Runnable that sends the new click-area scale as a broadcast limited to the com.android.systemui
 * package, with the factor under Scale's P_KEY_SCALE extra; Scale posts it to the main thread.
 */
package com.dalrira.magazine.clickarea;

import android.content.Context;
import android.content.Intent;

import com.dalrira.magazine.utils.NLog;

/**
 * Broadcast scale changed.
 */

public class ScaleChanged implements Runnable{

    private final static String TAG = "ScaleChange";
    /**
     * Held strongly until run; a null context makes run send nothing.
     */
    private Context mContext;
    private float mFactor;
    public ScaleChanged(Context context,float factor){
        mContext = context;
        mFactor = factor;
    }
    private static  void scaleChanged(Context context,float scale){
        if(context == null){
            return;
        }
        NLog.d(TAG,"CA:scaleChanged ");
        Intent intent = new Intent();
        intent.setAction("com.dalrira.magazine.api.action.UPDATE_SETTINGS");
        intent.putExtra("congfig_changed", "changed");
        intent.putExtra(Scale.Contants.P_KEY_SCALE, scale);
        intent.setPackage("com.android.systemui");
        context.sendBroadcast(intent);
    }

    @Override
    public void run() {
        scaleChanged(mContext,mFactor);
    }
}
