/*
 * Collects device identifiers and vendor build properties. The IMEI lookup walks a chain of
 * TelephonyManager calls, most made by reflection, and caches the first value that passes valid()
 * in default shared preferences under "imeiu". getDeviceId turns that IMEI into lowercase MD5 hex
 * through getMD5String and bufferToHex. System properties are read from
 * android.os.SystemProperties by reflection, and most lookups swallow their exceptions.
 */
package com.dalrira.magazine.utils;

import android.Manifest.permission;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.RequiresPermission;

import com.qihoo.sdk.report.QHStatAgent;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 设备信息帮助类
 */
public class DeviceInfoUtils {

    public static String getM2(Context context) {
        return QHStatAgent.d(context);
    }

    /**
     * Joins IMEI, Android ID and serial with no separator. A missing IMEI becomes "", and the
     * other two already map null to "", so the result is never null: "" + "abc" + "" gives "abc".
     */
    private static String getMatrix2(Context context) {
        String M2 = "";

        String string = getImei(context);
        if (TextUtils.isEmpty(string)) {
            string = "";
        }
        M2 += string;

        String androidId = getAid(context);
        M2 += androidId;

        String serial = getSerial();
        M2 += serial;

        return M2;
    }

    /**
     * 计算出的字符串MD5加密
     *
     * @param bytes
     * @return
     */
    private static String getMD5String(byte[] bytes) {
        MessageDigest digest = null;
        try {
            // The 16-byte digest becomes 32 hex characters. If no MD5 provider exists, the catch
            // runs and "" is returned.
            digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            bytes = digest.digest();
            return bufferToHex(bytes, 0, bytes.length);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 通过过MD5加密后的字符数组转成字符串.
     *
     * @param bytes
     * @param m
     * @param n
     * @return
     */
    private static String bufferToHex(byte bytes[], int m, int n) {
        StringBuffer stringbuffer = new StringBuffer(2 * n);
        // The end index m + n is clamped to the array length, so an oversized n stops at the last
        // byte.
        int k = m + n;
        if (k > bytes.length) {
            k = bytes.length;
        }
        // Masking with 0xff drops sign extension, and OR-ing 0xffffff00 forces eight hex digits,
        // of which substring(6) keeps two. Byte 0x0a gives "ffffff0a" and then "0a"; byte -1 gives
        // "ffffffff" and then "ff".
        for (int l = m; l < k; l++) {
            // 每个字节固定输出两位十六进制
            stringbuffer.append(Integer.toHexString(bytes[l] & 0xff | 0xffffff00).substring(6));
        }
        return stringbuffer.toString().toLowerCase(Locale.getDefault());
    }

    @RequiresPermission(permission.READ_PHONE_STATE)
    private static String getSerial() {
        String v = null;
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                // From API 26 the serial comes from Build.getSerial via ReflectUtils; any
                // exception leaves v null, which becomes "".
                v = (String) ReflectUtils.reflect(Build.class).method("getSerial").get();
            } catch (Exception ignore) {
            }
        } else {
            v = Build.SERIAL;
        }
        v = v == null ? "" : v;
        return v;
    }

    private static String getAid(Context context) {
        String v = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        v = v == null ? "" : v;
        return v;
    }

    @RequiresPermission(permission.READ_PHONE_STATE)
    private static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // Attempts run in order until valid() accepts one: getImei for slot 0, then slot
                // 1, then getDeviceId for slots 0 and 1, and finally the no-argument
                // getDeviceId(). A Throwable ends the chain with whatever the last attempt left.
                imei = invoke(telephonyManager, "getImei", 0);
                if (!valid(imei)) imei = invoke(telephonyManager, "getImei", 1);
                if (!valid(imei)) imei = invoke(telephonyManager, "getDeviceId", 0);
                if (!valid(imei)) imei = invoke(telephonyManager, "getDeviceId", 1);
                if (!valid(imei)) imei = telephonyManager.getDeviceId();
            }
        } catch (Throwable ignore) {
        }
        // Only a value that passes valid() is cached. commit() writes synchronously, so
        // DialogUtils' later read of "imeiu" sees it. The return may still be null or all zeros.
        if (valid(imei)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("imeiu", imei).commit();
        }
        return imei;
    }

    public static String getDeviceId(Context context) {
        String imei = getImei(context);
        if (TextUtils.isEmpty(imei)) {
            return "";
        } else {
            // An all-zero IMEI is not empty, so it is still hashed; the bytes use the platform
            // default charset.
            return getMD5String(imei.getBytes());
        }

    }

    private static boolean valid(String deviceId) {
        // Rejects null, empty, and any string made only of zeros, such as "000000000000000";
        // "0012" passes.
        return !TextUtils.isEmpty(deviceId) && !deviceId.matches("[0]+");
    }

    /**
     * Calls a TelephonyManager method that takes one int slot index. Any throwable gives null. A
     * method that returns null also gives null.
     */
    private static String invoke(TelephonyManager obj, String mehtod, int index) {
        String rst = null;
        try {
            if (obj != null) {
                // The method is found at runtime by name with a single int parameter, so a
                // platform lacking that overload ends in the catch.
                Object r = Class.forName("android.telephony.TelephonyManager")
                        .getMethod(mehtod, int.class).invoke(obj, index);
                if (r != null) rst = String.valueOf(r);
            }
        } catch (Throwable ignore) {
        }
        return rst;
    }

    public static String getIMEIsub(Context context, int num) {
        return invoke((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE),
                "getImei", num);
    }

    public static String getHardwareVersion() {
        return DeviceInfoUtils.getProperty("ro.qiku.version.hardware");
    }

    public static String getSoftVersion() {
        String softVersion = DeviceInfoUtils.getProperty("ro.qiku.version.release");
        // An empty vendor release property falls back to the build's incremental version.
        if (TextUtils.isEmpty(softVersion))
            softVersion = DeviceInfoUtils.getProperty("ro.build.version.incremental");
        return softVersion;
    }

    public static String getChannel() {
        return DeviceInfoUtils.getProperty("ro.vendor.channel.number");
    }

    public static String getProperty(String k1) {
        String s1 = "";
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getDeclaredMethod("get", String.class);
            // get is static, so the Class passed as receiver is ignored; a reflection failure
            // leaves "".
            s1 = (String) get.invoke(cls, k1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s1;
    }
}
