/*
 * Configures a GET request for the subscription category list, whose response the GsonProtocol
 * parent parses into a SubscribeBean. Parameters carry the lowercased zone, a fixed oversea flag,
 * the OS version, an MD5 of the device identifier and the last update time stored under the "list"
 * prefix.
 */
package com.dalrira.magazine.abroad;

import android.content.Context;

import com.dalrira.magazine.abroad.request.GsonProtocol;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MD5Util;
import com.dalrira.magazine.utils.UserID;

import java.util.HashMap;
import java.util.Locale;

public class SubscribeLoader extends GsonProtocol<SubscribeBean> {
    public SubscribeLoader(Context context) {
        super(context);
    }

    @Override
    protected HashMap<String, String> getFeatureParams() {
        HashMap<String, String> params = new HashMap<>();
        String zone = Helper.getZone(mContext);
        params.put("zone", zone.toLowerCase());
        params.put("oversea", "1");
        params.put("os_ver", UserID.os_ver);
        String imei = UserID.getOrignIMEI(mContext);
        // Only the lowercased MD5 result is sent as m1, never the raw identifier.
        String md5Imei = MD5Util.md5(imei);
        params.put("m1", md5Imei.toLowerCase(Locale.getDefault()));
        String times = Helper.getLastUPTimes(mContext, "list");
        params.put("last_up_t", times);
        return params;
    }

    @Override
    protected boolean isPost() {
        return false;
    }

    @Override
    protected Class<SubscribeBean> getClazz() {
        return SubscribeBean.class;
    }

    @Override
    protected String baseUrl() {
        // A stored domain_url overrides the built-in default host, as in ImageDetailLoader.
        DPreference prefes = new DPreference(mContext, "com.dalrira.magazine_preferences");
        Log.d("SubscribeLoader", "baseUrl:" + prefes.getPrefString("domain_url", ""));
        return prefes.getPrefString("domain_url", "https://api.magazine.example/");
    }

    @Override
    public String first() {
        return "mgz";
    }

    @Override
    public String second() {
        return "list_v2";
    }
}
