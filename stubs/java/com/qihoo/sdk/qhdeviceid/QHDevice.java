/*
 * Stand-in for the device-id part of the stats SDK (com.qihoo.sdk.qhdeviceid.QHDevice), which no
 * registry serves. It hands out an id derived from the device (an MD5 of ANDROID_ID, or of the
 * build fingerprint and model where there is none), keeps it until reset, and logs what it is given.
 */
package com.qihoo.sdk.qhdeviceid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class QHDevice {
    private static final String TAG = "QHDevice";

    private static String sAppKey;
    private static String sTag;
    private static String sId;

    public static synchronized void init(String appKey, String tag, int mode, boolean debug) {
        sAppKey = appKey;
        sTag = tag;
        Log.d(TAG, "init appKey=" + appKey + " tag=" + tag + " mode=" + mode + " debug=" + debug);
    }

    /**
     * Drops the kept id, so the next request derives it from the device again.
     */
    public static synchronized void reset(Context context, int flags) {
        Log.d(TAG, "reset flags=" + flags + " old id=" + sId);
        sId = null;
    }

    /**
     * The id the stats stand-in (QHStatAgent.d) reports.
     */
    public static synchronized String getId(Context context) {
        if (sId == null) {
            String source = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(source)) {
                source = Build.FINGERPRINT + "/" + Build.MODEL;
            }
            sId = md5(source);
        }
        return sId;
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
