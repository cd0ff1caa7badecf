/*
 * A service that loads lock-screen ads through `DirectAdvertLoader` and shows them in an overlay
 * window via `MagazineAdWindowManager`. Clients reach it through `MagazineAdBinder` and call
 * `onStartDownLoadAd`. A successful load is reported and passed as a message to a main-looper
 * handler, which inflates a container, fills it, adds the ad view and shows the window if the
 * phone is idle and the keyguard is up. The same handler is given to the container and the window
 * manager and processes their move, remove and resume messages. Alarm broadcasts and ringing calls
 * end the display, and an active alarm blocks new ads until it is done.
 */
package com.dalrira.magazine.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.dalrira.magazine.R;
import com.dalrira.magazine.ad.overlay.MagazineAdBinder;
import com.dalrira.magazine.ad.overlay.MagazineAdWindowManager;
import com.dalrira.magazine.ad.overlay.MagazineOverlayAdView;
import com.dalrira.magazine.download.Utilities;
import com.dalrira.magazine.keyguard.advert.loader.AdvertListener;
import com.dalrira.magazine.keyguard.advert.loader.AdvertResponse;
import com.dalrira.magazine.keyguard.advert.loader.DirectAdvertLoader;
import com.dalrira.magazine.keyguard.advert.process.AgencyRequest;
import com.dalrira.magazine.keyguard.advert.process.aidl.AdvertInfo;
import com.dalrira.magazine.lock.MagazineKeyguardHelper;
import com.dalrira.magazine.mui.MuiHelper;
import com.dalrira.magazine.network.report.Event;
import com.dalrira.magazine.network.report.EventReporter;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.Utils;

public class MagazineAdService extends Service{

    private static final String TAG = "MagazineAdService";

    /**
     * Both strings are matched as substrings of the focused window name in
     * `shouldNotShowMagazineAdView`.
     */
    private static final String ACTIVITY_PACKAGE_NAME_MAGAZINE = "com.dalrira.magazine";
    private static final String ACTIVITY_NAME_NATIVE_POWER_MASTER = "com.dalrira.powermaster";

    private static final String ACTION_CLOCK_ALARM_ALERT = "com.android.deskclock.ALARM_ALERT";
    private static final String ACTION_CLOCK_ALARM_DONE = "com.android.deskclock.ALARM_DONE";

    /**
     * Container of the most recently shown ad. It is replaced on each `MSG_SHOW_AD_VIEW`, and
     * `MSG_SHOW_LAST_AD_VIEW` re-shows it.
     */
    private MagazineOverlayAdView mFrameLayoutContainer;

    private DirectAdvertLoader mAdvertLoader;
    private MagazineAdWindowManager mMagazineAdWindowManager;

    /**
     * Callback of the client whose ad was last handed to the handler. It receives `onLoadSuccess`
     * and `onMoveUp`.
     */
    private MagazineAdCallback mAdCallback;

    private TelephonyManager mTelephonyManager;
    private MagazineAdBinder mBinder;

    private AdBroadCastReceiver mReceiver;

    public MagazineAdService() {
    }

