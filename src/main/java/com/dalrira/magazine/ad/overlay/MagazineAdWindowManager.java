/*
 * Shows an ad view as a full-screen overlay window, then slides it sideways, switches its
 * touchability and finally takes it down. add builds the layout params in mLp and keeps a working
 * copy in mLpChanged. The movement methods edit only that copy and call update, which copies it
 * into mLp and pushes a new layout only when something actually changed. Because the movement
 * methods read mLpChanged, add must run before any of them. Both removal paths clear a preference
 * flag and release the view's images.
 */
package com.dalrira.magazine.ad.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.R;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.ImageViewHelper;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ReflectUtils;

public class MagazineAdWindowManager {
    private final Context mContext;
    private static final String TAG = "MagazineAdWindowManager";

    private WindowManager mWindowManager;
    private View mView;
    /**
     * mAdded records add and remove calls, whereas isAdded asks whether the view currently has a
     * parent.
     */
    private boolean mAdded;
    WindowManager.LayoutParams mLp;
    private int mLastSystemUiVis;
    private WindowManager.LayoutParams mLpChanged;
    private long mAdExistTime = 0;
    /**
     * The limit is 10 × 60 × 1000 = 600,000 ms. A second add within ten minutes of the previous
     * one is ignored, and a later one replaces the old window.
     */
    private static final long AD_INVALID_TIME = 10 * 60 *1000;

    public MagazineAdWindowManager(Context context) {
        mContext = context;
        mWindowManager =  (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    public void add(Handler handler, View magazineAdView, int offX){
        if (magazineAdView == null) return;
        // For example, if the view was added at t=0, a call at 5 minutes returns early, while a
        // call at 11 minutes removes the old window and adds the new view.
        if (mAdded){
            if ((System.currentTimeMillis() - mAdExistTime) < AD_INVALID_TIME) {
                Log.d(TAG, "add already");
                return;
            }
            Log.d(TAG, "The added ad is invalid. need to remove it first");
            remove();
        }
        Log.d(TAG, "add");
        mAdExistTime = System.currentTimeMillis();
        mLp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                2014, // status bar panel window type
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                PixelFormat.TRANSLUCENT);
        // Together these flags ask for a layout that extends under the hidden navigation bar, with
        // sticky immersive mode, on the ad view.
        mLastSystemUiVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mLastSystemUiVis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        magazineAdView.setSystemUiVisibility(mLastSystemUiVis);
        // From Pie on, the display cutout mode is set by reflection. If that fails, the params
        // keep their default cutout mode.
        if (DeviceUtil.hasPieApi()) {
            try {
                ReflectUtils.reflect(mLp).field("layoutInDisplayCutoutMode", 1);
            } catch (Exception ignore) {
            }
        }
        mLp.setTitle("LockscreenOverlay");
        // offX is the starting horizontal position of the window, and the movement methods later
        // reset or shift it.
        mLp.x = offX;
        mView = magazineAdView;

        final View slideUnlock = mView.findViewById(R.id.slide_unlock_tv);
        if (slideUnlock != null) {
            slideUnlock.setVisibility(View.VISIBLE);
        }
        try {
            mWindowManager.addView(mView, mLp);
        } catch (Throwable e) {
            NLog.e(TAG, "add: ", e);
        }
        // mLpChanged starts as an exact copy of mLp. Later copyFrom calls therefore report only
        // the fields that the movement methods have edited since then.
        mAdded = true;
        mLpChanged = new WindowManager.LayoutParams();
        mLpChanged.copyFrom(mLp);
    }

    public void remove(){
        if (mView == null) return;
        if (!mAdded){
            Log.d(TAG, "remove already");
            return;
        }
        // The hide-navigation bits are cleared on the view before it is detached.
        mLastSystemUiVis &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        mLastSystemUiVis &= ~ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        mView.setSystemUiVisibility(mLastSystemUiVis);
        Log.d(TAG, "remove");
        try {
            mWindowManager.removeView(mView);
        } catch (Throwable e) {
            NLog.e(TAG, "remove: ", e);
        }
        // Every removal resets this preference to false.
        Prefs.putBoolean(mContext, "lock_screen_news_disable_by_ad", false);
        mAdded = false;
        releaseBitmap(mView);
    }

    /**
     * Unlike remove, this skips the mAdded check, and it also hides the view and clears its
     * horizontal translation before detaching it. removeView errors are only logged.
     */
    public void removeCertified(){
        if (mView == null) return;
        mLastSystemUiVis &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        mLastSystemUiVis &= ~ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        mView.setSystemUiVisibility(mLastSystemUiVis);
        mView.setVisibility(View.INVISIBLE);
        mView.setTranslationX(0);
        Log.d(TAG, "remove");
        try {
            mWindowManager.removeView(mView);
        } catch (Throwable e) {
            NLog.e(TAG, "remove: ", e);
        }
        Prefs.putBoolean(mContext, "lock_screen_news_disable_by_ad", false);
        mAdded = false;
        releaseBitmap(mView);
    }

    private void releaseBitmap(View magazineAdView) {
        if (magazineAdView == null) return;
        ImageViewHelper.releaseImageView(magazineAdView);
    }

    private void update() {
        if (mView == null) return;
        if (!mAdded){
            Log.d(TAG, "update not added");
            return;
        }
        // copyFrom returns a bitmask of the fields that differ. Zero means mLpChanged matches the
        // live params, so no layout update is sent.
        int curViewFlag = mLp.copyFrom(mLpChanged);
        if (curViewFlag != 0){
            Log.d(TAG, "update");
            try {
                mWindowManager.updateViewLayout(mView, mLp);
            } catch (Throwable e) {
                NLog.e(TAG, "update: ", e);
            }
        }
    }

    public WindowManager getWindowManager(){
        return mWindowManager;
    }

    /**
     * Returns the window to x=0 and lets it be clipped to the screen again, but leaves the focus
     * and touch flags unchanged.
     */
    public void startScroll(){
        Log.d(TAG, "startScroll");
        mLpChanged.x = 0;
        mLpChanged.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        update();
    }

    /**
     * Like startScroll, but it also makes the window focusable and touchable again.
     */
    public void enter(){
        Log.d(TAG, "enter");
        mLpChanged.x = 0;
        mLpChanged.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mLpChanged.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLpChanged.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        update();
    }

    /**
     * Places the window at an absolute offset, allows it to extend past the screen, and stops it
     * taking focus or touches, so input reaches the windows below.
     */
    public void leave(int windowShift){
        Log.d(TAG, "leave windowShift:" + windowShift);
        mLpChanged.x = windowShift;
        mLpChanged.flags |=  WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mLpChanged.flags |=  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLpChanged.flags |=  WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        update();
    }

    /**
     * The shift is relative: x=100 followed by move(-30) leaves x=70.
     */
    public void move(int windowShift){
        Log.d(TAG, "leave windowShift:" + windowShift);
        mLpChanged.x = mLpChanged.x + windowShift;
        update();
    }

    /**
     * Resets x to 0 and leaves the flags as they are.
     */
    public void resume(){
        mLpChanged.x = 0;
        update();
    }

    /**
     * Sets x to an absolute value and does not change the flags.
     */
    public void right(int windowShift){
        Log.d(TAG, "leave windowShift:" + windowShift);
        mLpChanged.x = windowShift;
        update();
    }

    public boolean isAdded(){
        return mView != null && mView.getParent() != null;
    }
}
