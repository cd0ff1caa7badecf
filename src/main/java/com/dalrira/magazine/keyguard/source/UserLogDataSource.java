/*
 * Records user behaviour in the background in two ways and decides when to start the matching
 * upload services. logBehaviour looks up the report URL for an image and behaviour in the images
 * table and saves it through UploadUtil. It starts the behaviour upload service at most once every
 * four hours, timed by an in-memory timestamp guarded by this instance's lock. recordUserActionLog
 * inserts an action row into the user action table. It starts the user action upload when the
 * network is up and either twenty minutes have passed since the last upload, kept in preferences,
 * or 100 actions have been counted in memory since the last trigger.
 */
package com.dalrira.magazine.keyguard.source;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.been.UserAction;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.network.upload.BehaviourData;
import com.dalrira.magazine.network.upload.UploadUtil;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.DownloadServiceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.UrlHelper;

/**
 * Collects user behaviour data.
 */
public class UserLogDataSource {

    /**
     * Start of the current four-hour behaviour upload window in epoch milliseconds; it is 0 until
     * the first logBehaviour run sets it, and it is reset to now each time the upload service is
     * started.
     */
    private long mUploadBehaviourTime;
    /**
     * Actions recorded since the last user action upload trigger; it is held only in memory, so it
     * starts from 0 again in a new process while the last upload time persists in preferences.
     */
    private int mUserActionCount;
    private static UserLogDataSource INSTANCE;

