/*
 * Requests image detail data and, when a response succeeds, syncs local state to it before handing
 * the JSON to the GetImgProtocol parent. The request sends the lowercased zone, the last update
 * time stored under the "detail" prefix, the language code and a fixed oversea flag to a host read
 * from preferences. On err_code 0, paserJson queues a background write of the response's last_up_t
 * and zone, then deletes image rows whose img_id the response no longer lists; every path still
 * ends in super.paserJson.
 */
package com.dalrira.magazine.abroad;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.dalrira.common.utils.TemplateRunnable;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.network.GetImgProtocol;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.Values;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageDetailLoader extends GetImgProtocol {
    private static final String TAG = "ImageDetailLoader";

    public ImageDetailLoader(Context context) {
        super(context);
    }

    @Override
    protected HashMap<String, String> getFeatureParams() {
        HashMap<String, String> params = new HashMap<>(1);
        String zone = Helper.getZone(mContext);
        params.put("zone", zone.toLowerCase());
        // The "detail" prefix keeps this time apart from the "list" time the subscription request
        // sends, and putLastUpTime stores under the same prefix.
        String times = Helper.getLastUPTimes(mContext, "detail");
        params.put("last_up_t", times);
        String language = CommonUtil.getLanguageCode(mContext);
        params.put("language_code", TextUtils.isEmpty(language) ? "" : language);
        params.put("oversea", "1");
        return params;
    }

    @Override
    protected String baseUrl() {
        // A stored domain_url overrides the default host, and an absent key falls back to mUrlHW
        // from the parent.
        DPreference prefes = new DPreference(mContext, "com.dalrira.magazine_preferences");
        NLog.d(TAG, "baseUrl:" + prefes.getPrefString("domain_url", ""));
        return prefes.getPrefString("domain_url", mUrlHW);
    }

    @Override
    public String paserJson(JSONObject json) throws JSONException {
        if (json == null) {
            return super.paserJson(json);
        }
        // getInt throws JSONException when err_code is missing or not a number, and this method
        // passes it to its caller before any cleanup runs.
        int err = json.getInt("err_code");
        NLog.d(TAG, "err_code = %d ", err);
        if (err != 0) {
            return super.paserJson(json);
        }
        // The timestamp write runs on a thread pool, so it may finish after this method has
        // returned.
        putLastUpTime(json);
        clearUnusedImage(json); //清理服务器下发ids以外的大图
        return super.paserJson(json);
    }

    private void clearUnusedImage(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.has("data")) {
            return;
        }
        try {
            JSONArray jsonArray = json.getJSONArray("data");
            if (jsonArray == null) {
                return;
            }
            int length = jsonArray.length();
            if (length == 0) {
                return;
            }
            ContentResolver resolver = mContext.getContentResolver();
            // One placeholder is added per listed id, plus a trailing one for the sentinel "-1",
            // so the IN list is never empty and never ends in a comma; for ids 5 and 9 the clause
            // is "img_id NOT IN (?,?,?)" with args 5, 9, -1. If no entry has an img_id, only "-1"
            // remains, so every row with another id is deleted.
            StringBuffer where = new StringBuffer(length + 1);
            List<String> args = new ArrayList<>(length + 1);
            for (int i = 0; i < length; i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                if (jsonObj == null || (!jsonObj.has("img_id"))) {
                    continue;
                }
                // ids from the server are bound as arguments, not written into the SQL
                where.append('?').append(',');
                args.add(jsonObj.getString("img_id"));
            }
            where.append('?');
            args.add("-1");
            resolver.delete(Values.TABLE_IMGS_URI, "img_id NOT IN (" + where.toString() + ")",
                    args.toArray(new String[0]));
        } catch (JSONException e) {
            NLog.printStackTrace(e);
        }
    }

    private void putLastUpTime(final JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            TemplateRunnable<JSONObject> task = new TemplateRunnable<JSONObject>(json) {
                @Override
                protected void doRun(JSONObject t) {
                    try {
                        // A response without last_up_t or zone throws here, and the error is only
                        // logged with nothing stored.
                        long time = t.getLong("last_up_t");
                        String zone = t.getString("zone");
                        Timestamps tt = new Timestamps();
                        tt.mZone = zone;
                        tt.mLastUPTime = time;
                        tt.mPrefix = "detail";
                        SharedPref.addTimestamps(mContext, tt);
                    } catch (Exception e) {
                        NLog.printStackTrace(e);
                    }
                }
            };
            ThreadPoolUtil.execute(task);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }
}
