/*
 * Configures GsonProtocol to fetch a ReaperAd from the ads_api path under "mgz", using GET rather
 * than POST. The base URL comes from the stored domain_url preference. The query parameters are
 * the lowercased zone, the OS version, a lowercased MD5 of the device identifier and the Reaper
 * timestamp.
 */
package com.dalrira.magazine.network;

import android.content.Context;

import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.abroad.request.GsonProtocol;
import com.dalrira.magazine.been.ReaperAd;
import com.dalrira.magazine.cards.Reaper.ReaperHelper;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MD5Util;
import com.dalrira.magazine.utils.UserID;

import java.util.HashMap;
import java.util.Locale;

/**
 * Reaper ad protocol
 */

public class ReaperAbroadProtocol extends GsonProtocol<ReaperAd> {


    public ReaperAbroadProtocol(Context context) {
        super(context);
    }


    @Override
    protected Class<ReaperAd> getClazz() {
        return ReaperAd.class;
    }

    @Override
    protected HashMap<String,String> getFeatureParams() {
        HashMap<String,String> params=new HashMap<>();
        params.put("zone", Helper.getZone(mContext).toLowerCase());
        params.put("os_ver", UserID.os_ver);
        // The identifier from UserID.getOrignIMEI is hashed with MD5Util.md5 before it is sent.
        params.put("m1", MD5Util.md5(UserID.getOrignIMEI(mContext)).toLowerCase(Locale.getDefault()));
        params.put("timestamp",String.valueOf(ReaperHelper.getReaperTimeStamp(mContext)));
        return params;
    }


    @Override
    protected String baseUrl() {
        // Reads the app's default preference file; when domain_url is unset, the log shows an
        // empty string while the fallback URL is returned.
        DPreference spf = new DPreference(mContext, "com.dalrira.magazine_preferences");
        Log.d("SubscribeLoader" ,"baseUrl:"+spf.getPrefString("domain_url", ""));
        return spf.getPrefString("domain_url", "https://magazine.example/");
    }

    @Override
    protected boolean isPost() {
        return false;
    }

    @Override
    protected String first() {
        return "mgz";
    }

    @Override
    protected String second() {
        return "ads_api";
    }

}
