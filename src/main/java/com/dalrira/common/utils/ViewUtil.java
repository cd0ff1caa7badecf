package com.dalrira.common.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtil {
    /**
     * About 16 ms per frame at 60 fps; integer division truncates 16.67 to 16.
     */
    public static final long FRAME_DURATION = 1000 / 60;

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    @SuppressLint("NewApi")
    public static int generateViewId () {
        // Before API 17, View.generateViewId is not available, so ids come from the local counter
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (;;) {
                final int result = sNextGeneratedId.get();

                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                // Retries if another thread moved the counter between get and compareAndSet, so no
                // two callers get the same id.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    public static boolean hasState (int[] states, int state) {
        // A null array counts as not containing the state.
        if (states != null) {
            for (int i : states) {
                if (i == state) {
                    return true;
                }
            }
        }
        return false;
    }
}
