package com.dalrira.common.utils;

import android.annotation.SuppressLint;
import android.graphics.Rect;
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

    /**
     * True when the screen point (x, y), e.g. a MotionEvent's raw coordinates, lies in the view's
     * bounds on screen. A null view gives false.
     */
    public static boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }

    /**
     * Like isTouchPointInView, but only the content area inside the view's padding counts.
     */
    public static boolean isTouchPointInInnerView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0] + view.getPaddingLeft();
        int top = location[1] + view.getPaddingTop();
        int right = location[0] + view.getWidth() - view.getPaddingRight();
        int bottom = location[1] + view.getHeight() - view.getPaddingBottom();
        return x >= left && x < right && y >= top && y < bottom;
    }

    /**
     * True when (x, y), in the coordinates of the view's parent, hits the view.
     */
    public static boolean getTouchTarget(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        Rect hitRect = new Rect();
        view.getHitRect(hitRect);
        return hitRect.contains(x, y);
    }
}
