/*
 * Adds an on/off switch to the app bar's coordinated scrolling. While the flag is cleared, nested
 * scrolls from a scrolling sibling are not started, touches on the bar are not intercepted, and
 * nested flings are reported as unhandled, so the bar keeps its offset. Each override checks the
 * flag before it delegates, so the parent logic runs only while scrolling is allowed.
 */
package com.dalrira.magazine.widget.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarLayoutOptionScrollBehavior extends AppBarLayout.Behavior {

    /**
     * Starts true, so the bar behaves like the parent behavior until setAllowScroll(false) is
     * called.
     */
    private boolean allowScroll = true;

    public AppBarLayoutOptionScrollBehavior() {
    }

    public AppBarLayoutOptionScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected boolean isAllowScroll() {
        return allowScroll;
    }

    public void setAllowScroll(boolean allowScroll) {
        this.allowScroll = allowScroll;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target,
                                       int nestedScrollAxes, int type) {
        // Returning false means the coordinator does not send the later nested scroll callbacks of
        // this gesture to the bar.
        return isAllowScroll() && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        return isAllowScroll() && super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public boolean onNestedFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child,
                                 @NonNull View target, float velocityX, float velocityY, boolean consumed) {
        return isAllowScroll() && super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }
}
