/*
 * Stands in for SystemUI's com.dalrira.systemui.Utils, which the magazine plug-in reaches by
 * reflection (NotificationSettingManagerHelper) to tell it whether the magazine is the default
 * lock screen.
 */
package com.dalrira.systemui;

import android.content.Context;

public class Utils {
    private static Utils sInstance;

    private boolean mIsDefaultLockScreen;

    public static Utils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Utils();
        }
        return sInstance;
    }
}
