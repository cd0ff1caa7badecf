/*
 * Keeps a local table of subscribed magazines in step with a server's magazine list reply. The
 * get_a, get_c and get_data overrides supply the request values; paserJson handles the reply. For
 * each magazine in the first data element's custom_images, paserJson builds a row with
 * packToValues and updates or inserts it in Values.TABLE_SS_URI. When a thumbnail URL has changed,
 * it deletes the cached image file. It then removes the files and rows of magazines that are no
 * longer listed.
 */
package com.dalrira.magazine.network;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.Values;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeProtocol extends BaseProtocol<String>{

    private static final String TAG = "SubscribeProtocol";

    public SubscribeProtocol(Context context) {
        super(context);
    }

    @Override
    public String paserJson(String json) throws Exception {
        // Only these keys are copied from each JSON item into the row; packToValues skips any that
        // are missing or empty.
        ArrayList<String> needdata = new ArrayList<>();
        needdata.add("magazine_id");
        needdata.add("magazine_name");
        needdata.add("thumb_url");
        needdata.add("order_type");
        needdata.add("subscribe_count");
        
        // The table is updated as a side effect; the raw reply is returned unchanged.
        dealJSRespont(json, needdata);
        Log.d(TAG, "paserJson json = "+ json );
        return json;
    }
    
    /**
     * Does nothing when the string is empty or err_code is non-zero; a missing err_code throws
     * JSONException to the caller.
     */
    private void dealJSRespont(String jsonStr , ArrayList<String> needdata)throws JSONException {
        if (!TextUtils.isEmpty(jsonStr)) {
            JSONObject json_bj = new JSONObject(jsonStr);
            int err_code = json_bj.getInt("err_code");
            if (0 == err_code) {
                if (json_bj.has("data") && !TextUtils.isEmpty(json_bj.getString("data"))){
                    Cursor mCursor = null;
                    Cursor cursor = null;
                    ContentResolver resolver = mContext.getContentResolver();
                    try {
                        //修改SSP数据
                        JSONArray jsonArray = json_bj.getJSONArray("data");
                        // Only the first data element is read; a "[]" data value passes the check
                        // above but throws here, before any row changes.
                        JSONObject jsonTemp = jsonArray.getJSONObject(0);
                        JSONArray customarray = jsonTemp.getJSONArray("custom_images");
                        String all_mgz_id_local = "";
                        ArrayList<String> mgz_ids = new ArrayList<>();
                        for (int j = 0; j < customarray.length(); j++) {
                            JSONObject subject = customarray.getJSONObject(j);
                            ContentValues values_thumb= packToValues(subject, needdata);
                            // The lookup decides between update and insert, and supplies the
                            // stored thumb_url and url_local for comparison.
                            mCursor = resolver.query(Values.TABLE_SS_URI, new String[]{"thumb_url","url_local"}, "magazine_id=?", new String[]{subject.getString("magazine_id")}, null);
                            
                            String mgz_id = subject.getString("magazine_id");
                            // one placeholder per id, bound through mgz_ids
                            all_mgz_id_local += "?,";
                            mgz_ids.add(mgz_id);
                            
                            if(mCursor!= null&&mCursor.moveToNext()){
                                String thumb_url=mCursor.getString(mCursor.getColumnIndex("thumb_url"));
                                String new_thumb_url = subject.getString("thumb_url");
                                // A null stored thumb_url also counts as changed, since equals
                                // returns false.
                                if(!new_thumb_url.equals(thumb_url)){//thum_url有变化,处理本地图片和下载状态
                                    // down_status goes back to 0 and the old file is deleted,
                                    // because it no longer matches the new thumb_url.
                                    values_thumb.put("down_status", 0);
                                    //删除本地文件
                                    String url_local = mCursor.getString(mCursor.getColumnIndex("url_local"));
                                    if(!TextUtils.isEmpty(url_local)){ 
                                       File file_url=new File(url_local);
                                       file_url.delete();
                                    }
                                }
                                // url_local is not in values_thumb, so the update leaves the
                                // stored path as it was.
                                resolver.update(Values.TABLE_SS_URI, values_thumb, "magazine_id=?", new String[]{subject.getString("magazine_id")});
                            }else {
                                resolver.insert(Values.TABLE_SS_URI, values_thumb);
                            }
                            
                            // Closed on every pass; setting it to null stops the finally block
                            // from closing it twice.
                            if(mCursor!=null){//游标close
                                mCursor.close();
                                mCursor=null;
                            }
                        }
                        // Drops the trailing comma: "?,?,?," becomes "?,?,?". With an empty
                        // custom_images there is no clause, so every row counts as unsubscribed.
                        if (all_mgz_id_local.length() > 0) {
                            all_mgz_id_local = all_mgz_id_local.substring(0, all_mgz_id_local.length()-1);
                        }
                        // For ids "a" and "b" this gives "magazine_id NOT IN (?,?)" with args
                        // {"a","b"}.
                        String stale_where = mgz_ids.isEmpty() ? null : "magazine_id NOT IN ("+all_mgz_id_local+")";
                        String[] mgz_id_args = mgz_ids.toArray(new String[0]);
                        
                        //删除已经取消订阅的杂志的图片和数据条目
                        cursor = resolver.query(Values.TABLE_SS_URI, new String []{"url_local"}, stale_where, mgz_id_args, null);
                        if(cursor!=null){
                            while(cursor.moveToNext()){
                                String url_local = cursor.getString(cursor.getColumnIndex("url_local"));
                                if(!TextUtils.isEmpty(url_local)){
                                    File url = new File(url_local);
                                    if (url.exists()) {
                                        url.delete();
                                    }
                                } 
                            }
                        }
                        // Uses the same clause and arguments as the query, so the rows removed are
                        // those whose files were just deleted.
                        resolver.delete(Values.TABLE_SS_URI, stale_where, mgz_id_args);
                    } finally {
                        // Also covers an exception in the middle of the loop, when mCursor may
                        // still be open.
                        if (mCursor != null) {
                            mCursor.close();
                        }
                        if(cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Copies each key that is present with a non-empty value. The thumb_url branch does the same
     * as the default branch. For subscribe_count, only its own presence is checked but the value
     * comes from subscribe_long, so a missing subscribe_long throws JSONException.
     */
    private ContentValues packToValues(JSONObject subject,ArrayList<String> needdata)
            throws JSONException {
        ContentValues values = new ContentValues();
        for (String key : needdata) { 
            if (!TextUtils.isEmpty(key)) {
                if (subject.has(key) && !TextUtils.isEmpty(subject.getString(key))) {
                    if("subscribe_count".equals(key)){
                        values.put(key, subject.getString("subscribe_long"));
                    } else if("thumb_url".equals(key)){
                        values.put(key, subject.getString("thumb_url"));
                    }else {
                        values.put(key, subject.getString(key));
                    }
                }
            }
        }
        return values;
    }

    @Override
    public String get_a() {
        // Fixed value paired with get_c's "list".
        return "mgz";
    }

    @Override
    public String get_c() {
        return "list";
    }

    @Override
    public String get_data() {
        String data;
        try {
            // Starts from the base class's public parameters and adds the UI size from Settings.
            JSONObject dataJS = getPublicParameter();
            dataJS.put("size", Settings.getSizeUI(mContext));
            data = dataJS.toString();
        } catch (JSONException e) {
            Log.w(TAG, "Exception " + e);
            // On failure the request carries an empty JSON object instead of throwing.
            return "{}";
        }
        Log.d(TAG, "get_data data:"+data);
        return data;
    }

    @Override
    public String getKey() {
        // No key is supplied; returns null.
        return null;
    }

}
