/*
 * Decides when an interstitial advert is preloaded between lock-screen magazine pages, loads it,
 * caches the one result, places it in a page container and reports request, show, click and error
 * statistics. refreshAdPosition reads provider rows into mAdvInsertPositions and mAdvPositionSDKs,
 * with built-in defaults when that read yields nothing. onPageSelected and onScreenTurnedOn run
 * checkPreLoadAdvert and, on NO_ERROR, post mPreloadAdvertRunnable, which reaches startDown and so
 * mAdvertLoader or the bound MagazineAdService. Results reach mAdvItem through onADSuccess for
 * getImageWithAd and attachAdvertView, and screen-off drops them. Work on mHandler, AsyncHandler
 * and ThreadPoolUtil shares these fields.
 */
package com.dalrira.magazine.keyguard.advert;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.qihoo.sdk.report.QHStatAgent;
import com.dalrira.common.utils.AndroidUtil;
import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.R;
import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.aidl.IMagazineAdAidlInterface;
import com.dalrira.magazine.aidl.IMagazineAdCallback;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.keyguard.MagazinePref;
import com.dalrira.magazine.keyguard.WrappedPackageContext;
import com.dalrira.magazine.keyguard.advert.adapter.IInterstitialResult;
import com.dalrira.magazine.keyguard.advert.loader.AdvertError;
import com.dalrira.magazine.keyguard.advert.loader.AdvertListener;
import com.dalrira.magazine.keyguard.advert.loader.AdvertResponse;
import com.dalrira.magazine.keyguard.advert.loader.BinderAdvertLoader;
import com.dalrira.magazine.keyguard.advert.loader.DirectAdvertLoader;
import com.dalrira.magazine.keyguard.advert.loader.IAdvertLoader;
import com.dalrira.magazine.keyguard.advert.process.aidl.AdvertInfo;
import com.dalrira.magazine.lock.MagazineKeyguardHelper;
import com.dalrira.magazine.network.config.ConfigCenter;
import com.dalrira.magazine.network.config.ad.AdDefault;
import com.dalrira.magazine.network.config.sw.SwitchConfigHelper;
import com.dalrira.magazine.network.report.AdvertReportUtil;
import com.dalrira.magazine.network.report.Event;
import com.dalrira.magazine.network.report.EventReporter;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.platform.LMPlatform;
import com.dalrira.magazine.service.MagazineAdService;
import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.DefaultValues;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.IOUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.TimeManager;
import com.dalrira.magazine.utils.Values;
import com.braririo.imagefetcher.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AdvertManager {

    /**
     * Value of an adv_insert_position column that makes refreshAdPosition skip the whole config
     * row, including that row's adv_position_sdk column.
     */
    private static final String NONE = "none";

    private static final String TAG = "Advert.AdvertManager";

    private static final String IMAGE_CACHE_DIR = "thumbs";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly built instance.
     */
    private static volatile AdvertManager mInstance = null;

    /**
     * Application context after WrappedPackageContext wrapping; every system service, preference,
     * content query and service bind in this class goes through it.
     */
    private Context mContext;

    /* 广告显示位置，屏幕上插屏的位置 */
    private int mAdShowPosition;

    private static final int CACHE_PAGE__HALF = 1;
    private static final int PRE_POS_SUM = 2;

    /*广告请求错误码*/
    private static final int NO_ERROR = 0;
    //设备版本不支持广告
    private static final int VERSION_UNALLOW_AD_ERROR = 1;
    //CTA非主动申请
    private static final int CTA_UNALLOW_AD_ERROR = 2;
    //推荐内容已关闭
    private static final int RECOMMENDATION_UNALLOW_AD_ERROR = 3;
    //广告位置错误
    private static final int AD_INERT_POSITION_ERROR = 4;
    //广告位置不包含该插页位置
    private static final int AD_INERT_POSITION_NOT_CONTAIN_ERROR = 5;
    //广告请求SDK接口为空
    private static final int AD_SDK_EMPTY_ERROR = 6;
    //屏幕未锁定
    private static final int SCREEN_UNLOCKED_ERROR = 7;
    //绑定远程服务错误
    private static final int BIND_REMOTE_SERVICE_ERROR = 8;
    //广告任务被移除
    public static final String taskRemovedError = "taskRemovedError";
    /**
     * Sent as msg.arg1 in two cases: when preloadAdvertAsync replaces a preload still waiting in
     * AsyncHandler, and when a loader response carries the taskRemovedError message.
     */
    private static final int TASK_REMOVE_ERROR = 9;
    //杂志尺寸为0,无需加载广告
    private static final int MAGAZINE_SIZE_ZERO_ERROR = 10;
    //广告在云端被关闭
    private static final int AD_IS_DISABLE_BY_CLOUND = 11;

    /*消息message*/
    //上报广告请求当前报错
    private static final int MSG_REPORT_AD_REQUEST_ERROR = 1;
    //延时上报广告请求当前报错
    private static final int MSG_DELAY_REPORT_AD_REQUEST_ERROR = 2;

    //广告响应处理成功
    private static final int MSG_MAGAZINE_AD_SUCCESS = 0x1000;
    //广告响应处理失败
    private static final int MSG_MAGAZINE_AD_FAILED = 0x1001;
    //杂志广告上滑
    private static final int MSG_MAGAZINE_AD_MOVE_UP = 0x1002;

    private static final int NONE_POS = -1;

    /* 可预加载插屏的位置列表*/
    private ArrayList<Integer> mAdvInsertPositions = new ArrayList<>();

    /**
     * 插屏位置与广告平台的对应
     */
    private ArrayList<PositionSdk> mAdvPositionSDKs = new ArrayList<PositionSdk>();

    /**
     * One advert slot. sdk is the SDK id and magazinePosition the page index it belongs to.
     * position is the zero-based count of earlier slots with the same sdk, built through
     * getCountInList. For sdks [A, B, A] on pages [3, 7, 11] the entries are (0, A, 3), (0, B, 7)
     * and (1, A, 11).
     */
    private class PositionSdk {
        int position;
        String sdk;
        int magazinePosition;
        PositionSdk(int pos, String s, int magPos) {
            position = pos;
            sdk = s;
            magazinePosition = magPos;
        }

        @Override
        public String toString() {
            return "PositionSdk: position = " + position + ", sdk = " + sdk + ", magazinePosition = " + magazinePosition;
        }
    }

    /* 配置表的查询游标 */
    private Cursor cursor;

    /* 被关闭的广告位置，灭屏时清空 */
    private ArrayList<Integer> mAdvClosedPosition = new ArrayList<>();

    /**
     * 广告显示的类型
     */
    private String mAdShowType = "1";

    /**
     * Placeholder layout inflated lazily the first time a remote magazine advert succeeds, then
     * kept for the life of the singleton.
     */
    private FrameLayout mFrameLayout;
    /**
     * Runs on the main looper, so callbacks arriving from binder or worker threads are marshalled
     * here before they touch UI or the host callback. The two report codes share one branch. The
     * delayed one has its own code so that onScreenTurnedOn can cancel pending delayed reports
     * with removeMessages without dropping immediate ones.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REPORT_AD_REQUEST_ERROR:
                case MSG_DELAY_REPORT_AD_REQUEST_ERROR:
                    reportAdRequestError(msg.arg1);
                    break;
                case MSG_MAGAZINE_AD_SUCCESS:
                    onMagazineAdSuccess((String) msg.obj);
                    break;
                case MSG_MAGAZINE_AD_FAILED:
                    if (mLoadAdCallback != null) {
                        mLoadAdCallback.onLoadFailed((String)msg.obj);
                    }
                    break;
                case MSG_MAGAZINE_AD_MOVE_UP:
                    try {
                        // Any exception from the remote call is swallowed, including the case
                        // where no service is bound, so the unlock below still reaches the host
                        // callback.
                        mMgzAdService.onEndShow();
                    } catch (Exception e) {
                        // ignore
                    }
                    if (mLoadAdCallback != null) {
                        mLoadAdCallback.unlock();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * UUIDs of adverts that reached onADSuccess with a view. They are handed to
     * mAdvertLoader.release and cleared in release() and when releaseCacheIfNeed detaches an
     * attached view.
     */
    private ArrayList<String> listUUid = new ArrayList<>();

    /*杂志显示中广告的位置索引*/
    /* 当前杂志广告显示的索引点，不显示时为-1*/
    private int mLastShowMagazineADPosition = -1;
    /* 将要显示广告的杂志索引点位置 */
    private int mCurrentPositionOfMagazine = -1;
    /* 杂志广告预加载的位置索引 */
    private int mPreLoadPosition;

    /**
     * Start time of the current preload, or null when none is pending. isLoading treats a value
     * younger than 2000 ms as an in-flight load; onADError and onADSuccess set it back to null.
     */
    private Long mLoadingTime;
    /**
     * Attempts made by connectProvider to reach the config provider, reset to 0 once polling ends.
     */
    private int mNuber = 0;
    /**
     * Construction time, used only to derive the lastDays attribute in requestAdPositionAgain.
     */
    private long mStartTime = 0;
    /**
     * Becomes true after the first refreshAdPosition worker finishes, whether or not it found
     * slots; doRequestADError uses it to decide whether a missing-position error is always
     * reported.
     */
    private boolean mHasGetAdConfig = false;

    /**
     * Polls the config provider once per second. The next run is scheduled before the query, so
     * after a query returns a cursor, the following run one second later sees a non-null field and
     * calls onConfigChanged. After 20 failed queries, the 21st run does the same. The field keeps
     * the closed cursor, so later connectProvider() calls go straight to onConfigChanged.
     */
    private Runnable connectProvider = new Runnable() {

        @Override
        public void run() {
            try {
            if (mNuber < 20 && cursor == null) {
                // Oreo and later reschedule on AsyncHandler, and earlier releases on the main
                // handler. The removal in the else branch makes the same choice so it cancels the
                // right queue.
                if (DeviceUtil.hasOreoApi()) {
                    AsyncHandler.postDelayed(connectProvider, 1000);
                } else {
                    mHandler.postDelayed(connectProvider, 1000);
                }
                mNuber ++;
                ContentResolver contentResolver = mContext.getContentResolver();
                cursor = contentResolver.query(Values.TABLE_CONFIG_URI,
                        null, null, null, null);
                    Log.d(TAG, "connectProvider cursor=" + cursor);
                // Only whether the query returned a cursor matters, so it is closed at once. The
                // field stays non-null and that ends the polling loop.
                IOUtil.closeQuietly(cursor);
            } else {
                mNuber = 0;
                if (DeviceUtil.hasOreoApi()) {
                    AsyncHandler.remove(connectProvider);
                } else {
                    mHandler.removeCallbacks(connectProvider);
                }
                onConfigChanged();
                }
            } catch (Exception e) {
                Log.d(TAG, "connectProvider: ", e);
            }
        }
    };

    /**
     * Activity mode, fixed at construction. It picks the loader, skips MagazineAdService entirely,
     * filters config rows by is_activity and is passed to every reported event.
     */
    private boolean mIsActivity;
    private int mMagazineCount = 0; //杂志总页数

    /**
     * Chosen once by createAdvertLoader and used for every load, show, click, template update and
     * release.
     */
    private final IAdvertLoader mAdvertLoader;

    /**
     * Order matters. mContext must exist before the preferences and loader are created.
     * mImageEngine is already set because field initializers run before this body.
     * initAdverIfNeeded starts the loader, reads the screen size and begins provider polling
     * before mStartTime is recorded.
     */
    private AdvertManager(Context context) {
        mIsActivity = MagazineKeyguardHelper.isActivityMode(context);
        mContext = WrappedPackageContext.createApplicationContext(context);
        NLog.d(TAG, "constructor mIsActivity:%b", mIsActivity);

        // Writes the statistics app key from manifest metadata and a fixed channel into the shared
        // preferences file on every construction.
        DPreference dpref = new DPreference(mContext, "com.dalrira.magazine_preferences");
        dpref.setPrefString("STATISTICS_APPKEY",
                AndroidUtil.getApplicationMetaData(mContext, "APPKEY"));
        dpref.setPrefString("APP_IBIMUYUCHANNEL", "360OS_magazinelockscreen");

        mAdvertLoader = createAdvertLoader(mContext, mImageEngine);
        initAdverIfNeeded();
        mStartTime = System.currentTimeMillis();
        // Only non-activity mode starts and binds MagazineAdService, so in activity mode
        // mMgzAdService stays null and remote calls are skipped.
        if (!mIsActivity) {
            startCalibrateService();
        }
    }

    /**
     * Builds the singleton from ContextHelper.getApplicationContext(context); once it exists,
     * later calls ignore their argument.
     */
    public static AdvertManager getInstance(Context context) {
        if(mInstance == null) {
            synchronized (AdvertManager.class) {
                if(mInstance == null) {
                    mInstance = new AdvertManager(ContextHelper.getApplicationContext(context));
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns true only when an active network exists, reports connected and is in state
     * CONNECTED. A missing service or any exception yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null && ni.isConnected()) {
                    if (ni.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "isNetworkAvailable: ", e);
        }
        return false;
    }

    /**
     * True only while the screen is on and the keyguard restricts input. A device with the screen
     * off therefore counts as not locked, and checkPreLoadAdvert then answers
     * SCREEN_UNLOCKED_ERROR.
     */
    private static boolean isScreenLocked(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return pm.isScreenOn() && km.inKeyguardRestrictedInputMode();
    }

    private static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    /**
     * Activity mode always uses a DirectAdvertLoader with argument 4. Otherwise, releases before
     * Android P use a DirectAdvertLoader with 8, and P or later use a BinderAdvertLoader that
     * fetches images through imageEngine.
     */
    private IAdvertLoader createAdvertLoader(Context context, ImageEngine imageEngine) {
        if (mIsActivity) {
            return new DirectAdvertLoader(context, 4);
        } else {
            if (!DeviceUtil.hasPieApi()) { //P以前的版本全部直接调用广告SDK
                return new DirectAdvertLoader(context, 8);
            } else {
                return new BinderAdvertLoader(context, imageEngine);
            }
        }
    }

    /**
     * Skips starting the loader when LMPlatform reports the platform is not restartable; both the
     * constructor and onScreenTurnedOn go through here.
     */
    private void startAdvertLoaderifNeed() {
        if (!LMPlatform.isRestartable(mContext)) {
            NLog.d(TAG, "startAdvertLoaderifNeed:unlock unbind!");
            return;
        }
        mAdvertLoader.start();
    }

    private void stopAdvertLoader() {
        mAdvertLoader.stop();
    }

    /**
     * Starts the provider polling immediately, on the same queue the runnable later reschedules
     * itself on.
     */
    private void connectProvider() {
        if (DeviceUtil.hasOreoApi()) {
            AsyncHandler.post(connectProvider);
        } else {
            mHandler.postDelayed(connectProvider, 0);
        }
    }

    /**
     * getScreenSize yields "WxH"; the text on either side of 'x' is parsed, and the larger value
     * becomes mSrcreenHeight. For "1080x1920", w=1080 and h=1920; the swap gives w=1920, h=1080,
     * so width is 1080 and height 1920. A stored string without 'x', or with non-numeric parts,
     * throws out of the constructor.
     */
    private void initAdverIfNeeded() {
        startAdvertLoaderifNeed();
        String window_size = getScreenSize(mContext);
        // 'x' 分隔宽高
        int index = window_size.indexOf(120);
        String wstr = window_size.substring(0, index);
        String hstr = window_size.substring(index + 1);
        int w = Integer.parseInt(wstr);
        int h = Integer.parseInt(hstr);
        if (h >= w) {
            int temp = w;
            w = h;
            h = temp;
        }
        mSrcreenWidth = h;
        mSrcreenHeight = w;
        connectProvider();
        updateTemplates();
    }

    /**
     * Reports ad_3_startdown, then routes SDK "1512" outside activity mode to MagazineAdService
     * with mMagazineAdCallback, and everything else to mAdvertLoader with mAdvertListener. When
     * the service is unbound or the call throws, the binding is restarted and this request is
     * dropped, not retried.
     */
    private void startDown(int adShowPosition, String sdk, String whereStartDown) {
        try {
            EventReporter.report(mContext, new Event.Builder("ad_3_startdown")
                    .addAttrs("AdPosition", String.valueOf(adShowPosition))
                    .addAttrs("ADID", sdk)
                    .addAttrs("Where", whereStartDown)
                    .setActivityMode(mIsActivity).build());
        } catch (Exception e) {
            NLog.w(TAG, "AL:report %s fail:%s", "ad_3_startdown", e.getMessage());
        }
        if ("1512".equals(sdk) && !mIsActivity) {
            if (null != mMgzAdService) {
                try {
                    Log.d("MagazineAdService", "startDown Time = " + System.currentTimeMillis());
                    mMgzAdService.onStartDownLoadAd(adShowPosition, sdk, mMagazineAdCallback);
                } catch (Exception e) {
                    mMgzAdService = null;
                    startCalibrateService();
                }
            } else {
                startCalibrateService();
            }
        } else {
            mAdvertLoader.load(adShowPosition, sdk, mAdvertListener);
        }
    }

    /**
     * Ends the remote overlay only while one is marked shown. mMagazineAdShow is cleared only if
     * onEndShow succeeds, and this is the only place that clears it.
     */
    private void removeOverlayIfNeed() {
        if ((null != mMgzAdService) && mMagazineAdShow) {
            try {
                mMgzAdService.onEndShow();
                mMagazineAdShow = false;
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * On success it records the preload page, wraps the response and resets mAdShowPosition to 0.
     * Only when the response has a view does it wire click listeners and hand the advert to
     * onADSuccess. On failure it resets the preload page and reports the failure. It also reports
     * TASK_REMOVE_ERROR when the error message equals taskRemovedError.
     */
    private AdvertListener mAdvertListener = new AdvertListener() {
        @Override
        public void onResponse(AdvertResponse response) {
            boolean isSuccessful = response.isSuccessful();
            Log.d(TAG, "onResponse " + response);
            String data = getFormatTime();
            int position = 0;
            if (isSuccessful) {
                AdvertInfo advertInfo = response.getAdvertInfo();
                View adView = response.getView();
                mPreLoadPosition = advertInfo.pos;
                final AdvertData advertData = new AdvertData(response, advertInfo.adId, advertInfo.pos);
                mAdShowPosition = 0;
                if (adView != null) {
                    try {
                        Log.d(TAG, "onResponse run callback");
                        setOnAdViewListener(adView, advertInfo);
                        onADSuccess(data, advertData);
                    } catch (Exception ex) {
                        Log.e(TAG, "onResponse run callback error:" + ex.toString());
                    }
                }
            } else {
                mPreLoadPosition = 0;
                AdvertError adError = response.getError();
                try {
                    // adId is parsed only for the log line in onADError; a non-numeric or missing
                    // id leaves position at 0.
                    position = Integer.valueOf(response.getAdvertInfo().adId);
                } catch (Exception ex) {
                    // ignore
                }
                onADError(data, position, adError.getErrorMsg());
                if (taskRemovedError.equals(adError.getErrorMsg())) {
                    Message msg = Message.obtain();
                    msg.what = MSG_REPORT_AD_REQUEST_ERROR;
                    msg.arg1 = TASK_REMOVE_ERROR;
                    mHandler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Runs on mHandler after a remote magazine advert loads. The placeholder layout is inflated
     * once, then the AdShow event for that advert is reported.
     */
    private void onMagazineAdSuccess(String result) {
        Log.d(TAG, "onMagazineAdSuccess result = " + result);
        if (mFrameLayout == null) {
            mFrameLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.magazine_ad_empty_layout, null);
            Log.d(TAG, "mFrameLayout = " + mFrameLayout);
        }
        reportMagazineAdEvent();
    }

    /**
     * Receives results from MagazineAdService. These methods may run off the main thread, so they
     * only set fields and forward everything that touches the host callback through mHandler.
     */
    private IMagazineAdCallback mMagazineAdCallback = new IMagazineAdCallback.Stub() {
        @Override
        public void onLoadSuccess(String result, String showType) throws RemoteException {
            Log.d(TAG, "IMagazineAdCallback onLoadSuccess result = " + result);
            mMagazineAdShow = true;
            // Remembers which page the remote advert was loaded for, so onPageSelected can ask the
            // service to show it again when the user returns to that page.
            mLastShowMagazineADPosition = mCurrentPositionOfMagazine;
            Log.d(TAG, "IMagazineAdCallback mLastShowMagazineADPosition = " + mLastShowMagazineADPosition);
            // A null showType keeps the previous value, initially "1", which reportMagazineAdEvent
            // sends as AdShowType.
            if (showType != null) {
                mAdShowType = showType;
            }
            Message msg = Message.obtain();
            msg.what = MSG_MAGAZINE_AD_SUCCESS;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onLoadFailed(String result) throws RemoteException {
            Message msg = Message.obtain();
            msg.what = MSG_MAGAZINE_AD_FAILED;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onMoveUp() throws RemoteException {
            Message msg = Message.obtain();
            msg.what = MSG_MAGAZINE_AD_MOVE_UP;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onEndShow() throws RemoteException {
        }
    };

    /**
     * Binder to MagazineAdService. It is null until onServiceConnected, and again after a
     * disconnect or a failed call in startDown, which triggers a rebind.
     */
    private IMagazineAdAidlInterface mMgzAdService;
    /**
     * True from a remote onLoadSuccess until removeOverlayIfNeed ends the show. While it is true,
     * attachAd skips the blank-view check and onPageSelected may replay the last advert.
     */
    private boolean mMagazineAdShow;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMgzAdService = IMagazineAdAidlInterface.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMgzAdService = null;
        }
    };

    /**
     * Starts the service, then binds only if no binder is held yet. The bind result is only
     * logged; mMgzAdService is filled later, asynchronously, by mConnection.
     */
    private void startCalibrateService() {
        Intent intent = new Intent(mContext, MagazineAdService.class);
        mContext.startService(intent);
        NLog.d(TAG, "startCalibrateService start IMagazineAdAidlInterface:%s", mMgzAdService);
        if (mMgzAdService == null
                && mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            Log.d(TAG, "startCalibrateService success");
        }
    }

    private void onNotify(View adView, int adShowPosition, String sdkId) {
        mAdvertLoader.onShow(adView, adShowPosition, "", sdkId);
    }

    /**
     * Forwards the recorded touch coordinates to the loader with a fixed last argument of "-1".
     */
    private void onClickTo(View adView, int position, boolean isSmallAd, int mDownX, int mDownY, int mUpX, int mUpY, String sdkID) {
        mAdvertLoader.onClick(adView, position, isSmallAd, mDownX, mDownY, mUpX, mUpY, sdkID, "-1");
    }

    public void reset() {
        mAdvertLoader.reset();
    }

    /**
     * Updates the loader templates first, then the remote service's templates if it is bound; a
     * remote failure is ignored.
     */
    public void updateTemplates() {
        mAdvertLoader.updateTemplates();
        if (null != mMgzAdService) {
            try {
                mMgzAdService.onUpdateTemplate();
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * Releases every loaded advert UUID in the loader and forgets them.
     */
    public void release() {
        NLog.d(TAG, "release ");
        mAdvertLoader.release(listUUid);
        listUUid.clear();
    }

    /**
     * Clears mPreloadChecked so the next screen-on may preload again. It then ends any remote
     * overlay, drops the cached advert with scene "screen_off" and forgets closed positions.
     */
    public void onScreenTurnedOff() {
        Log.d(TAG, "onScreenTurnedOff");
        mPreloadChecked = false;
        removeOverlayIfNeed();
        releaseCacheIfNeed(true, "screen_off");
        mAdvClosedPosition.clear();
    }

    /**
     * The cache is released and the loader stopped only when asked and the device is not locked,
     * which includes the screen being off. The remote show is ended in every case.
     */
    public void hideKeyguard(boolean needReleaseCache) {
        boolean status = isScreenLocked(mContext);
        Log.d(TAG, "hideKeyguard: isScreenLocked = " + status);
        if (needReleaseCache && !status) {
            mPreloadChecked = false;
            releaseCacheIfNeed(true, "hide_keyguard");
            stopAdvertLoader();
        }
        if (null != mMgzAdService) {
            try {
                mMgzAdService.onEndShow();
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * Math.abs also treats a clock set backwards as recent. With mLoadingTime 10000 and now 11500
     * the gap is 1500, so a load is in flight; at 12000, or with null, it is not.
     */
    private boolean isLoading() {
        return mLoadingTime != null && Math.abs(System.currentTimeMillis() - mLoadingTime) < 2000;
    }

    /* 标记是否已经检查过预加载。比如，在屏幕关闭状态下向上滑动解锁，或者滑动了多页杂志
     *   这时只加载当前页的广告，其他页的广告不再预加载； */
    private boolean mPreloadChecked;

    /* 杂志点页事件，以便进行预广告加载  */
    public void onPageSelected(FrameLayout frameLayout, int position, int count, LoadAdCallback callback) {
        // Stores count and callback on every call, even for the same page, then returns early if
        // the page did not change. A new page is preloaded unless a load is in flight or the
        // cached advert was preloaded for exactly this page. Otherwise the slot checks decide
        // between preloading, replaying the remote advert and reporting an error.
        try {
            mMagazineCount = count;
            mLoadAdCallback = callback;
            if (mCurrentPositionOfMagazine == position) {
                return;
            }
            Log.d(TAG, "onPageSelected: position = " + position + ", mLoadingTime = " + mLoadingTime
                    + " , mPreLoadPosition = " + mPreLoadPosition + " , mMagazineCount = " + mMagazineCount);
            mCurrentPositionOfMagazine = position;
            if (count <= 0) {
                NLog.w(TAG, "onPageSelected:can not find imgs,not to preload!");
                return;
            }
            NLog.d(TAG, "onPageSelected:p = %d, size = %d ", position, count);
            // The distance is an int, so < 1 means equal: with mPreLoadPosition 7, page 7 aborts
            // while page 6 continues.
            if (isLoading()
                    || (mAdvItem != null
                    && Math.abs(mPreLoadPosition - position) < 1)) {
                Log.d(TAG, "onPageSelected abort isLoading:" + isLoading() + " mAdvItem:" + mAdvItem);
                return;
            }
            mPreloadChecked = false;
            // The preference records whether the page now shown is an advert slot: true for slot
            // pages, false for all others.
            if (mAdvInsertPositions != null &&
                    mAdvInsertPositions.contains(position)) {
                //滑动请求上报
                if (MagazineKeyguardHelper.getAcPolicy(mContext).isEnabled()) {
                    ReportUtils.getInstance(mContext).reportReaperPV("1372");
                }
                EventReporter.report(mContext, new Event.Builder("ad_scroll_request")
                        .addAttrs("AdPosition", String.valueOf(position))
                        .setActivityMode(mIsActivity).build());
                Prefs.putBoolean(mContext, "lock_screen_news_disable_by_ad", true);
            } else {
                Prefs.putBoolean(mContext, "lock_screen_news_disable_by_ad", false);
            }
            // mPreloadChecked was just cleared, so on this path only the code decides. The flag
            // set here later stops onScreenTurnedOn from preloading again until screen-off, a
            // hideKeyguard release or another page change clears it.
            int code = checkPreLoadAdvert(position);
            if (code == NO_ERROR && !mPreloadChecked) {
                mPreloadChecked = true;
                NLog.d(TAG, "checkPreLoadAdvert:preloadAdvertAsync");
                preloadAdvertAsync(position, "onPageSelected");

            } else {
                //预加载检查未通过时，重新展示上次的杂志广告或上报错误
                Log.d(TAG, "mLastShowMagazineADPosition positionOfMagazine = " + position);
                // Replays the remote advert only when it is still marked shown, belongs to this
                // page and the device is locked. The method returns only if the remote call
                // succeeds; otherwise the error code is still reported.
                if (mMagazineAdShow && mLastShowMagazineADPosition == position && isScreenLocked(mContext)) {
                    try {
                        mMgzAdService.onShowLastAd();
                        return;
                    } catch (Exception e) {
                        //ignore
                    }
                }
                doRequestADError(code);
            }

        } catch (Exception e) {
            Log.d(TAG, "onPageSelected: ", e);
        }
    }

    /**
     * Number of requestAdPositionAgain calls, reported as tryTimes; never reset in this class.
     */
    private int tryTimes = 0;
    /**
     * Count of reportable request errors in doRequestADError. It paces slot re-reads and is reset
     * to 0 only there.
     */
    private int tryPosition = 0;

    /**
     * 读取配置后刷新广告位置的回调
     */
    private RefreshAdPositionCallback mRefreshAdPositionCallback = new RefreshAdPositionCallback() {
        // Called on the ThreadPoolUtil worker. The lists are swapped on mHandler, so main-thread
        // readers see either the old or the new configuration as a whole.
        @Override
        public void refreshSuccess(final List<Integer> insertPositions, final List<PositionSdk> positionSdks) {
            Log.d(TAG, "refreshSuccess insertPositions:" + insertPositions + " positionSdks:" + positionSdks);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAdvInsertPositions.clear();
                    mAdvInsertPositions.addAll(insertPositions);
                    mAdvPositionSDKs.clear();
                    mAdvPositionSDKs.addAll(positionSdks);
                }
            });
        }

        // Reached when the read found no rows, only "none" rows, or lists that trimmed to nothing,
        // or when the query threw.
        @Override
        public void refreshFailed() {
            requestAdPositionAgain();
        }
    };

    /**
     * Asks ConfigCenter for the positions again and reports the attempt with tryTimes, tryPosition
     * and lastDays, then queues a fallback check on mHandler. lastDays counts whole
     * ONE_DAYP_MILL_SECONDS periods since construction, plus one: 1.5 periods elapsed gives 1,
     * reported as 2.
     */
    private void requestAdPositionAgain() {
        Log.d(TAG, "doIfRequestADError reportRequestADPosition again");
        tryTimes ++;
        long eT = System.currentTimeMillis() - mStartTime;
        int day = (int) (eT / TimeManager.ONE_DAYP_MILL_SECONDS);
        ConfigCenter.getInstance(mContext).requestADPosition();
        EventReporter.report(mContext,
                new Event.Builder("Client_AdRequest_No_Position_again")
                        .addAttrs("tryTimes", String.valueOf(tryTimes))
                        .addAttrs("tryPosition", String.valueOf(tryPosition))
                        .addAttrs("lastDays", String.valueOf(day + 1))
                        .setActivityMode(mIsActivity)
                        .build());
        // Defaults are applied only if either list is still empty when this runs on the main
        // thread, so slots from an earlier successful read are kept.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mAdvInsertPositions.isEmpty() || mAdvPositionSDKs.isEmpty()) {
                        useDefaultAdPos();
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    /**
     * Replaces both slot lists with getDefaultAdPosition's pages and pairs; it is called only from
     * the main handler.
     */
    private void useDefaultAdPos() {
        NLog.d(TAG, "#useDefaultAdPos");
        Pair<List<Integer>, List<PositionSdk>> pair = getDefaultAdPosition();
        mAdvInsertPositions.clear();
        mAdvInsertPositions.addAll(pair.first);
        mAdvPositionSDKs.clear();
        mAdvPositionSDKs.addAll(pair.second);
    }

    /**
     * NO_ERROR and AD_INERT_POSITION_NOT_CONTAIN_ERROR are never reported; every other positive
     * code increments tryPosition first.
     */
    private void doRequestADError(int code) {
        if (code > NO_ERROR && code != AD_INERT_POSITION_NOT_CONTAIN_ERROR) {
            Log.d(TAG, "mRequestAdError = " + code);
            tryPosition ++;
            // Re-reads the slot config on counts 1, 31, 61 and so on. The counter restarts only
            // when such a count lies above 1000, for example at 1021.
            if (code == AD_INERT_POSITION_ERROR && tryPosition % 30 == 1) {
                //尝试拿广告位
                refreshAdPosition(mIsActivity, mRefreshAdPositionCallback);
                if (tryPosition > 1000) {
                    tryPosition = 0;
                }
            }
            // 已拿到配置但广告位置为空时总是上报，其他情况仅在当前位置为插屏位置时上报
            if (code != AD_INERT_POSITION_ERROR || !mHasGetAdConfig) {
                if (mAdvInsertPositions == null
                        || !mAdvInsertPositions.contains(mCurrentPositionOfMagazine)) {
                    return;
                }
            }
            Message msg = Message.obtain();
            msg.what = MSG_REPORT_AD_REQUEST_ERROR;
            long delay = 0;
            // Screen-unlocked errors are held back by delay = ONE_DAYP_MILL_SECONDS −
            // getTodayEscapeMilTime() − ONE_HOUR_MILL_SECONDS / 2, floored at 0. If those values
            // are a day, today's elapsed time and an hour, a call at 20:00 waits 3.5 hours.
            // onScreenTurnedOn removes such pending messages, so they fire only if the screen does
            // not come on first.
            if (code == SCREEN_UNLOCKED_ERROR) {
                msg.what = MSG_DELAY_REPORT_AD_REQUEST_ERROR;

                delay = TimeManager.ONE_DAYP_MILL_SECONDS - TimeManager.getTodayEscapeMilTime()
                        - TimeManager.ONE_HOUR_MILL_SECONDS / 2;
                if (delay < 0) {
                    delay = 0;
                }
            }
            msg.arg1 = code;
            mHandler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Runs on mHandler. It sends the code with the SDK level and channel, and ignores codes of 0
     * or less.
     */
    private void reportAdRequestError(int code) {
        if (code > NO_ERROR) {
            EventReporter.report(mContext,
                new Event.Builder("Client_AdRequest_Error")
                    .addAttrs("errorCode", String.valueOf(code))
                    .addAttrs("sdkVersion", String.valueOf(Build.VERSION.SDK_INT))
                    .addAttrs("channel", Settings.getChanel())
                    .setActivityMode(mIsActivity)
                    .build());
        }
    }

    /**
     * Builds 50 slots on pages 3, 7, 11 … 199 (i * 4 + 3), all using AdDefault.lockScreenId for
     * the current mode. Both lists have 50 entries, so the trim is a no-op. Every sdk is equal, so
     * each PositionSdk.position equals i: i = 2 gives (2, id, 11).
     */
    private Pair<List<Integer>, List<PositionSdk>> getDefaultAdPosition() {
        List<Integer> tInsertPositions = new ArrayList<>();
        List<PositionSdk> tAdvPositionSDKs = new ArrayList<PositionSdk>();
        Log.d(TAG, "getDefaultAdPosition");
        int defaultId = AdDefault.lockScreenId(mIsActivity);
        ArrayList<String> adv_position_sdks_temp = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            tInsertPositions.add(i * 4 + 3);
            adv_position_sdks_temp.add(String.valueOf(defaultId));
        }
        // Trims the longer list so the index-by-index pairing below never reads past the end of
        // either list.
        int l1 = tInsertPositions.size();
        int l2 = adv_position_sdks_temp.size();
        if (l1 > l2) {
            tInsertPositions.subList(l2, l1).clear();
        } else if (l2 > l1) {
            adv_position_sdks_temp.subList(l1, l2).clear();
        }
        for (int i = 0; i < adv_position_sdks_temp.size(); i++) {
            String sdk = adv_position_sdks_temp.get(i);
            int c = getCountInList(adv_position_sdks_temp, sdk, i);
            tAdvPositionSDKs.add(new PositionSdk(c - 1, sdk, tInsertPositions.get(i)));
        }
        return new Pair<>(tInsertPositions, tAdvPositionSDKs);
    }

    /**
     * 为true时跳过一次点击上报
     */
    private boolean mIsAdvertCloseClick;

    /**
     * Last touch-down and touch-up coordinates from any view wired by setOnClickListener. They are
     * shared across views, overwritten by each touch and passed with the next click.
     */
    private int mDownX,mDownY,mUpX,mUpY;

    /**
     * 亮屏后的逻辑：
     * 1.需要加载固定壁纸广告时，加载固定壁纸广告
     * 2.否则检查并预加载当前位置的广告
     */
    public void onScreenTurnedOn() {
        // The pinned-wallpaper path bypasses the slot and screen-lock checks and loads immediately
        // through startDown with "fixed". It resets the pinned state only after a successful
        // check, and always returns without the normal preload.
        Log.d(TAG, "onScreenTurnedOn: mCurrentPositionOfMagazine = " + mCurrentPositionOfMagazine);
        dumpInfo();
        if (mAdShowOnPinnedWallpaper != null && mAdShowOnPinnedWallpaper.needLoadPinnedWallpaperAd()) {
            int pinnedCode = checkPinnedPreLoadAdvert();
            if (pinnedCode == NO_ERROR) {
                ReportUtils.getInstance(mContext)
                        .reportReaperPV(mAdShowOnPinnedWallpaper.getPinnedWallpaperShowAdSDK());
                startDown(mAdShowOnPinnedWallpaper.getPinnedWallpaperPosition(),
                        mAdShowOnPinnedWallpaper.getPinnedWallpaperShowAdSDK(), "fixed");
                mAdShowOnPinnedWallpaper.reset();
            } else {
                doRequestADError(pinnedCode);
            }
            return;
        }
        //重置延时上报
        mHandler.removeMessages(MSG_DELAY_REPORT_AD_REQUEST_ERROR);
        // Uses the page last set by onPageSelected, or -1 before any page was selected.
        int code = checkPreLoadAdvert(mCurrentPositionOfMagazine);
        if (code == NO_ERROR && !mPreloadChecked) {
            // Unlike onPageSelected, this path does not set mPreloadChecked, so each screen-on
            // with passing checks preloads again.
            preloadAdvertAsync(mCurrentPositionOfMagazine, "screenOn");
            NLog.d(TAG, "checkPreLoadAdvert:preloadAdvertAsync");
            // Restarts the loader, which hideKeyguard may have stopped; the preload itself runs
            // later on AsyncHandler.
            startAdvertLoaderifNeed();
        } else {
            doRequestADError(code);
        }
    }

    /**
     * Created lazily by setPinnedWallpaperPosition, so this field, and what
     * getAdShowOnPinnedWallpaper returns, is null until then.
     */
    private PinnedWallpaperShowAdManager mAdShowOnPinnedWallpaper;

    public PinnedWallpaperShowAdManager getAdShowOnPinnedWallpaper() {
        return mAdShowOnPinnedWallpaper;
    }

    public void setPinnedWallpaperPosition(int pinnedWallpaperPosition) {
        if(null == mAdShowOnPinnedWallpaper){
            mAdShowOnPinnedWallpaper = new PinnedWallpaperShowAdManager(mContext,mIsActivity);
        }
        mAdShowOnPinnedWallpaper.setPinnedWallpaperPosition(pinnedWallpaperPosition);
    }

    /**
     * Checks in a fixed order and returns the first failing code: run mode, forbidAdvert, slot
     * config for the page, then screen lock. An abroad device that is unlocked therefore yields
     * VERSION_UNALLOW_AD_ERROR, not SCREEN_UNLOCKED_ERROR.
     */
    private int checkPreLoadAdvert(int position) {
        if (!QKCommRunMode.getDefault().isNeedAdvertEnabled()) {
            Log.d(TAG, "initSdk isNeedAdvertEnabled false");
            return VERSION_UNALLOW_AD_ERROR;
        }
        int code = forbidAdvert();
        if (code != NO_ERROR) {
            return code;
        }
        code =  checkInsertPositionsAndAdSDK(position);
        if (code != NO_ERROR) {
            return code;
        }
        if (!isScreenLocked(mContext)) {
            //屏幕未锁定
            code = SCREEN_UNLOCKED_ERROR;
            return code;
        }
        return code;
    }
    /**
     * Pinned wallpaper adverts skip the slot and screen-lock checks; only the run mode and
     * forbidAdvert apply.
     */
    private int checkPinnedPreLoadAdvert() {
        if (!QKCommRunMode.getDefault().isNeedAdvertEnabled()) {
            Log.d(TAG, "initSdk isNeedAdvertEnabled false");
            return VERSION_UNALLOW_AD_ERROR;
        }
        return forbidAdvert();
    }

    /**
     * The order decides which code is seen. With slots [3, 7, 11] and 5 magazine pages only page 3
     * counts, so page 7 returns AD_INERT_POSITION_NOT_CONTAIN_ERROR. With 0 pages it returns
     * MAGAZINE_SIZE_ZERO_ERROR before the cloud check, and [-1] or [] returns
     * AD_INERT_POSITION_ERROR.
     */
    private int checkInsertPositionsAndAdSDK(int position) {
        if (notRequestConfig(mAdvInsertPositions)) {//广告位置为空，不需加载广告
            Log.d(TAG, "preloadAdvert: insert positions is empty");
            return AD_INERT_POSITION_ERROR;
        }
        if (getAdvInsertCount() <= 0) { //杂志尺寸为0
            return MAGAZINE_SIZE_ZERO_ERROR;
        }
        if (isNonePositions(mAdvInsertPositions)) {
            Log.d(TAG, "preloadAdvert: clound positions is off");
            return AD_IS_DISABLE_BY_CLOUND;
        }
        if (!mAdvInsertPositions.contains(position)) {//广告位置不包含
            Log.d(TAG, "preloadAdvert: insert contains false");
            return AD_INERT_POSITION_NOT_CONTAIN_ERROR;
        }
        if (mAdvPositionSDKs.isEmpty()) {//广告SDK接口为空
            return AD_SDK_EMPTY_ERROR;
        }
        return NO_ERROR;
    }

    /**
     * Reports ad_1_preload, then keeps at most one queued preload. A runnable still waiting is
     * cancelled and counted as TASK_REMOVE_ERROR before the new one is posted.
     */
    private void preloadAdvertAsync(int position, String whereReport) {
        try {
            EventReporter.report(mContext, new Event.Builder("ad_1_preload")
                    .addAttrs("AdPosition", String.valueOf(position))
                    .addAttrs("Where", whereReport)
                    .setActivityMode(mIsActivity).build());
        } catch (Exception e) {
            NLog.w(TAG, "AL:report %s fail:%s", "ad_1_preload", e.getMessage());
        }
        if (AsyncHandler.hasRunnable(mPreloadAdvertRunnable)) {
            Message msg = Message.obtain();
            msg.what = MSG_REPORT_AD_REQUEST_ERROR;
            msg.arg1 = TASK_REMOVE_ERROR;
            mHandler.sendMessage(msg);
        }
        AsyncHandler.remove(mPreloadAdvertRunnable);
        AsyncHandler.post(mPreloadAdvertRunnable);
    }

    private Runnable mPreloadAdvertRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "mPreloadAdvertRunnable: run");
            startPreloadAdvert();
        }
    };

    /**
     * Back-off step for preloads without network, capped at 20. It is reset once the network is
     * up, and in releaseCacheIfNeed.
     */
    private int mTryPreloadTimes;

    /**
     * Without network it retries after 3000 ms times the attempt count: 3 s, 6 s, 9 s and at most
     * 60 s. It reads mCurrentPositionOfMagazine at run time, not the page that queued it. If that
     * page is not a slot, it loads the slot nearest to it.
     */
    public void startPreloadAdvert() {
        try {
            dumpInfo();
            if (!isNetworkAvailable(mContext)) {
                mTryPreloadTimes ++;
                if (mTryPreloadTimes > 20) {
                    mTryPreloadTimes = 20;
                }
                AsyncHandler.remove(mPreloadAdvertRunnable);
                AsyncHandler.postDelayed(mPreloadAdvertRunnable, 3000 * mTryPreloadTimes);
                Log.d(TAG, "preloadAdvert: !isNetworkAvailable");
                return;
            }
            // Marks the load as in flight before any SDK call, so page changes in the next 2000 ms
            // do not start another one.
            mLoadingTime = System.currentTimeMillis();
            mTryPreloadTimes = 0;
            int magazinePosition = mCurrentPositionOfMagazine;
            // Sorts by distance to the current page; Collections.sort is stable, so ties keep list
            // order. With slots [3, 7, 11] and page 5 the distances are 2, 2 and 6, so page 3 is
            // chosen.
            if (!mAdvInsertPositions.contains(mCurrentPositionOfMagazine)) {
                ArrayList<Integer> sortPositions = new ArrayList<>(mAdvInsertPositions);
                Collections.sort(sortPositions, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return Math.abs(o1 - mCurrentPositionOfMagazine) - Math.abs(o2 - mCurrentPositionOfMagazine);
                    }
                });
                Log.d(TAG, "preloadAdvert: magazineCount = " + mMagazineCount + ", mCurrentPositionOfMagazine = " + mCurrentPositionOfMagazine
                        + ", sortPositions = " + sortPositions);
                if (!sortPositions.isEmpty()) {
                    magazinePosition = sortPositions.get(0);
                }
            }
            realStartPreloadAdvert(magazinePosition);
        } catch (Exception e) {
            Log.d(TAG, "preloadAdvert: ", e);
        }
    }

    /**
     * Reports ad_2_realstart with whether the loaded page is the current one, then starts the
     * first PositionSdk whose page matches. When none matches nothing is loaded, and mLoadingTime
     * stays set, so isLoading blocks new preloads for 2000 ms.
     */
    private void realStartPreloadAdvert(int loadPosition) {
        try {
            EventReporter.report(mContext, new Event.Builder("ad_2_realstart")
                    .addAttrs("AdPosition", String.valueOf(loadPosition))
                    .addAttrs("result", String.valueOf(loadPosition == mCurrentPositionOfMagazine))
                    .setActivityMode(mIsActivity).build());
        } catch (Exception e) {
            NLog.w(TAG, "AL:report %s fail:%s", "ad_2_realstart", e.getMessage());
        }
        Log.d(TAG, "realStartPreloadAdvert start : loadPosition = " + loadPosition);
        for (PositionSdk positionSdk : mAdvPositionSDKs) {
            if (positionSdk != null && positionSdk.magazinePosition == loadPosition) {
                Log.d(TAG, "realStartPreloadAdvert: positionSdk " + positionSdk);
                try {
                    startDown(loadPosition, positionSdk.sdk, "scroll");
                } catch (Throwable e) {
                    Log.e(TAG, "realStartPreloadAdvert: ", e);
                }
                return ;
            }
        }
    }

    /**
     * Three gates; the first match wins. The CTA gate needs CTA run mode, a system property equal
     * to 1 and mobile data not allowed in preferences. Next comes a disabled show_recommendation
     * preference, then an abroad build. The preferences are reopened on every call.
     */
    private int forbidAdvert() {
        DPreference dpref = new DPreference(mContext, "com.dalrira.magazine_preferences");
        int expressDialogState = SystemProperties.getInt("persist.qiku.express.dialog", 0);
        if (QKCommRunMode.getDefault().isCTAMode()
                && expressDialogState == 1
                && !dpref.getPrefBoolean("allow_use_mobile_data", DefaultValues.getAllowUseMobileData(mContext))) {
            Log.d(TAG, "forbidAdvert: !allow_use_mobile_data");
            return CTA_UNALLOW_AD_ERROR;
        }
        if (!dpref.getPrefBoolean("show_recommendation", true)) {
            Log.d(TAG, "forbidAdvert: !show_recommendation");
            return RECOMMENDATION_UNALLOW_AD_ERROR;
        }
        if (Helper.isAbroad()) {
            Log.d(TAG, "forbidAdvert: isAbroad");
            return VERSION_UNALLOW_AD_ERROR;
        }

        return NO_ERROR;
    }

    /**
     * Counts slots below the magazine page count: slots [3, 7, 11] with 8 pages give 2.
     */
    private int getAdvInsertCount() {
        int count = 0;
        for (Integer position : mAdvInsertPositions) {
            if (position < mMagazineCount) {
                count ++;
            }
        }
        return count;
    }
    /**
     * Cancels any queued preload and reports a cached advert that was never shown or clicked as
     * not shown, with this scene. It then detaches the advert's view and clears the cache, the
     * shown position and the back-off, and tells the host callback to release.
     */
    private void releaseCacheIfNeed(boolean forceRelease, final String sceneForRelease) {
        AsyncHandler.remove(mPreloadAdvertRunnable);
        // A local copy, because the report runnable runs later on AsyncHandler, after mAdvItem has
        // been set to null below.
        final AdvItem advItem = mAdvItem;
        if (advItem != null) {
            final AdvertData advertData = advItem.advertData;
            if (advertData != null && advertData.showTimes == 0 && advertData.clickTimes == 0) {
                AsyncHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("not_show_reason", sceneForRelease);
                        hashMap.put("ad_load_when", advItem.loadWhen);
                        addAdvertDataEvent(hashMap, advertData);
                        ReportUtils.getInstance(mContext)
                                .onEvent(AdvertReportUtil.amendReportEvent("advertisement_not_show", mIsActivity), hashMap);
                        Log.d(TAG, "releaseCacheIfNeed: not show hashMap = " + hashMap);
                    }
                });
            }
            try {
                if(advItem.view != null) {
                    advItem.view.setVisibility(View.GONE);
                    if (advItem.view.getParent() instanceof ViewGroup) {
                        ((ViewGroup)advItem.view.getParent()).removeView(advItem.view);
                        // Loader resources are released only when the view was attached to a
                        // parent; otherwise the UUIDs stay in listUUid until a later release.
                        mAdvertLoader.release(listUUid);
                        listUUid.clear();
                    }
                }
            }catch (Exception e){
                Log.d(TAG, "releaseCacheIfNeed: ", e);
            }
            Log.d(TAG, "releaseCacheIfNeed: remove item = " + advItem);
        }
        mAdvItem = null;
        mAdShowPosition = 0;
        mTryPreloadTimes = 0;
        if (mLoadAdCallback != null) {
            mLoadAdCallback.release();
        }
    }

    /**
     * The touch listener returns false so the view still receives its click; it only records
     * coordinates into the shared fields. The click then forwards the slot, small-ad flag,
     * coordinates and sdk to the loader through onClickTo.
     */
    public void setOnClickListener(final View v, final int mAdShowPosition, final boolean isSmallAd, final String needShowSdk) {
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDownX = (int)event.getX();
                    mDownY = (int)event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mUpX = (int)event.getX();
                    mUpY = (int)event.getY();
                }
                return false;
            }
        });
        v.setOnClickListener(new AdvertViewClickListener(mAdShowPosition, isSmallAd, needShowSdk) {
            @Override
            public void onClick(View view, int position, String sdk) {
                Log.d(TAG, "onAdvertClick mDownX:" + mDownX + ",mDownY:" + mDownY + ",mUpX:" + mUpX + ",mUpY:" + mUpY + " " + v);
                onClickTo(v, position, isSmallAd, mDownX, mDownY, mUpX, mUpY, sdk);
            }
        });
    }

    private void dumpInfo() {
        Log.d(TAG, "dumpInfo: mAdvInsertPositions = " + mAdvInsertPositions
                + ", mAdvPositionSDKs = " + mAdvPositionSDKs
                + ", mSrcreenWidth = " + mSrcreenWidth
                + ", mSrcreenHeight = " + mSrcreenHeight);
    }
    /*插屏尺寸宽高*/
    private int mSrcreenWidth;
    /**
     * Set only by initAdverIfNeeded: width holds the smaller screen side, height the larger.
     */
    private int mSrcreenHeight;

    /**
     * Clears the insert advert on every image first, so at most one image carries one after the
     * call. A negative position reuses mAdShowPosition; any other value becomes the new one. The
     * advert is attached only if the index is below the list size and an advert is cached. With 5
     * images, position -1 and mAdShowPosition 0, it goes on image 0; with position 5 nothing is
     * attached.
     */
    public List<ScreenImg> getImageWithAd(List<ScreenImg> imgs, int position) {
        for (ScreenImg img : imgs) {
            img.setInsertAd(null);
        }
        int magazineCount = imgs.size();
        NLog.d(TAG, "getImageWithAd: size: %d, pos: %d, showPos: %d", magazineCount, position, mAdShowPosition);
        if (position < 0) {
            position = mAdShowPosition;
        } else {
            mAdShowPosition = position;
        }
        if (position < magazineCount && mAdvItem != null) {
            Advert advert = new Advert();
            // A remote magazine advert has no AdvertInfo to read, so fixed values are used. Other
            // adverts copy name, slot, id, size flag, texts and template id from the loaded
            // AdvertInfo.
            if (mAdvItem.getMagazineAdType()) {
                NLog.d(TAG, "getImageWithAd: mAdvItem.getMagazineAdType() = true");
                advert.adName = "chuanshanjia";
                advert.adShowPos = mAdShowPosition;
                advert.needShowSdk = "1512";
                advert.isSmallAd = false;
                advert.setTitle("");
                advert.setDesc("");
                advert.setBtnText("");
            } else {
                AdvertInfo advertInfo = mAdvItem.getAdvertInfo();
                advert.adName = advertInfo.adName;
                advert.adShowPos = advertInfo.pos;
                advert.needShowSdk = advertInfo.adId;
                advert.isSmallAd = advertInfo.isSmallAd;
                advert.setTitle(advertInfo.title);
                advert.setDesc(advertInfo.desc);
                advert.setBtnText(advertInfo.getBtnText());
                advert.setTemplateId(advertInfo.getTemplate() != null ? advertInfo.getTemplate().getTemplateId() : "");
            }
            imgs.get(position).setInsertAd(advert);
        }
        return imgs;
    }

    /**
     * Replaced on every onPageSelected call and null before the first; every use checks for null.
     */
    private LoadAdCallback mLoadAdCallback;

    public interface LoadAdCallback {
        //加载成功
        void onLoadSuccess(String msg);
        //广告上滑后解锁
        void unlock();
        //加载失败
        void onLoadFailed(String msg);
        //释放
        void release();
        //广告视图已挂载
        void onAdViewAttach(Bundle advert);
    }

    //@param container 持有广告的容器
    //@param positionOfMagazine  广告容器的位置索引
    //@param showNow 是否现在展示
    public boolean attachAdvertView(FrameLayout container, int positionOfMagazine, @NonNull Advert advert, boolean showNow) {

        // Container visibility follows the attach result, and the host callback gets a Bundle with
        // position, result and advert. Only a successful attach with showNow reports a show. That
        // report uses the container's first child, which attachAd has just made the advert view.
        Log.d(TAG, "attachAdvertView: container = " + container + ", positionOfMagazine = " + positionOfMagazine);
        final boolean result = attachAd(container, positionOfMagazine, showNow);
        NLog.d(TAG, "AVC:attachAdvertView advert = %s", advert);
        Bundle bundle = new Bundle();
        bundle.putInt("position", positionOfMagazine);
        bundle.putBoolean("result", result);
        bundle.putSerializable("advert", advert);
        if (result) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
        if (mLoadAdCallback != null) {
            mLoadAdCallback.onAdViewAttach(bundle);
        }
        NLog.d(TAG, "attachAdvertView:result = %b, advert: %s ", result, advert);

        if (showNow && result) {
            View adView = container.getChildAt(0);
            reportShow(adView, positionOfMagazine);
            reportAdShow(adView, advert);
        } else {
            NLog.d(TAG, "attachAdvertView result false");
        }
        return result;
    }

    private boolean attachAd(FrameLayout container, int position, boolean needShow) {
        try {
            // Empties the container first, so every failed attach leaves it empty.
            container.removeAllViews();
            if (mAdvClosedPosition.contains(position)) {
                Log.d(TAG, "attachAdvertView: mAdvClosedPosition");
                return false;
            }
            if (mAdvItem == null) {
                Log.d(TAG, "attachAdvertView: advItem == null");
                return false;
            }

            View view = mAdvItem.view;
            if (view == null) {
                Log.d(TAG, "attachAdvertView: view == null");
                return false;
            }
            // A ViewGroup with no children is discarded and the cache released, except while a
            // remote magazine advert is shown.
            if (!mMagazineAdShow && view instanceof ViewGroup && ((ViewGroup)view).getChildCount() == 0) {
                Log.d(TAG, "attachAdvertView: view is blank");
                releaseCacheIfNeed(false, "view_is_blank");
                return false;
            }
            // An Android view may have only one parent, so the advert is detached from any earlier
            // container before it is added; addView would throw otherwise.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
            container.addView(view);
            container.setVisibility(View.VISIBLE);
            // onADSuccess hides a new advert with alpha 0, so the first attach fades it in.
            if (view.getAlpha() < 1f) {
                view.animate().alpha(1f);
            }
            // While a remote advert is shown, mAdvItem's AdvertInfo is not read, so AdFill2 falls
            // back to a fixed sub-source and empty ids.
            if (needShow) {
                AdvertInfo advertInfo = null;
                if (!mMagazineAdShow) {
                    advertInfo = mAdvItem.getAdvertInfo();
                }
                EventReporter.report(mContext, new Event.Builder("AdFill2")
                        .addAttrs("Mid", "lock_screen")
                        .addAttrs("AdSource", "chaomeng")
                        .addAttrs("AdSubSource", advertInfo != null ? advertInfo.adName : "chuanshangjia")
                        .addAttrs("AdPosition", String.valueOf(mAdShowPosition))
                        .addAttrs("ADID", advertInfo != null ? advertInfo.adId : "")
                        .addAttrs("AdTemplates_ID", advertInfo != null && advertInfo.getTemplate() != null
                                ? advertInfo.getTemplate().getTemplateId() : "")
                        .setActivityMode(mIsActivity)
                        .build());
            }
            return true;
        } catch (Exception e) {
            Log.d(TAG, "attachAdvertView: " + e);
        }
        return false;
    }

    /**
     * Re-reads the slot configuration unless the platform is not restartable; it is called when
     * provider polling ends.
     */
    public void onConfigChanged() {
        Log.d(TAG, "onConfigChanged: ");
        if (!LMPlatform.isRestartable(mContext)) {
            NLog.d(TAG, "onConfigChanged:unlock no need to run! ");
            return;
        }
        refreshAdPosition(mIsActivity, mRefreshAdPositionCallback);
    }

    /**
     * True only for a list of exactly one element equal to -1000.
     */
    private static boolean isNonePositions(List<Integer> positions) {
        if (positions.size() == 1
                && String.valueOf(positions.get(0)).equals("-1000")) { //云端关闭插屏广告
            return true;
        }
        return false;
    }

    /**
     * True for an empty list or the single placeholder -1, meaning no usable configuration has
     * been read.
     */
    private static boolean notRequestConfig(List<Integer> positions) {
        return positions.isEmpty()
                || (positions.size() == 1
                && -1 == positions.get(0));
    }

    /**
     * Returns at once while a read is running; otherwise it reads the provider rows for the
     * current mode on a pool thread. A row with a non-empty column replaces the accumulated
     * positions or sdks, so the last such row wins. The two lists are then trimmed to equal length
     * and paired index by index.
     */
    private void refreshAdPosition(final boolean isActivity, final RefreshAdPositionCallback callback) {
        if (bReadingDB) return ;
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                List<Integer> insertPositions = new ArrayList<>();
                List<PositionSdk> positionSdks = new ArrayList<>();
                bReadingDB = true;
                Cursor cursor = null;
                try {
                    cursor = mContext.getContentResolver().query(
                            Values.TABLE_CONFIG_URI,
                            null,
                            "is_activity=?", new String[]{isActivity ? "1" : "0"}, null);

                    if (cursor != null) {
                        // On an empty cursor moveToFirst fails and isAfterLast is true, so the
                        // loop is skipped and the callback reports failure.
                        cursor.moveToFirst();
                        ArrayList<String> adv_position_sdks_temp = new ArrayList<>();
                        while (!cursor.isAfterLast()) {
                            String adv_insert_position = cursor.getString(cursor.getColumnIndexOrThrow("adv_insert_position"));
                            NLog.d(TAG, "ad pos:%s, is_activity:%b", adv_insert_position, isActivity);
                            if (NONE.equals(adv_insert_position)) {
                                NLog.d(TAG, "is default ad");
                                cursor.moveToNext();
                                continue;
                            }
                            if (!TextUtils.isEmpty(adv_insert_position)) {
                                // Spaces are removed and full-width commas become ASCII commas, so
                                // "3, 7，11" gives [3, 7, 11]. A token that is not an integer is
                                // skipped, which shifts the pairing with sdks: "3,x,11" gives [3,
                                // 11].
                                String[] values = adv_insert_position.replace(" ", "").replace("，", ",").split(",");
                                if (values.length > 0) {
                                    insertPositions.clear();
                                    for (String pos : values) {
                                        try {
                                            int positionInt = Integer.valueOf(pos);
                                            Log.d(TAG, "ad pos positionInt:" + positionInt);
                                            insertPositions.add(positionInt);
                                        } catch (Exception e) {
                                            Log.d(TAG, "label_adv_sdk: ", e);
                                        }
                                    }
                                }
                            }
                            String needShowSdk = cursor.getString(cursor.getColumnIndexOrThrow("adv_position_sdk"));
                            if (!TextUtils.isEmpty(needShowSdk)) {
                                String[] values = needShowSdk.replace(" ", "").replace("，", ",").split(",");
                                if (values.length > 0) {
                                    adv_position_sdks_temp.clear();
                                    for (String sdk : values) {
                                        try {
                                            adv_position_sdks_temp.add(sdk);
                                        } catch (Exception e) {
                                            Log.d(TAG, "adv_position_sdk: ", e);
                                        }
                                    }
                                }
                            }
                            // The cursor advances before pairing, so every path through the loop
                            // body leaves the row exactly once.
                            cursor.moveToNext();
                            // Positions [3, 7, 11] with sdks "A,B" trims the positions to [3, 7]
                            // and yields PositionSdk (0, A, 3) and (0, B, 7).
                            int l1 = insertPositions.size();
                            int l2 = adv_position_sdks_temp.size();
                            if (l1 > l2) {
                                insertPositions.subList(l2, l1).clear();
                            } else if (l2 > l1) {
                                adv_position_sdks_temp.subList(l1, l2).clear();
                            }
                            positionSdks.clear();
                            for (int i = 0; i < adv_position_sdks_temp.size(); i++) {
                                String sdk = adv_position_sdks_temp.get(i);
                                int c = getCountInList(adv_position_sdks_temp, sdk, i);
                                positionSdks.add(new PositionSdk(c - 1, sdk, insertPositions.get(i)));
                            }
                        }
                    }
                    FileUtil.deleteDir(Settings.getAdverImagePath(mContext)); // 每次获取插屏后删除本地缓存
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "queryLastedImgs handle exception: ", e);
                } finally {
                    IOUtil.closeQuietly(cursor);
                    bReadingDB = false;
                    if (null != callback) {
                        // Reports failure when either list is empty, including after an empty
                        // cursor or a thrown query. The callback runs on this pool thread.
                        if (insertPositions.isEmpty() || positionSdks.isEmpty()) {
                            callback.refreshFailed();
                        } else {
                            callback.refreshSuccess(insertPositions, positionSdks);
                        }
                    }
                    // Set even after a failure, so doRequestADError treats any later
                    // missing-position error as having a confirmed config.
                    mHasGetAdConfig = true;
                }
            }
        });
    }

    /**
     * Counts occurrences of sdk in datas[0..index], with index clamped to the last element. A null
     * or empty list, or a null sdk, gives -1. For [A, B, A], A and 2 it returns 2.
     */
    private int getCountInList(ArrayList<String> datas, String sdk, int index) {
        if (datas == null || datas.isEmpty() || sdk == null) {
            return -1;
        }
        if (index > datas.size() - 1) {
            index =  datas.size() - 1;
        }
        int c = 0;
        for (int i = 0; i <= index; i++) {
            String tag = datas.get(i);
            if (sdk.equals(tag)) {
                c ++;
            }
        }
        return c;
    }
    /**
     * Returns the cached "screen_size" preference when present. Otherwise it maps the smaller real
     * display side to a fixed size bucket and stores that bucket for later calls.
     */
    private String getScreenSize(Context context) {
        String size = MagazinePref.getString(mContext, "screen_size", "");
        if (TextUtils.isEmpty(size)) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            Log.d(TAG, "screenWidth width:" + width + " height:" + height);
            // The smaller side picks the bucket: 1080 gives "1080x1920", 1440 or anything larger
            // gives "1440x2560", and 700 gives "720x1280". A reported 0 is treated as 1080.
            int num = width > height ? height : width;
            num = num == 0 ? 1080 : num;
            if (num <= 80) {
                size = "80x142";
            } else if (num > 80 && num <= 180) {
                size = "180x320";
            } else if (num > 180 && num <= 240) {
                size = "240x427";
            } else if (num > 240 && num <= 351) {
                size = "351x624";
            } else if (num > 351 && num <= 360) {
                size = "360x640";
            } else if (num > 360 && num <= 480) {
                size = "480x854";
            } else if (num > 480 &&  num <= 540) {
                size = "540x960";
            } else if (num > 540 && num <= 720) {
                size = "720x1280";
            } else if (num > 720 && num <= 1080) {
                size = "1080x1920";
            } else if ((num > 1080 && num <= 1440) || num > 1440) {
                size = "1440x2560";
            }
            MagazinePref.putString(mContext, "screen_size", size);
            return size;
        }
        return size;
    }

    public boolean loadTagAdvert(int tabType, ViewGroup rootView) {
        return false;
    }

    public void onStartDisplay(ScreenImg img) {
    }

    /* 广告的数据信息，可用于上报 */
    private class AdvertData {
        public final AdvertResponse advertResponse;
        public final String sdk;
        public final int adIdPosition;
        /**
         * Incremented by reportShow and reportClick. When both are still 0, releaseCacheIfNeed
         * reports the advert as not shown.
         */
        int showTimes;
        int clickTimes;

        public AdvertData(AdvertResponse advertResponse, String sdk, int adIdPosition) {
            this.advertResponse = advertResponse;
            this.sdk = sdk;
            this.adIdPosition = adIdPosition;
        }
        @Override
        public String toString() {
            return "AdvertData: advertResponse = " + advertResponse + ", sdk = " + sdk + ", adIdPosition = " + adIdPosition;
        }
    }

    /**
     * The single cached advert: its view, load data, load time and the screen state at load.
     */
    private class AdvItem {
        public final View view;
        public final AdvertData advertData;
        public final long loadTime;
        public String loadWhen;
        private boolean bMagazineAdType;


        /**
         * loadWhen is "screen_off" when the screen is off, "screen_unlocked" when it is on but not
         * locked, and "normal" otherwise; releaseCacheIfNeed reports it.
         */
        public AdvItem(View view, AdvertData advertData, long loadTime) {
            this.view = view;
            this.advertData = advertData;
            this.loadTime = loadTime;
            bMagazineAdType = false;
            loadWhen = "normal";
            if (!isScreenOn(mContext)) {
                loadWhen = "screen_off";
            } else if (!isScreenLocked(mContext)) {
                loadWhen = "screen_unlocked";
            }
        }

        @Override
        public String toString() {
            return "AdvItem: view = " + view + ", advertData = " + advertData + ", loadTime = " + loadTime + ", loadWhen = " + loadWhen;
        }
        public AdvertInfo getAdvertInfo() {
            return advertData.advertResponse.getAdvertInfo();
        }

        public void setMagazineAdType (boolean bMagazineAdType) {
            this.bMagazineAdType = bMagazineAdType;
        }

        public boolean getMagazineAdType() {
            return bMagazineAdType;
        }
    }

    /**
     * The only cached advert. onADSuccess replaces it after releasing the previous one, and
     * releaseCacheIfNeed clears it.
     */
    private AdvItem mAdvItem;

    /**
     * Loads images synchronously for BinderAdvertLoader. It is ready before the constructor uses
     * it because field initializers run first.
     */
    ImageEngine mImageEngine = new ImageEngine() {
        @Override
        public Bitmap loadImageSync(String url) {
            //加载图片
            return ImageLoader.getInstance(mContext).load(url).getBitmap();
        }
    };

    interface RefreshAdPositionCallback {
        void refreshSuccess(List<Integer> insertPositions, List<PositionSdk> positionSdks);
        void refreshFailed();
    }

    /**
     * Creates a new formatter on each call, with Locale.US so the digits and separators do not
     * depend on the device locale.
     */
    private String getFormatTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.US);
        return simpleDateFormat.format(new Date());
    }
    /**
     * Used by reportShow to detach a view that is not the cached advert.
     */
    private void removeView(View view) {
        if(view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup)view.getParent()).removeView(view);
        }
    }
    /**
     * @param fromMagazineAdPullDown 杂志区域是否有下拉事件，默认false:无下拉
     */
    public void reportClick(final View adView, final int positionOfMagazine, final Boolean... fromMagazineAdPullDown) {
        // Runs on mHandler. One click is skipped while mIsAdvertCloseClick is set, and only the
        // cached advert's view counts. The event name caps the count at 10 while ad_click_times
        // keeps the real value: the 12th click yields "advertisement_<sdk>_click_10" with
        // ad_click_times 12. A first varargs value of true marks a pull-down click.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    if(mIsAdvertCloseClick) {
                        mIsAdvertCloseClick = false;
                        Log.d(TAG, "reportClick: mIsAdvertCloseClick");
                        return;
                    }
                    if (adView == null) {
                        Log.d(TAG, "reportClick: view == null");
                        return;
                    }
                    AdvItem advItem = findAdvItem(adView);
                    if(advItem == null) {
                        Log.d(TAG, "reportClick: advItem == null");
                        return;
                    }
                    if(advItem.advertData == null) {
                        Log.d(TAG, "reportClick: advItem.advertData == null");
                        return;
                    }
                    HashMap<String, String> hashMap = new HashMap<>();
                    advItem.advertData.clickTimes ++; //杂志点击次数
                    int clickTimes = advItem.advertData.clickTimes;
                    if(clickTimes > 10) {
                        clickTimes = 10;
                    }
                    String sdk = advItem.advertData.sdk;
                    if (TextUtils.isEmpty(sdk)) {
                        sdk = "";
                    }
                    hashMap.put("ad_click_times", "" + advItem.advertData.clickTimes);
                    hashMap.put("ad_insert_positions", "" + mAdvInsertPositions);
                    addAdvertDataEvent(hashMap, advItem.advertData);
                    hashMap.put("position_of_magazine", "" + positionOfMagazine);
                    hashMap.put("ad_resolution", "W:" + adView.getWidth() + ",H:" + adView.getHeight());
                    hashMap.put("ad_view", "" + adView);
                    hashMap.put("ad_click_time", getFormatTime());
                    String from;
                    if (fromMagazineAdPullDown == null || fromMagazineAdPullDown.length == 0 || !fromMagazineAdPullDown[0]) {
                        from = "normal_click";
                    } else {
                        from = "pulldown_click";
                    }
                    NLog.d(TAG, "From = %s", from);
                    hashMap.put("from", from);
                    String event = AdvertReportUtil.amendReportEvent("advertisement_" + sdk + "_click_" + clickTimes, mIsActivity);
                    QHStatAgent.a(mContext, event, hashMap);
                    Log.d(TAG, "reportClick: " + event + ", hashMap = " + hashMap);

                } catch(Exception e) {
                    Log.d(TAG, "reportClick: ", e);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread. A view that is not the cached advert is removed from its
     * parent, and while the device is not locked nothing is counted. Like reportClick, the event
     * name caps showTimes at 10.
     */
    private void reportShow(View view, int position) {
        try {
            if (view == null) {
                Log.d(TAG, "reportShow: view == null");
                return;
            }
            AdvItem advItem = findAdvItem(view);
            if(advItem == null) {
                Log.d(TAG, "reportShow: advItem == null");
                removeView(view);
                return;
            }
            if(advItem.advertData == null) {
                Log.d(TAG, "reportShow: advItem.advertData == null");
                removeView(view);
                return;
            }
            if(!isScreenLocked(mContext)) {
                Log.d(TAG, "reportShow: !isScreenLocked");
                return;
            }

            HashMap<String, String> hashMap = new HashMap<>();
            // 上报显示次数
            advItem.advertData.showTimes ++;
            int showTimes = advItem.advertData.showTimes;
            if(showTimes > 10) {
                showTimes = 10;
            }
            String sdk = advItem.advertData.sdk;
            if (TextUtils.isEmpty(sdk)) {
                sdk = "";
            }
            hashMap.put("ad_show_times", "" + advItem.advertData.showTimes);
            addAdvertDataEvent(hashMap, advItem.advertData);
            hashMap.put("ad_insert_positions", "" + mAdvInsertPositions);
            hashMap.put("position_of_magazine", "" + position);
            hashMap.put("ad_resolution", "W:" + view.getWidth() + ",H:" + view.getHeight());
            hashMap.put("ad_view", "" + view);
            hashMap.put("ad_show_time", getFormatTime());

            String event = AdvertReportUtil.amendReportEvent("advertisement_" + sdk + "_show_" + showTimes, mIsActivity);
            QHStatAgent.a(mContext, event, hashMap);
            Log.d(TAG, "reportShow: " + event + ", hashMap = " + hashMap);

        } catch(Exception e) {
            Log.d(TAG, "reportShow: ", e);
        }
    }

    private void addAdvertDataEvent(HashMap<String, String> hashMap, AdvertData advertData) {
        if(advertData == null) {
            Log.d(TAG, "addAdvertDataEvent: advertData == null");
            return;
        }
        hashMap.put("ad_id_position", "" + advertData.adIdPosition);
    }

    /**
     * Compares by identity with the one cached view; any other view yields null.
     */
    private AdvItem findAdvItem(View adView) {
        if(mAdvItem != null && mAdvItem.view == adView) {
            return mAdvItem;
        }
        return null;
    }

    private String getIMEI() {
        String IMEI = "";
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if(tm != null) {
                IMEI = tm.getDeviceId();
            }
        } catch (Exception e) {
            Log.d(TAG, "getIMEI: " + e);
        }
        return (IMEI != null) ? IMEI : "";
    }

    /**
     * Returns without a request when the run mode disables adverts; otherwise forwards the page as
     * a string with type "14".
     */
    public void requestInterstitialAd(int position, IInterstitialResult result) {
        if (!QKCommRunMode.getDefault().isNeedAdvertEnabled()) {
            return;
        }
        String type = "14";
        requestInterstitialAd(type, position + "", result);
    }

    public void requestInterstitialAd(String type, String adPos, IInterstitialResult result) {
    }

    private boolean isFoundClass(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            if (clazz != null) {
                return true;
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException " + className);
        }
        return false;

    }

    /**
     * Resets the preload page so the next onPageSelected is not skipped for it, then reports the
     * failure with request times and reason.
     */
    private void onLoadFail(String startRequestTime, String reason) {
        mPreLoadPosition = 0;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ad_insert_positions", "" + mAdvInsertPositions);
        hashMap.put("start_request_time", startRequestTime);
        hashMap.put("end_request_time", getFormatTime());
        hashMap.put("request_status", "Fail");
        hashMap.put("request_fail_reason", reason);
        QHStatAgent.a(mContext, AdvertReportUtil.amendReportEvent("advertisement_request_fail", mIsActivity), hashMap);
        Log.d(TAG, "onLoadFail: hashMap = " + hashMap);
    }

    /**
     * Runs on AsyncHandler. Clearing mLoadingTime lets the next page change preload at once
     * instead of waiting out isLoading's 2000 ms.
     */
    public void onADError(final String startRequestTime, final int position, final String reason) {
        AsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoadingTime = null;
                Log.d(TAG, "onADError " + position + " " + reason);
                onLoadFail(startRequestTime, TextUtils.isEmpty(reason) ? "onADError" : reason);
            }
        });

    }

    /**
     * The cache update runs on mHandler and the statistics on AsyncHandler. A null view stores
     * nothing but still clears mLoadingTime.
     */
    public void onADSuccess(final String startRequestTime, final AdvertData advertData) {
        Log.d(TAG, "onADSuccess advertData = " + advertData);
        final int position = advertData.advertResponse.getAdvertInfo().pos;
        final View view = advertData.advertResponse.getView();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoadingTime = null;
                Log.d(TAG, "onADSuccess " + position + ", view = " + view);

                if(view != null) {
                    // The view stays hidden until attachAd fades it in.
                    view.setAlpha(0);
                    // Must come before the assignment: releaseCacheIfNeed reports and detaches the
                    // previous advert, then sets mAdvItem to null.
                    releaseCacheIfNeed(false, "load_success");
                    mAdvItem = new AdvItem(view, advertData, System.currentTimeMillis());
                    if(mLoadAdCallback != null) {
                        Log.d(TAG, "mLoadAdCallback onADSuccess onAdPreLoadSuccess " + position + ", view = " + view  + ", mCurrentPositionOfMagazine = " + mCurrentPositionOfMagazine);
                        mLoadAdCallback.onLoadSuccess("");
                    }
                    // Recorded so that release and releaseCacheIfNeed can free this advert in the
                    // loader later.
                    listUUid.add(advertData.advertResponse.getAdvertInfo().getAdInfoUuId());
                }
            }
        });
        AsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("ad_insert_positions", "" + String.valueOf(mAdvInsertPositions));
                addAdvertDataEvent(hashMap, advertData);
                hashMap.put("start_request_time", startRequestTime);
                hashMap.put("end_request_time", getFormatTime());
                hashMap.put("request_status", "Success");
                hashMap.put("ad_view", "" + String.valueOf(view));
                QHStatAgent.a(mContext, AdvertReportUtil.amendReportEvent("advertisement_request", mIsActivity), hashMap);
                Log.d(TAG, "onADSuccess: hashMap = " + hashMap);
            }
        });
    }

    //设置广告点击监听
    private void setOnAdViewListener(View adView, AdvertInfo advertInfo) {
        // With the full-click switch on, the whole advert view is clickable. Otherwise only the
        // border, image and three native image children found by id are clickable, and missing
        // ones are logged by the helper.
        if (adView == null || advertInfo == null) {
            return;
        }
        if (SwitchConfigHelper.isAdFullClickEnable(mContext)) {
            setOnClickListener(adView, advertInfo);
        } else {
            View adBorderLayoutOutside = adView.findViewById(R.id.ad_border_iv);
            if (adBorderLayoutOutside != null) {
                setOnClickListener(adBorderLayoutOutside, advertInfo);
            }

            View adImgLayoutOutside = adView.findViewById(R.id.ad_img_iv);
            if (adImgLayoutOutside != null) {
                setOnClickListener(adImgLayoutOutside, advertInfo);
            }

            View nativeImage1View = adView.findViewById(R.id.native_ad_image1);
            View nativeImage2View = adView.findViewById(R.id.native_ad_image2);
            View nativeImage3View = adView.findViewById(R.id.native_ad_image3);
            setOnClickListener(nativeImage1View, advertInfo);
            setOnClickListener(nativeImage2View, advertInfo);
            setOnClickListener(nativeImage3View, advertInfo);
        }
    }

    private void setOnClickListener(View view, AdvertInfo advertInfo) {
        if (view != null && advertInfo != null) {
            setOnClickListener(view, advertInfo.pos, advertInfo.isSmallAd, advertInfo.adId);
        } else {
            NLog.w(TAG, "AVC:setOnClickListener:Some view is null!");
        }
    }

    /**
     * Tells the loader the advert was shown, then reports AdShow with AdShowType "1" for a small
     * advert and "2" otherwise.
     */
    private void reportAdShow(View adView, Advert advert) {
        onNotify(adView, advert.adShowPos, advert.needShowSdk);
        EventReporter.report(mContext, new Event.Builder("AdShow")
                .addAttrs("Mid", "lock_screen")
                .addAttrs("AdSource", "chaomeng")
                .addAttrs("AdSubSource", advert.adName)
                .addAttrs("AdPosition", String.valueOf(advert.adShowPos))
                .addAttrs("ADID", advert.needShowSdk)
                .addAttrs("AdShowType", advert.isSmallAd ? "1" : "2")
                .addAttrs("AdTemplates_ID", advert.getTemplateId())
                .setActivityMode(mIsActivity)
                .build());
    }

    /**
     * Reports a remote magazine advert with fixed source values, the current page and mAdShowType,
     * always with activity mode false.
     */
    private void reportMagazineAdEvent() {
        Log.d(TAG, "reportMagazineAdEvent, mAdShowType = " + mAdShowType);
        EventReporter.report(mContext, new Event.Builder("AdShow")
                .addAttrs("Mid", "lock_screen")
                .addAttrs("AdSource", "chaomeng")
                .addAttrs("AdSubSource", "chuanshanjia")
                .addAttrs("AdPosition", String.valueOf(mCurrentPositionOfMagazine))
                .addAttrs("ADID", "1512")
                .addAttrs("AdShowType", mAdShowType)
                .addAttrs("AdTemplates_ID", "")
                .setActivityMode(false)
                .build());
    }

    /**
     * True while a refreshAdPosition worker is reading the provider.
     */
    private boolean bReadingDB;
}