    /**
     * Bound to the main looper, so inflation and window changes run on the UI thread whichever
     * thread sends the message.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_AD_VIEW:
                    // While an alarm is showing, the ad is dropped without calling the client's
                    // success or failure.
                    if (mShowedAlarmClock) {
                        Log.w(TAG, "There is an alarm interface at present, unable to display advertisement.");
                        return;
                    }
                    // Each new ad gets a fresh container inflated with no parent, since it goes
                    // into its own window. The container is given this handler.
                    mFrameLayoutContainer = (MagazineOverlayAdView) LayoutInflater.from(MagazineAdService.this).inflate(R.layout.magazine_ad_container_layout, null);
                    mFrameLayoutContainer.setHandler(mMainHandler);
                    MagazineAdViewData mMagazineAdViewData = (MagazineAdViewData) msg.obj;
                    setViewContent(mFrameLayoutContainer, mMagazineAdViewData.adInfo);
                    // Index 0 puts the ad view beneath the children inflated from the layout.
                    mFrameLayoutContainer.addView(mMagazineAdViewData.adView, 0);
                    showView(mFrameLayoutContainer);
                    // Success is reported even when `showView` declined to add the window. With
                    // null `adInfo`, both content setup and the success callback are skipped.
                    if (mMagazineAdViewData.adInfo != null){
                        mAdCallback.onLoadSuccess("success",
                                mMagazineAdViewData.adInfo.getAdType());
                    }
                    break;

                case MSG_MOVE_UP:
                    if (mAdCallback != null)
                        mAdCallback.onMoveUp();
                    break;
                case MSG_MOVE:
                    if (mMagazineAdWindowManager != null) {
                        // The message object must be a boxed `Float`. The cast to int truncates,
                        // for example 12.7 becomes 12.
                        float x = (float) msg.obj;
                        mMagazineAdWindowManager.move((int)x);
                    }
                    break;
                // Ends the display by removing the window. `onEndShow` sends this for alarms and
                // ringing calls.
                case MSG_SCROLL_EDN:

                    if (mMagazineAdWindowManager != null)
                        mMagazineAdWindowManager.remove();
                    break;
                case MSG_RESUME:
                    if (mMagazineAdWindowManager != null)
                        mMagazineAdWindowManager.resume();
                    break;
                case MSG_SHOW_LAST_AD_VIEW:
                    showView(mFrameLayoutContainer);
                    break;
                case MSG_MUST_REMOVE_AD_VIEW:
                    if (mMagazineAdWindowManager != null)
                        mMagazineAdWindowManager.removeCertified();
                    break;
            }
            // The early return in the alarm case skips this call.
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        init();
        // The null check keeps the receiver from being registered twice.
        if (mReceiver == null){
            mReceiver = new AdBroadCastReceiver();
            mReceiver.register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // The phone listener is registered only under the same API check, so it is unregistered
        // under that check too.
        if (null != mTelephonyManager && DeviceUtil.hasOreoApi()) {
            mTelephonyManager.listen(pStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (mReceiver != null){
            mReceiver.unregister(this);
        }
        // Drops pending messages so no queued ad appears after the service is destroyed.
        mMainHandler.removeCallbacksAndMessages(null);
        if (mMagazineAdWindowManager != null) {
            mMagazineAdWindowManager.removeCertified();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Created lazily and reused for every bind.
        if (mBinder == null) {
            mBinder = new MagazineAdBinder(this);
        }
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Safe to repeat: each step in `init` builds its object only when the field is still null.
        init();
        return super.onStartCommand(intent, flags, startId);
    }

    private void init() {
        if (null == mMagazineAdWindowManager) {
            mMagazineAdWindowManager = new MagazineAdWindowManager(MagazineAdService.this);
        }
        if (mAdvertLoader == null){
            mAdvertLoader = new DirectAdvertLoader(MagazineAdService.this, 0);
            // Templates refresh here only when the loader is created; later refreshes go through
            // `updateTemplate`.
            mAdvertLoader.updateTemplates();
        }
        if (mTelephonyManager == null){
            mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (null != mTelephonyManager && DeviceUtil.hasOreoApi()) {
                mTelephonyManager.listen(pStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }

    }

    /**
     * Message codes for `mMainHandler`. `MSG_SHOW_AD_VIEW` carries a `MagazineAdViewData`, and
     * `MSG_MOVE` carries a `Float` offset.
     */
    public static final int MSG_SHOW_AD_VIEW = 1;
    public static final int MSG_MOVE_UP = 2;
    public static final int MSG_MOVE = 3;
    public static final int MSG_SCROLL_EDN = 4;
    public static final int MSG_RESUME = 5;
    public static final int MSG_SHOW_LAST_AD_VIEW = 6;
    public static final int MSG_MUST_REMOVE_AD_VIEW = 7;

    public void onStartDownLoadAd(int pos, String sdk, MagazineAdCallback callback) {
        // Without a loader the call returns and the client's callback is never invoked.
        if (null == mAdvertLoader) return;

        // A failure to report is only logged, so it cannot stop the load.
        try {
            EventReporter.report(this, new Event.Builder("ad_4_binder_to_start")
                    .addAttrs("AdPosition", String.valueOf(pos))
                    .addAttrs("ADID", sdk).build());
        } catch (Exception e) {
            NLog.w(TAG, "AL:report %s fail:%s", "ad_4_binder_to_start", e.getMessage());
        }


        // Every request from here is tagged with the extra "lock_screen".
        AgencyRequest request = new AgencyRequest.Builder().setPos(pos).setSdk(sdk).setExtra("lock_screen").build();
        mAdvertLoader.load(request, new AdvertListener() {
            @Override
            public void onResponse(AdvertResponse advertResponse) {
                if (advertResponse != null && advertResponse.isSuccessful()) {

                    // Even a successful load is reported as failed, with an empty code, when the
                    // ad should not be shown now.
                    if (shouldNotShowMagazineAdView()){
                        callback.onLoadFailed("");
                        return;
                    }

                    AdvertInfo info = advertResponse.getAdvertInfo();
                    if (info != null){
                        String adid = info.adId;
                        Log.d(TAG, "onStartDownLoadAd, adid = " + adid);
                        if (!TextUtils.isEmpty(adid)){
                            ReportUtils.getInstance(MagazineAdService.this).reportReaperPV(adid);
                        }
                    }
                    MagazineAdViewData mMagazineAdViewData = new MagazineAdViewData(advertResponse.getView(), advertResponse.getAdvertInfo());
                    Message msg = Message.obtain();
                    msg.what = MSG_SHOW_AD_VIEW;
                    msg.obj = mMagazineAdViewData;
                    // The client whose ad is shown gets its success and its move-up.
                    mAdCallback = callback;
                    mMainHandler.sendMessage(msg);
                } else {
                    callback.onLoadFailed("");
                }
            }
        });
    }

