package com.dalrira.magazine.network.http;

import com.dalrira.magazine.utils.NLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Base of the OkHttp callbacks: logs each outcome. Subclasses call super first, then handle it.
 */
public abstract class OkHttpCallback implements Callback {
    private static final String TAG = "HTTP:OkHttpCallback";

    @Override
    public void onFailure(Call call, IOException e) {
        NLog.w(TAG, "onFailure " + call.request().url(), e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        NLog.d(TAG, "onResponse %s code = %d", call.request().url(), response.code());
    }
}
