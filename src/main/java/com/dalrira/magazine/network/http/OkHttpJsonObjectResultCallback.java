/*
 * Adapts OkHttp's Callback into two simpler callbacks: the response body parsed as an org.json
 * JSONObject, or an error string. The body is read and parsed on a pool thread, and only success
 * is posted to the main thread; failures are reported on whichever thread detects them.
 */
package com.dalrira.magazine.network.http;

import android.os.Handler;
import android.os.Looper;

import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class OkHttpJsonObjectResultCallback extends OkHttpCallback {
    private final static String TAG = OkHttpJsonObjectResultCallback.class.toString();

    //请求失败的回调抽象方法
    public abstract void onFailure(String errorMsg);

    //请求成功的回调接口
    public abstract void onSuccess(JSONObject response);

    @Override
    public void onFailure(Call call, IOException e) {
        super.onFailure(call, e);

        // Transport failures arrive on OkHttp's callback thread and are passed on as the
        // exception's text.
        onFailure(e.toString());
    }

    @Override
    public void onResponse(final Call call, final Response fresponse) throws IOException {
        super.onResponse(call, fresponse);

        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // A missing body ends the call silently, with neither onSuccess nor onFailure.
                    if(fresponse.body() == null)
                        return;

                    // string() reads the whole body into memory and consumes it, so it can be read
                    // only once.
                    String content = fresponse.body().string();

                    NLog.d(TAG, "onResponse content = " + content);

                    final JSONObject objResult = new JSONObject(content);

                    Handler mainHander = new Handler(Looper.getMainLooper());
                    mainHander.post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess(objResult);
                        }
                    });
                } catch (Exception e) {
                    // Read errors and invalid JSON are printed and reported through onFailure.
                    e.printStackTrace();
                    onFailure(e.toString());
                }

            }
        });
    }
}
