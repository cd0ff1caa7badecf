/*
 * Uploads locally stored user action records to a tracking endpoint in batches of at most 100.
 * load queues loadImpl through ThreadPoolUtil, and loadImpl reads every row from the user action
 * content provider. It then builds a JSON body from the common device parameters plus a "seg"
 * array of the batch, and posts it through loadSync and post. When a non-empty body comes back,
 * the sent rows are deleted by id and a follow-up upload is scheduled or cancelled. mCommonParams
 * and mDataJSONObject are set by loadImpl before loadSync and getUrl read them, so those two
 * depend on loadImpl having run first.
 */
package com.dalrira.magazine.network;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.dalrira.magazine.been.UserAction;
import com.dalrira.magazine.network.http.OkHttpManager;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.DownloadServiceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MD5Util;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.UserID;
import com.dalrira.magazine.utils.Values;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserActionProtocol {

    /**
     * Media type attached to every post body.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String API_VERSION = "1";
    private static final String TAG = "UserActionProtocol";
    protected static final String CHINA_URL = "http://track.example/api/";
    /**
     * When non-empty, getUrl returns it as is and skips signing; no code in this class assigns it.
     */
    protected String mAbsoluteUrl;
    private Context mContext;
    /**
     * Rebuilt by getCommonParams at the start of each loadImpl; getUrl reads m1 and time from it
     * to sign the URL.
     */
    private Map<String, String> mCommonParams;
    /**
     * Request body built by loadImpl and serialized by loadSync.
     */
    private JSONObject mDataJSONObject;
    /**
     * 开始加载
     */
    Runnable mLoadRunnable = new Runnable() {
        @Override
        public void run() {
            loadImpl();
        }
    };

    public UserActionProtocol(Context context) {
        mContext = context;
    }

    /**
     * Only queues mLoadRunnable; the network and provider work happens in loadImpl when
     * ThreadPoolUtil runs it.
     */
    public void load() {
        ThreadPoolUtil.executeBySingle(mLoadRunnable);
    }

    private void loadImpl() {

        try {
            Log.w(TAG, "loadImpl start ");
            // With no connection nothing is read or deleted, so every row stays for a later call.
            if (!CommonUtil.isNetworkConnected(mContext)) {
                Log.w(TAG, "loadImpl network not connected ");
                return;
            }
            // The parameters are built fresh on each attempt, so the time value used for signing
            // is new each time.
            mCommonParams = getCommonParams();
            // This is null when the query gives no cursor; size() then throws, and the catch below
            // ends the run with nothing deleted.
            List<UserAction> userActions = getUserActions(mContext);
            List<UserAction> list = userActions;
            // For example, 250 stored rows send rows 0 to 99 in this request; subList is a view
            // over userActions, not a copy.
            if (userActions.size() > 100) {
                list = userActions.subList(0, 100);
            }
            JSONArray jsonArray = new JSONArray();
            for (UserAction userAction : list) {
                JSONObject jsonObject = userAction.toJson();
                jsonArray.put(jsonObject);
            }
            // JSONObject(Map) puts each common parameter as a top-level string field, and "seg"
            // sits beside them.
            mDataJSONObject = new JSONObject(mCommonParams);
            mDataJSONObject.put("seg", jsonArray);
            Log.w(TAG, "loadImpl jsonArray.length():" + jsonArray.length());
            String response = loadSync();
            Log.w(TAG, "loadImpl response:" + response);
            // Any non-empty body counts as success. An empty string (no response or no body) or
            // null (loadSync threw) keeps every row for a later try. Error statuses give "".
            if (!TextUtils.isEmpty(response)) {
                // Only the rows in this batch are deleted; with 250 rows, 150 stay in the table.
                for (UserAction userAction : list) {
                    deleteUserActionById(mContext, userAction.getId());
                }
                // more actions remain than were sent in this batch
                if (userActions.size() > 100) {
                    // Those 150 leftover rows are picked up by a scheduled run, which sends the
                    // next 100.
                    DownloadServiceUtil.scheduleUploadUserAction(mContext);
                } else {
                    // With 100 or fewer rows the table is now drained, so any pending scheduled
                    // upload is cancelled.
                    DownloadServiceUtil.cancelUploadUserAction(mContext);
                }
            }

            Log.w(TAG, "loadImpl end ");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the response body. It returns "" when the client gives no response, an error status or no body, and null
     * when building the URL or posting throws.
     */
    public String loadSync() {
        String result = null;

        try {
            String url = getUrl();
            NLog.d(TAG, "loadSync baseUrl = %s", url);
            // If mDataJSONObject was never set, toString throws here and the method returns null.
            result = post(url, mDataJSONObject.toString());
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        return result;
    }

    private String post(String url, String json) throws IOException {
        Log.d(TAG, "post json:" + json);
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Response response = OkHttpManager.getInstance().execute(request);
        // A null from OkHttpManager, a non-2xx status or a missing body all become "", which
        // loadImpl treats as a failure; the response is closed so its connection is released.
        if (response == null || !response.isSuccessful() || response.body() == null) {
            if (response != null) {
                response.close();
            }
            return "";
        }
        // string() reads the whole body into memory and closes it.
        String result = response.body().string();
        return result;
    }

    protected String getUrl() throws Exception {

        if (!TextUtils.isEmpty(mAbsoluteUrl)) {
            return mAbsoluteUrl;
        }
        // The signing input is m1 followed directly by time, with no separator, so it changes on
        // every call because time does.
        return UrlUtil.getSignedUrlByPost(baseUrl(), first(), second(), mCommonParams.get("m1") + mCommonParams.get("time"));
    }

    /**
     * Builds the device description sent with every batch; many keys are always sent as empty
     * strings.
     */
    protected HashMap<String, String> getCommonParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        String imei = UserID.getOrignIMEI(mContext);
        // The raw IMEI is not put in the map, only its MD5 hex in lowercase.
        params.put("m1", MD5Util.md5(imei).toLowerCase(Locale.getDefault()));

        params.put("m2", "");
        params.put("ims", "");
        ActivityManager.MemoryInfo memoryInfo = CommonUtil.getMemoryInfo(mContext);
        // A null memory info reports ram as "0".
        long totalMem = memoryInfo != null ? memoryInfo.totalMem : 0;
        long totalSpace = CommonUtil.getInternalToatalSpace();
        params.put("emc", "");
        params.put("cpu", "");
        params.put("aid", "");
        params.put("sn", "");
        params.put("pid", "");
        // Bytes become whole megabytes by integer division; for example, 3,221,225,472 bytes gives
        // "3072".
        params.put("ram", String.valueOf(totalMem / (1024 * 1024)));
        params.put("rom", String.valueOf(totalSpace / (1024 * 1024)));
        params.put("ba", Build.BRAND);
        params.put("ma", Build.MANUFACTURER);
        params.put("mo", Build.MODEL);
        Point point = CommonUtil.getScreenWidthAndHeight(mContext);
        // Written as width*height, for example "1080*2340".
        params.put("sr", point.x + "*" + point.y);
        params.put("ov", Build.VERSION.RELEASE);
        String uiVersion = SystemProperties.get("ro.build.uiversion");
        params.put("osv", uiVersion != null ? uiVersion : "");
        params.put("ch", SystemProperties.get("ro.vendor.channel.number"));
        params.put("api", API_VERSION);
        String countryCode = CommonUtil.getCountryCode(mContext);
        params.put("co", countryCode != null ? countryCode : "");
        params.put("op", "");
        params.put("mac", "");
        // Wall-clock milliseconds at build time; getUrl also uses this value in the signature
        // input.
        params.put("time", String.valueOf(System.currentTimeMillis()));
        Log.d(TAG, "getCommonParams totalMem:" + totalMem + " totalSapce:" + totalSpace);
        return params;
    }

    /**
     * Reads every row, unfiltered and in provider order, through UserAction.fromCursor. It returns
     * null if the resolver gives no cursor or the query itself throws. If an exception occurs
     * during the loop, it returns the rows read so far.
     */
    public static List<UserAction> getUserActions(Context context) {
        Cursor cursor = null;
        List<UserAction> list = null;
        try {
            cursor = context.getContentResolver().query(Values.TABLE_USER_ACTION_URI, null, null, null, null);
            if (null == cursor) {
                return list;
            }
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                UserAction userAction = UserAction.fromCursor(cursor);
                list.add(userAction);
            }
        } catch (Exception e) {
            Log.w(TAG, "getUserActions exception " + e);
        } finally {
            // The cursor is closed on every path, including the early return.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Deletes rows whose id column equals id; a failure is only printed, so a row that fails to
     * delete is uploaded again on the next run.
     */
    public static void deleteUserActionById(Context context, int id) {
        Log.d(TAG, "deleteUserActionById id:" + id);
        try {
            context.getContentResolver().delete(Values.TABLE_USER_ACTION_URI, "id = ? ", new String[] { id + "" });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts rows by querying all columns and reading getCount; it returns 0 when there is no
     * cursor or the query throws.
     */
    public static int getUserActionLogCount(ContentResolver contentResolver) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Values.TABLE_USER_ACTION_URI, null, null, null, null);
            if (null != cursor) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            Log.w(TAG, "getUserActionLogCount exception " + e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        Log.d(TAG, "getUserActionLogCount count:" + count);
        return count;
    }

    /**
     * baseUrl, first and second are protected hooks that supply the pieces passed to
     * UrlUtil.getSignedUrlByPost.
     */
    protected String baseUrl() {
        return CHINA_URL;
    }

    protected String first() {
        return "mgz/v2";
    }

    protected String second() {
        return "track";
    }

}
