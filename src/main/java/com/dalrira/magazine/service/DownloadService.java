/*
 * Runs the magazine image check-and-download cycle as both a started and a bound service.
 * onStartCommand dispatches on the down_status extra to list checks, uploads, card, ad-template
 * and other refreshes. Binder clients call requestImageData and startDownload, which are posted to
 * the main-thread handler. List-check results are broadcast to clients, and the image download
 * starts only when a client calls startDownload; its progress comes back through mDownImgsCallBack
 * and is broadcast to every registered IDownloadCallback under a lock on sCallbacks. The static
 * busy flags record work in progress, and stopService stops the service only when all are clear,
 * the status is STOP_DOWNLOAD and no callback is registered.
 */
package com.dalrira.magazine.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.ad.AdTemplatesRequestHelper;
import com.dalrira.magazine.aidl.DownloadInfo;
import com.dalrira.magazine.aidl.IDownloadCallback;
import com.dalrira.magazine.aidl.IDownloadService;
import com.dalrira.magazine.aidl.Request;
import com.dalrira.magazine.been.SSPbean;
import com.dalrira.magazine.cards.CardManager;
import com.dalrira.magazine.cards.Reaper.ReaperManager;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.delete.DeleteHelper;
import com.dalrira.magazine.network.BaseProtocol;
import com.dalrira.magazine.network.nativex.NativeHelper;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.utils.CheckNetwork;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MobileDataWarning;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ReflectUtils;
import com.dalrira.magazine.utils.SharePreference;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.Utils;
import com.dalrira.magazine.utils.Values;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadService extends Service {
    public static final String CLASS_NAME = "com.dalrira.magazine.service.DownloadService";
    /**
     * Static, so these three busy flags are shared by every instance in the process; stopService
     * will not stop the service while any of them is true.
     */
    private static boolean mBeginCheck = false;
    private static boolean mBeginDownloadTypes = false;
    private static boolean mBeginDownload = false;
    private static final String TAG = "DownloadService";
    /**
     * Last status set by checkAndUpdateMagazine, startDownload or the download callbacks; binder
     * clients read it through getDownloadStatus, and stopService uses it to decide whether to
     * stop.
     */
    private int mDownloadStatus;
    /**
     * Set only when an automatic check passed all its gates; cleared after a successful list sync
     * if no download has begun.
     */
    private boolean mAutoCheck = false;
    private Context mContext;
    /**
     * mValue counts images reported done (status 3), mMaxCount is the total announced by status 1,
     * and mFailCount counts single-mode failures (status 4); startDownload resets mValue and
     * mFailCount before each new run.
     */
    private int mValue = 0;
    private int mMaxCount = 0;
    private int mFailCount = 0;
    /**
     * True for a batch run; it changes how the progress total is computed and whether failures are
     * counted.
     */
    private boolean mBatch;
    MagazineManager mMgzManager;
    /**
     * Created during construction, which for a service happens on the main thread, so work posted
     * from binder threads runs serialized with onStartCommand.
     */
    private Handler mHandler = new Handler();
    /**
     * A single reused instance carries per-image progress to clients; notifyDownloadStatus
     * overwrites its fields before each send.
     */
    private DownloadInfo mProgressInfo = new DownloadInfo();
    /**
     * Binder callbacks of bound clients; every broadcast over it is wrapped in
     * synchronized(sCallbacks) because RemoteCallbackList allows only one
     * beginBroadcast/finishBroadcast pass at a time.
     */
    private final RemoteCallbackList<IDownloadCallback> sCallbacks = new RemoteCallbackList<>();
    /**
     * Volatile because several paths write it, including the list callback; true means the last
     * check found nothing to download, so a START_DOWNLOAD request is answered with STOP_DOWNLOAD
     * straight away.
     */
    private volatile boolean isFinished = false;

    // {@code DownloadService} Status Definition

    public static final int IDLE = -1;

    /**
     * CHECKUPDATE_AND_DOWNLOAD serves both as an onStartCommand action and as the status during a
     * list check; START_DOWNLOAD, STOP_DOWNLOAD and PAUSE_DOWNLOAD are download states exchanged
     * with clients.
     */
    public static final int CHECKUPDATE_AND_DOWNLOAD = 0;
    public static final int START_DOWNLOAD = 1;
    public static final int STOP_DOWNLOAD = 2;
    public static final int PAUSE_DOWNLOAD = 3;
    public static final int DOWNLOAD_SUBS_IMAGE = 8;
    public static final int UPLOAD_BEHAVIOUR_NOW = 7;
    public static final int CHECK_SUBS_IMAGE = 9;
    public static final int UPLOAD_USER_ACTION_NOW = 10;
    public static final int CARD_ORDER = 11;
    public static final int REAPER_ABROAD = 12;
    public static final int REQUEST_AD_TEMPLATES = 13;
    public static final int NETWORK_CONNECTIVITY = 14;
    /**
     * Intent extra read by onStartCommand to pick an action; the default -1 equals IDLE and
     * matches no branch, so only the foreground and isChanged handling run.
     */
    public static final String DOWN_STATUS = "down_status";

    /**
     * Extra flag that, on Oreo and later, makes onStartCommand promote the service to the
     * foreground.
     */
    public static final String IS_FOREGROUND_SERVICE = "isForegroundService";
    public static final String CHANNEL_NAME = "DownloadService";
    public static final String CHANNEL_ID = "com.dalrira.magazine.service.DownloadService";

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mMgzManager = MagazineManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // These defaults let a null intent, which a restarted service can receive, fall through
        // without any action.
        int checkDown = -1;
        boolean isForegroundService = false;
        boolean isChanged = false;
        if (intent != null) {
            checkDown = intent.getIntExtra(DOWN_STATUS, -1);
            isForegroundService = intent.getBooleanExtra(IS_FOREGROUND_SERVICE, false);
            isChanged = intent.getBooleanExtra("isChanged", false);
        }
        // Runs only when the caller asked for it and the API level requires a notification
        // channel.
        if (DeviceUtil.hasOreoApi() && isForegroundService) {
            startForeground();
        }
        // A caller signalling changed content clears isFinished, so the next START_DOWNLOAD
        // request runs a real download instead of stopping at once.
        if (isChanged) {
            isFinished = false;
        }
        Log.d(TAG, "onStartCommand status = " + checkDown + " mBeginDownload = " + mBeginDownload + " mBeginDownloadTypes = "
                + mBeginDownloadTypes + " mDoExchange =  mBeginCheck = " + mBeginCheck
                + ", isForegroundService: " + isForegroundService);
        if (checkDown == CHECKUPDATE_AND_DOWNLOAD) {
            autoCheckAndUpdateMagazine(false);
        } else if (UPLOAD_BEHAVIOUR_NOW == checkDown) {
            mMgzManager.uploadUserBehaviour();
        } else if (CHECK_SUBS_IMAGE == checkDown) {
            // Skipped while a subscription-thumbnail download is already running.
            if (!mBeginDownloadTypes) {
                mMgzManager.requestSubscribeType(mSubsTypeCallBack);
            }
        } else if (UPLOAD_USER_ACTION_NOW == checkDown) {
            mMgzManager.uploadUserActionLog();
        } else if (CARD_ORDER == checkDown) {
            startUpdateCardOrder();
        } else if (REAPER_ABROAD == checkDown) {
            startUpdateReaperAbData();
        } else if (REQUEST_AD_TEMPLATES == checkDown) {
            requestAdTemplates();
        } else if (NETWORK_CONNECTIVITY == checkDown) {
            autoCheckAndUpdateMagazine(true);
            requestAdTemplates();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * If any reflective step throws, the exception is logged and startForeground is never called,
     * since that call sits after those steps in the same try block.
     */
    private void startForeground() {
        try {
            Object channel =
                    ReflectUtils.reflectString("android.app.NotificationChannel")
                            .newInstance(CHANNEL_ID, CHANNEL_NAME,
                                    NotificationManager.IMPORTANCE_HIGH).get();
            ReflectUtils.reflect((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .method("createNotificationChannel", channel);

            Notification.Builder builder = new Notification.Builder(this);
            ReflectUtils.reflect(builder).method("setChannelId", CHANNEL_ID);
            startForeground(1, builder.build());
        } catch (ReflectUtils.ReflectException e) {
            NLog.w(TAG, "reflect exception", e);
        }
        Log.d(TAG, "startForeground");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mDownloadBinder;
    }

    /**
     * Stops whichever download is inactive or paused, rebroadcasts the current status, and calls
     * stopSelf only when no check or download is running, the status is STOP_DOWNLOAD and the
     * broadcast reached zero callbacks. For example, with one bound client registered, i is 1 and
     * the service keeps running.
     */
    public void stopService() {
        Log.d(TAG, "stopService mBeginDownload = " + mBeginDownload + " mBeginDownloadTypes = " + mBeginDownloadTypes
                + " mDoExchange =  mBeginCheck = " + mBeginCheck);
        // The image download is stopped when none is marked active, or when the client paused it.
        if (!mBeginDownload || mDownloadStatus == PAUSE_DOWNLOAD) {
            mMgzManager.downImagesStop();
        }

        if (!mBeginDownloadTypes) {
            mMgzManager.stopDownloadThumb();
        }
        // Rebroadcasting mDownloadStatus also returns how many callbacks are registered, which
        // serves as the no-clients-left test below.
        int i = changeDownloadState(mDownloadStatus);
        if (!mBeginDownload && !mBeginDownloadTypes && !mBeginCheck) {
            if (mDownloadStatus == STOP_DOWNLOAD && i == 0) {
                mDownloadStatus = IDLE;
                stopSelf();
            }
            Log.d(TAG, " stopService");
        }
    }

    private void startUpdateCardOrder() {
        CardManager manager =  new CardManager(mContext);
        manager.getWebCardOrder();
    }

    private void startUpdateReaperAbData() {
        ReaperManager reaperManager = new ReaperManager(mContext);
        reaperManager.getWebReaperData();
    }

    private void statAutoCheckDownloadSuccess() {
        HashMap<String, String> map = new HashMap<>();
        String networkType = CommonUtil.getNetworkTypeName(mContext);
        map.put("network", networkType);
        boolean autoDownStatus = SharePreference.getInstance(mContext).readBoolean("setting_img_down_auto", false);
        String onlyOnWifi = autoDownStatus ? "true" : "false";
        map.put("only_on_wifi", onlyOnWifi);
        ReportUtils.getInstance(mContext).onEvent("auto_check_download_mgz_success", map);
        Log.d(TAG, "statAutoCheckDownloadSuccess " + " networkType:" + networkType + " onlyOnWifi:" + onlyOnWifi);
    }

    private void requestAdTemplates() {
        AdTemplatesRequestHelper.request(mContext);
    }

    private void statAutoCheckDownloadAbort(String reason) {
        HashMap<String, String> map = new HashMap<>();
        String networkType = CommonUtil.getNetworkTypeName(mContext);
        map.put("reason", reason);
        map.put("network", networkType);
        boolean autoDownStatus = SharePreference.getInstance(mContext).readBoolean("setting_img_down_auto", false);
        String onlyOnWifi = autoDownStatus ? "true" : "false";
        map.put("only_on_wifi", onlyOnWifi);
        ReportUtils.getInstance(mContext).onEvent("auto_check_download_mgz_abort", map);
        Log.d(TAG, "statAutoCheckDownloadAbort " + "reason:" + reason + " networkType:" + networkType + " onlyOnWifi:" + onlyOnWifi);
    }

    /**
     * Three gates run in order: magazine switch, auto-update network, then mobile-data permission;
     * the first that fails is reported as the abort reason and ends the check. Values.AUTOUPDATE =
     * 1 marks the run as automatic, so updateDownloadStatus later reports the success event.
     */
    private void autoCheckAndUpdateMagazine(boolean updateTime) {
        if (!Utils.isMagazineOn(this)) {
            statAutoCheckDownloadAbort("switch_is_off");
            return;
        }
        boolean innerRet = CheckNetwork.checkAutoUpdateNetwork(mContext);
        if (!innerRet) {
            statAutoCheckDownloadAbort("network_invalid");
            return;
        }
        if (!MobileDataWarning.getInstance(mContext).allowUseNetWork()) {
            statAutoCheckDownloadAbort("not_allow_use_network");
            return;
        }

        mAutoCheck = true;
        Values.AUTOUPDATE = 1;
        checkAndUpdateMagazine(updateTime);
    }

    private void checkAndUpdateMagazine(final boolean updateTime) {
        Log.v(TAG, "checkAndUpdateMagazine mBeginCheck = " + mBeginCheck);
        // Set before the request goes to the pool, so a stopService call during the request will
        // not stop the service; mSyncMgzListCallBack clears it.
        mBeginCheck = true;
        mDownloadStatus = CHECKUPDATE_AND_DOWNLOAD;
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                mMgzManager.requestMagazineImage(mSyncMgzListCallBack, updateTime);
            }
        });
    }

    /**
     * Starts the image download when requestInfo reports images to fetch; otherwise it broadcasts
     * an update, sets STOP_DOWNLOAD and tries to stop. isFinished ends up true only for a count of
     * 0.
     */
    private void downloadMagazineImage(RequestInfo requestInfo) {
        if (requestInfo == null) {
            return;
        }
        int needDownCount = requestInfo.getDownloadCount();
        Log.d(TAG, "downloadMagazineImage needDownCount " + needDownCount);
        isFinished = needDownCount == 0;
        if (needDownCount > 0) {
            // Delete-helper state is reset before a new run; the finishing callback later starts
            // the delete task.
            DeleteHelper.resets(mContext);
            mBeginDownload = true;
            mMgzManager.downImagesBegin(requestInfo);
            changeDownloadState(START_DOWNLOAD);
        } else {
            CommonUtil.sendUpdateBroadcast(mContext, "new");
            mBeginDownload = false;
            changeDownloadState(STOP_DOWNLOAD);
            stopService();
        }
    }

    /**
     * Records the new status and pushes it to every registered callback, returning how many were
     * registered; a RemoteException from one client is logged and the rest still get the update.
     */
    private int changeDownloadState(int status) {
        synchronized (sCallbacks) {
            mDownloadStatus = status;
            // beginBroadcast must be paired with finishBroadcast, and getBroadcastItem is valid
            // only between them.
            final int size = sCallbacks.beginBroadcast();
            for (int i = 0; i < size; i++) {
                IDownloadCallback callBack = sCallbacks.getBroadcastItem(i);
                if (callBack != null) {
                    try {
                        callBack.onDownloadStateChanged(mDownloadStatus);
                    } catch (RemoteException remoteException) {
                        NLog.e(TAG, "downloadMagazineImage remote exception ", remoteException);
                    }
                }
            }
            sCallbacks.finishBroadcast();
            return size;
        }
    }

    // The callback method for send mBatch download progress occur.
    private MagazineManager.DownImgsCallBack mDownImgsCallBack = new MagazineManager.DownImgsCallBack() {

        // Status 3 counts one more completed image, sends it to clients at 100 percent and
        // refreshes the totals; status 4 is counted as a failure only outside batch mode.
        @Override
        public void imageStatus(int status, String img_id, int percent) {
            Log.d(TAG, "mDownImgsCallBack imageStatus status = " + status + " img_id = " + img_id + " percent = " + percent);
            if (status == 3) {
                mValue++;
                notifyDownloadStatus(status, 100, img_id, mBatch);
                updateDownStatusProgress();
            } else if (status == 4) {
                if (!mBatch) {
                    mFailCount++;
                    updateDownStatusProgress();
                }
            }
        }

        // Status 1 announces the total to download; status 5 ends the run, finalizes the data
        // through updateDownloadStatus and starts the delete task.
        @Override
        public void callBack(int status, int MaxCount) {
            Log.d(TAG, "mDownImgsCallBack callBack status = " + status + " MaxCount = " + MaxCount);
            if (status == 1) {
                mMaxCount = MaxCount;
                updateDownStatusProgress();
            } else if (status == 5) {
                notifyDownloadStatus(status, -1, "0", mBatch);
                mBeginDownload = false;
                mDownloadStatus = STOP_DOWNLOAD;
                updateDownloadStatus();
                DeleteHelper.startDeleteTask(mContext);
            }
        }
    };

    // This is the call back for magazine list from network.
    private BaseProtocol.OnCompleteCallback mSyncMgzListCallBack = new BaseProtocol.OnCompleteCallback() {
        // Clears mBeginCheck and tells every client the outcome; a failure tries to stop the
        // service, while a success clears isFinished so a later START_DOWNLOAD really downloads.
        // Both outcomes then request subscription types and prune the native cache.
        @Override
        public void onComplete(boolean success, String reason) {
            Log.d(TAG, "mSyncMgzListCallBack status = " + success + " reason = " + reason);
            mBeginCheck = false;
            synchronized (sCallbacks) {
                final int size = sCallbacks.beginBroadcast();
                for (int i = 0; i < size; i++) {
                    IDownloadCallback callBack = sCallbacks.getBroadcastItem(i);
                    if (callBack != null) {
                        try {
                            callBack.onRequestStateChanged(success, reason);
                        } catch (RemoteException remoteException) {
                            NLog.e(TAG, "onComplete remote exception ", remoteException);
                        }
                    }
                }
                sCallbacks.finishBroadcast();
            }

            if (success) {
                isFinished = false;
                try {
                    if (!mBeginDownload && mAutoCheck) {
                        mAutoCheck = false;
                    }
                } catch (Exception e) {
                    Log.d(TAG, "mSyncMgzListCallBack callBack e =  " + e);
                }
            } else {
                stopService();
            }
            mMgzManager.requestSubscribeType(mSubsTypeCallBack);
            NativeHelper.clearCacheOlderThan(mContext, 72); // clear 72 hours older cache
        }
    };
    private BaseProtocol.OnCompleteCallback mSyncSsTabCallBack = new BaseProtocol.OnCompleteCallback() {
        @Override
        public void onComplete(boolean success, String reason) {
            Log.d(TAG, " mSyncSsTabCallBack callBack status = " + success);
            // Thumbnails start only on success, and only if a type download is not already marked
            // active.
            if (success && !mBeginDownloadTypes) {
                beginDownloadThumbs();
            }
        }
    };
    private BaseProtocol.OnCompleteCallback mSubsTypeCallBack = new BaseProtocol.OnCompleteCallback() {
        @Override
        public void onComplete(boolean success, String reason) {
        }
    };

    /**
     * With network use allowed, downloads the thumbnails listed by getNeedToDownload; a null or
     * empty list clears mBeginDownloadTypes and tries to stop, otherwise the flag stays set until
     * a callback reports status 3 or higher or a non-positive count.
     */
    @Deprecated
    private void beginDownloadThumbs() {
        if (!MobileDataWarning.getInstance(mContext).allowUseNetWork()) {
            return;
        }

        int needDownCount = 0;
        ArrayList<SSPbean> ssPbean = mMgzManager.getNeedToDownload();
        if (ssPbean != null) {
            needDownCount = ssPbean.size();
        }
        if (needDownCount == 0) {
            mBeginDownloadTypes = false;
            stopService();
            return;
        }
        Log.v(TAG, "beginDownloadThumbs needDownCount = " + needDownCount);
        mBeginDownloadTypes = true;
        mMgzManager.downloadSubsImages(new MagazineManager.DownImgsCallBack() {

            @Override
            public void imageStatus(int status, String img_id, int percent) {
            }

            @Override
            public void callBack(int status, int maxCount) {
                Log.v(TAG, "downloadSubsImages status = " + status + " maxCount = " + maxCount);
                if (status >= 3 || maxCount <= 0) {
                    if (status == 5) {
                        boolean typeDown = Settings.TypeDownStatus;
                    }
                    mBeginDownloadTypes = false;
                    stopService();
                }
            }
        });
    }

    /**
     * Sends one DownloadInfo to every registered client; the lock keeps this pass from overlapping
     * another broadcast.
     */
    private void notifyProgress(DownloadInfo info) {
        synchronized (sCallbacks) {
            final int size = sCallbacks.beginBroadcast();
            for (int i = 0; i < size; i++) {
                IDownloadCallback callBack = sCallbacks.getBroadcastItem(i);
                if (callBack != null) {
                    try {
                        callBack.onDownloadProgressChangedV2(info);
                    } catch (RemoteException remoteException) {
                        NLog.e(TAG, "updateDownStatusProgress remote exception ", remoteException);
                    }
                }
            }
            sCallbacks.finishBroadcast();
        }
    }

    /**
     * Reports the done count and the total to clients, then tries to stop once done reaches
     * mMaxCount. Single mode excludes failures from the total: mMaxCount 10, mFailCount 2, mValue
     * 8 gives (8, 8), while batch mode gives (8, 10) for the same run. The stop check counts
     * successes only, so in single mode failures alone do not end the run here; the status 5
     * callback ends it.
     */
    private void updateDownStatusProgress() {
        Log.v(TAG, "sendImageDownStatusProgress maxCount = " + mMaxCount + " value = " + mValue + " fail =" + mFailCount);
        synchronized (sCallbacks) {
            final int size = sCallbacks.beginBroadcast();
            for (int i = 0; i < size; i++) {
                IDownloadCallback callBack = sCallbacks.getBroadcastItem(i);
                if (callBack != null) {
                    try {
                        callBack.onDownloadProgressChanged(mValue, mBatch ? mMaxCount : mMaxCount - mFailCount);
                    } catch (RemoteException remoteException) {
                        NLog.e(TAG, "updateDownStatusProgress remote exception ", remoteException);
                    }
                }
            }
            sCallbacks.finishBroadcast();
        }
        if (mValue >= mMaxCount) {
            mBeginDownload = false;
            stopService();
        }
    }

    /**
     * Called on a client pause. Old magazine data is deleted and an update broadcast sent only
     * when at least one image finished and all did; 4 of 10 leaves the data alone and the status
     * at PAUSE_DOWNLOAD, so stopService stops the image download.
     */
    private void updatePauseStatus() {
        Log.d(TAG, "updateServiceEndStatus value = " + mValue + " maxCount = " + mMaxCount);
        if (mValue > 0 && mValue >= mMaxCount) {
            mMgzManager.delOldMagazinedata();
            CommonUtil.sendUpdateBroadcast(mContext, "new");
        }
        if (mValue >= mMaxCount) {
            mDownloadStatus = STOP_DOWNLOAD;
            mBeginDownload = false;
        }
        stopService();
    }

    /**
     * Final step of a completed run: any successful image triggers removal of old data and an
     * update broadcast, an automatic run reports success, and the status becomes STOP_DOWNLOAD
     * before the stop attempt.
     */
    private void updateDownloadStatus() {
        Log.d(TAG, "updateServiceEndStatus value = " + mValue + " maxCount = " + mMaxCount);
        if (mValue > 0) {
            mMgzManager.delOldMagazinedata();
            CommonUtil.sendUpdateBroadcast(mContext, "new");
        }
        if (Values.AUTOUPDATE == 1) {
            statAutoCheckDownloadSuccess();
        }
        mDownloadStatus = STOP_DOWNLOAD;
        mBeginDownload = false;
        stopService();
    }

    private void notifyDownloadStatus(int downStatus, int percent, String imageId, boolean batch) {
        if (mProgressInfo == null) {
            mProgressInfo = new DownloadInfo();
        }
        mProgressInfo.setStatus(downStatus);
        mProgressInfo.setPercent(percent);
        mProgressInfo.setImageId(imageId);
        mProgressInfo.setBatch(batch);
        notifyProgress(mProgressInfo);
    }

    // The implementation of aidl interface {@code IDownloadService}.
    private Binder mDownloadBinder = new IDownloadService.Stub() {

        // Read directly on the binder thread, without going through the handler.
        @Override
        public int getDownloadStatus() throws RemoteException {
            return mDownloadStatus;
        }

        @Override
        public void requestImageData() throws RemoteException {
            // Posted to the main-thread handler; AUTOUPDATE 0 marks a client-driven check, so no
            // automatic success event is reported.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Log.v(TAG, "requestImageData");
                    Values.AUTOUPDATE = 0;
                    checkAndUpdateMagazine(false);
                }
            });
        }

        @Override
        public void startDownload(Request request) throws RemoteException {
            if (request == null) {
                return;
            }
            final int state = request.getStatus();
            final boolean isBatch = request.isBatch();
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    NLog.v(TAG, "startDownload gotoStatus = %d,  mBeginDownload = %b isFinished = %b", state, mBeginDownload, isFinished);
                    mDownloadStatus = state;
                    switch (state) {
                        case START_DOWNLOAD:
                            // A START while a download is active is ignored; otherwise the
                            // counters reset, and if the last check found nothing, STOP is
                            // broadcast at once. The image count comes from downImagesCount in
                            // single mode or peekConditionCount in batch mode.
                            if (!mBeginDownload) {
                                mValue = 0;
                                mFailCount = 0;
                                mBatch = isBatch;
                                if (isFinished) {
                                    mBeginDownload = false;
                                    changeDownloadState(STOP_DOWNLOAD);
                                    stopService();
                                    return;
                                }
                                int count;
                                if (!isBatch) {
                                    count = mMgzManager.downImagesCount();
                                } else {
                                    count = mMgzManager.peekConditionCount();
                                }
                                NLog.d(TAG, "batch:startDownload:isBatch:%b count:%d", isBatch, count);
                                RequestInfo requestInfo = new RequestInfo(count, isBatch, mDownImgsCallBack);
                                downloadMagazineImage(requestInfo);
                            }
                            break;

                        // Pause clears the active flag and isFinished, so a later START runs a
                        // fresh count.
                        case PAUSE_DOWNLOAD:
                            mBeginDownload = false;
                            isFinished = false;
                            updatePauseStatus();
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void register(IDownloadCallback callback) throws RemoteException {
            if (callback == null) {
                NLog.w(TAG, "register callback is null");
                return;
            }
            sCallbacks.register(callback);
        }

        @Override
        public void unregister(IDownloadCallback callback) throws RemoteException {
            if (callback == null) {
                NLog.w(TAG, "unregister callback is null");
                return;
            }
            sCallbacks.unregister(callback);
        }
    };
}
