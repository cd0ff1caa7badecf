/*
 * Builds and caches identifiers and descriptors of the device and app: a persisted guid, an
 * uppercase MD5 device id, raw or hashed hardware identifiers, IP addresses, screen size, and
 * network and operator info. Values from the telephony, Wi-Fi and connectivity services are read
 * only when checkPermission finds the matching permission granted; otherwise the getters fall back
 * to empty strings or zero. The static uuid works as a switch: when it is non-empty, the IMEI, MAC
 * and phone-number getters skip the system services and createdid hashes uuid instead of the IMEI.
 * Several results are cached in static fields, so later calls return the first value computed.
 */
package com.dalrira.magazine.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.dalrira.magazine.common.Settings;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Random;

/**
 * @Description 获取UID
 */
public class UserID {
    public static String uuid = "";
    /**
     * Returns the guid kept in preferences; only when none is stored does it build one from
     * Settings.API_KEY, the current yyMMddHHmmss time and a four-digit random suffix, then save
     * it.
     */
    public static String create(Context mContext) {
        String guid = SharePreference.getInstance(mContext).readString("guid", null);
        if (guid == null) {
            SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
            Date dd = new Date(System.currentTimeMillis());
            String time = df.format(dd);

            Random rand = new Random();
            // nextInt(9999) yields 0 to 9998; values below 1000 are raised by 1000, so 42 becomes
            // "1042" and the suffix always has four digits.
            int rNum = rand.nextInt(9999);
            String str = rNum + "";
            if (rNum < 1000) {
                str = rNum + 1000 + "";
            }
            guid = Settings.API_KEY + time + str;
            SharePreference.getInstance(mContext).saveString("guid", guid);
        }
        return guid;
    }

    private static final String TAG = "UserID";
    public static String imei;
    public static String mobile;
    public static String imei_md5;
    public static String mac_md5;
    public static String mobile_md5;
    public static String android_id_md5;

    /**
     * These Build and Settings values are captured once, when the class loads.
     */
    public static String brand = Build.BRAND;
    public static String model = Build.MODEL;
    public static String os = "1";
    public static String ouid = "";
    public static String product = Build.PRODUCT;
    public static String version = Settings.SDK_VERSION;
    public static String iccid = "";
    public static String os_ver = Build.VERSION.RELEASE;

    public static String did;
    public static String mac;
    public static String agent_id = Settings.API_KEY;
    public static String product_id = "01";
    public static String pid = "0";

    /**
     * Hashes uuid when it is set, otherwise the IMEI, with a fixed constant when neither is
     * available; the MD5 is upper-cased in the default locale, and the chosen input is left in the
     * static imei.
     */
    public static String createdid(Context mContext) {
        if (TextUtils.isEmpty(uuid)){
            imei = getIMEI(mContext);
        } else {
            imei = uuid;
        }
        if (imei == null || "".equals(imei)) {
            imei = "863893035171278";
        }
        String strMD5 = MD5Util.md5(imei)
                .toUpperCase(Locale.getDefault());
        return strMD5;
    }

    /**
     * When uuid is set getIMEI returns empty, so this returns the fixed constant.
     */
    public static String getOrignIMEI(Context context) {
        String imei = getIMEI(context);
        if (imei == null || "".equals(imei))
            imei = "863893035171278";
        return imei;
    }

    /**
     * Computes the device id once and keeps it in did; later calls return it unchanged even if
     * uuid or the IMEI changes.
     */
    public static String getdid(Context mContext) {
        if (did == null) {
            did = createdid(mContext);
        }
        return did;
    }

    /**
     * Joins 13 pipe-separated fields: device id, os, hashed IMEI (empty when uuid is set), two
     * empty slots, ouid, iccid, an empty slot, model, version, agent_id, product_id and os_ver.
     * ouid and iccid are the static fields, not getIccid.
     */
    public static String getdid_data(Context mContext) {
        String tempimei = "";
        if (TextUtils.isEmpty(uuid)){
            tempimei = getIMEI_md5(mContext);
        }

        Log.d(TAG, "getdid_data imei = " + tempimei);
        return createdid(mContext) + "|" + os + "|" + tempimei + "|||"
                + ouid + "|" + iccid + "||" + model + "|"
                + version + "|" + agent_id + "|" + product_id + "|" + os_ver;
    }

