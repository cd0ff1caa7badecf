/*
 * Tracks whether the lockscreen overlay feature is enabled and whether its overlay is showing, and
 * reports show and hide changes to an OnShowListener. A ContentObserver works out the enabled flag
 * from the device-provisioned global setting, the magazine on/off setting and whether the current
 * user is the system user. It runs once in the constructor, again whenever either setting changes,
 * and again on onSmartLockScreenChanged. Taps and keyguard show/hide callbacks change the showing
 * flag through setShowing, which notifies the listener. slideToWidgetsPage instead starts a
 * separate activity through the LockscreenInterface.
 */
package com.dalrira.magazine.lockscreen.overlay;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.IWindowManager;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.dalrira.magazine.keyguard.LockscreenInterface;
import com.dalrira.magazine.lockscreen.SmartLockscreenController;
import com.dalrira.magazine.network.report.ReportEvent;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.newimpl.view.MagazineView;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.Utils;

import java.util.HashMap;

public class SmartLockscreenActivityController implements SmartLockscreenController{
    private static final String TAG = "SmartLockscreenActivity";

    private Context mContext;
    private Context mSysUIContext;
    private LockscreenInterface mLockscreenInterface;
    private OnShowListener mOnShowListener;
    private boolean mShowing;
    private boolean mEnabled;
    private MagazineView mContainer;
    protected IWindowManager mWindowManagerService;
    /**
     * Field initializers run in declaration order, so this handler already exists when the
     * observer below is built with it.
     */
    private Handler mHandler = new Handler();
    /**
     * Changes mEnabled and calls onCreate or onDestroy only when the computed value differs from
     * the stored one, so repeated notifications with unchanged settings do nothing. Because
     * mEnabled starts false, the first evaluation that finds all three conditions true runs
     * onCreate.
     */
    private final ContentObserver mSettingsObserver
        = new ContentObserver(mHandler) {
         @Override
         public void onChange(boolean selfChange) {
             ContentResolver contentResolver = mContext.getContentResolver();
             final boolean provisioned = Settings.Global
                     .getInt(contentResolver,
                             Settings.Global.DEVICE_PROVISIONED, 0) != 0;
             // On a secondary user this is false, so the feature stays disabled even when the
             // magazine setting is on.
             final boolean isSystemUser = (ActivityManager.getCurrentUser() == UserHandle.USER_SYSTEM);
             final boolean enabled = provisioned && Utils.isMagazineOn(mContext) && isSystemUser;
             Log.d(TAG, "Observer onChange enabled:" + enabled + " mEnabled:" + mEnabled
                    + " provisioned:" + provisioned + ", isSystemUser:" + isSystemUser);
             if (enabled != mEnabled) {
                 mEnabled = enabled;
                 if (enabled) {
                     onCreate();
                 } else {
                     onDestroy();
                 }
             }
         }
    };

    public SmartLockscreenActivityController(Context context, Context sysUIContext, LockscreenInterface lockscreenInterface, OnShowListener onShowListener) {
        mContext = context;
        mSysUIContext = sysUIContext;
        mLockscreenInterface = lockscreenInterface;
        mOnShowListener = onShowListener;
        mWindowManagerService = WindowManagerGlobal.getWindowManagerService();
        // Runs before the observers are registered so mEnabled matches the current settings at
        // once. It reads mContext, so the assignment above must come first.
        mSettingsObserver.onChange(true);
        mContext.getContentResolver().registerContentObserver(Utils.getMagazineOnUri(), false, mSettingsObserver);
        // Unlike the magazine URI, the provisioned URI is registered with notifyForDescendants set
        // to true.
        mContext.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED), true,
                mSettingsObserver);
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Notifies the listener on every call, even when the state does not change, and always returns
     * true. mOnShowListener must not be null.
     */
    private boolean setShowing(boolean showing, boolean animated) {
        Log.d(TAG, "setShowing showing:" + showing);
        mShowing = showing;
        if (!showing) {
            mOnShowListener.onHidden(animated);
        }
        if (showing) {
            mOnShowListener.onShown(animated);
        }
        return true;
    }

    @Override
    public boolean onSingleTap() {
        // isDefaultPage always returns true, so a tap hides the overlay whenever it is showing. It
        // reports a tab_show event with TAB_TYPES[1] first.
        if (mShowing && isDefaultPage()) {
            HashMap<String, String> tab_show_default = new HashMap<>();
            tab_show_default.put("tab_type", ReportEvent.TAB_TYPES[1]);
            ReportUtils.getInstance(mContext).onEvent("tab_show", tab_show_default);
            setShowing(false, true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onSingleTapNext() {
        // Returns true only when this call moved the overlay from hidden to shown.
        if (!mEnabled) {
            return false;
        }
        if (!mShowing) {
            setShowing(true, true);
            return true;
        }
        return false;
    }

    @Override
    public void setOnShowListener(OnShowListener listener) {
        mOnShowListener = listener;
    }

    @Override
    public void onConfigChanged() {
    }

    @Override
    public void slideToWidgetsPage(boolean rightSlide) {
        // Does nothing when disabled. Otherwise it passes the current image URL and the slide
        // direction to the overlay activity, and leaves mShowing unchanged.
        if (!mEnabled) {
            return;
        }
        final ComponentName cn = new ComponentName("com.dalrira.magazine",
               "com.dalrira.magazine.activity.OverlayActivity");
        Intent intent = new Intent();
        intent.setComponent(cn);
        intent.putExtra("bg_url", mLockscreenInterface.getCurrentImageUrl());
        intent.putExtra("right_slide", rightSlide);
        mLockscreenInterface.launchActivity(intent, null);
    }

    @Override
    public boolean isDefaultPage() {
        return true;
    }

    @Override
    public void onBouncerChanged(boolean bouncer) {
        Log.d(TAG, "onBouncerChanged " + bouncer);
    }

    @Override
    public boolean isWidgetsPage() {
        return false;
    }

    /**
     * Forces the observer to re-evaluate, which may call onCreate or onDestroy.
     */
    @Override
    public void onSmartLockScreenChanged() {
        mSettingsObserver.onChange(true);
    }

    @Override
    public void onCreate() {
        if (!mEnabled) {
            return;
        }
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onShow(boolean showing) {
        // Only a true argument has an effect: it shows the overlay without animation.
        if (!mEnabled) {
            return;
        }
        Log.d(TAG, "onShow sleep:" + showing);
        if (showing) {
            setShowing(true, false);
        }
    }

    @Override
    public void onHide(boolean showing) {
        // Has no mEnabled check, so a hide still clears mShowing after the feature has been
        // disabled.
        if (showing) {
            setShowing(false, false);
        }
    }

    @Override
    public void onUnlock(boolean showing) {
    }

    @Override
    public void onScreenTurnedOff() {
    }

    @Override
    public void onScreenTurnedOn() {
        // Reports tab_show with TAB_TYPES[0] on every screen-on, whether or not the feature is
        // enabled.
        HashMap<String, String> tab_show_default = new HashMap<>();
        tab_show_default.put("tab_type", ReportEvent.TAB_TYPES[0]);
        ReportUtils.getInstance(mContext).onEvent("tab_show", tab_show_default);
    }

    @Override
    public void updateWallpaper() {
    }

    @Override
    public View generateWidgetsPage() {
        return null;
    }

    @Override 
    public void onElderModeChanged() {
    }
}
