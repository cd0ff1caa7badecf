/*
 * Adapts OkHttp's Callback so that a response body is parsed with Gson into a Result object and
 * delivered through onSuccess on the main thread, or turned into an error string for onFailure.
 * The target class is either passed to the constructor or inferred from the generic argument of
 * the concrete subclass. Body reading and parsing happen on a pool thread, and read or parse
 * failures are reported from that thread.
 */
package com.dalrira.magazine.network.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public abstract class OkHttpResultCallback<Result> extends OkHttpCallback {
    private static final String TAG = "HTTP:OkHttpResultCallback";

    /**
     * Null when the no-argument constructor was used, which makes onResponse fall back to
     * analysisClassInfo.
     */
    private final Class<Result> clazz;

    public OkHttpResultCallback(Class<Result> clz) {
        clazz = clz;
    }

    public OkHttpResultCallback() {
        clazz = null;
    }

    public abstract void onFailure(String errorMsg);

    public abstract void onSuccess(Result response);

    /**
     * Example: new OkHttpResultCallback<Item>(){...} yields Item.class; an argument such as
     * List<Item> is not a Class, so the cast fails and null is returned.
     */
    public static Class<?> analysisClassInfo(Object object) {
        try {
            Type genType = object.getClass().getGenericSuperclass();
            Type[] params = ((ParameterizedType) genType).getActualTypeArguments();

            return ((Class<?>) params[0]);
        } catch (Exception e) {
            NLog.e(TAG, "analysisClassInfo error");
            return null;
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        super.onFailure(call, e);

        onFailure(e.toString());
    }

        @Override
        public void onResponse(final Call call, final Response fresponse) throws IOException {
            super.onResponse(call, fresponse);

            // The class is resolved on OkHttp's callback thread before the work moves to the pool.
            Class clz = clazz != null? clazz : analysisClassInfo(this);

            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {

                    try {
                        // A missing body means no callback at all, neither success nor failure.
                        if (fresponse.body() == null) {
                            return;
                        }

                        Gson gson = new Gson();

                        String content = fresponse.body().string();

                        NLog.d(TAG, "onResponse content = " + content);
                        final Object objResult = gson.fromJson(content, clz);

                        Handler mainHander = new Handler(Looper.getMainLooper());
                        mainHander.post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess((Result) objResult);
                            }
                        });
                    } catch (Exception e) {
                        // Read and parse errors are printed and reported through onFailure.
                        e.printStackTrace();
                        onFailure(e.toString());
                    }

                }
            });
        }
}
