package com.dalrira.magazine.widget;

import android.app.KeyguardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a panel (its children, placed by their layout_gravity, normally at the bottom) over a
 * dimmed area. A tap on the area outside the panel dismisses it; the listener is told whether the
 * keyguard is locked at that moment.
 */
public class ResolverDrawerLayout extends FrameLayout {

    public interface OnDismissedListener {
        void onDismissed(boolean locked);
    }

    private OnDismissedListener mOnDismissedListener;
    private boolean mDownOutside;

    public ResolverDrawerLayout(Context context) {
        super(context);
    }

    public ResolverDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResolverDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDismissedListener(OnDismissedListener listener) {
        mOnDismissedListener = listener;
    }

    public void unRegisterOnDismissedListener() {
        mOnDismissedListener = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownOutside = isOutsideChildren(event.getX(), event.getY());
                return mDownOutside || super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
                if (mDownOutside && isOutsideChildren(event.getX(), event.getY())) {
                    mDownOutside = false;
                    dismiss();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDownOutside = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutsideChildren(float x, float y) {
        return isOutsideChildren(this, x, y);
    }

    /** True when (x, y) hits none of the group's visible children. ShareLayout dismisses the same way. */
    static boolean isOutsideChildren(ViewGroup group, float x, float y) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE
                    && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return false;
            }
        }
        return true;
    }

    private void dismiss() {
        OnDismissedListener listener = mOnDismissedListener;
        if (listener == null) {
            return;
        }
        KeyguardManager keyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        listener.onDismissed(keyguardManager != null && keyguardManager.isKeyguardLocked());
    }
}
