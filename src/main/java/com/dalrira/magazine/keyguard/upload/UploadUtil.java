/*
 * Sends behaviour and page-view reports over HTTP GET, or queues them in content-provider tables
 * when the device is offline, and later replays the queued rows. uploadPv and uploadBehaviour send
 * at once through UploadRunnable when network use is allowed and connected; otherwise they insert
 * a row, except that offline click reports are dropped. uploadUserBehaviour starts two thread-pool
 * tasks that read each table, rebuild a BehaviourData per row, convert its URL, send it and delete
 * the row once a response body arrives. When MobileDataWarning disallows network use, nothing is
 * sent or stored.
 */
package com.dalrira.magazine.keyguard.upload;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dalrira.magazine.keyguard.Constants;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MobileDataWarning;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.UrlHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

// 上报行为数据

/**
 * pv
 * click: 1.contains(duration)
 * collect: 1. no
 * dislike: 1. no
 * share: 1. no
 */
public class UploadUtil {

    private static final String TAG = "UploadUtil";

    /**
     * One client is shared by every request made here.
     */
    private static OkHttpClient sOkHttpClient = new OkHttpClient();

    public static void uploadPv(Context context, String urlPv) throws Exception {
        uploadPv(context, urlPv, false);
    }

    // 上报PV数据
    public static void uploadPv(final Context context,
                                final String urlPv,
                                boolean sync) throws Exception {
        // If network use is not allowed the page view is discarded, neither sent nor queued.
        if(MobileDataWarning.getInstance(context).allowUseNetWork()){
            if(CommonUtil.isNetworkConnected(context)){
                // The immediate path sends the URL after replacePvUrl only, without a converter,
                // so no time, duration or show type parameters are appended here.
                String url = UrlHelper.replacePvUrl(context, urlPv);
                UploadRunnable runnable = new UploadRunnable("pv", url);
                // A synchronous call runs the HTTP request on the caller's thread and blocks it.
                if(sync){
                    runnable.run();
                } else {
                    ThreadPoolUtil.execute(runnable);
                }
            } else {
                // Only the raw URL and the current time are queued; the replay reads sid, duration
                // and show type as absent and uses 0 or null.
                ContentValues values = new ContentValues();
                values.put("url_pv", urlPv);
                values.put("create_time", Long.valueOf(System.currentTimeMillis()));
                ContentResolver resolver = context.getContentResolver();
                Uri uri = Constants.TABLE_UPLOAD_PV_URI;
                resolver.insert(uri, values);
            }
        }
    }

    /**
     * Each call submits its own background task, one per queue table.
     */
    public static void uploadUserBehaviour(Context context){
        uploadLogPv(context);
        uploadLogBehaviour(context);
    }

    private static void uploadLogPv(final Context context) {
        if(MobileDataWarning.getInstance(context).allowUseNetWork()){
            ThreadPoolUtil.execute(new Runnable() {

                @Override
                public void run() {
                    Log.d(TAG, "uploadLogPv run start");
                    Uri uri = Constants.TABLE_UPLOAD_PV_URI;
                    Cursor cursor = null;
                    try{
                        // Connectivity is checked inside the task because it runs later on a pool
                        // thread.
                        if(CommonUtil.isNetworkConnected(context)){
                            ContentResolver resolver = context.getContentResolver();
                            cursor = resolver.query(uri, null, null, null,null);
                            if(cursor != null){
                                uploadPvLoop(cursor);
                            }
                        }
                    } catch (Exception e){
                        Log.w(TAG, "uploadLogPv Exception " + e);
                    } finally{
                        if(cursor != null){
                            cursor.close();
                        }
                    }
                    Log.d(TAG, "uploadLogPv run end");
                }

                private void uploadPvLoop(Cursor cursor) throws Exception {
                    while(cursor != null && cursor.moveToNext()){
                        int index = cursor.getColumnIndex("id");
                        String id = cursor.getString(index);
                        index = cursor.getColumnIndex("url_pv");
                        String urlPv = cursor.getString(index);
                        // Columns missing from the table fall back to 0 or null, and a createTime
                        // of 0 stays 0 through the Builder, giving time=0 in the converted URL.
                        int sid = 0;
                        index = cursor.getColumnIndex("sid");
                        if(index != -1){
                            sid = cursor.getInt(index);
                        }
                        long createTime = 0;
                        index = cursor.getColumnIndex("create_time");
                        if(index != -1){
                            createTime = cursor.getLong(index);
                        }
                        long duration = 0;
                        index = cursor.getColumnIndex("duration");
                        if(index != -1){
                            duration = cursor.getLong(index);
                        }
                        String showType = null;
                        index = cursor.getColumnIndex("show_type");
                        if(index != -1){
                            showType = cursor.getString(index);
                        }

                        // Here replacePvUrl runs before the converter, the reverse of the order
                        // used for behaviour rows.
                        urlPv = UrlHelper.replacePvUrl(context, urlPv);
                        BehaviourData data = new BehaviourData.Builder().behaviour("pv")
                                .sid(sid).url(urlPv).createTime(createTime).duration(duration).showType(showType).build();
                        // Choice of converter depends on the sid and on the URL text.
                        UrlConverter converter = UrlConverter.newInstance(data);
                        String url = converter.convert();
                        String jsonStr = httpGet(url);
                        Log.d(TAG, "uploadPvLoop url:" + url + " jsonStr:" + jsonStr);
                        // A row is deleted whenever a body was read, whatever the HTTP status;
                        // only a failed request keeps it for a later retry.
                        if(jsonStr != null){
                            ContentResolver resolver = context.getContentResolver();
                            resolver.delete(Constants.TABLE_UPLOAD_PV_URI, "id=?", new String[]{id});
                        }
                    }
                    if(cursor != null){
                        cursor.close();
                    }
                }

            });
        }
    }

