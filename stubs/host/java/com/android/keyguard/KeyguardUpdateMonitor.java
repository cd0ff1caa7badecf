/*
 * Stands in for SystemUI's com.android.keyguard.KeyguardUpdateMonitor, which the magazine plug-in
 * reaches by reflection (KeyguardUpdateMonitorHelper). One instance per process; it keeps the
 * keyguard's element colour, icon colours, wallpaper brightness and notification state the plug-in
 * hands it.
 */
package com.android.keyguard;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;

public class KeyguardUpdateMonitor {
    private static KeyguardUpdateMonitor sInstance;

    private int mWallpaperBrightnes;
    private int mKeyguardElementColor = Color.WHITE;
    private boolean mHasNotification;
    private int mIconColor = Color.WHITE;
    private int mIconDarkColor;

    public static KeyguardUpdateMonitor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new KeyguardUpdateMonitor();
        }
        return sInstance;
    }

    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }

    /** Dark elements over a bright wallpaper (brightness 255), light ones otherwise. */
    public int getKeyguardElementColor(int wallpaperBrightness) {
        return wallpaperBrightness > 127 ? Color.BLACK : Color.WHITE;
    }

    public void setKeyguardIconColor(int color, int darkColor) {
        mIconColor = color;
        mIconDarkColor = darkColor;
    }

    public void setKeyguardIconColor(int color, int elementColor, int darkColor) {
        mKeyguardElementColor = elementColor;
        setKeyguardIconColor(color, darkColor);
    }

    public void setKeyguardNotificationState(boolean hasNotification) {
        mHasNotification = hasNotification;
    }

    /** No fingerprint, face or trust agent here: the bouncer is never skipped. */
    public boolean getUserCanSkipBouncer(int userId) {
        return false;
    }
}
