/*
 * A FrameLayout that feeds its own touch events through a GestureDetector and reports upward
 * flings to an OnSlideListener along with the distance moved. Every other gesture callback does
 * nothing and returns false.
 */
package com.dalrira.magazine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.dalrira.magazine.utils.NLog;

public class GestureLayout extends FrameLayout implements View.OnLongClickListener, View.OnTouchListener, GestureDetector.OnGestureListener{
    private static final String TAG = "GestureTextView";
    public interface OnSlideListener{
        void onSlideUp(float distance);
    }

    private static final int FLING_MIN_DISTANCE = 20;
    private static final int FLING_MIN_VELOCITY = 200;

    private OnSlideListener mSlideListener;
    private GestureDetector mGestureDetector;

    public GestureLayout(Context context) {
        this(context, null);
    }

    public GestureLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Registering a long-click listener makes the layout long-clickable, so its own
        // onTouchEvent consumes ACTION_DOWN and later move and up events keep arriving. Without it
        // the detector could not see a complete fling.
        setOnLongClickListener(this);
        setOnTouchListener(this);
        mGestureDetector = new GestureDetector(getContext(), this);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns the detector's result, and because onDown returns false, ACTION_DOWN falls
        // through to the view's own touch handling.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Positive when the finger moved up, since screen y grows downward. Example: down at y=500
        // and lifted at y=420 gives 80, which passes the 20-pixel threshold and goes to onSlideUp.
        float distance = e1.getY() - e2.getY();
        if (distance > 20) {
            NLog.d(TAG, "slide up");
            if (mSlideListener != null) mSlideListener.onSlideUp(distance);
        }
        // Returns false in every case, so the fling never counts as handled in onTouch.
        return false;
    }

    public void setOnSlideListener(OnSlideListener l) {
        mSlideListener = l;
    }
}
