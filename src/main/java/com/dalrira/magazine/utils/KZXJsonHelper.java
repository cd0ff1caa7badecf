/*
 * Builds a JSON object that describes the device, network, carrier and app, and pulls a method
 * name out of a script string marked with MEDIV_PREFIX. getKZXJson gathers values from
 * NetworkUtils, CommonUtil, UserID, PhoneUtils and Build. The two private converters turn the
 * network and SIM operator enums into integer codes, and each value is then stored under a fixed
 * key. Any exception while gathering values makes the call return null. A failure while filling
 * the JSON is only printed, and the partly filled object is still returned.
 */
package com.dalrira.magazine.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class KZXJsonHelper {

    private static final String TAG = "KZXJsonHelper";
    public static final String MEDIV_PREFIX = "$getInfoForMediv:";
    private static final String CALLBACK_PREFIX = "callback:";

    /**
     * Integer carrier codes that convertSimOperator writes under carrier_id; 0 means the operator
     * is unknown.
     */
    private static final int SIM_OPERATOR_UNKNOWN = 0;
    private static final int SIM_OPERATOR_CHINA_MOBILE = 70120;
    private static final int SIM_OPERATOR_CHINA_TELECOM = 70121;
    private static final int SIM_OPERATOR_UNICOM = 70123;

    /**
     * Network codes written under network_type: wifi is 1, cellular generations are 2 to 4, and
     * unknown is 0.
     */
    private static final int NET_UNKNOWN = 0;
    private static final int NET_WIFI = 1;
    private static final int NET_2G = 2;
    private static final int NET_3G = 3;
    private static final int NET_4G = 4;


    /**
     * Strips every leading '{' and every trailing '}' and nothing else, so "{{a}}" becomes "a" and
     * "{a" becomes "a"; a null or empty input comes back unchanged.
     */
    private static String trimBrackets(String s) {
        if (TextUtils.isEmpty(s)) return s;
        int len = s.length();
        int st = 0;
        while (st < len && s.charAt(st) == '{') {
            st++;
        }
        // The st < len guard keeps the two scans from crossing, so an input made only of braces,
        // such as "{}", becomes an empty string.
        while (st < len && s.charAt(len - 1) == '}') {
            len--;
        }
        if ((st > 0) || (len < s.length())) {
            s = s.substring(st, len);
        }
        return s;
    }

    public static String getMethodName(String js) {
        // js must not be null. The prefix is removed first so that the braces it wrapped become
        // the outer characters; then the callback marker and the surrounding spaces go. Example:
        // "$getInfoForMediv:{callback:foo}" becomes "{callback:foo}", then "callback:foo", then
        // "foo".
        return trimBrackets(js.replace(MEDIV_PREFIX, "")).replace(CALLBACK_PREFIX, "").trim();
    }

    public static JSONObject getKZXJson(Context context, String uaString) {
        try {
            String ip = NetworkUtils.getIPAddress(true);
            NetworkUtils.NetworkType oNetworkType = NetworkUtils.getNetworkType(context);
            int networkType = convertNetworkType(oNetworkType);
            Log.d(TAG, "getKZXJson oNetworkType:" + oNetworkType + " networkType:" + networkType);
            String appName = CommonUtil.getPackageVersionName(context.getPackageManager(), "com.dalrira.magazine");
            String deviceId = UserID.getIMEI(context);
            // When no IMEI comes back, a UUID from DeviceUuidFactory takes its place. A non-empty
            // id is lowercased and MD5-hashed, so device_id holds a 32-character hex digest; an
            // empty id is stored without hashing.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = new DeviceUuidFactory(context).getDeviceUuid().toString();
            }
            if (!TextUtils.isEmpty(deviceId)) {
                deviceId = MD5Util.md5(deviceId.toLowerCase());
            }
            String osVersion = Build.VERSION.RELEASE;
            String brand = Build.BRAND;
            String model = Build.MODEL;
            Point outSize = CommonUtil.getScreenWidthAndHeight(context);
            int screenWidth = outSize.x;
            int screenHeight = outSize.y;
            float screenDensity = CommonUtil.getScreenDensity();
            PhoneUtils.SimOperator oSimOperator = PhoneUtils.getSimOperatorByMnc(context);
            int carrierId = convertSimOperator(oSimOperator);
            Log.d(TAG, "getKZXJson oSimOperator:" + oSimOperator + " carrierId:" + carrierId);
            // os_type is always 2 and app_name and package_name are literals, while app_version is
            // the version name looked up above.
            JSONObject json = new JSONObject();
            try {
                json.put("ip", ip);
                json.put("user_agent", uaString);
                json.put("network_type", networkType);
                json.put("app_name", "Keyguard Magazine");
                json.put("package_name", "com.dalrira.magazine");
                json.put("app_version", appName);
                json.put("device_id", deviceId);
                json.put("os_type", 2);
                json.put("os_version", osVersion);
                json.put("brand", brand);
                json.put("model", model);
                json.put("screen_width", screenWidth);
                json.put("screen_height", screenHeight);
                json.put("screen_density", screenDensity);
                json.put("carrier_id", carrierId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Enum constants that are not listed fall to NET_UNKNOWN. A null argument throws
     * NullPointerException in the switch, and getKZXJson catches it.
     */
    private static int convertNetworkType(NetworkUtils.NetworkType oNetworkType) {
        switch (oNetworkType) {
            case NETWORK_UNKNOWN:
                return NET_UNKNOWN;
            case NETWORK_WIFI:
                return NET_WIFI;
            case NETWORK_2G:
                return NET_2G;
            case NETWORK_3G:
                return NET_3G;
            case NETWORK_4G:
                return NET_4G;
        }
        return NET_UNKNOWN;
    }

    /**
     * Maps the SimOperator enum to its carrier code. Unlisted constants give 0, and a null
     * argument throws inside getKZXJson's try block.
     */
    private static int convertSimOperator(PhoneUtils.SimOperator oSimOperator) {
        switch (oSimOperator) {
            case UNKNOWN:
                return SIM_OPERATOR_UNKNOWN;
            case CHINA_MOBILE:
                return SIM_OPERATOR_CHINA_MOBILE;
            case UNICOM:
                return SIM_OPERATOR_UNICOM;
            case CHINA_TELECOM:
                return SIM_OPERATOR_CHINA_TELECOM;
        }
        return SIM_OPERATOR_UNKNOWN;
    }
}
