/*
 * Owns one overlay window for a caller-supplied view. add shows it as a full-screen translucent
 * window, offset by x, that starts unfocusable and untouchable with no layout limits. Later
 * changes are written to mLpChanged, a working copy; update() copies it into mLp and calls
 * updateViewLayout only when copyFrom reports a difference. startScroll and enter move the window
 * back to x 0, and enter also makes it focusable and touchable, while leave shifts it and makes it
 * unfocusable and untouchable again. Those three need add to have run first, because mLpChanged is
 * created there.
 */
package com.dalrira.magazine.lockscreen.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ReflectUtils;

public class OverlayWindowManager {
    private static final String TAG = "OverlayWindowManager";

    private final Context mContext;

    WindowManager.LayoutParams mLp;
    private WindowManager.LayoutParams mLpChanged;

    private View mView;

    private WindowManager mWindowManager;

    /**
     * Set only after addView succeeds and cleared by remove; guards both against repeated calls.
     */
    private boolean mAdded;

    public OverlayWindowManager(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Nothing happens for a null handler or view, or when the window is already added.
     */
    public void add(Handler handler, View view, int x) {
        if (handler == null) {
            return;
        }

        if (view == null) {
            return;
        }

        if (mAdded) {
            Log.d(TAG, "add already");
            return;
        }

        Log.d(TAG, "add");

        mLp = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                2014, // status bar panel window type
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                PixelFormat.TRANSLUCENT);

        // On Pie and later the cutout mode field is set through reflection; a failure is ignored
        // and the window keeps its default mode.
        if(DeviceUtil.hasPieApi()) {
            try {
                ReflectUtils.reflect(mLp).field("layoutInDisplayCutoutMode", Integer.valueOf(1));
            } catch (Exception e) {}
        }

        mLp.setTitle("LockscreenOverlay");
        mLp.x = x;

        mView = view;
        // If addView throws, the error is logged and mAdded stays false, so update and remove then
        // return early.
        try {
            mWindowManager.addView(mView, mLp);
            mAdded = true;
        } catch (Throwable t) {
            NLog.e(TAG, "add: ",t);
        }

        // The working copy starts equal to the applied params, so the first update only applies
        // later edits.
        mLpChanged = new WindowManager.LayoutParams();
        mLpChanged.copyFrom(mLp);
    }

    public void remove() {
        if (mView == null) {
            return;
        }

        if (!mAdded) {
            Log.d(TAG, "remove already");
            return;
        }

        Log.d(TAG, "remove");
        // mAdded is cleared even when removeView throws, so a later add can try again.
        try {
            mWindowManager.removeView(mView);
        } catch (Throwable t) {
            NLog.e(TAG, "remove: ",t);
        }
        mAdded = false;
    }

    private void update() {
        if (mView == null) {
            return;
        }

        if (!mAdded) {
            Log.d(TAG, "update not added");
            return;
        }

        // copyFrom returns a bitmask of the fields it changed; zero means the window already
        // matches, so no layout update is requested.
        int diff = mLp.copyFrom(mLpChanged);
        if (diff != 0) {
            Log.d(TAG, "update");
            mWindowManager.updateViewLayout(mView, mLp);
        }
    }

    public WindowManager getWindowManager() {
        return mWindowManager;
    }

    public void startScroll() {
        Log.d(TAG, "startScroll");

        // Clears only x and the no-limits flag; focus and touch flags stay as they are.
        mLpChanged.x = 0;
        mLpChanged.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        update();
    }

    public void enter() {
        Log.d(TAG, "enter");
        mLpChanged.x = 0;
        mLpChanged.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mLpChanged.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLpChanged.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        update();
    }

    public void leave(int windowShift) {
        Log.d(TAG, "leave windowShift:" + windowShift);

        mLpChanged.x = windowShift;
        mLpChanged.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mLpChanged.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLpChanged.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        update();
    }

    /**
     * Judged by the view having a parent, not by mAdded.
     */
    public boolean isAdded() {
        return mView != null && mView.getParent() != null;
    }
}
