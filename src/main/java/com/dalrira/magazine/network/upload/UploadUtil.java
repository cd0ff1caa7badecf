/*
 * Sends pv and user-behaviour report urls as HTTP GET requests through one shared OkHttpClient,
 * and queues them in content-provider tables when CheckNetwork reports no network. Before a
 * behaviour is sent or saved, processBehaviourData runs it through the UrlConverter chosen for it
 * and then through UrlHelper.replacePvUrl, and writes the result back into the BehaviourData.
 * uploadUserBehaviour later drains both tables in tasks given to ThreadPoolUtil.executeBySingle;
 * each row is processed again, sent, and deleted by id. Immediate sends run either on the calling
 * thread or through ThreadPoolUtil.execute, depending on the synchronously flag.
 */
package com.dalrira.magazine.network.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalrira.magazine.utils.CheckNetwork;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MobileDataWarning;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.UrlHelper;
import com.dalrira.magazine.utils.Values;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 上报pv的工具
 */
public class UploadUtil {

    private static final String TAG = "UploadUtil";
    /**
     * Shared by every request, so all calls reuse one OkHttp client and its connection pool.
     */
    private static OkHttpClient sOkHttpClient = new OkHttpClient();

    /**
     * 上报pv的工具(异步)
     * @param context 上下文
     * @param url 上报的url
     * @throws Exception 异常
     */
    public static void uploadPv(final Context context, final String url) throws Exception {
        // By default the request goes to the thread pool instead of running on the calling thread.
        uploadPv(context, url, false);
    }

    /**
     * 上报pv的工具
     * @param context 上下文
     * @param url 上报的url
     * @param synchronously 是否同步
     * @throws Exception 异常
     */
    public static void uploadPv(final Context context, final String url, boolean synchronously) throws Exception {
        // The url is replaced before the network check, so both the sent url and the queued url
        // are in the replaced form.
        String replacedUrl = UrlHelper.replacePvUrl(context, url);
        if (CheckNetwork.checkNetwork(context)) {
            final UploadRunnable uploadRunnable = new UploadRunnable("pv", replacedUrl);
            if (synchronously) {
                // Runs on the caller's thread and blocks it for the whole GET request.
                uploadRunnable.run();
            } else {
                ThreadPoolUtil.execute(uploadRunnable);
            }
        } else {
            // Offline, only url_pv and create_time are written. When the row is drained later,
            // sid, duration and show_type come back as 0, 0 and null unless the table fills them,
            // and the url is processed again.
            ContentValues values = new ContentValues();
            values.put("url_pv", replacedUrl);
            values.put("create_time", System.currentTimeMillis());
            context.getContentResolver().insert(Values.TABLE_UPLOAD_PV_URI, values);
        }
    }

    /**
     * 上报用户行为数据
     * @param context 上下文
     */
    public static void uploadUserBehaviour(Context context) {
        // The pv table is submitted before the behaviour table. Each drain returns without
        // submitting anything when MobileDataWarning does not allow network use.
        uploadLogPv(context);
        uploadLogBehaviour(context);
    }