    /**
     * Reads the Wi-Fi MAC without any permission check, returning "" for a null result or when
     * uuid is set.
     */
    public static String getMac(Context mContext) {
        String temp_mac = "";
        if (TextUtils.isEmpty(uuid)){
            WifiManager wifi = (WifiManager) mContext
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            temp_mac = info.getMacAddress();
        }
        if (temp_mac == null) {
            return "";
        }
        return temp_mac;
    }

    /**
     * Colons are removed before hashing, so "aa:bb:cc:dd:ee:ff" is hashed as "aabbccddeeff"; the
     * result is "" when uuid is set.
     */
    public static String getMac_md5(Context mContext) {
        String strMD5 = "";
        if (TextUtils.isEmpty(uuid)) {
            strMD5 = MD5Util.md5(getMac(mContext).replace(":", ""))
                    .toUpperCase(Locale.getDefault());
        }
        return strMD5;
    }

    /**
     * The address stored here is what getIp later returns and UrlHelper writes into __IP__.
     */
    public static boolean setIp(Context mContext, String ip) {
        return SharePreference.getInstance(mContext).saveString("haokan_ip", ip);
    }

    public static String getIp(Context mContext) {
        return SharePreference.getInstance(mContext).readString("haokan_ip", "0");
    }

    /**
     * Returns "" when uuid is set or READ_PHONE_STATE is not granted; getDeviceId itself may still
     * return null.
     */
    public static String getIMEI(Context mContext) {
        String imei = "";
        if (TextUtils.isEmpty(uuid)){
            TelephonyManager telephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            boolean phone_state = checkPermission(mContext,
                    Manifest.permission.READ_PHONE_STATE);
            if (phone_state) {
                imei = telephonyManager.getDeviceId();
            }
        }
        return imei;
    }


    /**
     * Hashes and caches the IMEI in imei_md5 on first use; when uuid is set nothing is computed
     * and the field is returned as it stands, possibly null.
     */
    public static String getIMEI_md5(Context mContext) {
        if (TextUtils.isEmpty(uuid)) {
            if (TextUtils.isEmpty(imei_md5)) {
                imei_md5 = MD5Util.md5(getIMEI(mContext)).toUpperCase();
            }
        }
        return imei_md5;
    }

    public static String getAndroid_ID(Context mContext) {
        return Secure.getString(mContext.getContentResolver(),
                Secure.ANDROID_ID);
    }

    /**
     * Keeps the value from getAndroid_ID in android_id_md5 the first time the field is empty and
     * returns that cached value afterward.
     */
    public static String getAndroid_ID_md5(Context mContext) {
        if (TextUtils.isEmpty(android_id_md5)) {
            android_id_md5 = getAndroid_ID(mContext);
        }
        return android_id_md5;
    }

    /**
     * Like getMac, but reads the address only with ACCESS_WIFI_STATE granted; returns "" when uuid
     * is set or the result is null.
     */
    public static String getMAC(Context mContext) {
        String mac = "";
        if (TextUtils.isEmpty(uuid)){
            WifiManager wifi = (WifiManager) mContext
                    .getSystemService(Context.WIFI_SERVICE);
            boolean WIFI_state = checkPermission(mContext,
                    Manifest.permission.ACCESS_WIFI_STATE);
            if (WIFI_state) {
                mac = wifi.getConnectionInfo().getMacAddress();
            }
            if (mac == null) {
                return "";
            }
        }
        return mac;
    }

