/*
 * Fetches ad templates from the server and stores them locally. load checks with MobileDataWarning
 * that network use is allowed, then loadServer builds the URL and sends last_time, ratio and v
 * through OkHttpManager. The response body is read and parsed on a ThreadPoolUtil thread, and the
 * outcome goes to the caller through complete. paserJson writes the templates to
 * AdTemplatesDbHelper and saves the server's last_time in default SharedPreferences, and
 * loadServer reads that value back for the next request.
 */
package com.dalrira.magazine.ad;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dalrira.magazine.been.AdSizeEntry;
import com.dalrira.magazine.been.AdTemplateEntry;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.network.BaseProtocol;
import com.dalrira.magazine.network.http.OkHttpManager;
import com.dalrira.magazine.utils.MobileDataWarning;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 广告模板协议
 */
public class AdTemplatesProtocol extends BaseProtocol<String>{
    private static final String TAG = "AdTemplatesProtocol";
    /**
     * Sent as the "v" request parameter.
     */
    public static final int VERSION = 2;
    private static final String SERVER_TEMPLATE_ID = "id";

    /**
     * Package-private; AdTemplatesRequestHelper creates the one instance it keeps.
     */
    AdTemplatesProtocol(Context ctx){
        super(ctx);
    }

    /**
     * Returns null when err_code is not 0 or the templates cannot be parsed, so the caller reports
     * failure. Otherwise it stores the
     * templates, grouped by size, in the DB, saves last_time, and returns the list as text.
     */
    @Override
    public String paserJson(String content) {
        NLog.d(TAG, "parse json: %s", content);
        List<AdSizeEntry> data = new ArrayList<>();
        boolean stored = false;
        try {
            JSONObject adJson = new JSONObject(content);
            // A missing err_code defaults to -1, so a response without it is treated as an error.
            int err = adJson.optInt("err_code", -1);
            if(err != 0){
                String msg = adJson.optString("err_msg");
                NLog.d(TAG, "parse json error code: %d, msg:%s", err, msg);
                return null;
            }
            // A missing "data" or "templates" array throws a JSONException. The catch below then
            // returns null.
            JSONArray list = adJson.getJSONArray("data");
            JSONObject sizeJson;
            String unique;
            String size;
            JSONArray templates;
            JSONObject templateJson;
            int uniqueId;
            // Each element of "data" is one size group, and every template built inside it gets
            // that group's size string.
            for(int i = 0; i < list.length(); i++){
                sizeJson = list.getJSONObject(i);
                size = sizeJson.optString("size");
                templates = sizeJson.getJSONArray("templates");
                List<AdTemplateEntry> itemTemplates = new ArrayList<>();
                for(int j=0; j< templates.length(); j++){
                    templateJson = templates.getJSONObject(j);
                    // optString and optInt never throw: a missing id becomes "" and a missing
                    // number becomes 0, so incomplete templates are still stored.
                    unique = templateJson.optString("id");
                    uniqueId = templateJson.optInt("unique_id");
                    itemTemplates.add(new AdTemplateEntry.Builder()
                            .size(size)
                            .templateId(unique)
                            .bgSize(templateJson.optString("bg_size"))
                            .bgUrl(templateJson.optString("bg_url"))
                            .bgLocalUrl("")
                            .borderUrl(templateJson.optString("border_url"))
                            .borderLocalUrl("")
                            .borderX(templateJson.optInt("border_x"))
                            .borderY(templateJson.optInt("border_y"))
                            .borderWidth(templateJson.optInt("border_width"))
                            .borderHeight(templateJson.optInt("border_height"))
                            .leftPadding(templateJson.optInt("left_padding"))
                            .topPadding(templateJson.optInt("top_padding"))
                            .weight(templateJson.optInt("weight"))
                            .borderMd5(templateJson.optString("border_url_md5"))
                            .bgMd5(templateJson.optString("bg_url_md5"))
                            .uniqueId(uniqueId)
                            .build());
                }
                data.add(new AdSizeEntry(size, itemTemplates));
            }
            AdTemplatesDbHelper.updateUniqueId(mContext);
            //最后更新DB
            AdTemplatesDbHelper.updateDB(mContext, data);
            // Set only after updateDB returns. A JSONException thrown after this point, such as
            // getLong failing on a missing last_time, therefore keeps the parsed list as the
            // result instead of null.
            stored = true;
            // getLong throws when last_time is absent. The preference then keeps its old value,
            // and loadServer sends that old value again next time.
            long lastTime = adJson.getLong("last_time");
            //将last_time记录更新
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().
                    putLong("pref_request_ad_templates_last", lastTime).
                    apply();
        } catch (JSONException e) {
            NLog.w(TAG, "parse json JSONException " + e);
            if (!stored) {
                return null;
            }
        }
        // Reached after a complete parse, or after the DB write when only last_time is missing.
        // The list may be empty, e.g. "[]".
        return data.toString();
    }

