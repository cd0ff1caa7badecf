package com.dalrira.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe-back of one activity: the activity's content can be dragged from the left edge (the
 * right one in right-to-left layouts). Let go past the swipe fraction of the width, it slides out
 * and the activity finishes; otherwise it slides back. While it moves the window is translucent,
 * so the activity below shows.
 */
public class QkSwipeBackPage {

    private final Activity mActivity;
    private final SwipeLayout mLayout;
    private boolean mSwipeBackEnable = true;
    private boolean mSwipeRelateEnable;
    private float mSwipeFraction = 0.3f;
    private final List<View> mReactViews = new ArrayList<>();
    private QkSwipeOutListener mSwipeOutListener;

    QkSwipeBackPage(Activity activity) {
        mActivity = activity;
        mLayout = new SwipeLayout(activity);
    }

    Activity getActivity() {
        return mActivity;
    }

    /**
     * Moves the window's content into the swipe layout. The window background goes to the
     * content, so only the content hides what lies below.
     */
    void onPostCreate() {
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        if (content == null || content == mLayout) {
            return;
        }
        Drawable background = decor.getBackground();
        mActivity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (content.getBackground() == null) {
            content.setBackground(background);
        }
        decor.removeView(content);
        mLayout.addView(content);
        decor.addView(mLayout, 0);
    }

    public QkSwipeBackPage setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
        return this;
    }

    boolean isSwipeBackEnable() {
        return mSwipeBackEnable;
    }

    /**
     * With relate on, the activity below moves along, a third of the way behind.
     */
    public QkSwipeBackPage setSwipeRelateEnable(boolean enable) {
        mSwipeRelateEnable = enable;
        return this;
    }

    /**
     * @param fraction share of the width past which a released drag finishes the activity
     */
    public QkSwipeBackPage setSwipeFraction(float fraction) {
        mSwipeFraction = fraction;
        return this;
    }

    /**
     * The view moves sideways with the content, e.g. one that is not inside the content.
     */
    public void addReactView(View view) {
        if (view != null && !mReactViews.contains(view)) {
            mReactViews.add(view);
            view.setTranslationX(mLayout.mContentLeft);
        }
    }

    public void removeReactView(View view) {
        if (mReactViews.remove(view)) {
            view.setTranslationX(0);
        }
    }

    public void clearReactView() {
        for (View view : mReactViews) {
            view.setTranslationX(0);
        }
        mReactViews.clear();
    }

    /**
     * Told with true when the content starts to move away, and with false when it is back.
     */
    public void setSwipeOutListener(QkSwipeOutListener listener) {
        mSwipeOutListener = listener;
    }

    /**
     * Slides the content out and then finishes the activity.
     */
    public void onSwipeOutExit() {
        mLayout.slideContentTo(mLayout.direction() * mLayout.getWidth(), true);
    }

    /**
     * Slides the content in from the swipe edge.
     */
    public void doSwipeIn() {
        mLayout.post(new Runnable() {
            @Override
            public void run() {
                View content = mLayout.getContent();
                if (content == null) {
                    return;
                }
                mLayout.mContentLeft = mLayout.direction() * mLayout.getWidth();
                content.offsetLeftAndRight(mLayout.mContentLeft - content.getLeft());
                mLayout.slideContentTo(0, false);
            }
        });
    }

    private void onContentMoved(int left) {
        for (View view : mReactViews) {
            view.setTranslationX(left);
        }
        moveRelatedPage(left);
    }

    private void moveRelatedPage(int left) {
        QkSwipeBackPage prev = QkSwipeBackHelper.getPrevPage(this);
        View prevContent = prev != null ? prev.mLayout.getContent() : null;
        if (prevContent == null) {
            return;
        }
        int width = mLayout.getWidth();
        if (!mSwipeRelateEnable || left == 0 || width == 0) {
            prevContent.setTranslationX(0);
        } else {
            // From a third of the width off, when this content starts to move, to 0 when it is out.
            prevContent.setTranslationX((left - mLayout.direction() * width) / 3f);
        }
    }

    private void notifySwipeOut(boolean enter) {
        if (mSwipeOutListener != null) {
            mSwipeOutListener.onSwipeOutEnter(enter);
        }
    }

    private class SwipeLayout extends FrameLayout {

        private final DragCallback mCallback;
        private final ViewDragHelper mDragHelper;
        private int mContentLeft;
        private boolean mFinishing;

        SwipeLayout(Context context) {
            super(context);
            mCallback = new DragCallback();
            mDragHelper = QkSwipeBackViewDragHelper.create(this, mCallback);
        }

        View getContent() {
            return getChildCount() > 0 ? getChildAt(0) : null;
        }

        /**
         * 1 when the content leaves to the right, -1 when it leaves to the left.
         */
        int direction() {
            return QkSwipeBackUtils.isLayoutRtl() ? -1 : 1;
        }

        void slideContentTo(int left, boolean out) {
            View content = getContent();
            if (content == null || getWidth() == 0) {
                if (out) {
                    mActivity.finish();
                }
                return;
            }
            QkSwipeBackUtils.convertActivityToTranslucent(mActivity, mCallback);
            if (out) {
                notifySwipeOut(true);
            }
            mDragHelper.smoothSlideViewTo(content, left, content.getTop());
            invalidate();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!mSwipeBackEnable || mFinishing) {
                return false;
            }
            return mDragHelper.shouldInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!mSwipeBackEnable || mFinishing) {
                return super.onTouchEvent(ev);
            }
            mDragHelper.processTouchEvent(ev);
            return true;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // A layout pass during a drag keeps the content where the finger put it.
            View content = getContent();
            if (content != null && mContentLeft != 0) {
                content.offsetLeftAndRight(mContentLeft);
            }
        }

        @Override
        public void computeScroll() {
            if (mDragHelper.continueSettling(true)) {
                postInvalidateOnAnimation();
            }
        }

        private class DragCallback extends QkSwipeBackViewDragHelper.Callback {

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return false;
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                View content = getContent();
                if (content != null) {
                    mDragHelper.captureChildView(content, pointerId);
                }
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                QkSwipeBackUtils.convertActivityToTranslucent(mActivity, this);
                notifySwipeOut(true);
            }

            @Override
            public void onTranslucentComplete() {
                moveRelatedPage(mContentLeft);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return direction() > 0 ? Math.max(0, Math.min(getWidth(), left))
                        : Math.min(0, Math.max(-getWidth(), left));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                mContentLeft = left;
                onContentMoved(left);
                if (!mFinishing && getWidth() > 0 && Math.abs(left) >= getWidth()) {
                    mFinishing = true;
                    mActivity.finish();
                    mActivity.overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                boolean out = Math.abs(mContentLeft) > getWidth() * mSwipeFraction;
                mDragHelper.settleCapturedViewAt(out ? direction() * getWidth() : 0, releasedChild.getTop());
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state == ViewDragHelper.STATE_IDLE && mContentLeft == 0 && !mFinishing) {
                    QkSwipeBackUtils.convertActivityFromTranslucent(mActivity);
                    notifySwipeOut(false);
                }
            }
        }
    }
}
