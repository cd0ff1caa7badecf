/*
 * Fetches subscribed custom categories through BaseProtocol with c "magazine" and a
 * "subscribeCustom". get_data adds the UI size to the common parameters. paserJson turns the
 * response into a list of Custom entries, each holding a list of Magazine items.
 */
package com.dalrira.magazine.network;

import android.content.Context;

import com.dalrira.magazine.been.Custom;
import com.dalrira.magazine.been.Magazine;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.ParseJson2BeanUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomProtocol extends BaseProtocol<ArrayList<Custom>> {
    private static final String TAG = "CustomProtocol";
    public CustomProtocol(Context context) {
        super(context);
    }

    /**
     * On a JSONException the request data falls back to "[]".
     */
    @Override
    public String get_data() {
        try {
        JSONObject jo = getPublicParameter();
        jo.put("size", Settings.getSizeUI(mContext));
        return jo.toString();
        } catch (JSONException e) {
            Log.w(TAG, "get_data JSONException " + e);
        }
        return "[]";
    }

    @Override
    public String get_c() {

        return "magazine";
    }

    @Override
    public String get_a() {
        return "subscribeCustom";
    }

    @Override
    public ArrayList<Custom> paserJson(String json) {
        Log.d(TAG, "paserJson json = " + json);
        try {
            JSONObject jo = new JSONObject(json);
            // A missing err_code throws and yields null. A non-zero code is logged through
            // errcode_deal and also yields null, which BaseProtocol reports as failure.
            int errcode = jo.getInt("err_code");
            if(errcode != 0){
                errcode_deal(errcode);
                return null;
            }

            JSONArray jsonAr = jo.getJSONArray("data");
            ArrayList<Custom> lCustom = new ArrayList<Custom>();
            for(int i = 0;i < jsonAr.length(); ++i){
                Custom custom = new Custom();
                JSONObject jsn = jsonAr.getJSONObject(i);

                // A missing custom_type, custom_name or custom_images aborts the whole parse, so
                // the method returns null.
                int custom_type = jsn.getInt("custom_type");
                String custom_name = jsn.getString("custom_name");
                JSONArray jsEleAr = jsn.getJSONArray("custom_images");
                ArrayList<Magazine> lMag = new ArrayList<Magazine>();
                for(int j = 0;j < jsEleAr.length(); ++j){
                    JSONObject jsnEle = jsEleAr.getJSONObject(j);
                    // A bad image entry is logged and dropped; the rest of that category is kept.
                    try {
                        Magazine magItem = ParseJson2BeanUtils.parseJson2Bean(jsnEle, Magazine.class);
                        lMag.add(magItem);
                    }
                    catch (Exception e){
                        Log.w(TAG, "paserJson Exception " + e);
                    }
                }

                custom.setCustom_type(custom_type);
                custom.setCustom_name(custom_name);
                custom.setCustom_images(lMag);
                lCustom.add(custom);
            }
            return lCustom;

        } catch (JSONException e) {
            Log.w(TAG, "paserJson JSONException " + e);
        }
        return null;
    }

    @Override
    public String getKey() {
        return "custom";
    }
}