    /**
     * Blocking GET that returns the whole body as a string, or null on any exception, including a
     * missing body.
     */
    private static String httpGet(String url){
        String jsonStr = null;
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = sOkHttpClient.newCall(request).execute();
            ResponseBody body = response.body();
            jsonStr = body.string();
        } catch (Exception e) {
            Log.d(TAG, "httpGet exception:" + e);
        }
        return jsonStr;
    }

    public static void uploadBehaviour(Context context, BehaviourData data) throws Exception {
        uploadBehaviour(context, data, false);
    }

    /**
     * The converted URL is used only for an immediate send; the offline path stores the raw fields
     * and the replay converts them again.
     */
    public static void uploadBehaviour(final Context context, final BehaviourData data, boolean sync)
            throws Exception {
        if(MobileDataWarning.getInstance(context).allowUseNetWork()){
            boolean networkAvailable = CommonUtil.isNetworkConnected(context);

            UrlConverter converter = UrlConverter.newInstance(data);
            String url = converter.convert();
            // Conversion runs first, then replacePvUrl, the same order as in uploadBehaviourLoop.
            url = UrlHelper.replacePvUrl(context, url);

            if(networkAvailable){
                UploadRunnable runnable = new UploadRunnable(data.getBehaviour(), url);
                if(sync){
                    runnable.run();
                } else {
                    ThreadPoolUtil.execute(runnable);
                }
            } else {
                // Offline click reports are neither sent nor stored.
                if(!"click".equals(data.getBehaviour())){
                    Log.d(TAG, "uploadBehaviour network not available behaviour:" + data.getBehaviour() + " url;"
                            + data.getUrl());
                    ContentValues values = data.toContentValues();
                    ContentResolver resolver = context.getContentResolver();
                    Uri uri = Constants.TABLE_UPLOAD_BEHAVIOUR_URI;
                    resolver.insert(uri, values);
                }
            }
        }
    }

    private static void uploadLogBehaviour(final Context context) {
        if(MobileDataWarning.getInstance(context).allowUseNetWork()){
            ThreadPoolUtil.execute(new Runnable() {

                @Override
                public void run() {
                    Log.d(TAG, "uploadLogBehaviour run start");
                    Uri uri = Constants.TABLE_UPLOAD_BEHAVIOUR_URI;
                    Cursor cursor = null;
                    try{
                        if(CommonUtil.isNetworkConnected(context)){
                            ContentResolver resolver = context.getContentResolver();
                            cursor = resolver.query(uri, null, null, null,null);
                            if(cursor != null){
                                uploadBehaviourLoop(cursor);
                            }
                        }
                    } catch (Exception e){
                        Log.w(TAG, "uploadLogBehaviour Exception " + e);
                        e.printStackTrace();
                    } finally{
                        if(cursor != null){
                            cursor.close();
                        }
                    }
                    Log.d(TAG, "uploadLogBehaviour run end");
                }

                private void uploadBehaviourLoop(Cursor cursor) throws Exception {
                    while(cursor != null && cursor.moveToNext()){
                        int index = cursor.getColumnIndex("id");
                        String id = cursor.getString(index);

                        // fromCursor keeps the stored create_time, so the appended time reflects
                        // when the behaviour was recorded, not when it is replayed.
                        BehaviourData data = BehaviourData.fromCursor(cursor);
                        UrlConverter converter = UrlConverter.newInstance(data);
                        String url = converter.convert();
                        url = UrlHelper.replacePvUrl(context, url);
                        String jsonStr = httpGet(url);
                        Log.d(TAG, "uploadBehaviourLoop url:" + url + " jsonStr:" + jsonStr);
                        if(jsonStr != null){
                            ContentResolver resolver = context.getContentResolver();
                            resolver.delete(Constants.TABLE_UPLOAD_BEHAVIOUR_URI, "id=?", new String[]{id});
                        }
                    }
                    if(cursor != null){
                        cursor.close();
                    }
                }

            });
        }
    }

    /**
     * Fire-and-forget sender: the result is only logged, and a failed send is not queued for
     * retry; tag serves only the log line.
     */
    static class UploadRunnable implements Runnable {
        private final String tag;
        private final String url;

        public UploadRunnable(String tag, String url) {
            this.tag = tag;
            this.url = url;
        }

        @Override
        public void run() {
            String result = httpGet(url);
            Log.i(TAG, "UploadRunnable tag:" + tag + " url:" + url + ",result" + result);
        }
    }
}
