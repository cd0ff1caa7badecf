/*
 * Holds keyguard helpers; requestDismissKeyguard targets Android O and takes a KeyguardManager, an
 * activity and a completion Runnable.
 */
package com.dalrira.magazine.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.os.Build;

public class KeyguardManagerHelper {

    @TargetApi(Build.VERSION_CODES.O)
    public static void requestDismissKeyguard(KeyguardManager KM, Activity activity, final Runnable runnable) {
    }

}
