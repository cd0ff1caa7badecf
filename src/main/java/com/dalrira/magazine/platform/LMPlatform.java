/*
 * Decides whether the device runs in low-memory mode and, from that and the keyguard state,
 * whether a restart is allowed; isRestartable checks low-memory mode first and reads the keyguard
 * only when that mode applies.
 */
package com.dalrira.magazine.platform;

import android.app.KeyguardManager;
import android.content.Context;

import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.Utils;

/**
 * 类功能描述：低内存平台
 */
public class LMPlatform {
    private static final String TAG = "LMPlatform";

    /**
     * Static-only holder; the constructor throws, so no instance can exist.
     */
    private LMPlatform() {
        throw new AssertionError("Helper,can not new!");
    }

    public static boolean isLowMemoryPlatform(Context context) {
        try {
            boolean lmm = Utils.getInstance(context).isCustomPrefrence
                    ("low_memory_model", false);
            NLog.d(TAG, "isLowMemoryPlatform:lmm = %b ", lmm);
            // Low-memory mode counts only outside the abroad build, so lmm true with isAbroad true
            // gives false.
            return lmm && !Helper.isAbroad();
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

        // Any failure reading the preference falls back to the normal-memory answer.
        return false;
    }

    private static boolean isLocked(Context context) {
        if (context == null) {
            NLog.w(TAG, "isLocked:context is missing!");
            return false;
        }

        KeyguardManager mgr = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean ret = mgr != null && mgr.inKeyguardRestrictedInputMode();
        NLog.d(TAG, "isLocked:ret = %b ", ret);
        return ret;
    }

    public static boolean isRestartable(Context context) {
        if (!isLowMemoryPlatform(context)) {
            return true;
        }
        NLog.i(TAG, "isRestartable: isLowMemoryPlatform! ");
        // On a low-memory device a restart is allowed only while the keyguard restricts input; a
        // null context yields false.
        return isLocked(context);
    }
}
