/*
 * Asks the server which images were deleted and removes them locally. For each entry with both a
 * daily_id and an image_id, it reads the local paths from the image table, deletes those files and
 * then deletes the rows. It then stores the server time in default shared preferences and records
 * the IP. paserJson returns its input json on every path, so any non-empty response counts as
 * success in BaseProtocol.
 */
package com.dalrira.magazine.network;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.UserID;
import com.dalrira.magazine.utils.Values;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteImgProtocol extends BaseProtocol<String> {
    private static final String TAG = "DeleteImgProtocol";
    public DeleteImgProtocol(Context context) {
        super(context);
    }

    /**
     * Sends the common parameters with last_time 0. If building the JSON fails it sends "{}".
     */
    @Override
    public String get_data() {

        String latest_time = String.valueOf(System.currentTimeMillis() / 1000);
        PreferenceManager.getDefaultSharedPreferences(mContext).getString(
                "haokan_last_get_deleteid_time", latest_time);
        try {
            JSONObject jo = getPublicParameter();
            jo.put("last_time", 0);
            return jo.toString();
        } catch (JSONException e) {
            Log.d(TAG, "get_data JSONException: " + e);
        }
        return "{}";
    }

    @Override
    public String get_c() {
        Log.d(TAG, "get_c getdeleted");
        return "getdeleted";
    }

    @Override
    public String get_a() {
        return "mgz";
    }

    @Override
    public String paserJson(String json) {
        Cursor cImgs = null;
        if (!TextUtils.isEmpty(json)) {
            final ContentResolver cr = mContext.getContentResolver();
            try {
                JSONObject jo = new JSONObject(json);
                int errcode = jo.getInt("err_code");
                // A missing err_code is caught below. A non-zero code returns the raw json without
                // deleting anything.
                if (errcode != 0) {
                    return json;
                }

                // data may be absent or an empty string. A non-array value throws and is caught by
                // the outer handler, ending the loop early.
                if (jo.has("data") && !TextUtils.isEmpty(jo.getString("data"))) {
                    JSONArray imgs = jo.getJSONArray("data");
                    for (int i = 0; i < imgs.length(); i++) {
                        JSONObject imgItem = imgs.getJSONObject(i);
                        String dailyId = imgItem.getString("daily_id");
                        String imgId = imgItem.getString("image_id");
                        // Both ids must be present, and the query and delete match on both.
                        if (!TextUtils.isEmpty(dailyId) && !TextUtils.isEmpty(imgId)) {
                            cImgs = cr.query(Values.TABLE_IMGS_URI, new String[]{"url_local"},
                                    "img_id=? and daily_id=?", new String[]{imgId, dailyId}, null);
                            Log.d(TAG, "paserJson to delete img_id = " + imgId);
                            if (cImgs != null) {
                                // remove the local files first, then the image rows
                                while (cImgs.moveToNext()) {
                                    FileUtil.deleteFile(cImgs.getString(cImgs.getColumnIndex("url_local")));
                                }
                                cImgs.close();
                                cr.delete(Values.TABLE_IMGS_URI, "img_id=? and daily_id=?",
                                        new String[]{imgId, dailyId});

                                Log.d(TAG, "paserJson end delete img_id = " + imgId);
                            }
                        }
                    }
                }
                // This inner try keeps the deletions already done when ip or time is missing.
                // commit() writes the time before the IP is stored.
                try {
                    String ip = jo.getString("ip");
                    String time = jo.getString("time");
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                            .putString("haokan_last_get_deleteid_time", time).commit();
                    UserID.setIp(mContext, ip);
                } catch (JSONException e) {
                    Log.d(TAG, "paserJson JSONException " + e);
                }

            } catch (JSONException e) {
                Log.d(TAG, "paserJson JSONException " + e);
            } finally {
                // Closes the cursor left open if an exception stopped the loop before its close.
                if (cImgs != null) {
                    cImgs.close();
                }
            }
        }
        return json;
    }

    @Override
    public String getKey() {
        // Returns no key.
        return null;
    }
}
