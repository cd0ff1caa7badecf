/*
 * Tracks when the image is actually on screen, where the view counts as showing only while it has
 * a drawable and isShown() is true. Attach, detach, visibility changes and setImageDrawable each
 * re-evaluate that state. A change from hidden to showing, or back, fires the listener once, with
 * mStartShowingTime marking the open span and mShowingDuration recording its length when it
 * closes.
 */
package com.dalrira.magazine.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;

public class ControllDisplayedView extends RecyclingImageView {
    private static final String TAG = "ControllDisplayedView";
    /**
     * Result of the previous evaluation, and only a change against it triggers a callback.
     */
    private boolean mLastShowing;
    /**
     * Zero means no open span, which lets onStartShowing and onEndShowing ignore a repeated start
     * or end.
     */
    private long mStartShowingTime = 0;
    private long mShowingDuration = 0;
    private onDisplayedListener mShowlistener;

    public interface onDisplayedListener {
        public void onStartShowing(ControllDisplayedView view);
        public void onEndShowing(ControllDisplayedView view);
    };

    public ControllDisplayedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ControllDisplayedView(Context context) {
        this(context, null);
    }

    public ControllDisplayedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControllDisplayedView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public void setDisplayedListener(onDisplayedListener listener) {
        mShowlistener = listener;
    }

    private void updateShowing() {
        boolean showing = (getDrawable() != null) && isShown();
        if (showing != mLastShowing) {
            if (showing) {
                onStartShowing();
            } else {
                onEndShowing();
            }
        }
        mLastShowing = showing;
    }

    private void onStartShowing() {
        if (mStartShowingTime == 0) {
            Log.d(TAG,  "onStartShowing");
            mStartShowingTime = System.currentTimeMillis();
            if (mShowlistener != null)
                mShowlistener.onStartShowing(this);
        }
    }

    private void onEndShowing() {
        if (mStartShowingTime != 0) {
            Log.d(TAG,  "onEndShowing");
            // Example: shown at 1000 ms and hidden at 4000 ms gives a duration of 3000 ms, and the
            // start time is reset to 0 only after the listener runs.
            mShowingDuration = System.currentTimeMillis() - mStartShowingTime;
            if (mShowlistener != null)
                mShowlistener.onEndShowing(this);
            mStartShowingTime = 0;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateShowing();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateShowing();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        updateShowing();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        NLog.d(TAG, "setImageDrawable drawable = %s", drawable);
        // Setting a null drawable ends a showing span even while the view stays visible.
        updateShowing();
    }
}
