package com.dalrira.magazine.keyguard;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.FileObserver;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import androidx.annotation.Nullable;

import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.common.view.SlidingLayout;
import com.dalrira.magazine.R;
import com.dalrira.magazine.async.RetryScheduler;
import com.dalrira.magazine.batch.IRequestResponse;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.been.ToolMenuAppBean;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.keyguard.advert.Advert;
import com.dalrira.magazine.keyguard.advert.AdvertManager;
import com.dalrira.magazine.keyguard.advert.AsyncHandler;
import com.dalrira.magazine.keyguard.advert.BoxController;
import com.dalrira.magazine.keyguard.alive.PullUpHelper;
import com.dalrira.magazine.keyguard.pulldown.AnimListener;
import com.dalrira.magazine.keyguard.pulldown.AnimatorUtils;
import com.dalrira.magazine.keyguard.pulldown.IAnimProgress;
import com.dalrira.magazine.keyguard.pulldown.ReboundCallback;
import com.dalrira.magazine.keyguard.pulldown.SwipeViewHelper;
import com.dalrira.magazine.keyguard.share.ShareUI;
import com.dalrira.magazine.keyguard.state.StateContext;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.newimpl.IOuterEvent;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.utils.ReflectUtils;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KeyguardMagazineController implements IRequestResponse,
        MagazineVisibilityReporter.Callback, IOuterEvent {
    /**
     * Swipe-tip animator, null when none has been built since the last animEnd.
     */
    ValueAnimator animator;
    int swipeTipCount;
    public Context mContext;
    private Context mSysUIContext;
    private MagazineViewPager mMgzPager;
    private List<ScreenImg> mScreenImgs = new ArrayList<ScreenImg>();
    private MagazineFileObserver mFileObserver;
    private Handler mHandler;
    private MagazinePagerAdapter mMgzPagerAdapter;
    private BoxController mBoxController;
    private MagazineReceiver mReceiver;
    private ExchangeManager mExchangeManager;
    private int mLockscreenColor;
    private int mMagazinePinned;
    private boolean hasNoLink;
    private int mShowMgzTipCount;
    private SystemUIHook mSystemUIHook;
    private ShareUI mShareUI;
    /**
     * 0 means no timed switching, 1 hourly, 2 daily, as read by scheduleShowNext.
     */
    private int mSwitchRate = 0;
    /**
     * 1 shows the wallpaper page on each screen off.
     */
    private int mSwitchScreenOff = 0;
    /**
     * One-shot request honoured and cleared at the next screen off.
     */
    private boolean mSwitchToWallpaperNextTime = false;
    private List<ScreenImg> mDisplayedImgs;
    private long mShowTime;
    private ReportUtils mStatUtils;
    private QKAlertDialog mDataWarningDialog;
    private QKAlertDialog mDeleteWarningDialog;
    private MagazineVisibilityReporter mVisibilityReporter;

    @Nullable
    private StateContext mKeyguardStateContext;

    private Runnable mRefreshScreenImgsRunnable;

    private final ContentObserver mMagazineObserver;

    /**
     * Static with a WeakReference so the queued pool task does not keep the controller alive; if
     * it was collected first, the run only logs.
     */
    private static class InitAdvertMangerRunnable implements Runnable {
        WeakReference<KeyguardMagazineController> controllerRef;

        private InitAdvertMangerRunnable(KeyguardMagazineController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void run() {
            if (controllerRef != null) {
                KeyguardMagazineController controller = controllerRef.get();
                if (controller != null) {
                    controller.initAdvertManager();
                } else {
                    NLog.w("kg_MagazineController", "controller is null");
                }
            }
        }
    }

    private class MagazineFileObserver extends FileObserver {

        public MagazineFileObserver(String path, int mask) {
            super(path, mask);
        }

        @Override
        public void onEvent(int event, String path) {
            Log.d("kg_MagazineController", "MagazineFileObserver onEvent event:" + event + " path:" + path);
            // Events without a path are ignored.
            if (TextUtils.isEmpty(path)) {
                return;
            }

            postRefreshScreenImgs();
            mHandler.removeCallbacks(mStopFileObserverRunnable);
            // Each delete event pushes the stop runnable back, so it runs once, 500 ms after the
            // last event in a burst, while the refresh above is likewise coalesced.
            mHandler.postDelayed(mStopFileObserverRunnable, 500);
        }
    }

    private void initReaper() {
        ThreadPoolUtil.execute(new InitAdvertMangerRunnable(this));
    }

    /**
     * Runs on a pool thread via initReaper; a failed reflective call is only logged and the steps
     * below still run.
     */
    private void initAdvertManager() {
        try {
            Class<?> advertSdkClass = mContext.getClassLoader().loadClass(
                    "com.dalrira.magazine.keyguard.advert.AdvertManager");
            Method method = advertSdkClass.getDeclaredMethod(
                    "getInstance", new Class[]{Context.class});
            method.invoke(null, new Object[]{mContext});
            Log.d("kg_MagazineController", "initAdvertManager: ");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The SystemUI copy is disabled before templates are updated through this process's
        // manager.
        forbidSystemUIAdvertManager();

        AdvertManager advertMgr = AdvertManager.getInstance(mContext);
        advertMgr.updateTemplates();
    }

    /**
     * Nougat is checked first so its class name wins where both checks hold; on other API levels
     * nothing is changed and errors are only logged.
     */
    private void forbidSystemUIAdvertManager() {
        try {
            String CLASSNAME = null;
            if (DeviceUtil.isNougatApi()) {
                CLASSNAME = "com.dalrira.systemui.keyguard.magazine.advert.AdvertManager";
            } else if (DeviceUtil.hasLollipopApi()) {
                CLASSNAME = "com.android.systemui.keyguard.magazine.advert.AdvertManager";
            }

            if (CLASSNAME != null) {
                ReflectUtils.reflect(CLASSNAME, mSysUIContext.getClassLoader())
                        .method("getInstance", mSysUIContext)
                        .field("mManagerSdk", null);
                Log.d("kg_MagazineController", "initAdvertManager close old advert");
            }
        } catch (Throwable e) {
            Log.d("kg_MagazineController", "close old advert exception:" + e);
        }
    }

    private void init() {
        initViewPager();
        mStatUtils = ReportUtils.getInstance(mContext);
        // Called once by hand so the current setting is loaded before the observer is registered
        // for later changes.
        mMagazineObserver.onChange(true);
        mContext.getContentResolver().registerContentObserver(
                com.dalrira.magazine.utils.Utils.getMagazineOnUri(), false, mMagazineObserver);

        mBoxController = BoxController.getInstance(mContext);
        mExchangeManager = new ExchangeManager(mContext);
        mExchangeManager.setMagazineController(this);
        mLockscreenColor = calculateTextColor(null);
        mSystemUIHook = SystemUIHook.getInstance();

        RetryScheduler.retry(new RetryScheduler.Task() {

            @Override
            public Object doInBackground() throws Throwable {
                // Throwing RetryException while the preference provider is absent lets the
                // scheduler try again on mHandler; the 5 and 500L below bound those attempts.
                if (!DPreference.inspectExist(mContext)) {
                    NLog.d("kg_MagazineController", "load provider not exist");
                    throw new RetryScheduler.RetryException();
                }
                onMagazineSettingChanged();
                return null;
            }

            @Override
            public void onSuccess(Object obj) {
                NLog.d("kg_MagazineController", "load provider onSuccess");
            }

            @Override
            public void onFail(Throwable e) {
                NLog.d("kg_MagazineController", "load provider onFail", e);
            }
        }, mHandler, 5, 500L);
    }

    /**
     * Registers at most once; unregisterReceiver clears the field so it can be registered again.
     */
    private void registerReceiver() {
        if (mReceiver == null) {
            mReceiver = new MagazineReceiver();
            mReceiver.registerReceiver();
        }
    }

    private void unregisterReceiver() {
        if (mReceiver != null) {
            mReceiver.unregisterReceiver();
            mReceiver = null;
        }
    }

    public void postRefreshMenuTools(List<ToolMenuAppBean> appBeanList) {
        if (mMgzPagerAdapter != null) {
            mMgzPagerAdapter.setToolMenuData(appBeanList);
        }
    }

    public void postRefreshScreenImgs() {
        postRefreshScreenImgs(500);
    }

    public void postRefreshScreenImgs(long delay) {
        // Removing before posting coalesces calls: a burst of requests yields one refresh, run the
        // given delay after the last request.
        mHandler.removeCallbacks(mRefreshScreenImgsRunnable);
        mHandler.postDelayed(mRefreshScreenImgsRunnable, delay);
    }

    private void startFileObserver() {
        if (mFileObserver == null) {
            String imagePath = Settings.getImagePath(mContext);
            Log.d("kg_MagazineController", "startFileObserver imagePath:" + imagePath);
            // Only deletions in the image folder are watched; the null check keeps a single
            // observer.
            mFileObserver = new MagazineFileObserver(imagePath, FileObserver.DELETE);
            mFileObserver.startWatching();
        }
    }

    private void stopFileObserver() {
        if (mFileObserver != null) {
            mFileObserver.stopWatching();
            mFileObserver = null;
        }
    }

    public void onFinishedGoingToSleep() {
        Log.d("kg_MagazineController", "onFinishedGoingToSleep");

        if (mDeleteWarningDialog != null && mDeleteWarningDialog.isShowing()) {
            com.dalrira.magazine.utils.Utils.closeDialog(mDeleteWarningDialog);
        }

        if (mVisibilityReporter != null) {
            mVisibilityReporter.onFinishedGoingToSleep();
        }

        // Order of precedence: the one-shot wallpaper request, then the Android Go path, then a
        // pinned item, then the screen-off switch settings.
        if (shouldShowKeyguardMagazine()) {
            if (mSwitchToWallpaperNextTime) {
                // Cleared before use so the wallpaper request applies to one screen off only.
                mSwitchToWallpaperNextTime = false;
                showWallpaperPage("screen_off");
            } else if (com.dalrira.magazine.utils.Utils.getInstance(mContext).
                    hideSwitchScreenOffForAndroidGo()) {
                // AndroidGo target: a low memory device,cancel screen turn off switch feature
                if (mKeyguardStateContext != null) {
                    mKeyguardStateContext.showNext("screen_off");
                }
            } else if (!showPinnedItem()) {
                if (mSwitchScreenOff == 1) {
                    showWallpaperPage("screen_off");
                    AdvertManager advertMgr = AdvertManager.getInstance(mContext);
                    // Position 0 is recorded because the wallpaper page was just shown; -1 below
                    // records that no position is pinned.
                    advertMgr.setPinnedWallpaperPosition(0);
                } else if (mSwitchRate == 0 && mSwitchScreenOff == 0) {
                    AdvertManager advertMgr = AdvertManager.getInstance(mContext);
                    advertMgr.setPinnedWallpaperPosition(-1);
                    if (mKeyguardStateContext != null) {
                        mKeyguardStateContext.showNext("screen_off");
                    }
                }
            }

        } else {
            shouldShowIntroduction();
        }
        // These run on every screen off, whether or not the magazine is shown.
        AdvertManager advertMgr = AdvertManager.getInstance(mContext);
        advertMgr.onScreenTurnedOff();
        showScreenEvent();
    }

    /**
     * One "show2" event per image; the map is sized for its seven keys, and pretty == 1 reports
     * "y".
     */
    private void show2Event(List<ScreenImg> list) {
        if (mStatUtils != null && list != null) {
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>(7);
                map.put("title", list.get(i).getTitle());
                map.put("sid", String.valueOf(list.get(i).getSid()));
                map.put("image_id", String.valueOf(list.get(i).getImg_id()));
                map.put("type_id", String.valueOf(list.get(i).getType_id()));
                map.put("well_chosen", list.get(i).getPretty() == 1 ? "y" : "n");
                map.put("daily_id", String.valueOf(list.get(i).getDaily_id()));
                map.put("zone0_zone1_lang_country",
                        com.dalrira.magazine.utils.Utils.getInstance(mContext).getZoneLangCountry());
                mStatUtils.onEvent("show2", map);
            }
        }
    }

    private void showTimeEvent() {
        if (mStatUtils != null) {
            HashMap<String, String> map = new HashMap<>();
            // Whole seconds, truncated: 2500 ms reports "2".
            map.put("showtime", String.valueOf((int) (mShowTime / 1000)));
            mStatUtils.onEvent("show_time", map);
            mShowTime = 1000L;
        }
    }

    public void showScreenEvent() {
        show2Event(mDisplayedImgs);
        showTimeEvent();
        // Cleared after reporting so the next screen off does not report the same images again.
        if (mDisplayedImgs != null && mDisplayedImgs.size() > 0) {
            mDisplayedImgs.clear();
        }
    }

    /**
     * Does nothing and returns false when pinning is off or no item is resident; otherwise the
     * first resident item is shown without animation and its index is recorded.
     */
    private boolean showPinnedItem() {
        if (mMagazinePinned != 0) {
            for (int i = 0; i < mScreenImgs.size(); i++) {
                ScreenImg item = mScreenImgs.get(i);
                if (item != null && item.getIsResident() == 1) {
                    Log.d("kg_MagazineController", "showPinnedItem i:" + i);
                    item.setShowType("pin");
                    mMgzPager.setCurrentItem(i, false);
                    AdvertManager advertMgr = AdvertManager.getInstance(mContext);
                    advertMgr.setPinnedWallpaperPosition(i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ignored while the magazine is not shown; the image list is replaced by one merged with ads
     * around the current position.
     */
    public void onAdPreLoadSuccess(String sources) {
        if (!shouldShowKeyguardMagazine()) {
            return;
        }
        NLog.d("kg_MagazineController", "onAdLoadSuccess source = " + sources);
        SwipeViewHelper.hidePullDownTipView(getSwipeView(mContext));
        if (mScreenImgs != null) {
            mScreenImgs = AdvertManager.getInstance(mContext).getImageWithAd(mScreenImgs,
                    getCurrentPostion());

            if (mMgzPagerAdapter != null) {
                mMgzPagerAdapter.updateImageListAdvert(mScreenImgs, mMgzPager);
                if (mKeyguardStateContext != null) {
                    mKeyguardStateContext.showAdvert();
                }
                // The share UI and warning dialogs are dismissed so they do not cover the newly
                // shown advert.
                if (mShareUI != null) {
                    mShareUI.onDismiss();
                }
                if (mDataWarningDialog != null && mDataWarningDialog.isShowing()) {
                    com.dalrira.magazine.utils.Utils.closeDialog(mDataWarningDialog);
                }
                if (mDeleteWarningDialog != null && mDeleteWarningDialog.isShowing()) {
                    com.dalrira.magazine.utils.Utils.closeDialog(mDeleteWarningDialog);
                }
            }
        }
    }

    /**
     * Removes ads from the failed source only; the list is rebound just when at least one image
     * changed and an adapter exists.
     */
    public void onAdPreLoadFail(String sources) {
        if (mScreenImgs != null) {
            boolean hasAdd = false;
            int count = mScreenImgs.size();
            for (int i = 0; i < count; i++) {
                Advert advert = mScreenImgs.get(i).getInsertAd();
                if (advert != null && advert.sourceId.equals(sources)) {
                    mScreenImgs.get(i).setInsertAd(null);
                    hasAdd = true;
                }
            }
            if (mMgzPagerAdapter != null && hasAdd) {
                setImageList(mScreenImgs);
            }
        }
    }

    /**
     * Rate 1 gives 3,600,000 ms (hourly) and rate 2 gives 86,400,000 ms (daily); any other rate
     * leaves 0, so the old alarm is cancelled and none is set.
     */
    private void scheduleShowNext() {
        long switchFrequency = 0;
        if (mSwitchRate == 1) {
            switchFrequency = 60 * 60 * 1000;
        } else if (mSwitchRate == 2) {
            switchFrequency = 24 * 60 * 60 * 1000;
        }
        long lastSwitchTime = MagazinePref.getLong(mContext,
                "last_switch_time", 0);
        // With no stored switch time the period counts from now, e.g. rate 2 first fires one day
        // later.
        if (lastSwitchTime <= 0) {
            lastSwitchTime = System.currentTimeMillis();
        }
        long nextSwitchTime = lastSwitchTime + switchFrequency;

        Intent intent = new Intent("com.dalrira.magazine.api.action.SHOW_NEXT");
        // Same action and request code 0, so this replaces the pending intent of an earlier
        // schedule, and cancel() below drops the previous alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null)
            return;
        alarmManager.cancel(pendingIntent);
        Log.d("kg_MagazineController", "scheduleShowNext lastSwitch:" + lastSwitchTime +
                " switchFrequency:" + switchFrequency);
        if (switchFrequency > 0) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    com.dalrira.magazine.utils.Utils.getAllowedAlarmTrigger(nextSwitchTime),
                    com.dalrira.magazine.utils.Utils.getAllowedAlarmInterval(switchFrequency),
                    pendingIntent);
        }
    }

    /**
     * Page 0 is the wallpaper page; the reason string is stored on its item as the show type.
     */
    private void showWallpaperPage(String intent) {
        if (mMgzPager != null) {
            mMgzPager.setCurrentItem(0);
            ScreenImg item = null;
            if (mScreenImgs != null && mScreenImgs.size() > 0) {
                item = mScreenImgs.get(0);
            }
            if (item != null) {
                item.setShowType(intent);
            }
        }
    }
    private void trackShowTipCount() {
        mShowMgzTipCount++;
        MagazinePref.putInt(mContext, "show_tip_count", mShowMgzTipCount);
    }

    private void guideSwipe() {
        if (hasNoLink) {
            NLog.d("kg_MagazineController", "pull down guide disable no link!");
            return;
        }
        NLog.d("kg_MagazineController", "guideSwipe count = %d", swipeTipCount);
        // The swipe guide stops after three completed animations; the count survives restarts
        // through MagazinePref.
        if (swipeTipCount >= 3) {
            NLog.d("kg_MagazineController", "Swipe count is bigger %d,no need to guide", 3);
            return;
        }

        if (CustomizeHelper.isSwipeTipDisable(mContext)) {
            NLog.d("kg_MagazineController", "pull down guide disable!");
            return;
        }

        SlidingLayout slidingLayout = getSwipeView(mContext);
        View target = slidingLayout == null ? null : slidingLayout.getTargetView();
        if (target == null) {
            NLog.w("kg_MagazineController", "Target View is null!");
            return;
        }

        SwipeViewHelper.setBGViewVisiable(slidingLayout, true);
        float ds = mContext.getResources().getDimension(R.dimen.swipe_tip_height);
        if (animator != null && (animator.isRunning() || animator.isStarted())) {
            animator.cancel();
        }

        // The animator is built once and restarted on later calls; animEnd nulls it, so the next
        // guide builds a fresh one.
        if (animator == null) {
            animator = AnimatorUtils.rebound(0, -ds, 800, new ReboundCallback(target));
        } else {
            animator.start();
        }

        animator.addListener(new AnimListener(new IAnimProgress() {
            @Override
            public void swipeStart(Animator animation) {
            }
            @Override
            public void swipeEnd(Animator animation) {
                animEnd();
            }
        }));
    }

    private void animEnd() {
        SwipeViewHelper.setBGViewVisiable(getSwipeView(mContext), false);
        animator = null;
        NLog.d("kg_MagazineController", "animEnd count = %d", swipeTipCount);
        // Counted only when an animation ends, then persisted.
        setSwipeTipCount(++swipeTipCount);
    }

    public void setSwipeTipCount(int count) {
        swipeTipCount = count;
        MagazinePref.putInt(mContext, "swipe_tip_Count", swipeTipCount);
    }

    /**
     * The pager tip is tried up to three times unless on Android Go or disabled; after that the
     * swipe guide takes over.
     */
    public void guide() {
        if (mShowMgzTipCount < 3 && !QKCommRunMode.getDefault().isAndroidGo()
                && !CustomizeHelper.isPagerSwipeTipDisable(mContext)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Counted only when the pager actually started the tip animation.
                    if (mMgzPager.startTipsAnimation()) {
                        trackShowTipCount();
                    }
                }
            }, 500);
        } else {
            guideSwipe();
        }
    }

    @Override
    public void onScreenTurnedOn() {
        NLog.d("kg_MagazineController", "onScreenTurnedOn %d", mShowMgzTipCount);

        // No guide while the smart lockscreen is enabled.
        if (!QKCommRunMode.getDefault().isSmartLockscreenEnabled()) {
            guide();
        }

        // The pull-ups run off the calling thread; the running-package list is read once and
        // shared by the pull and bind steps.
        AsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> runningPackages =
                        com.dalrira.magazine.utils.Utils.loadAllRunningPackages(mSysUIContext);
                BoxController.pullupGiftBox(mSysUIContext);
                pullMindMe(mSysUIContext);
                PullUpHelper.pullupBclearservice(mSysUIContext);
                int pullMgzResult = PullUpHelper.pullMgz(mSysUIContext, runningPackages, "sys");
                PullUpHelper.reportForPullMgz(mContext, pullMgzResult);
                int bindMgzResult = PullUpHelper.bindMgz(mSysUIContext, runningPackages, "sys");
                PullUpHelper.reportForBindMgz(mContext, bindMgzResult);
            }
        });
        AdvertManager advertMgr = AdvertManager.getInstance(mContext);
        advertMgr.onScreenTurnedOn();
        if (mVisibilityReporter != null) {
            mVisibilityReporter.onScreenTurnedOn();
        }
        if (mKeyguardStateContext != null) {
            mKeyguardStateContext.handleScreenOn();
        }
        setAdCloseVisibility(isAd());
    }
}