    public void showLastAd(){
        // `shouldNotShowMagazineAdView` is marked for a worker thread, so the check runs on a
        // single-thread pool. The message is posted only if showing is allowed.
        ThreadPoolUtil.executeBySingle(new Runnable() {
            @Override
            public void run() {
                if (!shouldNotShowMagazineAdView()){
                    mMainHandler.sendEmptyMessage(MSG_SHOW_LAST_AD_VIEW);
                }
            }
        });
    }

    public void onClick(){
    }

    public void onEndShow(){
        mMainHandler.sendEmptyMessage(MSG_SCROLL_EDN);
    }

    public void updateTemplate(){
        if (null != mAdvertLoader)
            mAdvertLoader.updateTemplates();
    }

    class AdBroadCastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null){
                Log.d(TAG, "AdBroadCastReceiver onReceive " + intent.getAction());
                if (ACTION_CLOCK_ALARM_ALERT.equals(intent.getAction())){
                    // An alarm alert blocks new ads and removes any ad on screen. `ALARM_DONE`
                    // lifts the block.
                    mShowedAlarmClock = true;
                    onEndShow();
                } else if (ACTION_CLOCK_ALARM_DONE.equals(intent.getAction())){
                    mShowedAlarmClock = false;
                }
            }
        }

        public void register(Context context){
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_CLOCK_ALARM_ALERT);
            filter.addAction(ACTION_CLOCK_ALARM_DONE);
            // Registered on `onCreate` and unregistered in `onDestroy`, both against the service
            // context.
            context.registerReceiver(AdBroadCastReceiver.this, filter);
        }

        public void unregister(Context context){
            context.unregisterReceiver(AdBroadCastReceiver.this);
        }
    }

    public interface MagazineAdCallback{
        void onMoveUp();
        void onLoadSuccess(String code, String adType);
        void onLoadFailed(String code);
    }

    private boolean mShowedAlarmClock = false;

    /**
     * Only the ringing state ends the ad display; idle and off-hook states are ignored.
     */
    private PhoneStateListener pStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                // 无任何状态
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // 来电或者未接电话
                    onEndShow();
                    break;
                // 正在通话
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
            }
        }
    };

    private void showView(View view){
        // If any condition fails, the view is silently not added. An off-hook call or an unlocked
        // screen is enough to block it.
        if (mMagazineAdWindowManager != null && Utils.isTelephoneStatusIdle(MagazineAdService.this)
                && isScreenLocked(MagazineAdService.this)){
            mMagazineAdWindowManager.add(mMainHandler, view, 0);
        }
    }

    private void setViewContent(MagazineOverlayAdView container, AdvertInfo info) {
        if (null == container || info == null) return;
        // `MuiAdUI` is used only when `MuiHelper` matches and the keyguard helper reports the
        // activity disabled; every other case uses `NormalAdUI`.
        if (MuiHelper.isMui(MagazineAdService.this) && MagazineKeyguardHelper.isActivityDisabled(MagazineAdService.this)) {
            new MuiAdUI(container).onCustomView(info);
        } else {
            new NormalAdUI(container).onCustomView(info);
        }
    }

    private boolean isScreenLocked(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True only when the screen is on and the keyguard restricts input.
        return powerManager.isScreenOn() && keyguardManager.inKeyguardRestrictedInputMode();
    }

    @WorkerThread
    private boolean shouldNotShowMagazineAdView(){
        String current = Utils.getCurrentFocusWindowName();
        boolean islocked = Utilities.isScreenLocked(MagazineAdService.this);
        boolean show = false;
        if (current != null && !TextUtils.isEmpty(current) &&
                (current.contains(ACTIVITY_PACKAGE_NAME_MAGAZINE) || current.contains(ACTIVITY_NAME_NATIVE_POWER_MASTER))){
            show = true;
        }
        Log.d("MagazineAdService", "isMagazineActivityShow, show = " + show + ", islocked = " + islocked);
        return show || !islocked;
    }

    /**
     * Pairs the ad view with its info so both travel in one `Message.obj`.
     */
    private class MagazineAdViewData {
        public View adView;
        public AdvertInfo adInfo;

        public MagazineAdViewData(View view, AdvertInfo info) {
            adView = view;
            adInfo = info;
        }
    }
}
