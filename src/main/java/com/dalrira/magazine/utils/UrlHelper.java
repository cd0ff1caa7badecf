/*
 * Fills placeholder macros wrapped in double underscores inside tracking and web URLs with device,
 * app and network values. replacePvUrl handles the page-view macros using lookups from UserID,
 * CommonUtil and NetworkUtils. replacePvType turns an image's show type into a code, and
 * replaceWebViewUrl fills the device make and model. Each replace substitutes every occurrence of
 * its macro, and macros not handled stay in the URL.
 */
package com.dalrira.magazine.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dalrira.magazine.been.ScreenImg;

/**
 * @desc 主要用于url替换，如pv拼接替换。
 */

public class UrlHelper {
    private final static String TAG = "UrlHelper";

    /**
     * Numeric codes written into __NET__; convertNetworkType picks one for each NetworkUtils type.
     */
    private static final int NET_UNKNOWN = 0; // 未知
    private static final int NET_2G = 1; // 2G
    private static final int NET_3G = 2; // 3G
    private static final int NET_4G = 3; // 4G
    private static final int NET_WIFI = 4; // wifi
    private static final int NET_OTHER = 5; // other

    /**
     * @param url pv拼接URL
     * @return 替换后的url
     */
    public static String replacePvUrl(Context mContext, String url) {
        // URLs without any "__" skip all lookups and come back as given; url must not be null.
        if (url.contains("__")) {
            if (url.contains("__OS__")) {
                url = url.replace("__OS__", "0");
            }
            if (url.contains("__IP__")) {
                // getIp yields "0" when no address was ever saved.
                url = url.replace("__IP__", UserID.getIp(mContext));
            }
            if (url.contains("__MAC1__")) {
                url = url.replace("__MAC1__", "");
            }
            if (url.contains("__ANDROIDID1__")) {
                url = url.replace("__ANDROIDID1__", UserID.getAndroid_ID(mContext));
            }
            if (url.contains("__APP__")) {
                url = url.replace("__APP__", "360OS_Magazine");
            }
            if (url.contains("__TIMESTAMP__")) {
                // Whole seconds, so 12345678 ms becomes "12345".
                url = url.replace("__TIMESTAMP__", String.valueOf(System.currentTimeMillis() / 1000));
            }
            if (url.contains("__MAC__")) {
                url = url.replace("__MAC__", "");
            }
            if (url.contains("__IMEI__")) {
                url = url.replace("__IMEI__", UserID.getIMEI_md5(mContext));
            }
            if (url.contains("__ANDROIDID__")) {
                url = url.replace("__ANDROIDID__", UserID.getAndroid_ID_md5(mContext));
            }
            if (url.contains("__APPVERSION__")) {
                url = url.replace("__APPVERSION__", CommonUtil.getPackageVersionName(mContext.getPackageManager(), "com.dalrira.magazine"));
            }
            if (url.contains("__NET__")) {
                // A Wi-Fi connection becomes "4" and an unlisted type "5".
                url = url.replace("__NET__", String.valueOf(convertNetworkType(NetworkUtils.getNetworkType(mContext))));
            }
        }
        return url;
    }

    /**
     * @param pvUrl pv拼接URL
     * @return 替换后的url
     */
    public static String replacePvType(String pvUrl, ScreenImg image) {
        // Empty URLs, URLs without __PVTYPE__ and a null image are returned unchanged.
        if (TextUtils.isEmpty(pvUrl) || !pvUrl.contains("__PVTYPE__")) {
            return pvUrl;
        }
        if (image == null) {
            return pvUrl;
        }
        String showType = image.getShowType();
        int type = -1;
        // left and right both end up as "1", screen_off as "2" and unknown as "0"; any other show
        // type leaves type at -1, matches no case below and keeps the macro in the URL.
        switch (showType) {
            case "left":
                type = 1;
                break;
            case "right":
                type = 2;
                break;
            case "screen_off":
                type = 3;
                break;
            case "unknown":
                type = 0;
                break;
        }
        switch (type) {
            case 1:
            case 2:
                pvUrl = pvUrl.replace("__PVTYPE__", "1");
                break;
            case 3:
                pvUrl = pvUrl.replace("__PVTYPE__", "2");
                break;
            case 0:
                pvUrl = pvUrl.replace("__PVTYPE__", "0");
                break;
        }
        return pvUrl;
    }

    public static String replaceWebViewUrl(String string) {
        Log.d(TAG, "getTargetUrl: url = " + string);

        // Null input yields null; replacement runs only when the string contains "__", and
        // __LAGLAT__ is cleared to empty.
        if (string == null) {
            return null;
        }

        if (string.contains("__")) {
            string = string.replace("__MAKE__", "360os");
            string = string.replace("__MODEL__", Build.MODEL);
            string = string.replace("__LAGLAT__", "");
        }
        return string;
    }

    /**
     * Any NetworkUtils type beyond the five listed maps to NET_OTHER.
     */
    private static int convertNetworkType(NetworkUtils.NetworkType networkType) {
        switch (networkType) {
            case NETWORK_UNKNOWN:
                return NET_UNKNOWN;
            case NETWORK_WIFI:
                return NET_WIFI;
            case NETWORK_4G:
                return NET_4G;
            case NETWORK_3G:
                return NET_3G;
            case NETWORK_2G:
                return NET_2G;
            default:
                return NET_OTHER;
        }
    }
}
