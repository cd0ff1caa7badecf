package com.dalrira.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Layout whose target view can be dragged over a background view: down in SLIDING_MODE_TOP, up
 * in SLIDING_MODE_BOTTOM, by at most the sliding distance. On release the target slides back.
 * A touch listener that consumes the events keeps the target from being dragged.
 */
public class SlidingLayout extends FrameLayout {

    public static final int SLIDING_MODE_TOP = 1;
    public static final int SLIDING_MODE_BOTTOM = 2;

    /** The finger has let go; the target slides back from here. */
    public static final int STATE_IDLE = 1;
    /** A drag of the target has started. */
    public static final int STATE_SLIDING = 2;

    private static final int INVALID_POINTER = -1;
    private static final long SCROLL_DURATION = 250;

    public interface OnConfigurationChanged {
        void onChanged();
    }

    public interface SlidingListener {
        /**
         * @param offset the target's offset in pixels, positive when pulled down
         */
        void onSlidingOffset(View slidingView, float offset);

        /**
         * @param state STATE_SLIDING or STATE_IDLE
         */
        void onSlidingStateChange(View slidingView, int state);

        /**
         * @param pointerId the pointer that drives the drag from now on
         */
        void onSlidingChangePointer(View slidingView, int pointerId);
    }

    private View mTargetView;
    private View mBackgroundView;
    private int mSlidingMode = SLIDING_MODE_TOP;
    private int mSlidingDistance = Integer.MAX_VALUE;
    private OnConfigurationChanged mOnConfigurationChanged;
    private SlidingListener mSlidingListener;
    private ValueAnimator mAnimator;

    private final int mTouchSlop;
    private int mActivePointerId = INVALID_POINTER;
    private float mInitialX, mInitialY, mLastY;
    private boolean mIsBeingDragged;
    private boolean mSlidingReported;

    public SlidingLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The view that is dragged; it fills the layout above the background view.
     */
    public void setTargetView(View targetView) {
        if (mTargetView != null) {
            removeView(mTargetView);
        }
        mTargetView = targetView;
        if (targetView != null) {
            addView(targetView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public View getTargetView() {
        return mTargetView;
    }

    /**
     * The view the target uncovers; it is kept below the target.
     */
    public void setBackgroundView(View backgroundView) {
        if (mBackgroundView != null) {
            removeView(mBackgroundView);
        }
        mBackgroundView = backgroundView;
        if (backgroundView != null) {
            addView(backgroundView, 0);
        }
    }

    public View getBackgroundView() {
        return mBackgroundView;
    }

    public void setSlidingMode(int mode) {
        mSlidingMode = mode;
    }

    /**
     * The farthest the target can be dragged, in pixels.
     */
    public void setSlidingDistance(int distance) {
        mSlidingDistance = distance;
    }

    /**
     * How far the target is dragged now, in pixels: positive when down, negative when up.
     */
    public float getSlidingDistance() {
        return mTargetView != null ? mTargetView.getTranslationY() : 0;
    }

    public void setOnConfigurationChanged(OnConfigurationChanged listener) {
        mOnConfigurationChanged = listener;
    }

    public void setSlidingListener(SlidingListener listener) {
        mSlidingListener = listener;
    }

    /**
     * Animates the target to offset y.
     */
    public void smoothScrollTo(int y) {
        if (mTargetView == null) {
            return;
        }
        cancelAnimation();
        mAnimator = ValueAnimator.ofFloat(mTargetView.getTranslationY(), y);
        mAnimator.setDuration(SCROLL_DURATION);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mOnConfigurationChanged != null) {
            mOnConfigurationChanged.onChanged();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mTargetView == null || !isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTargetView == null || !isEnabled()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE: {
                if (!mIsBeingDragged && !checkDragStart(ev)) {
                    break;
                }
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    break;
                }
                if (!mSlidingReported) {
                    mSlidingReported = true;
                    if (mSlidingListener != null) {
                        mSlidingListener.onSlidingStateChange(this, STATE_SLIDING);
                    }
                }
                float y = ev.getY(index);
                setOffset(mTargetView.getTranslationY() + y - mLastY);
                mLastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = ev.getActionIndex();
                mActivePointerId = ev.getPointerId(index);
                mLastY = ev.getY(index);
                if (mIsBeingDragged && mSlidingListener != null) {
                    mSlidingListener.onSlidingChangePointer(this, mActivePointerId);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSlidingReported && mSlidingListener != null) {
                    mSlidingListener.onSlidingStateChange(this, STATE_IDLE);
                }
                if (mIsBeingDragged) {
                    smoothScrollTo(0);
                }
                mIsBeingDragged = false;
                mSlidingReported = false;
                mActivePointerId = INVALID_POINTER;
                break;
        }
        return true;
    }

    private void onDown(MotionEvent ev) {
        mActivePointerId = ev.getPointerId(0);
        mInitialX = ev.getX();
        mInitialY = mLastY = ev.getY();
        mSlidingReported = false;
        // A target still sliding back is caught by the finger.
        mIsBeingDragged = mAnimator != null && mAnimator.isRunning();
        cancelAnimation();
    }

    /**
     * Starts the drag once the finger has moved past the touch slop, more vertically than
     * horizontally, in the direction of the sliding mode.
     */
    private boolean checkDragStart(MotionEvent ev) {
        int index = ev.findPointerIndex(mActivePointerId);
        if (mIsBeingDragged || index < 0) {
            return mIsBeingDragged;
        }
        float dx = ev.getX(index) - mInitialX;
        float dy = ev.getY(index) - mInitialY;
        float directed = mSlidingMode == SLIDING_MODE_BOTTOM ? -dy : dy;
        if (directed > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
            mIsBeingDragged = true;
            mLastY = ev.getY(index);
        }
        return mIsBeingDragged;
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int index = ev.getActionIndex();
        if (ev.getPointerId(index) != mActivePointerId) {
            return;
        }
        int newIndex = index == 0 ? 1 : 0;
        mActivePointerId = ev.getPointerId(newIndex);
        mLastY = ev.getY(newIndex);
        if (mIsBeingDragged && mSlidingListener != null) {
            mSlidingListener.onSlidingChangePointer(this, mActivePointerId);
        }
    }

    private void setOffset(float offset) {
        if (mSlidingMode == SLIDING_MODE_BOTTOM) {
            offset = Math.max(-mSlidingDistance, Math.min(0, offset));
        } else {
            offset = Math.min(mSlidingDistance, Math.max(0, offset));
        }
        if (offset == mTargetView.getTranslationY()) {
            return;
        }
        mTargetView.setTranslationY(offset);
        if (mSlidingListener != null) {
            mSlidingListener.onSlidingOffset(this, offset);
        }
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }
}
