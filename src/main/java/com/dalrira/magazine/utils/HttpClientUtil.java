/*
 * Holds a context and a cache helper and offers upload entry points that return at once when
 * network use is not allowed. It also has a parser that copies an ip field from a JSON string into
 * shared settings and UserID.
 */
package com.dalrira.magazine.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dalrira.magazine.common.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientUtil {
    private static final String TAG = "HttpClientUtil";

    private CacheUtil cacheUtil;

    Context mcontext;

    public HttpClientUtil(Context context) {
        this.mcontext = context;
        cacheUtil = CacheUtil.getIntance(mcontext);
    }

    /**
     * isInland is true only when the country code, in lower case, equals "cn". An empty or null
     * code gives false.
     */
    public void upload(String infoId, String type, String result, boolean delete) throws Exception {
        boolean isConnected = MobileDataWarning.getInstance(mcontext).allowUseNetWork();
        if (!isConnected) {
            return;
        }

        String countryCode = ParamHoler.getInstance().getCountryCode(mcontext);

        if (!TextUtils.isEmpty(countryCode) && countryCode.toLowerCase().equals("cn")) {
            upload(infoId, true);
        } else {
            upload(infoId, false);
        }
    }

    public void upload(final String infoId, final boolean isInland) throws Exception {


        boolean isConnected = MobileDataWarning.getInstance(mcontext).allowUseNetWork();
        if (!isConnected) {
            return;
        }

    }

    /**
     * Malformed JSON is logged and ignored; a missing or empty ip leaves Settings.IP unchanged.
     */
    public void parseUserRecord(String user) {
        try {
            JSONObject js = new JSONObject(user);
            if (js.has("ip")) {
                String ip = js.getString("ip");
                if (!TextUtils.isEmpty(ip)) {
                    Settings.IP = ip;
                    // Stores the same ip through UserID and logs the flag it returns.
                    boolean log_update = UserID.setIp(mcontext, Settings.IP);
                    Log.d(TAG, "parseUserRecord log_update = " + log_update);
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "parseUserRecord JSONException " + e);
        }
    }

}
