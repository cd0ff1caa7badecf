package com.dalrira.magazine.download;

import android.os.Handler;

import com.dalrira.magazine.utils.ThreadPoolUtil;

/**
 * Runs download and install work on one background looper thread, in posting order.
 */
public class BackgroundHandler {
    private static final Handler sHandler = new Handler(ThreadPoolUtil.newHandlerThread("DownloadBg").getLooper());

    private BackgroundHandler() {
    }

    public static void post(Runnable r) {
        sHandler.post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        sHandler.postDelayed(r, delayMillis);
    }

    public static void remove(Runnable r) {
        sHandler.removeCallbacks(r);
    }
}
