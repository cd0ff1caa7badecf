/*
 * Turns a raw JSON success string into the subclass's Result type with Gson, parsing on a pool
 * thread and handing the object to onSuccess(Result) on the main thread. The target class is read
 * from the generic argument that the concrete subclass declares.
 */
package com.dalrira.magazine.network.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.ThreadPoolUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class HttpCallback<Result> implements ICallback {

    public HttpCallback() {
    }

    @Override
    public void onSuccess(final String result) {
        final Class clz = analysisClassInfo(this);

        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    Gson gson = new Gson();
                    final Object objResult = gson.fromJson(result, clz);

                    final Handler mainHander = new Handler(Looper.getMainLooper());
                    mainHander.post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess((Result) objResult);
                        }
                    });
                } catch (Exception e) {
                    // Parse errors are only printed; neither onSuccess nor onFailure is called.
                    e.printStackTrace();
                }

            }
        });

    }

    //对外抽象方法，让调用者去实现
    public abstract void onSuccess(Result result);

    /**
     * Works only when the object's class directly extends a parameterized type with a plain class
     * argument; e.g. new HttpCallback<User>(){} gives User.class, while a raw subclass or an
     * argument like List<User> fails the cast and returns null.
     */
    public static Class<?> analysisClassInfo(Object object) {
        try {
            Type genType = object.getClass().getGenericSuperclass();
            Type[] params = ((ParameterizedType) genType).getActualTypeArguments();

            return ((Class<?>) params[0]);
        } catch (Exception e) {
            Log.e("HttpCallback", "analysisClassInfo error");
            return null;
        }
    }
}
