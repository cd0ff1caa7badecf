/*
 * Describes the card-order request for GsonProtocol: results parse into CardOrder, the request is
 * a GET, the path parts are "mgz" and "smart_api", and the base URL comes from preferences. The
 * feature parameters are the lower-cased zone, os_ver, a lower-case MD5 of the device identifier
 * as m1, and the stored card-order timestamp.
 */
package com.dalrira.magazine.network;

import android.content.Context;

import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.abroad.request.GsonProtocol;
import com.dalrira.magazine.been.CardOrder;
import com.dalrira.magazine.cards.CardOrderHelper;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MD5Util;
import com.dalrira.magazine.utils.UserID;

import java.util.HashMap;
import java.util.Locale;

public class CardOrderProtocol extends GsonProtocol<CardOrder> {

    public CardOrderProtocol(Context ctx) {
        super(ctx);
    }

    @Override
    protected Class<CardOrder> getClazz() {
        return CardOrder.class;
    }

    @Override
    protected HashMap<String, String> getFeatureParams() {
        HashMap<String,String> params = new HashMap<>();
        params.put("zone", Helper.getZone(mContext).toLowerCase());
        params.put("os_ver", UserID.os_ver);
        // Lower-casing follows the default locale.
        final String m1 = MD5Util.md5(UserID.getOrignIMEI(mContext)).toLowerCase(Locale.getDefault());
        params.put("m1", m1);
        params.put("timestamp", String.valueOf(CardOrderHelper.getCardOrderTimeStamp(mContext)));
        return params;
    }

    @Override
    protected String second() {
        return "smart_api";
    }

    @Override
    protected String first() {
        return "mgz";
    }

    @Override
    protected boolean isPost() {
        return false;
    }

    @Override
    protected String baseUrl() {
        // domain_url is read from a named preference file. The log shows an empty string when the
        // key is absent, while the return falls back to a default address.
        DPreference dp = new DPreference(mContext, "com.dalrira.magazine_preferences");
        Log.d("SubscribeLoader", "baseUrl:" + dp.getPrefString("domain_url", ""));
        return dp.getPrefString("domain_url", "https://mgz-en.magazine.example/");
    }


}
