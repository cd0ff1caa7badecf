/*
 * A process-wide singleton that reads device mode flags from system properties when it is built
 * and answers boolean queries from those cached values. It is created lazily on the first
 * getDefault() call, and field initializers run before the constructor, which then reads the
 * elder-mode and low-RAM properties. Later property changes are not seen, except through
 * loadElderModel, isDebug and getQKScreenUnlock, which read them again.
 */
package com.dalrira.magazine.utils;

import android.os.SystemProperties;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * KEY config by prop, main for OS mode, tablet mode, low ram mode
 */
public class QKCommRunMode {

    public static final String TAG = "QKCommRunMode";
    public static final String ME_PACKAGENAME = "com.dalrira.magazine.me";

    public static final String CUSTOM_PREF_KEYGUARD_FINGERPRINT_ANIM_V2_ENABLE = "pref_keyguard_fingerprint_anim_v2_enable";
    public static final String CUSTOM_PREF_KEYGUARD_FINGERPRINT_ANIM_DISABLE = "pref_keyguard_fingerprint_anim_disable";

    public static final String CSJSDK = "1512";
    private static final String OUTSIDE_SYSTEMUI_PREFERENCES_PATH = "/system/etc/";
    private HashMap<String, String> prefMap = null;

    /**
     * The JVM initializes Holder only on first access, so exactly one instance is created
     * thread-safely without locking.
     */
    private static class Holder {
        private static final QKCommRunMode INSTANCE = new QKCommRunMode();
    }

    private String mVendor = SystemProperties.get("ro.vendor.name", "QIKU");
    /* ro.qiku.product.type: FE LE ME */
    private final String mOSmode = SystemProperties.get("ro.qiku.product.type");
    private int mAbroad = SystemProperties.getInt("persist.qiku.operators.isabroad", 0);
    private boolean mLowRam = false;
    private boolean mLowRamNew = false;
    private int mDefaultMode = SystemProperties.getInt("persist.qiku.defaultmode", 0);
    private boolean mIsEderModel;
    private String mChars = SystemProperties.get("ro.build.characteristics");

    public static final String VENDOR_DZ = "DZ";
    public static final String VENDOR_QIKU = "QIKU";

    public static QKCommRunMode getDefault() {
        return Holder.INSTANCE;
    }

    private QKCommRunMode() {
        loadElderModel();
        mLowRamNew = "true".equals(SystemProperties.get("ro.config.low_ram", "false"));
    }

    /**
     * An empty vendor property falls back to VENDOR_QIKU.
     */
    public String getVendor() {
        return TextUtils.isEmpty(mVendor) ? VENDOR_QIKU : mVendor;
    }

    /**
     * Case-sensitive exact match against "ME".
     */
    public boolean isPureME() {
        return mOSmode != null && "ME".equals(mOSmode);
    }

    public boolean isLEOS() {
        if ("LE".equals(mOSmode)) {
            return true;
        }
        return false;
    }

    // FEOS = mOSMode == null / empty / FE
    public boolean isFEOS() {
        return mOSmode == null || "FE".equals(mOSmode) || "".equals(mOSmode);
    }
    public boolean isLowRam() {
        return mLowRam;
    }

    public boolean isAndroidGo() {
        return mLowRam;
    }

    public boolean isLowRamDevice() {
        return mLowRamNew;
    }

    /**
     * True only when the default-mode property equals 1. An unset property reads as 0.
     */
    public boolean isCTAMode() {
        return mDefaultMode == 1;
    }

    public boolean isMEOS() {
        return isPureME();
    }

    /**
     * Sets the flag if either of the two properties equals 1. Calling it again refreshes the value
     * that isElderModel returns.
     */
    public boolean loadElderModel() {
        mIsEderModel = SystemProperties.getInt("persist.qiku.oldman.mode", 0) == 1
                || SystemProperties.getInt("persist.qiku.cappu.mode", 0) == 1;
        return mIsEderModel;
    }

    public boolean isElderModel() {
        return mIsEderModel;
    }

    public boolean isSmartLockscreenEnabled() {
        if (DeviceUtil.hasOreoApi()) {
            return false;
        }
        return false;
    }

    /**
     * False only on tablets, otherwise true.
     */
    public boolean isNeedAdvertEnabled() {
        if (isTablet()) {
            return false;
        }
        if (DeviceUtil.hasOreoApi()) {
            return true;
        }
        return true;
    }

    /**
     * Read live on every call rather than cached.
     */
    public boolean isDebug() {
        return SystemProperties.getBoolean("debug.qdas.log.enabled", false);
    }

    public boolean getQKScreenUnlock() {
        return SystemProperties.getBoolean("ro.qiku.use_qk_screen_unlock", false);
    }

    /**
     * Substring match on the build characteristics, e.g. "tablet,nosdcard" gives true, while an
     * empty or missing value gives false.
     */
    public boolean isTablet() {
        return !TextUtils.isEmpty(mChars) && mChars.contains("tablet");
    }

    public boolean isAbroad() {
        return mAbroad == 1;
    }

}
