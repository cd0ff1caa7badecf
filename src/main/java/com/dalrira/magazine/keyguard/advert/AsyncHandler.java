package com.dalrira.magazine.keyguard.advert;

import android.os.Handler;

import com.dalrira.magazine.utils.ThreadPoolUtil;

/**
 * Runs work on one shared background looper thread, in posting order.
 */
public class AsyncHandler {
    private static final Handler sHandler = new Handler(ThreadPoolUtil.newHandlerThread("AsyncHandler").getLooper());

    protected AsyncHandler() {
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

    public static boolean hasRunnable(Runnable r) {
        return sHandler.hasCallbacks(r);
    }
}
