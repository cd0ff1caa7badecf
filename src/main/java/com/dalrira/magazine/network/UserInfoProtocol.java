/*
 * Builds the request URL for a device report and logs it. getUrl prefers mNewUrl when it is set.
 * Otherwise it sets mUrl to mUrlCN and builds the query from get_a, get_c, UrlUtil.API_screen_v
 * and the value from get_data through UrlUtil.API_URL. uploadUserInfo first checks
 * MobileDataWarning and then logs the URL returned by getUrl.
 */
package com.dalrira.magazine.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MobileDataWarning;
import com.dalrira.magazine.utils.ParamHoler;
import com.dalrira.magazine.utils.UserID;

import java.util.HashMap;

public class UserInfoProtocol extends BaseProtocol<String> {

    private static final String TAG = "UserInfoProtocol";

    public UserInfoProtocol(Context context) {
        super(context);
    }

    @Override
    public String get_a() {
        return "mgz";
    }

    @Override
    public String get_c() {
        return "report";
    }

    @Override
    public String get_data() {
        return UserID.getdid_data(mContext);
    }

    @Override
    public String getKey() {
        return null;
    }

    private String getUrl() {
        String url = null;
        ParamHoler.getInstance().getCountryCode(mContext);
        if (!TextUtils.isEmpty(mNewUrl)) {
            url = mNewUrl;
        } else {
            mUrl = mUrlCN;
            try {
                String data = get_data();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("a", get_a());
                params.put("c", get_c());
                params.put("v", UrlUtil.API_screen_v);

                // The data key is left out entirely when get_data gives null or an empty string.
                if (!TextUtils.isEmpty(data)) {
                    params.put("data", data);
                }
                url = UrlUtil.API_URL(mUrl, params);
            } catch (Exception e) {
                // After a failure here url stays null, and uploadUserInfo logs that null.
                Log.w(TAG, "loadServer Exception " + e);
            }
        }
        return url;
    }

    @Override
    public String paserJson(String response) throws Exception {
        return null;
    }

    public void uploadUserInfo(Context context) {
        // Returns before any URL is built when MobileDataWarning does not allow network use.
        boolean allowed = MobileDataWarning.getInstance(context).allowUseNetWork();
        if (!allowed) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.getBoolean("haokan_did_upload", false);
        Log.d(TAG, "uploadUserInfo：" + "url=" + getUrl());
    }

}
