package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.os.PowerManager;
import android.os.IRemoteCallback;
import android.os.SystemClock;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;

public class KeyguardViewManager {
    private static final String TAG = "kg_ViewManager";
    private PowerManager mPowerManager;
    private Context mContext;
    protected IWindowManager mWindowManagerService;


    public KeyguardViewManager(Context context) {
        mContext = context;
        mWindowManagerService = WindowManagerGlobal.getWindowManagerService();
        mPowerManager = (PowerManager) mContext.getSystemService(
                Context.POWER_SERVICE);
    }

    /**
     * Called when the view needs to be shown.
     */
    public void show() {
    }

    public void preventNextAnimation() {
        overrideActivityPendingAppTransition(true);
    }

    public void overrideActivityPendingAppTransition(boolean shutdown) {
        // When DeviceUtil.hasTargetApi(29) holds, the method returns at once and nothing is sent
        // to the window manager.
        if(DeviceUtil.hasTargetApi(29)){
            return;
        }
        try {
            if (shutdown) {
                // Only a true argument reaches the window manager. It passes a null package and
                // zero enter and exit animation ids. The method exists below Q only (not in the
                // android-all 15 the build uses), hence the reflective call.
                mWindowManagerService.getClass().getMethod("overridePendingAppTransition", String.class,
                        int.class, int.class, IRemoteCallback.class).invoke(mWindowManagerService, null, 0, 0, null);
            }
        } catch (Exception e) {
            // A failure is logged and swallowed, so callers never see it.
            Log.w(TAG, "Error overriding app transition: " + e);
        }
    }

    public void userActivity() {
        Log.d(TAG, "userActivity");
        // Uses SystemClock.uptimeMillis() because PowerManager.userActivity expects event times on
        // the uptime clock.
        mPowerManager.userActivity(SystemClock.uptimeMillis(), false);
    }

    public boolean isScreenOn() {

        return mPowerManager.isInteractive();
    }

    public void load() {
    }
    public void unload() {
    }

    public void hide(){

    }
}
