package com.dalrira.android.aservice.export;

import android.util.Log;

public class DexLog {

    private static final String TAG = "DexLog";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
