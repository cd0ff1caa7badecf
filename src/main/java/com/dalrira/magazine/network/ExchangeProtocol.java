package com.dalrira.magazine.network;

import android.content.Context;

import com.dalrira.magazine.common.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the exchange batch for the subscribed types, the same way GetImgProtocol requests the
 * detail images, and stores its rows in t_imgs with exchange=1. Settings.exchange_create_time
 * marks the batch, so deleteOldExchangedata later drops the exchange rows of earlier batches.
 */
public class ExchangeProtocol extends GetImgProtocol {

    public ExchangeProtocol(Context context) {
        super(context);
        mExchange = 1;
    }

    @Override
    public String get_c() {
        return "exchange";
    }

    @Override
    public String paserJson(JSONObject jsonObject) throws JSONException {
        Settings.exchange_create_time = System.currentTimeMillis();
        return super.paserJson(jsonObject);
    }
}
