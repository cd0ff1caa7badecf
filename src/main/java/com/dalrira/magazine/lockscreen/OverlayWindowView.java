/*
 * FrameLayout whose scrolling and touch handling can be driven by an optional OverlayScrollHelper.
 * With a helper set, computeScroll runs the helper before the default step, and interception and
 * touch handling report true when the helper claims the event; without one, it behaves as a plain
 * FrameLayout.
 */
package com.dalrira.magazine.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrira.magazine.lockscreen.overlay.OverlayScrollHelper;

public class OverlayWindowView extends FrameLayout {
    private OverlayScrollHelper mSlideHelper;

    public OverlayWindowView(@NonNull Context context) {
        super(context);
    }

    public OverlayWindowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOverlaySlideHelper(OverlayScrollHelper slideHelper) {
        mSlideHelper = slideHelper;
    }

    @Override
    public void computeScroll() {
        if (mSlideHelper != null) {
            // Runs before super.computeScroll, so the helper's scroll position is applied in the
            // same frame.
            mSlideHelper.computeScroll();
        }
        super.computeScroll();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (mSlideHelper != null) {
            result = mSlideHelper.onInterceptTouchEvent(ev);
        }
        // If the helper intercepts, the || short-circuits and FrameLayout's own interception is
        // not called.
        return result || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (mSlideHelper != null) {
            result = mSlideHelper.onTouchEvent(ev);
        }
        // Same short-circuit: an event the helper consumes never reaches FrameLayout's handling.
        return result || super.onTouchEvent(ev);
    }
}
