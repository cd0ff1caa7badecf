package com.dalrira.magazine.newimpl;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.dalrira.magazine.newimpl.view.MagazineView;
import com.dalrira.magazine.utils.Log;

/**
 * 手势处理:内部处理 OnGestureListener(观察各手势)
 */
public class GestureDetectorHandler extends CustomEventHandler implements GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener {

    private static final int MIN_OFFSET_VALUE = 20;
    private static final String TAG = "GestureDetectorHandler";

    private GestureDetector mGestureDetector;

    public GestureDetectorHandler(MagazineView parent) {
        super(parent);
    }

    @Override
    protected boolean onHandleEvent(MotionEvent event) {
        // onDown returns false, so the detector reports the down event as unconsumed and
        // onAttachEvent(MotionEvent) returns false for it.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onInit() {
        // Built here because the superclass constructor calls onInit. mContext is already set by
        // then.
        mGestureDetector = new GestureDetector(mContext, this);
        mGestureDetector.setOnDoubleTapListener(this);
    }

    public void setLongPressEnable(boolean enable) {
        if (mGestureDetector == null) {
            return;
        }
        mGestureDetector.setIsLongpressEnabled(enable);
    }

    /**
     * Notified of a double-tap event. BUTTON_PRIMARY
     * @param e The down motion event of the first tap of the double-tap.
     * @return true if the event is consumed, else false
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    /**
     * Notified when an event within a double-tap gesture occurs, including
     * the down, move, and up events.
     * @param e The motion event that occurred during the double-tap gesture.
     * @return true if the event is consumed, else false
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * 单击处理
     * Notified when a tap occurs with the up {@link android.view.MotionEvent}
     * that triggered it.
     * @param e The up motion event that completed the first tap
     * @return true if the event is consumed, else false.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (callback != null) {
            // The listener is told on the up of the tap, without waiting to rule out a double tap.
            callback.onSingleTap(e);
        }
        return false;
    }

    /**
     * Notified when a tap occurs with the down {@link android.view.MotionEvent}
     * that triggered it.
     * @param e The down motion event.
     * @return true if the event is consumed, else false.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Notified when a single-tap occurs.
     * Unlike {@link GestureDetector.OnGestureListener#onSingleTapUp}, this will only be called after the detector is confident
     * that the user's first tap is not followed by a second tap leading to a double-tap gesture.
     * BUTTON_PRIMARY
     * @param e The down motion event of the single-tap.
     * @return true if the event is consumed, else false
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    /**
     * Notified when a scroll occurs with the initial on down {@link MotionEvent}
     * and the current move {@link MotionEvent}.
     * The distance in x and y is also supplied for convenience.
     * @param e1 The first down motion event that started the scrolling.
     * @param e2 The move motion event that triggered the current onScroll.
     * @param distanceX The distance along the X axis that has been scrolled since the last call to onScroll.
     *                  This is NOT the distance between {@code e1}
     *                  and {@code e2}.
     * @param distanceY The distance along the Y axis that has been scrolled since the last call to onScroll.
     *                  This is NOT the distance between {@code e1}
     *                  and {@code e2}.
     * @return true if the event is consumed, else false
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * The user has performed a down {@link android.view.MotionEvent} and not performed a move or up yet. This event is
     * intended to be used to provide visual feedback to the user.
     * @param e The down motion event.
     */
    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Notified when a long press occurs with the initial on down {@link MotionEvent}
     * that trigged it. 长按处理
     * @param e The down motion event of the long press.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        if (callback != null) {
            callback.onLongPress(e);
        }
    }

    /**
     * Notified of a fling event occurring.  手势拦截返回也是通过该方法
     * @param e1 The first down motion event that started the fling.
     * @param e2 The move motion event that triggered the current onFling.
     * @param velocityX The velocity of this fling measured in pixels per second along the x axis.
     * @param velocityY The velocity of this fling measured in pixels per second along the y axis.
     * @return true if the event is consumed, else false
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // These offsets use view-relative coordinates. Screen Y grows downward, so a negative
        // distanceY means an upward fling.
        float distanceX = e2.getX() - e1.getX();
        float distanceY = e2.getY() - e1.getY();
        int touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        Log.d(TAG, "onFling deltaX:" + distanceX + " deltaY:" + distanceY + " velocityX:" + velocityX + " velocityY:" + velocityY);
        // The fling counts as horizontal when |distanceX| > |distanceY|, and a tie goes to the
        // vertical branch. Example: dx -300, dy 40, velocityX -1500 and a slop of 24 call
        // onLeftSlide.
        if (Math.abs(distanceX) > Math.abs(distanceY)) { //向左向右
            // The horizontal direction is taken from the sign of the velocity, which must be
            // beyond plus or minus the touch slop. The vertical direction is taken from the offset
            // instead.
            if (velocityX > touchSlop) {
                if (callback != null) {
                    callback.onRightSlide();
                }
            } else if (velocityX < -touchSlop) {
                if (callback != null) {
                    callback.onLeftSlide();
                }
            }
        } else {// 向上向下
            if (distanceY < -touchSlop) {
                if (callback != null) {
                    // Only an up slide can consume the fling, and it returns the listener's
                    // answer. Every other outcome, including a null callback, returns false.
                    boolean isIntercepted = callback.onUpSlide();
                    Log.d(TAG, "onFling isIntercepted = " + isIntercepted);
                    return isIntercepted;
                }
            } else if (distanceY > touchSlop) {
                if (callback != null) {
                    callback.onDownSlide();
                }
            }
        }
        return false;
    }

}
