/*
 * Fetches image detail records from the server for a set of type ids and their sid lists, and
 * upserts each returned image into the images table through the content resolver. The
 * three-argument load builds the JSON request and then calls the two-argument load, which checks
 * whether network use is allowed and hands off to loadServer. loadServer posts the request with
 * OkHttpManager. On success it parses the response on mSingleThread through paserJson and
 * dealJSRespont, then reports through complete. dataJsonObject is set only by the three-argument
 * load, so that call must come first.
 */
package com.dalrira.magazine.network;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dalrira.magazine.been.SSPbean;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.db.DBUtil;
import com.dalrira.magazine.network.http.OkHttpJsonObjectResultCallback;
import com.dalrira.magazine.network.http.OkHttpManager;
import com.dalrira.magazine.utils.CheckNetwork;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MobileDataWarning;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.UserID;
import com.dalrira.magazine.utils.Values;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetImgProtocol extends BaseProtocol<String> {
    private static final String TAG = "GetImgProtocol";

    /**
     * The bare typelist JSON array as a string, returned by get_data so that it goes into the
     * built URL.
     */
    private String mDataList = "";
    /**
     * The request body, of the form {"typelist": [...]}, posted by loadServer; it stays null until
     * the three-argument load has run.
     */
    private JSONObject dataJsonObject;
    /** Value of the exchange column of stored rows: 0 here, 1 for ExchangeProtocol's batch. */
    protected int mExchange = 0;

    public GetImgProtocol(Context context) {
        super(context);
    }

    /**
     * Each bean becomes one {type_id, sidlist} object, so two beans give a two-element typelist;
     * on a JSONException the fields keep earlier values and the request still goes out.
     */
    public void load(int count, OnCompleteCallback callback,List<SSPbean> type_ids) {
        //get mDataList
        try {
            JSONArray typelistArray=new JSONArray();
            for(SSPbean typeId : type_ids) {
                JSONObject object = new JSONObject();
                object.put("type_id",typeId.getType_id());
                object.put("sidlist", typeId.getSid_list());
                typelistArray.put(object);
            }
            dataJsonObject = new JSONObject();
            dataJsonObject.put("typelist", typelistArray);
            // The URL carries only the array, while the body wraps it under "typelist".
            mDataList = typelistArray.toString();
            Log.d(TAG, " load  mDataList = " + mDataList);
        } catch (JSONException e) {
            Log.d(TAG, " load JSONException " + e);
        }
        load(count,callback);
    }

    @Override
    public void load(int count, OnCompleteCallback callback) {
        // When network use is disallowed, it returns without calling complete, so the callback
        // never fires.
        if (!MobileDataWarning.getInstance(mContext).allowUseNetWork()) {
            return;
        }
        try {
            loadServer(count, callback);
        } catch (Exception e) {
            complete(callback, false, "");
            Log.d(TAG, "load Exception " + e);
        }
    }

    private void loadServer(final int count, final OnCompleteCallback callback) {
        String banners_url;
        // A non-empty mNewUrl is used as the whole URL, and the query built from get_a, get_c,
        // get_data and the feature params is skipped.
        if (!TextUtils.isEmpty(mNewUrl)) {
            banners_url = mNewUrl;
        } else {
            mUrl = baseUrl();
            String screenSize = Settings.getScreenSize(mContext);
            // If UrlUtil.getUrl throws, banners_url stays null and the request is still enqueued
            // with it.
            banners_url = null;
            try {
                banners_url = UrlUtil.getUrl(mUrl, get_a(), get_c(), screenSize, get_data(), getFeatureParams(),mContext);
            } catch (Exception e) {
                Log.w(TAG, "loadServer Exception " + e);
            }
        }

        Log.d(TAG, "loadServer banners_url = " + banners_url);
        Log.d(TAG, "loadServer datajson = " + dataJsonObject.toString());

        OkHttpManager.getInstance().equeueJSonObjectRequest(banners_url, null, dataJsonObject, new OkHttpJsonObjectResultCallback() {
            @Override
            public void onSuccess(final JSONObject fJsonObject) {
                NLog.d(TAG, "onResponse Connect Success!");
                if (fJsonObject != null) {
                    // Parsing and the database writes run on mSingleThread, not on the HTTP
                    // callback.
                    mSingleThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                NLog.d(TAG, "loadServer paserJson content: " + fJsonObject.toString());
                                String result = paserJson(fJsonObject);
                                // paserJson returns null when err_code is nonzero, which is
                                // reported as a failure.
                                if (result != null) {
                                    complete(callback, true, result);
                                } else {
                                    complete(callback, false, "");
                                }
                            } catch (Exception e) {
                                complete(callback, false, "");
                                NLog.e(TAG, "loadServer Exception: " + e);
                            }
                        }
                    });
                } else {
                    complete(callback, false, "");
                }
            }
            @Override
            public void onFailure(String errorInfo) {
                try {
                    // The error text is passed to the callback as the result string.
                    complete(callback, false, errorInfo);
                    NLog.d(TAG, "onErrorResponse onErrorResponse onFailure " + errorInfo);
                } catch (Exception e) {
                    NLog.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Overridable source of the base URL used when mNewUrl is empty; here it is mUrlCN.
     */
    protected String baseUrl() {
        return mUrlCN;
    }
    @Override
    public String get_a() {
        return "mgz";
    }

    @Override
    public String get_c() {
        return "detail";
    }

    @Override
    public String get_data() {
        return mDataList;
    }

    /**
     * Null means no extra query parameters; subclasses may override it to add some.
     */
    protected HashMap<String,String> getFeatureParams() {
        return null;
    }

    /**
     * rawKeyList names the response fields that DBUtil.packToValues copies into each row's
     * ContentValues.
     */
    public String paserJson(JSONObject jsonObject) throws JSONException {
        ArrayList<String> rawKeyList=new ArrayList<>();
        rawKeyList.add("img_id");
        rawKeyList.add("type_id");
        rawKeyList.add("type_name");
        rawKeyList.add("url_img");
        rawKeyList.add("url_pv");
        rawKeyList.add("title");
        rawKeyList.add("content");
        rawKeyList.add("url_click");
        rawKeyList.add("file_size");
        rawKeyList.add("bgcolor");
        rawKeyList.add("music");
        rawKeyList.add("end_time");
        rawKeyList.add("start_time");
        rawKeyList.add("order");
        rawKeyList.add("magazine_id");
        rawKeyList.add("daily_id");
        rawKeyList.add("magazine_name");
        rawKeyList.add("is_push");
        rawKeyList.add("shelves_date");
        rawKeyList.add("cover_url");
        rawKeyList.add("source");
        rawKeyList.add("forced_push");
        rawKeyList.add("resource_type");
        rawKeyList.add("md5");
        rawKeyList.add("url_click_title");
        rawKeyList.add("url_bg_color");
        rawKeyList.add("url_font_color");
        rawKeyList.add("tag_list");
        rawKeyList.add("is_advert");
        rawKeyList.add("sid");
        rawKeyList.add("can_save");
        //report urls
        rawKeyList.add("url_click_report");
        rawKeyList.add("url_share_report");
        rawKeyList.add("url_collect_report");
        rawKeyList.add("url_dislike_report");
        rawKeyList.add("url_like_report");
        rawKeyList.add("url_click_type");
        //add native
        rawKeyList.add("native");
        //add content time
        rawKeyList.add("content_time");
        //add is_pretty
        rawKeyList.add("is_pretty");
        //add deeplink_url
        rawKeyList.add("deeplink_url");
        String result = dealJSRespont(jsonObject,rawKeyList);
        Log.d(TAG, "paserJson result = " + result);
        return result;
    }

    /**
     * Returns "success" only when err_code is 0, otherwise null. A missing err_code, a non-array
     * "data" or a missing "ip" throws JSONException to the caller, which becomes a failure.
     */
    private String dealJSRespont(JSONObject response,ArrayList<String> rawKeyList) throws JSONException {
        Cursor c=null;
        if(response!=null){
            int errorcode = response.getInt("err_code");
            Log.d(TAG, "dealJSRespont err_code = " + errorcode);
            if(errorcode==0){
                if(response.has("data")&&!TextUtils.isEmpty(response.getString("data"))){
                    JSONArray jsonArray = response.getJSONArray("data");
                    ContentResolver cr=mContext.getContentResolver();
                    try{
                        // All rows of one response share this create_time in milliseconds.
                        long creat_time = System.currentTimeMillis();
                        Log.d(TAG, " dealJSRespont length =  " + jsonArray.length());
                        for(int len=0;len<jsonArray.length();len++){
                            ContentValues values = new ContentValues();
                            values.put("exchange",mExchange);
                            values.put("create_time",creat_time);
                            values.put("img_type",1);
                            JSONObject jsonObject=jsonArray.getJSONObject(len);
                            // shelves_date is compared in seconds. For example, a create_time of
                            // 1,700,000,000,000 ms is 1,700,000,000 s, so a shelves_date of
                            // 1,700,000,100 counts as not yet due. Such an item is passed to
                            // dropShelveDateOnline and skipped when off Wi-Fi, and stored as usual
                            // on Wi-Fi.
                            if (creat_time/1000 < jsonObject.getLong("shelves_date")) {
                                if (!CheckNetwork.checkWifi(mContext)) {
                                    Log.v(TAG, "dealJSRespont shelves_date> creat_time,don't download this img");
                                    DBUtil.dropShelveDateOnline(cr, jsonObject);
                                    continue;
                                }
                            }
                            Log.v(TAG, "dealJSRespont jsonObject = " + jsonObject.toString());
                            DBUtil.packToValues(mContext, jsonObject, values, creat_time, rawKeyList);
                            try {
                                // This is an upsert keyed on img_id: an existing row is updated,
                                // otherwise a row is inserted, and a null cursor writes nothing.
                                c=cr.query(Values.TABLE_IMGS_URI,null,"img_id=?",new String[]{jsonObject.getString("img_id")},null);
                                if(c!=null){
                                    if(c.moveToNext()) {
                                        cr.update(Values.TABLE_IMGS_URI,values,"img_id=?",new String[]{jsonObject.getString("img_id")});
                                    }else{
                                        cr.insert(Values.TABLE_IMGS_URI, values);
                                    }
                                }
                            } catch (Exception e) {
                                // a failed database write only skips this image
                            } finally {
                                // The cursor is closed on each pass, so one cursor per image never
                                // outlives its iteration.
                                if(c!=null){
                                    c.close();
                                    c=null;
                                }
                            }
                        }
                        if(c!=null){
                            c.close();
                            c=null;
                        }
                    }catch(Exception e){
                        // An error that escapes the loop, such as a missing shelves_date, stops
                        // the remaining items, but the method still goes on to store the ip and
                        // return "success".
                        Log.e(TAG, "dealJSRespont has error "+e);
                    }finally{
                        if(c!=null){
                            c.close();
                            c=null;
                        }
                    }
                }

                // The ip is read and saved even when "data" is empty or absent; it goes both to
                // the static Settings.IP and through UserID.setIp.
                Settings.IP = response.getString("ip");
                UserID.setIp(mContext, response.getString("ip"));
                return  "success";
            }
        }
        return null;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public String paserJson(String s) throws JSONException {
        return null;
    }

}