    /**
     * Together with get_c this forms the path that loadServer appends to the base URL, e.g. mUrlCN
     * + "mgz" + "/" + "get_advtemps".
     */
    @Override
    public String get_a() {
        return "mgz";
    }

    @Override
    public String get_c() {
        return "get_advtemps";
    }

    @Override
    public String get_data() {
        return null;
    }

    @Override
    public String getKey() {
        return null;
    }

    /**
     * type is not used. When the network may not be used, the method returns without calling
     * complete, so the callback never fires.
     */
    @Override
    public void load(int type, final OnCompleteCallback callback){
        if(!MobileDataWarning.getInstance(mContext).allowUseNetWork()){
            return;
        }
        try {
            loadServer(callback);
        }catch (Exception e){
            // Only exceptions thrown synchronously while building and queuing the request arrive
            // here; errors after queuing go through the Callback below.
            complete(callback, false, e.getMessage());
            NLog.d(TAG, "load Exception " + e);
        }
    }

    private void loadServer(final OnCompleteCallback callback){
        String url = null;
        // A non-empty mNewUrl wins. Otherwise mUrl is reset to mUrlCN on every call before the
        // path is appended.
        if(!TextUtils.isEmpty(mNewUrl)){
            url = mNewUrl;
        }else {
            mUrl = mUrlCN;
            try {
                url = mUrl + this.get_a() + "/" + this.get_c();
            } catch (Exception e) {
                NLog.w(TAG, "loadServer Exception " + e);
                url = null;
            }
        }
        Map<String, String> param = new HashMap<>(3);
        // Defaults to 0 before any successful parse has saved a value, so the first request sends
        // "0".
        long lastTime = PreferenceManager.getDefaultSharedPreferences(mContext).
                getLong("pref_request_ad_templates_last", 0);
        param.put("last_time", String.valueOf(lastTime));
        // ratio is whatever Settings.getScreenSize returns for this device.
        param.put("ratio", Settings.getScreenSize(mContext));
        param.put("v",String.valueOf(VERSION));
        NLog.d(TAG, "loadServer url = %s, param=%s", url, param);
        OkHttpManager.getInstance().equeueRequest(0, url, param, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                NLog.d("AdTemplatesProtocol","onResponse: %s", e.toString());
                // Network failures are reported as unsuccessful, with the exception text as data.
                complete(callback, false, e.toString());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // With no response or body, the callback is not called; the case is only logged.
                if(response != null && response.body() != null){
                    // Reading and parsing, including the DB and preference writes in paserJson,
                    // run on a pool thread rather than the OkHttp callback thread.
                    ThreadPoolUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // string() reads the whole body into memory; an IOException here
                                // is caught below and reported as failure.
                                String content = response.body().string();
                                NLog.d(TAG, "loadServer parseJson content: %s", content);
                                String data = paserJson(content);
                                if(data != null) {
                                    complete(callback, true, data);
                                }else{
                                    // paserJson returns null for a non-zero err_code or an
                                    // unparsable body.
                                    complete(callback, false, "data is null");
                                }
                            }catch (Exception e){
                                complete(callback, false, e.getMessage());
                                NLog.e(TAG, "loadServer Exception: %s", e);
                            }
                        }
                    });
                }else{
                    NLog.d(TAG, "result is empty");
                }
            }
        });
    }
}
