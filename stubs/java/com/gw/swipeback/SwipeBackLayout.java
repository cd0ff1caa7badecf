/*
 * Stand-in for the SwipeBackLayout library (com.gw.swipeback, not on any registry): a FrameLayout
 * whose first child follows a horizontal drag in the direction of its mode (1: from the left, the
 * content moves right; 2: from the right, the content moves left). Let go past a third of the
 * width, or flung that way, the content slides out and the activity finishes; otherwise it slides
 * back.
 */
package com.gw.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    private static final int DIRECTION_LEFT = 1;
    private static final int DIRECTION_RIGHT = 2;
    private static final long SLIDE_DURATION = 250;

    private int mDirectionMode = DIRECTION_LEFT;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    public SwipeBackLayout(Context context) {
        super(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setDirectionMode(int mode) {
        mDirectionMode = mode;
    }

    public int getDirectionMode() {
        return mDirectionMode;
    }

    /** +1 when the mode drags the content right, -1 when left. */
    private int sign() {
        return mDirectionMode == DIRECTION_RIGHT ? -1 : 1;
    }

    private boolean startsDrag(float dx, float dy) {
        return dx * sign() > mTouchSlop && Math.abs(dx) > Math.abs(dy);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && startsDrag(ev.getX() - mDownX, ev.getY() - mDownY)) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content == null) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - mDownX;
                if (!mDragging && startsDrag(dx, ev.getY() - mDownY)) {
                    mDragging = true;
                }
                if (mDragging) {
                    float moved = Math.max(0f, Math.min(getWidth(), dx * sign()));
                    content.animate().cancel();
                    content.setTranslationX(moved * sign());
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity() * sign();
                    float moved = content.getTranslationX() * sign();
                    boolean out = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && (moved > getWidth() / 3f || velocity > mMinFlingVelocity);
                    slide(content, out);
                }
                mDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                return true;
            }
            default:
                return true;
        }
    }

    private void slide(View content, boolean out) {
        if (!out) {
            content.animate().translationX(0).setDuration(SLIDE_DURATION).withEndAction(null);
            return;
        }
        content.animate().translationX(getWidth() * sign()).setDuration(SLIDE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