    /**
     * 负责上报PV数据
     * 使用单线程
     * @param context 上下文
     */
    private static void uploadLogPv(final Context context) {
        if (!MobileDataWarning.getInstance(context).allowUseNetWork()) {
            return;
        }

        ThreadPoolUtil.executeBySingle(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "uploadLogPv run start");
                Cursor cursor = null;
                try {
                    // The network is checked again inside the task because the task runs after it
                    // is submitted; when offline, the rows stay in the table for a later call.
                    if (CheckNetwork.checkNetwork(context)) {
                        cursor = context.getContentResolver().
                                query(Values.TABLE_UPLOAD_PV_URI, null, null, null, null);
                        if (cursor != null) {
                            uploadPvLoop(cursor);
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "uploadLogPv Exception " + e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                Log.d(TAG, "uploadLogPv run end");
            }

            private void uploadPvLoop(Cursor cursor) throws Exception {
                while (cursor != null && cursor.moveToNext()) {
                    // The id is the key used to delete this row after it is sent.
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String urlPv = cursor.getString(cursor.getColumnIndex("url_pv"));
                    int colIdx;
                    int sid = 0;
                    long createTime = 0;
                    long duration = 0;
                    String showType = null;

                    colIdx = cursor.getColumnIndex("sid");
                    if (colIdx != -1) {
                        sid = cursor.getInt(colIdx);
                    }

                    colIdx = cursor.getColumnIndex("create_time");
                    if (colIdx != -1) {
                        createTime = cursor.getLong(colIdx);
                    }

                    colIdx = cursor.getColumnIndex("duration");
                    if (colIdx != -1) {
                        duration = cursor.getLong(colIdx);
                    }

                    colIdx = cursor.getColumnIndex("show_type");
                    if (colIdx != -1) {
                        showType = cursor.getString(colIdx);
                    }

                    // Rebuilds the row as a pv behaviour through the Builder, so a stored
                    // create_time of 0 stays 0 instead of becoming the current time.
                    BehaviourData behaviourData = new BehaviourData.Builder()
                            .behaviour("pv")
                            .sid(sid)
                            .url(urlPv)
                            .createTime(createTime)
                            .duration(duration)
                            .showType(showType)
                            .build();
                    // The stored url was already replaced once in uploadPv. Converting it again
                    // adds only the parameters it lacks, because ToutiaoUrlConverter skips names
                    // the url already contains.
                    processBehaviourData(context, behaviourData);
                    final String url = behaviourData.getUrl();
                    Log.d(TAG, "uploadPvLoop url:" + url +
                            " jsonStr:" + httpGet(url));
                    // The row is deleted once httpGet returns, whether or not a body came back,
                    // because httpGet returns null instead of throwing when execution fails. An
                    // exception earlier in an iteration ends the loop and leaves that row and all
                    // later rows in the table.
                    context.getContentResolver().
                            delete(Values.TABLE_UPLOAD_PV_URI, "id=?",
                                    new String[]{id});

                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        });
     }

    /**
     * 发起http的get请求一个URL路径。
     * @param urlPath url路径的字符串。
     * @return 请求的返回值的string。
     */
    private static String httpGet(String urlPath) {
        // The Request is built outside the try, so a url OkHttp cannot parse throws out of httpGet
        // to the caller. Failures during execution are only logged and give a result of null.
        Request request = new Request.Builder().url(urlPath).build();
        String responseString = null;
        try {
            Response response = sOkHttpClient.newCall(request).execute();
            // The status code is not examined, so any response body is returned as the result.
            responseString = response.body().string();
        } catch (Exception e) {
            Log.d(TAG, "httpGet exception:" + e);
        }

        return responseString;
    }

    /**
     * 上报用户行为数据
     * @param context 上下文
     * @param behaviour 行为数据
     * @throws Exception 异常
     */
    public static void uploadBehaviour(final Context context, BehaviourData behaviour)
            throws Exception {
        uploadBehaviour(context, behaviour, false);
    }

    /**
     * 上报用户行为数据
     * @param context 上下文
     * @param behaviourData 行为数据
     * @param synchronously 是否同步
     * @throws Exception 异常
     */
    public static void uploadBehaviour(final Context context, BehaviourData behaviourData,
            boolean synchronously) throws Exception {
        // Processing happens before the network check, so an offline saved row already holds the
        // converted and replaced url, and the drain processes it a second time.
        processBehaviourData(context, behaviourData);
        if (CheckNetwork.checkNetwork(context)) {
            final UploadRunnable uploadRunnable
                    = new UploadRunnable(behaviourData.getBehaviour(), behaviourData.getUrl());
            if (synchronously) {
                uploadRunnable.run();
            } else {
                ThreadPoolUtil.execute(uploadRunnable);
            }
        } else if (!"click".equals(behaviourData.getBehaviour())) {
            // click离线情况下不持久化存储
            Log.d(TAG, "uploadBehaviour network not available behaviour:" +
                    behaviourData.getBehaviour() + " url;" +
                    behaviourData.getUrl());
            // Stores the already processed data without converting it again.
            saveBehaviourImpl(context, behaviourData);
        }
    }

    /**
     * 行为数据处理
     * 在上报前调用
     * @param context 上下文
     * @param behaviourData 行为数据
     */
    private static void processBehaviourData(Context context, BehaviourData behaviourData) {
        // 转换url后替换其中的参数
        String url = UrlHelper.replacePvUrl(context, UrlConverter.newInstance(behaviourData).convert());
        // Changes the caller's BehaviourData, so after this call getUrl returns the final request
        // url.
        behaviourData.setUrl(url);
    }

    /**
     * 保存上报用户行为数据
     * 只负责保存，不负责上传
     * @param context 上下文
     * @param behaviourData 行为数据
     */
    public static void saveBehaviour(final Context context, final BehaviourData behaviourData) {
        // Unlike uploadBehaviour, this never sends, whatever the network state, and it stores
        // click behaviours too.
        processBehaviourData(context, behaviourData);
        saveBehaviourImpl(context, behaviourData);
    }

    public static void saveBehaviourImpl(final Context context, final BehaviourData behaviourData) {
        // Stores the data as given. A caller that wants a converted url must run
        // processBehaviourData first, as saveBehaviour does.
        ContentValues cvBehaviour = behaviourData.toContentValues();
        context.getContentResolver().insert(Values.TABLE_UPLOAD_BEHAVIOUR_URI, cvBehaviour);
    }

    /**
     * 上报用户行为的数据
     * @param context 上下文
     */
    private static void uploadLogBehaviour(final Context context) {
        if (!MobileDataWarning.getInstance(context).allowUseNetWork()) {
            return;
        }

        // 使用单线程
        ThreadPoolUtil.executeBySingle(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "uploadLogBehaviour run start");
                Cursor cursor = null;
                try {
                    if (CheckNetwork.checkNetwork(context)) {
                        cursor = context.getContentResolver().
                                query(Values.TABLE_UPLOAD_BEHAVIOUR_URI, null, null, null, null);
                        if (cursor != null) {
                            uploadBehaviourLoop(cursor);
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "uploadLogBehaviour Exception " + e);
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                Log.d(TAG, "uploadLogBehaviour run end");
            }

            private void uploadBehaviourLoop(Cursor cursor) throws Exception {
                while (cursor != null && cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    // fromCursor goes through the Builder, so every stored value is kept,
                    // including a create_time of 0.
                    BehaviourData behaviourData = BehaviourData.fromCursor(cursor);
                    processBehaviourData(context, behaviourData);
                    final String url = behaviourData.getUrl();
                    Log.d(TAG, "uploadBehaviourLoop url:" + url +
                            " jsonStr:" + httpGet(url));
                    // As in the pv loop, the row is removed after the request returns, whatever
                    // its outcome.
                    context.getContentResolver().
                            delete(Values.TABLE_UPLOAD_BEHAVIOUR_URI, "id=?",
                                    new String[]{id});

                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    /**
     * 上传用户行为任务
     */
    static class UploadRunnable implements Runnable{

        /**
         * tag only labels the log line and has no effect on the request.
         */
        private final String tag;
        private final String url;

        /**
         * 1、构造函数
         * @param tag 标签
         * @param url 上传的url
         */
        public UploadRunnable(String tag, String url) {
            this.tag = tag;
            this.url = url;
        }

        /**
         * 2、运行任务
         */
        @Override
        public void run(){
            // The result is only logged; if the request fails, nothing is kept for a retry.
            final String result = httpGet(url);
            Log.i(TAG, "UploadRunnable tag:" + tag +
                    " url:" + url +
                    ",result" + result);
        }
    }
}