    /**
     * Resolves the active network type first, leaving -1 without ACCESS_NETWORK_STATE or with no
     * available network, then takes the Wi-Fi address for Wi-Fi or the first non-loopback
     * interface address for mobile; anything else yields "".
     */
    public static String getLocalIPAddress(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean NetworkState = checkPermission(mContext,
                Manifest.permission.ACCESS_NETWORK_STATE);
        int mNetworkType = -1;
        if (NetworkState) {
            NetworkInfo mNetworkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                mNetworkType = mNetworkInfo.getType();
            }
        }
        if (mNetworkType == ConnectivityManager.TYPE_WIFI) {
            WifiManager wm = (WifiManager) mContext
                    .getSystemService(Context.WIFI_SERVICE);
            boolean WIFI_state = checkPermission(mContext,
                    Manifest.permission.ACCESS_WIFI_STATE);
            // Without ACCESS_WIFI_STATE a Wi-Fi connection falls through, fails the mobile check
            // and ends with "".
            if (WIFI_state)
                return intToIp(wm.getConnectionInfo().getIpAddress());
        }
        try {
            boolean INTERNET_state = checkPermission(mContext,
                    Manifest.permission.INTERNET);
            if (mNetworkType == ConnectivityManager.TYPE_MOBILE
                    && INTERNET_state) {
                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        // All interface addresses are enumerated, so the first non-loopback one
                        // may be IPv6.
                        if (!inetAddress.isLoopbackAddress()) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Log.w(TAG, "Exception " + ex);
        }
        return "";
    }

    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);
    }

    /**
     * Default display size in pixels as "width x height" without spaces, such as "1080x2340".
     */
    public static String getScreenWH(Context mContext) {
        Display display = ((WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        String W = display.getWidth() + "";
        String H = display.getHeight() + "";
        return W + "x" + H;
    }

    public static boolean checkPermission(Context mContext, String paramString) {
        PackageManager localPackageManager = mContext.getPackageManager();
        int ret = localPackageManager.checkPermission(paramString,
                mContext.getPackageName());
        // 0 is PackageManager.PERMISSION_GRANTED.
        if (ret == 0) {
            return true;
        }
        return false;
    }


    /**
     * Unlike the other telephony getters this ignores uuid; it reads the SIM serial only with
     * READ_PHONE_STATE and otherwise returns "".
     */
    public static String getIccid(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        boolean phone_state = checkPermission(context,
                Manifest.permission.READ_PHONE_STATE);
        String iccid = "";
        if (phone_state)
            iccid = telephonyManager.getSimSerialNumber();
        return iccid;
    }

    /**
     * Returns "" when uuid is set or READ_PHONE_STATE is not granted; getLine1Number may return
     * null.
     */
    public static String getMobile(Context context) {
        String mobile = "";
        if (TextUtils.isEmpty(uuid)){
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            boolean phone_state = checkPermission(context,
                    Manifest.permission.READ_PHONE_STATE);
            if (phone_state) {
                mobile = telephonyManager.getLine1Number();
            }
        }
        return mobile;
    }


    /**
     * Hashes getMobile's result; "" when uuid is set.
     */
    public static String getMobile_md5(Context context) {
        String strMD5 = "";
        if (TextUtils.isEmpty(uuid)) {
            strMD5 = MD5Util.md5(getMobile(context)).toUpperCase(Locale.getDefault());
        }
        return strMD5;
    }

    /**
     * Without READ_PHONE_STATE it returns 0, the telephony code for an unknown network type.
     */
    public static int getNetworkType(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int phone_state = 0;
        if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            phone_state = telephonyManager.getNetworkType();
        }
        return phone_state;
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        boolean phone_state = checkPermission(context,
                Manifest.permission.READ_PHONE_STATE);
        String SIMOperatorName = "";
        if (phone_state)
            SIMOperatorName = telephonyManager.getNetworkOperatorName();
        return SIMOperatorName;
    }

    /**
     * Version name of this app's package, or "" if the lookup throws.
     */
    public static String getVersion(Context mContext) {
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(),
                    0);
            String version = info.versionName;
            return version;
        } catch (Exception ex) {
            Log.w(TAG, "Exception " + ex);
        }
        return "";
    }

    /**
     * Height and width come from the default display, as in getScreenWH.
     */
    public static int getWindowHeigth(Context mContext) {
        Display display = ((WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return display.getHeight();
    }

    public static int getWindowWidth(Context mContext) {
        Display display = ((WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return display.getWidth();
    }
}