    /**
     * Creates the single instance lazily on the first call and returns the same one afterwards.
     */
    public static UserLogDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UserLogDataSource();
        }
        return INSTANCE;
    }

    private UserLogDataSource() {

    }

    /**
     * Need uploading user behaviour
     *@param context input context
     *@param behaviour input behaviour
     */
    public void logBehaviour(final Context context, final ScreenImg screenImg, final String behaviour) {
        // The lookup and saving work runs on a pool thread, so the caller returns at once, and
        // errors in the query and save steps are only logged.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String imgId = screenImg.getImageId();
                Log.d(TAG, "logBehaviour img_id:" + imgId + " mUploadBehaviourTime:" + mUploadBehaviourTime);
                Context userContext = ContextHelper.userContext(context);
                ContentResolver contentResolver = userContext.getContentResolver();
                Cursor cursor = null;
                // The first behaviour ever logged starts the window, so the first service start
                // happens at least four hours later rather than immediately.
                synchronized (UserLogDataSource.this) {
                    if (mUploadBehaviourTime <= 0) {
                        mUploadBehaviourTime = System.currentTimeMillis();
                    }
                }
                try {
                    Uri uri = DatabaseConstants.TABLE_IMGS_URI;
                    String action;
                    // Maps the behaviour to the images-table column that holds its report URL; pin
                    // uses the like report column, and any unknown behaviour gives an empty column
                    // name.
                    switch (behaviour) {
                        case "click":
                            action = "url_click_report";
                            break;
                        case "share":
                            action = "url_share_report";
                            break;
                        case "collect":
                            action = "url_collect_report";
                            break;
                        case "dislike":
                            action = "url_dislike_report";
                            break;
                        case "pin":
                            action = "url_like_report";
                            break;
                        case "pv":
                            action = "url_pv";
                            break;
                        default:
                            action = "";
                    }
                    // Requests the URL column together with daily_id, sid and type_id, written as
                    // one comma-joined projection entry.
                    StringBuffer projection = new StringBuffer();
                    projection.append(action).append(",daily_id,sid,type_id");
                    cursor = contentResolver.query(uri, new String[]{projection.toString()},
                            "img_id=?",
                            new String[]{imgId},
                            null);
                    // Only the first row matching the image id is used; when there is no row,
                    // nothing is saved.
                    if (cursor != null && cursor.moveToNext()) {
                        String url = cursor.getString(cursor.getColumnIndex(action));
                        // The page view URL is passed through UrlHelper.replacePvType with the
                        // current image before it is checked.
                        if(action.equals("url_pv")){
                            url = UrlHelper.replacePvType(url, screenImg);
                        }
                        int sid = cursor.getInt(cursor.getColumnIndex("sid"));
                        // Only a non-empty URL starting with http is saved; any other value is
                        // dropped without a log line.
                        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                            try {
                                BehaviourData behaviourData = new BehaviourData.Builder()
                                        .behaviour(behaviour)
                                        .sid(sid)
                                        .url(url)
                                        .createTime(System.currentTimeMillis())
                                        .build();
                                UploadUtil.saveBehaviour(userContext, behaviourData);
                                // The elapsed-time check and the reset share the lock with the
                                // window start, so concurrent runs cannot both start the service
                                // for the same window.
                                synchronized (UserLogDataSource.this) {
                                    long duration = System.currentTimeMillis() - mUploadBehaviourTime;
                                    Log.d(TAG, "logBehaviour duration:" + duration);
                                    // 4 * 60 * 60 * 1000 is 14,400,000 ms, which is four hours.
                                    // With the window started at 9:00, a behaviour at 12:59 is
                                    // only saved, while one at 13:01 also starts the upload
                                    // service and moves the window start to 13:01.
                                    if (duration > 4 * 60 * 60 * 1000) {
                                        DownloadServiceUtil.startUploadBehaviourService(context);
                                        mUploadBehaviourTime = System.currentTimeMillis();
                                    }
                                }
                            } catch (Exception e) {
                                // A failure while saving or starting the service is logged here
                                // and does not reach the outer handler; the cursor is closed in
                                // finally either way.
                                Log.w(TAG, "logBehaviour uploadBehaviour exception:" + e);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "logBehaviour exception:" + e);
                } finally {
                    // Closing in finally releases the cursor whether the query, the URL mapping or
                    // the save failed.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * Collecting user behaviour log.
     * <p>
     *       A value is inserted into the user action table.
     * </p>
     * @param action log action
     * @param screenImg current image
     */
    public void recordUserActionLog(final Context context, final ScreenImg screenImg, final int action) {
        // Runs through ThreadPoolUtil.executeBySingle rather than the execute call used by
        // logBehaviour; every exception is printed and swallowed.
        ThreadPoolUtil.executeBySingle(new Runnable() {
            @Override
            public void run() {
                try {
                    // Builds the row with the current time, the network type and this package's
                    // version code; la and lo are left empty.
                    UserAction userAction = new UserAction.Builder()
                            .action(action)
                            .imgId(screenImg.getImg_id())
                            .sid(screenImg.getSid())
                            .imgType(screenImg.getType_id())
                            .tm(System.currentTimeMillis())
                            .nt(CommonUtil.getNetType(context))
                            .la("")
                            .lo("")
                            .versionCode(String.valueOf(CommonUtil.getPackageVersionCode(context.getPackageManager(),
                                    "com.dalrira.magazine")))
                            .build();
                    // The insert goes through the resolver of ContextHelper.userContext, while the
                    // preference and network checks use the original context.
                    Context content = ContextHelper.userContext(context);
                    ContentResolver contentResolver = content.getContentResolver();
                    ContentValues values = userAction.toContentValues();
                    contentResolver.insert(DatabaseConstants.TABLE_USER_ACTION_URI, values);

                    Log.d(TAG, "recordUserActionLog values:" + values);

                    // The count is raised after the insert call, so the 100-action threshold
                    // counts every record that got this far.
                    mUserActionCount++;
                    DPreference preference = new DPreference(context, "com.dalrira.magazine_preferences");
                    long lastTime = preference.getPrefLong("last_upload_user_action_time", 0);
                    // With no stored time, the current time is saved, so the twenty-minute window
                    // starts at the first recorded action instead of triggering at once.
                    if (lastTime <= 0) {
                        lastTime = System.currentTimeMillis();
                        preference.setPrefLong("last_upload_user_action_time", lastTime);
                    }
                    // 20分钟
                    final long DEFAULT_DURATION = 20 * 60 * 1000;
                    Log.d(TAG, "recordUserActionLog lastTime:" + lastTime + " minDuration:" + DEFAULT_DURATION);
                    // While offline nothing is triggered and the counter keeps growing, so the
                    // next connected record past either threshold starts the upload.
                    if (CommonUtil.isNetworkConnected(context)) {
                        // Either condition is enough. With the last upload at 10:00, the 100th
                        // action at 10:05 triggers, and so does any action after 10:20 even if it
                        // is the first since.
                        if (System.currentTimeMillis() - lastTime > DEFAULT_DURATION
                                || mUserActionCount >= 100) {
                            // Resets both the count and the stored time, so the next window starts
                            // from this trigger.
                            mUserActionCount = 0;
                            DownloadServiceUtil.startUploadUserAction(context);
                            preference.setPrefLong("last_upload_user_action_time", System.currentTimeMillis());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static final String TAG = "UserLogDataSource";
}
