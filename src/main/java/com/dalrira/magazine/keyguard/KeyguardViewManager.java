package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.os.PowerManager;
import android.os.RemoteException;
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
                // zero enter and exit animation ids.
                mWindowManagerService.overridePendingAppTransition(null, 0, 0, null);
            }
        } catch (RemoteException e) {
            // A RemoteException is logged and swallowed, so callers never see the failure.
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
