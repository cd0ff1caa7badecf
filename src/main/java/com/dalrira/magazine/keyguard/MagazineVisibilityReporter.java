/*
 * Pairs a start callback with a stop callback for each stretch of time a lock screen image is
 * actually seen, and passes the stop callback the elapsed time. Screen state (mScreenOn), lock
 * screen visibility (mHidden) and the current image (mLastImg) decide when onStartDisplay may run.
 * mDisplaying makes repeated start or stop triggers fire the callback only once per stretch. A
 * start is skipped while no image has been set.
 */
package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.utils.NLog;

public class MagazineVisibilityReporter {
    private static final String TAG = "MagazineVisibilityReporter";

    public static final String REFRESH_IMG = "REFRESH_IMG";
    public static final String LEFT = "left";
    public static final String RIGHT = "right";
    public static final String UNKNOWN = "unknown";
    public static final String BUTTON = "button";
    public static final String AUTO = "auto";
    public static final String PIN = "pin";
    public static final String SCREEN_OFF = "screen_off";
    public static final String EXCHANGE = "exchange";

    private Context mSysUIContext;
    private Callback mCallback;
    // 屏幕是否亮着
    private boolean mScreenOn;
    // 杂志锁屏图片是否正在显示
    private boolean mDisplaying;
    // 锁屏是否已解锁或隐藏
    private boolean mHidden;
    private ScreenImg mLastImg;
    private long mStartTime;

    public interface Callback {
        void onStartDisplay(ScreenImg img);
        void onStopDisplay(ScreenImg img, long duration);
    }

    public MagazineVisibilityReporter(Context context, Callback callback) {
        mSysUIContext = context;
        mCallback = callback;
        PowerManager pm = (PowerManager) mSysUIContext.getSystemService(Context.POWER_SERVICE);
        // If the screen is already on at construction, start is attempted at once, but with no
        // image yet it does nothing until onNextImage supplies one.
        mScreenOn = pm.isInteractive();
        if (mScreenOn) {
            onScreenTurnedOn();
        }
    }

    public void onScreenTurnedOn() {
        NLog.d(TAG, "onScreenTurnedOn");
        mScreenOn = true;
        mHidden = false;
        onStartDisplay();
    }

    public void onFinishedGoingToSleep() {
        NLog.d(TAG, "onFinishedGoingToSleep");
        mScreenOn = false;
        onStopDisplay();
    }

    /**
     * 准备下一张图片，退出当前显示，亮屏时开始显示新图片
     * @param img 下一张要显示的图片
     */
    public void onNextImage(ScreenImg img) {
        // The same image instance is ignored, so the ongoing stretch is not split in two.
        if (mLastImg == img) {
            return;
        }
        NLog.d(TAG, "onNextImage");
        // Stopping before replacing the image credits the elapsed time to the outgoing image.
        onStopDisplay();
        mLastImg = img;
        if (mScreenOn && !mHidden) {
            onStartDisplay();
        }
    }

    public void onShow() {
        NLog.d(TAG, "onShow");
        // While the screen is off, showing the lock screen starts nothing; onScreenTurnedOn will
        // start it later.
        if (!mScreenOn) {
            return;
        }
        mHidden = false;
        onStartDisplay();
    }

    public void onUnlock() {
        NLog.d(TAG, "onUnlock");
        mHidden = true;
        onStopDisplay();
    }

    public void onHide() {
        NLog.d(TAG, "onHide");
        mHidden = true;
        onStopDisplay();
    }

    private void onStartDisplay() {
        if (mDisplaying) {
            NLog.d(TAG, "onStartDisplay is displaying already");
            return;
        }

        if (mLastImg == null) {
            NLog.d(TAG, "onStartDisplay last image is null");
            return;
        }
        NLog.d(TAG, "onStartDisplay");

        mDisplaying = true;
        // Monotonic start in ms. onStopDisplay reports the difference as the duration.
        mStartTime = SystemClock.elapsedRealtime();
        ScreenImg img = mLastImg;

        if (mCallback != null) {
            mCallback.onStartDisplay(img);
        }
    }

    private void onStopDisplay() {
        if (!mDisplaying) {
            NLog.d(TAG, "onStopDisplay is not displaying already");
            return;
        }

        if (mLastImg == null) {
            NLog.d(TAG, "onStopDisplay last image is null");
            return;
        }

        mDisplaying = false;
        // Difference of two elapsedRealtime readings in milliseconds, so changes to the wall clock
        // do not affect it.
        long duration = SystemClock.elapsedRealtime() - mStartTime;
        ScreenImg img = mLastImg;
        NLog.d(TAG, "onStopDisplay " + img.getTitle() + " " + duration);
        if (mCallback != null) {
            mCallback.onStopDisplay(img, duration);
        }
    }
}
