package com.dalrira.magazine.keyguard;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.dalrira.magazine.utils.QKCommRunMode;

/**
 * On pure ME products with a screen below 2K the host's keyguard elements overlap the magazine's,
 * so the magazine hides its own.
 */
public class PureMEOverlapping {
    private static final int SIZE_2K = 1440;

    public static boolean isEnable() {
        if (!QKCommRunMode.getDefault().isPureME()) {
            return false;
        }
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels) < SIZE_2K;
    }
}
