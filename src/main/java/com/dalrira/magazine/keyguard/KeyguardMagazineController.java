/*
 * Drives the magazine pager shown on the lock screen and the views around it. A background
 * executor reads image rows from the images content provider and puts a shared wallpaper entry in
 * the list. The main handler then hands the list to MagazinePagerAdapter through setImageList.
 * Each page selection runs pageSelected, which re-binds the bottom view, context menu, sliding
 * layout, ad overlay, gift box alpha and element colours for that page. Shared state is
 * mScreenImgs, the on/off flag mKeyguardMagazineOn kept current by a ContentObserver, and
 * switch/pin settings read from DPreference and MagazinePref. The constructor wires everything up,
 * showKeyguard/hideKeyguard follow the lock screen, and destory undoes the registrations.
 */
package com.dalrira.magazine.keyguard;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.common.utils.ACache;
import com.dalrira.magazine.R;
import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.batch.Client;
import com.dalrira.magazine.batch.IRequestResponse;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.clickarea.ExpandView;
import com.dalrira.magazine.db.ToolConfigManager;
import com.dalrira.magazine.keyguard.advert.Advert;
import com.dalrira.magazine.keyguard.advert.AdvertManager;
import com.dalrira.magazine.keyguard.advert.AsyncHandler;
import com.dalrira.magazine.keyguard.advert.BoxController;
import com.dalrira.magazine.keyguard.share.ShareUI;
import com.dalrira.magazine.keyguard.state.StateContext;
import com.dalrira.magazine.linkmask.IDrawable;
import com.dalrira.magazine.linkmask.palette.IPalette;
import com.dalrira.magazine.linkmask.palette.PaletteColor;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.newimpl.IMagazine;
import com.dalrira.magazine.newimpl.IOuterEvent;
import com.dalrira.magazine.utils.DownloadServiceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import android.animation.Animator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import com.dalrira.common.view.SlidingLayout;
import com.dalrira.magazine.async.RetryScheduler;
import com.dalrira.magazine.been.ToolMenuAppBean;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.keyguard.alive.PullUpHelper;
import com.dalrira.magazine.keyguard.pulldown.AnimListener;
import com.dalrira.magazine.keyguard.pulldown.AnimatorUtils;
import com.dalrira.magazine.keyguard.pulldown.IAnimProgress;
import com.dalrira.magazine.keyguard.pulldown.ReboundCallback;
import com.dalrira.magazine.keyguard.pulldown.SwipeViewHelper;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.utils.ReflectUtils;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.FrameLayout;
import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.magazine.keyguard.pulldown.NoLinkCallback;
import com.dalrira.magazine.keyguard.pulldown.SlidingCallBack;
import com.dalrira.magazine.license.IntroHelper;
import com.dalrira.magazine.lock.MagazineKeyguardHelper;
import com.dalrira.magazine.mui.MuiImp;
import com.dalrira.magazine.newimpl.NewMgzImp;
import android.content.ContentResolver;
import android.database.Cursor;
import com.dalrira.magazine.keyguard.source.DatabaseConstants;
import com.dalrira.magazine.linkmask.Processor;
import com.dalrira.magazine.network.config.sw.SwitchConfigHelper;
import com.dalrira.magazine.platform.LMPlatform;
import com.dalrira.magazine.utils.ContextHelper;
import java.io.File;
import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.widget.ImageView;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.IOUtil;
import com.dalrira.magazine.utils.ImageViewHelper;
import com.dalrira.magazine.widget.RecyclingImageView;
import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.WindowManager;
import com.dalrira.android.widget.QkCheckBox;
import com.dalrira.magazine.Interpolators;
import com.dalrira.magazine.keyguard.source.UserLogDataSource;
import com.dalrira.magazine.network.report.AdvertReportUtil;
import com.dalrira.magazine.upgrade.UpgradeManager;
import android.app.ActivityManager;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import com.dalrira.magazine.delete.PushHelper;
import com.dalrira.magazine.keyguard.tools.ToolMenuHelper;
import com.dalrira.magazine.keyguard.tools.flashlight.FlashlightControllerImpl;
import com.dalrira.magazine.utils.CheckNetwork;
import com.dalrira.magazine.utils.MobileDataWarning;
import com.dalrira.magazine.utils.ToastUtil;
import java.util.Map;
import android.telephony.TelephonyManager;
import android.widget.LinearLayout;
import com.dalrira.common.utils.TemplateRunnable;
import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.linkmask.DefaultDrawable;
import com.dalrira.magazine.linkmask.LinkDrawable;
import com.dalrira.magazine.linkmask.palette.Default;
import com.dalrira.magazine.lock.UnlockBean;
import com.dalrira.magazine.utils.DensityUtil;
import com.dalrira.magazine.utils.SharePreference;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Rect;
import androidx.core.content.ContextCompat;
import com.dalrira.magazine.delete.DeleteHelper;
import com.dalrira.magazine.linkmask.BitmapLoader;
import com.dalrira.magazine.linkmask.FindRunnable;
import com.dalrira.magazine.newimpl.OldMgzImp;
import com.dalrira.magazine.utils.Values;
import java.util.Date;

/**
 * Gets download-queue responses through onResponse, per-image display start/stop callbacks through
 * onStartDisplay/onStopDisplay, and outer events such as updateWallpaper, onElderModeChanged and
 * onConfigChanged; all of them reach the same pager list and views.
 */
public class KeyguardMagazineController implements IRequestResponse, MagazineVisibilityReporter.Callback, IOuterEvent {

    /**
     * Lets an owner hear state changes; stateChange(int) forwards to the callback set by
     * setStateContextCallBack and does nothing while none is set.
     */
    public interface StateContextCallBack {
        void stateChange(int state);
    }

    public static final int SWIPE_TIPS = 3;
    public static final int PINNED_WALLPAPER = 2;

    /**
     * Same value as the dp height written as a literal in getCropBitmap.
     */
    private static final int CROP_HEIGHT = 208;
    /**
     * The switch branches in onFinishedGoingToSleep, scheduleShowNext and onMagazineSettingChanged
     * compare mSwitchScreenOff and mSwitchRate against the literals 0, 1 and 2 rather than these
     * names.
     */
    private static final int SWITCH_NEXT_WHEN_SCREEN_OFF = 0;
    private static final int SWITCH_WALLPAPER_WHEN_SCREEN_OFF = 1;
    private static final int SWITCH_PER_HOUR = 1;
    private static final int SWITCH_PER_DAY = 2;
    private static final String TAG = "kg_MagazineController";
    /**
     * Starting value of mGiftBoxRate; with 4, shouldShowGifxBox shows the gift box on positions 4,
     * 8, 12 and so on.
     */
    private static final int DEFAULT_GIFT_BOX_RATE = 4;
    private static final int SWITCH_WHEN_SCREEN_OFF = 0;
    private static final String ACTION_SHOW_NEXT = "com.dalrira.magazine.api.action.SHOW_NEXT";
    private static final String ACTION_UPDATE_SETTINGS = "com.dalrira.magazine.api.action.UPDATE_SETTINGS";
    private static final String ACTION_CHANGE_NOVICE_STATUS = "com.dalrira.magazine.api.action.CHANGE.NOVICE.STATUS";

    private static final String SYS = "sys";

    private static final String ACTION_REFRESH_MENU_TOOLS = "com.levect.lockscreen.proa.ACTION_REFRESH_MEUN_TOOLS_VIEW";

    private static final boolean HIDE_AD_ELEMENT = true;
    private static final boolean SHOW_SUBSCRIPTION_ON_LOCKSCREEN = false;

    /**
     * Set by onAModeFinish from getACache and then used by saveBean on the AsyncHandler thread.
     */
    ACache mCache = null;

    /**
     * Used for preferences, services, broadcasts and the advert manager, while mSysUIContext
     * supplies resources, the content resolver (through ContextHelper.userContext) and the pull-up
     * calls.
     */
    public Context mContext;
    private Context mSysUIContext;
    public LockscreenInterface mLockscreenInterface;
    public KeyguardRootView mKeyguardRootView;
    public View mContainer;
    @Nullable
    private MagazineBottomView mKeyguardMgzBottomView;
    @Nullable
    private View mMgzBottomScrimView;
    /**
     * Lock screen state control class.
     */
    @Nullable
    private StateContext mKeyguardStateContext;
    private StateContextCallBack mCallBack;
    private SystemUIHook mSystemUIHook;

    private ViewGroup mKeyguardStatusContainer;
    private KeyguardBottomAreaView mKeyguardBottomArea;
    private View mNextMenu;
    private MagazineViewPager mMgzPager;
    private MagazineContextMenuView mMgzContextMenuView;
    private ExpandView mExpandView;
    private View mExpandContainer;
    private View mActionMenu;

    /**
     * Bound to the main looper; debounced refreshes, retries and results from background threads
     * are all posted here.
     */
    private Handler mHandler;
    /**
     * Thread that ran the constructor; runOnUiThread and getCurrentBitmap treat it as the UI
     * thread, so they match mHandler's main-looper thread only when the controller is built there.
     */
    private Thread mUiThread;
    /**
     * Download client that shares mQueue with batchDownload and reports back through onResponse.
     */
    private Client mClient;

    private BoxController mBoxController;

    private MagazinePagerAdapter mMgzPagerAdapter;
    private IMagazine mMagazine;
    /**
     * Posts each command to AsyncHandler, so refreshScreenImgs queries and pinImg database writes
     * run off the main thread.
     */
    private final Executor mExecutor;
    /**
     * Position last handled by preloadColor; starts at 0 and is compared with the new position to
     * tell forward from backward moves.
     */
    private int mCurrentPosition;
    private float mInitialTouchX;
    private float mInitialTouchY;
    /**
     * Paging touch slop from ViewConfiguration, reloaded by loadDimens; onTouchEvent uses it to
     * tell a tap from a drag.
     */
    private int mTouchSlop;

    /**
     * List behind the pager; when a query succeeds it holds the shared wallpaper entry plus image
     * rows, and setImageList replaces it as a whole rather than changing it in place.
     */
    private List<ScreenImg> mScreenImgs = new ArrayList<>();
    private ExchangeManager mExchangeManager;
    private MagazineReceiver mReceiver;

    // 0: idle
    private int mViewPagerScrollState = 0;

    /**
     * Set by setExchangeOpenStatus and combined with mMagazineVisible and the on flag in
     * updateExchangeVisibility.
     */
    private boolean mExchangeOpenStatus = false;

    private boolean mPreviewMode = false;

    /**
     * Sole input of shouldShowKeyguardMagazine and shouldShowIntroduction, which are exact
     * opposites, so exactly one of the magazine and introduction paths is active at any time.
     */
    private boolean mKeyguardMagazineOn = false;
    private int mCurrentUserId;

    private boolean mMagazineVisible = false;
    /**
     * Auto switch rate from "sf_refresh_rate": 1 schedules an hourly alarm and 2 a daily one in
     * scheduleShowNext; any other value cancels the alarm only.
     */
    private int mSwitchRate = 0;
    /**
     * Value of "switch_screen_on"; 1 makes the wallpaper page show after the screen goes off, 0
     * lets other rules decide in onFinishedGoingToSleep.
     */
    private int mSwitchScreenOff = 0;
    private boolean mExchangeMagazine = false;
    // retry count for querying pictures from database
    private int mQueryNum = 0;
    /**
     * Set by updateWallpaper and used once: the next onFinishedGoingToSleep clears it and jumps to
     * the wallpaper page ahead of every other rule.
     */
    private boolean mSwitchToWallpaperNextTime = false;

    private IPalette mPalette;
    /**
     * Volatile because calculateTextColor writes it from the colour worker thread started by
     * UpdateElementsColorRunnable.
     */
    private volatile PaletteColor mPaletteColor;
    private int mLockscreenColor;

    private IDrawable mMaskDrawable;

    private LockscreenInterface.OnLockscreenBitmapChangedListener mLockscreenBitmapChangedListener;
    /**
     * Null until setKeyguardIconColor runs with a known notification count; then 255 when the
     * colour equals mBlackColor, else 0, and setKeyguardNotificationState reuses it when
     * notifications go away.
     */
    private Integer mWallpaperBrightnes;
    private MagazineVisibilityReporter mVisibilityReporter;

    /**
     * Single wallpaper entry made lazily by generateWallpaperImg; every query result puts this
     * same object in the list, so its pin state is shared across refreshes.
     */
    private ScreenImg mWallpaperImg;

    private ReportUtils mStatUtils = null;
    private boolean mHaveNotification = false;
    /**
     * Counts consecutive left/right slides in onStopDisplay; any other display end reports it as
     * "browse_num" and resets it to 1.
     */
    private int mBrowseMagazinNums = 1;
    /**
     * Pin state persisted as "magazine_pin": 0 nothing pinned, 1 a magazine image pinned (the
     * default), 2 the wallpaper pinned, as set by pinImg.
     */
    private int mMagazinePinned = 1;
    /**
     * Page the current drag started on, or -1 while the pager is idle; the gift box fade and the
     * half-page check in onPageScrolled measure distance from it.
     */
    private int mStartScrollPosition = -1;
    /**
     * Divisor for gift box positions in shouldShowGifxBox; a value of 0 would make the modulo
     * there throw.
     */
    private int mGiftBoxRate = DEFAULT_GIFT_BOX_RATE;
    private int mStatusBarState;
    /**
     * Written by fillSlidingView for the selected page; while true guideSwipe shows no pull-down
     * guide.
     */
    private boolean hasNoLink = true;

    /**
     * Reported image by image in show2Event and then emptied by showScreenEvent.
     */
    private List<ScreenImg> mDisplayedImgs = new ArrayList<>();
    /**
     * Milliseconds on screen, starting at 1000; onStopDisplay adds each duration and showTimeEvent
     * reports whole seconds and resets it to 1000.
     */
    private long mShowTime = 1000;
    private QKAlertDialog mDeleteWarningDialog;
    /**
     * Posted by networkConnectivity five seconds after a qualifying connectivity change; removing
     * it first makes repeated changes run it once.
     */
    private Runnable mNetConnRunnable = new Runnable() {
        @Override
        public void run() {
            DownloadServiceUtil.networkConnectivity(mContext);
        }
    };

    private QKAlertDialog mDataWarningDialog;

    private ShareUI mShareUI;

    BaseViewPager.OnPageChangeListener mPageChangeListener = new BaseViewPager.OnPageChangeListener() {

        // Offset in pixels from the previous scroll callback; comparing with it gives the slide
        // direction.
        private int mPositionOffsetPixels = -1;
        // Direction of the current swipe, handed to pageSelected as the show type and reset to
        // "unknown" afterwards.
        private String slideType = "unknown";

        // Set once a drag has moved at least half a page from its start while the magazine is on;
        // cleared when the pager becomes idle.
        private boolean mEnterPreviewExceeded ;

        @Override
        public void onPageScrolled(int i, float v, int positionOffsetPixels) {
            // The page before any change during a drag; while dragging it becomes the start
            // position.
            int currentPosition = mMgzPager.getCurrentItem();
            int pos = mMgzPager.convertToRealPosition(i);

            // 1: dragging
            if (mMgzPager.getScrollState() == 1) {
                mStartScrollPosition = currentPosition;
            }

            // Distance in pages from the drag start, e.g. start 3, position 3 with offset 0.6
            // gives 0.6, which passes the 0.5 check below.
            float dragDegree = (pos +v) - mStartScrollPosition;

            // Offset 0 means settled on a page; otherwise a shrinking or equal pixel offset counts
            // as "right" and a growing one as "left", e.g. 400 then 350 gives "right".
            if(v == 0){
                slideType = "unknown";
            }else{
                if(positionOffsetPixels<=mPositionOffsetPixels){
                    slideType ="right";
                }else if(positionOffsetPixels>mPositionOffsetPixels){
                    slideType ="left";
                }
            }

            mPositionOffsetPixels = positionOffsetPixels;
            if(shouldShowKeyguardMagazine() && !mEnterPreviewExceeded && mStartScrollPosition!=-1&&Math.abs(dragDegree)>=0.5f){
                mEnterPreviewExceeded = true;
            }

            // Fades the gift box while dragging, then re-checks the ad close button for the page
            // now under the finger.
            updateGifxBoxAlphaOnScrolled(pos, v);
            setAdCloseVisibility(isAd());
        }

        @Override
        public void onPageSelected(int i) {
            NLog.d(TAG, "#onPageSelected pos:%d", i);
            // Consumes the direction found while scrolling so a later selection with no swipe is
            // reported as "unknown".
            pageSelected(i, slideType);
            slideType = "unknown";

            // Each selection may start the batch download queue and preload palette colours three
            // pages ahead in the direction of travel.
            batch(getCurrentImg());
            preloadColor(mMgzPager.getCurrentItem(), mScreenImgs);

            setScrimViewVisibility();

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mViewPagerScrollState = state;
            Log.d(TAG, "onPageScrollStateChanged state:" + state);
            // 0: idle
            if (state == 0) {
                mEnterPreviewExceeded =false;
                mStartScrollPosition=-1;
            }
        }
    };

    MagazinePagerAdapter.AdapterListener mMgzAdapterListener = new MagazinePagerAdapter.AdapterListener() {

        @Override
        public void instantiated() {
            // Runs the selection logic once the adapter has built its pages, so the first page
            // gets its bottom view, colours and listeners without a swipe.
            pageSelected(mMgzPager.getCurrentItem());
        }

        @Override
        public void updateCurrentItem(int pos, int i) {
            // Lets the adapter move the pager's position when it rebuilds the item list.
            mMgzPager.updateCurrentItemPos(pos, i);
        }
    };

    LoopPagerAdapterWrapper.LoopViewPagerCenterListener mCenterListener = new LoopPagerAdapterWrapper.LoopViewPagerCenterListener() {

        @Override
        public void center() {
            // When the looping pager reports it reached its centre, jumps to the wallpaper page at
            // index 0.
            if (mMgzPager != null) {
                showWallpaperPage("unknown");
            }
        }

        @Override
        public void resetPosition() {
            if (mMgzPager != null) {
                // Re-applies the current item to make the pager settle its position again.
                mMgzPager.setCurrentItem(mMgzPager.getCurrentItem());
            }
        }
    };

    /**
     * Handler() binds to the thread that builds the controller; init calls onChange directly once
     * so the current setting is applied before registration.
     */
    private final ContentObserver mMagazineObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            boolean isMagazineOn = com.dalrira.magazine.utils.Utils.isMagazineOn(mContext);
            Log.d(TAG,"mMagazineObserver  onChange magazineOn:"+isMagazineOn);
            // Updates preview/face-unlock state first, then applies the new on/off flag and
            // reloads images.
            updateStatusIfNecessary(isMagazineOn);
            updateMagazineState(isMagazineOn);
            // Abroad the setting can be read before it changes, so it is polled again every 500 ms
            // through mGetMagazineStatusRunnable.
            if(Helper.isAbroad()){
                tryTime=0;
                mHandler.removeCallbacks(mGetMagazineStatusRunnable);
                mHandler.postDelayed(mGetMagazineStatusRunnable,500);
            }
        }
    };

    private int tryTime = 0;
    /**
     * Reads the on/off setting again while it still equals the cached flag, up to five more times
     * 500 ms apart (six reads at most after a reset), and applies it as soon as it differs.
     */
    private Runnable mGetMagazineStatusRunnable = new Runnable() {

        @Override
        public void run() {
            boolean magazineOn = com.dalrira.magazine.utils.Utils.isMagazineOn(mContext);
            Log.d(TAG,"mGetMagazineStatusRunnable magazineOn:"+magazineOn);
            if(magazineOn == mKeyguardMagazineOn && tryTime < 5){
                tryTime++;
                mHandler.removeCallbacks(mGetMagazineStatusRunnable);
                mHandler.postDelayed(mGetMagazineStatusRunnable, 500);
            }
            if (magazineOn != mKeyguardMagazineOn) {
                updateMagazineState(magazineOn);
            }
        }
    };

    /**
     * Posted through postRefreshScreenImgs; removing it before each post lets a burst of requests
     * collapse into one reload.
     */
    private Runnable mRefreshScreenImgsRunnable = new Runnable() {
        @Override
        public void run() {
            refreshScreenImgs();
        }
    };

    /**
     * Number of refreshes already scheduled while the news activity was not resolvable; caps them
     * at five.
     */
    private int mToolMenuCount;
    /**
     * Runs on AsyncHandler: reads tool menu data and checks that the news activity resolves, then
     * moves to the main thread to hand the data to the adapter.
     */
    private Runnable mRefreshMenuToolsRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMgzPagerAdapter != null) {
                final List appStatus = (ArrayList) ToolConfigManager.getInstance(mContext).getToolMenuAppData();
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.dalrira.magazine", "com.dalrira.magazine.activity.NewsActivity"));
                final boolean mAvailable = com.dalrira.magazine.utils.Utils.isIntentAvailable(mContext, intent);
                NLog.d(TAG, "ACTION_REFRESH_MENU_TOOLS appStatus.size = " + appStatus.size());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Data is pushed on the first run or whenever the activity resolves; when
                        // it doesn't, up to five more refreshes are queued, e.g. count 0 pushes
                        // and queues one, counts 1 to 4 only queue, count 5 stops.
                        if (mToolMenuCount == 0 || mAvailable){
                            postRefreshMenuTools(appStatus);
                        }
                        if (!mAvailable && mToolMenuCount < 5) {
                            refreshMenuTools();
                            mToolMenuCount ++;
                        }
                    }
                });
            }
        }
    };

    private Runnable mRefreshPrefRunnable = new Runnable() {
        @Override
        public void run() {
            onMagazineSettingChanged();
        }
    };

    /**
     * Posted 500 ms after each file event and pushed back by every new event, so the observer
     * stops only after half a second without deletions.
     */
    private Runnable mStopFileObserverRunnable = new Runnable() {
        @Override
        public void run() {
            stopFileObserver();
        }
    };

    /**
     * Watches the image directory for deletions; created by startFileObserver and set to null
     * again by stopFileObserver.
     */
    private MagazineFileObserver mFileObserver;

    /**
     * Image ids waiting for download, shared with the client; batchDownload decides from its size
     * whether to start a download.
     */
    private Set<String> mQueue = new HashSet<>(10);

    private AdvertManager.LoadAdCallback mLoadADCallback = new AdvertManager.LoadAdCallback() {
        @Override
        public void onLoadSuccess(String url) {
            // The loaded URL is ignored; an empty source is passed, which onAdPreLoadSuccess only
            // logs.
            onAdPreLoadSuccess("");
        }

        @Override
        public void onAdViewAttach(Bundle data) {
            // Pages without a visible ad overlay only hide the ad close button.
            if (!isHideElementOfAd()) {
                NLog.d(TAG, "ME:is not ad!");
                setAdCloseVisibility(false);
                return;
            }

            if (data == null) {
                NLog.d(TAG, "ME:onAdViewAttach:bundle missing!");
                return;
            }
            // "result" says whether the ad view attached; on failure the close button is hidden
            // and the magazine elements keep their current state.
            boolean result = data.getBoolean("result", false);
            NLog.d(TAG, "ME:onAdAttach:result = %b ", result);
            setAdCloseVisibility(result);
            if (!result) {
                NLog.d(TAG, "ME:onAdViewAttach:Attach fail，keep default Settings!");
                return;
            }
            // Element colours are recomputed from the ad before the bottom view shows the ad's
            // title, description and button text.
            updateMagazineElementsColor();

            if (mKeyguardMgzBottomView != null) {
                Advert curAd = (Advert) data.getSerializable("advert");
                String title = curAd != null ? curAd.getTitle() : null;
                String desc = curAd != null ? curAd.getDesc() : null;
                String operateText = curAd != null ? curAd.getBtnText() : null;
                NLog.d(TAG, "current img: %s", getCurImg());
                mKeyguardMgzBottomView.updateAdData(title, desc, operateText);
                //更新广告的点击和倒计时
                setAdContentListener(mKeyguardMgzBottomView, curAd);
            }
            // Keyguard elements are re-laid out with animation, then the bottom scrim is hidden
            // and the sliding layout's background tip view shown for the ad page.
            updateElement();
            /**
             * -------------更新广告的点击和倒计时 end-------------
             **/
            setScrimViewVisibility(false);
            setSLEnable(false);

        }

        @Override
        public void release() {
            NLog.d(TAG, "ad release");
            // Clears ad text from the bottom view when the advert manager drops the ad.
            if (mKeyguardMgzBottomView != null) {
                mKeyguardMgzBottomView.releaseAdData();
            }
        }

        @Override
        public void unlock() {
            if (mLockscreenInterface != null) {
                // Lets the advert manager dismiss the lock screen, passing 100 to unlock.
                mLockscreenInterface.unlock(100);
            }
        }

        @Override
        public void onLoadFailed(String errorMsg) {
        }
    };

    //show swiping tips select goes up and down
    int swipeTipCount = 0;
    /**
     * Set by setNotification; while true, outside preview and on phones,
     * updateMagazineElementsColor leaves colours to notification handling.
     */
    private boolean ishasNotification = false;
    private int mShowMgzTipCount;
    private boolean isNovice;
    /**
     * Image id to start from in activity mode, read from the cached unlock bean on the first query
     * and reset to -1 by onUserUnlock.
     */
    private int mActivityModeShowImageId = -1;
    /**
     * Becomes true once the activity-mode query reaches the start image and stays true until
     * onUserUnlock clears it.
     */
    private boolean mBeginAddToOriginalList = false;
    private boolean isMaskEnable = false;
    /**
     * Reused by setScrimViewMask for every mask request; cleared before each use.
     */
    private Bundle bundle = new Bundle();
    /**
     * Gate for isSwitched; when false, middle clicks outside the expand view are never consumed.
     */
    boolean isBlankResponse = false;

    public boolean getNoviceStatus() {
        return this.isNovice;
    }

    /**
     * Order matters: the handler and client exist before the views, setupViews runs before init
     * because init builds the adapter on mMgzPager, and both theme colours are read before init
     * because init calls calculateTextColor(null), which returns mWhiteColor.
     */
    public KeyguardMagazineController(Context context, Context sysUIContext,
            View containerView, LockscreenInterface ls) {
        this.mContext = context;
        this.mSysUIContext = sysUIContext;
        mContainer = containerView;
        mLockscreenInterface = ls;
        // A null interface leaves mMagazine null, and every method that needs it then falls back
        // or returns early.
        mMagazine = ls != null ? ls.findMgz() : null;

        mCurrentUserId = 0;
        mHandler = new Handler(mContext.getMainLooper());
        mUiThread = Thread.currentThread();
        // Client and controller share mQueue; the queue is emptied and the response listener set
        // before binding to the application context.
        mClient = new Client(mQueue, mHandler);
        mClient.clearQueue();
        mClient.setRequestResponse(this);
        mClient.bindService(mContext.getApplicationContext());
        mExecutor = new Executor() {
            @Override
            public void execute(@NonNull Runnable command) {
                AsyncHandler.post(command);
            }
        };

        // Advert manager set-up runs on the thread pool so reflection and template loading stay
        // off the caller's thread.
        initReaper();

        setupViews(containerView);

        mKeyguardStateContext = new StateContext(this);
        mKeyguardStateContext.setCurrentState(StateContext.TIME_STATE);
        loadDimens();
        // Element colours come from resources looked up by name in the system UI package; if the
        // lookup throws, this app's own colours are used.
        try {
            mWhiteColor = mSysUIContext.getResources().getColor(ResIdentifier.getColor("keyguard_element_color_white"));
        } catch (Exception e) {
            mWhiteColor = mSysUIContext.getResources().getColor(R.color.color_white);
        }

        try {
            mBlackColor = mSysUIContext.getResources().getColor(ResIdentifier.getColor("keyguard_element_color_black"));
        } catch (Exception e) {
            mBlackColor = mSysUIContext.getResources().getColor(R.color.font_color_B);
        }
        init();

        // Reporter that calls back into onStartDisplay/onStopDisplay as pages appear and go.
        mVisibilityReporter = new MagazineVisibilityReporter(mSysUIContext, this);
        isNovice = com.dalrira.magazine.utils.Utils.isNovice(mContext);
        initLinkMask();
    }

    /**
     * Finds the pager, context menu, status container and bottom area in the container; the action
     * and next menus exist only when the bottom area is present.
     */
    private void setupViews(View containerView) {
        mExpandContainer = containerView.findViewById(R.id.id_ca);
        mExpandView = (ExpandView) containerView.findViewWithTag("ca");
        mMgzPager = (MagazineViewPager) containerView.findViewById(R.id.magazine_view_pager);
        mMgzContextMenuView = (MagazineContextMenuView) containerView.findViewById(R.id.magazine_context_menu);
        mMgzContextMenuView.setMagazineController(this);
        mKeyguardStatusContainer = (ViewGroup) containerView.findViewById(R.id.keyguard_status_container);
        mKeyguardBottomArea = (KeyguardBottomAreaView) containerView.findViewById(R.id.keyguard_bottom_area);
        if (null != mKeyguardBottomArea) {
            mActionMenu = mKeyguardBottomArea.findViewById(R.id.magazine_action_menu);
            mNextMenu = mKeyguardBottomArea.findViewById(R.id.next_menu);
        }
        // At this point no adapter or bottom view exists yet, so only the mui resize part of
        // onElderModeChanged has an effect.
        onElderModeChanged();
    }

    /**
     * Every deletion event with a file name schedules a debounced image reload and pushes back the
     * observer's own stop; onEvent runs on FileObserver's thread and only posts work to mHandler.
     */
    private class MagazineFileObserver extends FileObserver {

        public MagazineFileObserver(@NonNull String path, int mask) {
            super(path, mask);
        }

        @Override
        public void onEvent(int i, @Nullable String s) {
            Log.d(TAG, "MagazineFileObserver onEvent event:" + i + " path:" + s);
            if (TextUtils.isEmpty(s)) {
                return;
            }

            postRefreshScreenImgs();

            mHandler.removeCallbacks(mStopFileObserverRunnable);
            mHandler.postDelayed(mStopFileObserverRunnable, 500);
        }
    }

    ValueAnimator animator;
    private long mBatchInterval;
    private boolean mShowBottomContentNotPreview = true;
    private int mWhiteColor;
    private int mBlackColor;

    /**
     * Holds the controller weakly so a queued task does not keep it alive; if it has been
     * collected, the task only logs.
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

    private void initReaper() {
        ThreadPoolUtil.execute(new InitAdvertMangerRunnable(this));
    }

    /**
     * Calls AdvertManager.getInstance(Context) by reflection through mContext's class loader,
     * ignoring any failure, then disables the system UI copy and refreshes templates through the
     * direct call.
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

        forbidSystemUIAdvertManager();

        AdvertManager advertMgr = AdvertManager.getInstance(mContext);
        advertMgr.updateTemplates();
    }

    /**
     * Picks a class name when DeviceUtil.isNougatApi() holds or else when hasLollipopApi() holds,
     * gets that class's instance from the system UI class loader and sets its mManagerSdk field to
     * null; otherwise it does nothing, and errors are only logged.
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

    /**
     * The pager must exist before mMagazineObserver.onChange runs, since that may reload images
     * into the adapter; the observer is then registered for later changes.
     */
    private void init() {
        initViewPager();
        mStatUtils = ReportUtils.getInstance(mContext);
        mMagazineObserver.onChange(true);
        mContext.getContentResolver().registerContentObserver(
                com.dalrira.magazine.utils.Utils.getMagazineOnUri(), false, mMagazineObserver);

        mBoxController = BoxController.getInstance(mContext);
        mExchangeManager = new ExchangeManager(mContext);
        mExchangeManager.setMagazineController(this);
        mLockscreenColor = calculateTextColor(null);
        mSystemUIHook = SystemUIHook.getInstance();

        // Settings are loaded once the DPreference provider exists; throwing RetryException asks
        // RetryScheduler for another attempt, with 5 and 500 ms passed as its limits.
        RetryScheduler.retry(new RetryScheduler.Task() {

            @Override
            public Object doInBackground() throws Throwable {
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
     * Idempotent: the receiver is registered only while none exists, and unregisterReceiver clears
     * the field so it can be registered again.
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

    /**
     * Default 500 ms debounce for image reloads.
     */
    public void postRefreshScreenImgs() {
        postRefreshScreenImgs(500);
    }

    /**
     * Removing the pending runnable first means repeated calls within the delay give one reload,
     * timed from the last call.
     */
    public void postRefreshScreenImgs(long delay) {
        mHandler.removeCallbacks(mRefreshScreenImgsRunnable);
        mHandler.postDelayed(mRefreshScreenImgsRunnable, delay);
    }

    /**
     * Only DELETE events on the configured image path are watched; a second call while an observer
     * exists does nothing.
     */
    private void startFileObserver() {
        if (mFileObserver == null) {
            String imagePath = Settings.getImagePath(mContext);
            Log.d("kg_MagazineController", "startFileObserver imagePath:" + imagePath);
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

    /**
     * Picks the page for the next wake-up in priority order: a pending wallpaper switch, then next
     * image in the low-memory mode, then a pinned item, then the wallpaper when switch_screen_on
     * is 1, then next image only when both rate and screen-off settings are 0.
     */
    public void onFinishedGoingToSleep() {
        Log.d("kg_MagazineController", "onFinishedGoingToSleep");

        if (mDeleteWarningDialog != null && mDeleteWarningDialog.isShowing()) {
            com.dalrira.magazine.utils.Utils.closeDialog(mDeleteWarningDialog);
        }

        if (mVisibilityReporter != null) {
            mVisibilityReporter.onFinishedGoingToSleep();
        }

        if (shouldShowKeyguardMagazine()) {
            // One-shot flag from updateWallpaper; cleared here so only the first sleep after a
            // wallpaper change forces page 0.
            if (mSwitchToWallpaperNextTime) {
                mSwitchToWallpaperNextTime = false;
                showWallpaperPage("screen_off");
            } else if (com.dalrira.magazine.utils.Utils.getInstance(mContext).
                    hideSwitchScreenOffForAndroidGo()) {
                // AndroidGo target: a low memory device,cancel screen turn off switch feature
                if (mKeyguardStateContext != null) {
                    mKeyguardStateContext.showNext("screen_off");
                }
            } else if (!showPinnedItem()) {
                // Wallpaper on screen off also tells the advert manager the pinned wallpaper is at
                // position 0; the next-image branch passes -1 instead.
                if (mSwitchScreenOff == 1) {
                    showWallpaperPage("screen_off");
                    AdvertManager advertMgr = AdvertManager.getInstance(mContext);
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
        // Runs on every sleep, whichever page was chosen, followed by the per-session show
        // reports.
        AdvertManager advertMgr = AdvertManager.getInstance(mContext);
        advertMgr.onScreenTurnedOff();
        showScreenEvent();
    }

    /**
     * Sends one "show2" event per displayed image with its ids, title, well_chosen flag and region
     * string.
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

    /**
     * Reports time on screen in whole seconds, e.g. 4500 ms gives "4", then resets to the 1000 ms
     * start value.
     */
    private void showTimeEvent() {
        if (mStatUtils != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("showtime", String.valueOf((int) (mShowTime / 1000)));
            mStatUtils.onEvent("show_time", map);
            mShowTime = 1000L;
        }
    }

    /**
     * Sends both reports, then empties the displayed list so the next session starts fresh.
     */
    public void showScreenEvent() {
        show2Event(mDisplayedImgs);
        showTimeEvent();
        if (mDisplayedImgs != null && mDisplayedImgs.size() > 0) {
            mDisplayedImgs.clear();
        }
    }

    /**
     * Jumps without animation to the first resident item and tells the advert manager its index;
     * returns false when pinning is off (0) or no item is resident.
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
     * Works only while the magazine is on: merges ads into the list around the current position,
     * refreshes the adapter, switches the state context to ad mode, and closes share UI and both
     * warning dialogs.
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
     * Removes every inserted ad whose source id equals the failed source; the pager is rebuilt
     * only when at least one was removed.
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
     * Example: rate 1 with no stored "last_switch_time" uses now, so the first alarm is at now +
     * 3,600,000 ms and repeats hourly; any rate other than 1 or 2 leaves the frequency 0 and only
     * cancels the alarm.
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
        if (lastSwitchTime <= 0) {
            lastSwitchTime = System.currentTimeMillis();
        }
        long nextSwitchTime = lastSwitchTime + switchFrequency;

        Intent intent = new Intent("com.dalrira.magazine.api.action.SHOW_NEXT");
        // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier SHOW_NEXT intent, so only
        // one alarm exists at a time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null)
            return;
        alarmManager.cancel(pendingIntent);
        Log.d("kg_MagazineController", "scheduleShowNext lastSwitch:" + lastSwitchTime +
                " switchFrequency:" + switchFrequency);
        if (switchFrequency > 0) {
            // Trigger time and interval go through Utils helpers that may adjust them to allowed
            // values before the repeating RTC_WAKEUP alarm is set.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    com.dalrira.magazine.utils.Utils.getAllowedAlarmTrigger(nextSwitchTime),
                    com.dalrira.magazine.utils.Utils.getAllowedAlarmInterval(switchFrequency),
                    pendingIntent);
        }
    }

    /**
     * Moves to page 0 and tags the wallpaper item with the cause so the visibility report records
     * why it showed.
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

    /**
     * Shows the pull-down guide only when the page has a link, fewer than three guides have run,
     * customisation allows it and the sliding layout has a target view.
     */
    private void guideSwipe() {
        if (hasNoLink) {
            NLog.d("kg_MagazineController", "pull down guide disable no link!");
            return;
        }
        NLog.d("kg_MagazineController", "guideSwipe count = %d", swipeTipCount);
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
        // Bounces the target up by the guide height over 800 ms; a running animation is cancelled
        // first and an existing animator is restarted rather than rebuilt.
        float ds = mContext.getResources().getDimension(R.dimen.swipe_tip_height);
        if (animator != null && (animator.isRunning() || animator.isStarted())) {
            animator.cancel();
        }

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

    /**
     * Hides the guide background, drops the animator so the next guide builds a fresh one, and
     * counts and persists one more shown guide.
     */
    private void animEnd() {
        SwipeViewHelper.setBGViewVisiable(getSwipeView(mContext), false);
        animator = null;
        NLog.d("kg_MagazineController", "animEnd count = %d", swipeTipCount);
        setSwipeTipCount(++swipeTipCount);
    }

    public void setSwipeTipCount(int count) {
        swipeTipCount = count;
        MagazinePref.putInt(mContext, "swipe_tip_Count", swipeTipCount);
    }

    /**
     * Pager tips run first, up to three times, except in Android Go mode or when disabled; after
     * that each call falls through to the pull-down guide.
     */
    public void guide() {
        if (mShowMgzTipCount < 3 && !QKCommRunMode.getDefault().isAndroidGo()
                && !CustomizeHelper.isPagerSwipeTipDisable(mContext)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The count rises only when the pager actually started its tips animation.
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

        // Guides are skipped while the smart lock screen is enabled.
        if (!QKCommRunMode.getDefault().isSmartLockscreenEnabled()) {
            guide();
        }

        // The running-package list is loaded once on AsyncHandler and shared by the pull and bind
        // steps, each reported with its result code.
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
        // The ad close button is re-checked because the page may have changed while the screen was
        // off.
        setAdCloseVisibility(isAd());
    }
    /**
     * In activity mode the sleep-time page choice runs here, and the state context gets
     * handleScreenOff; the new introduction resets to the wallpaper page in any mode.
     */
    @Override
    public void onScreenTurnedOff() {
        NLog.d("kg_MagazineController", "onScreenTurnedOff ");
        boolean isActivityMode = MagazineKeyguardHelper.isActivityMode(mContext);
        if (isActivityMode) {
            onFinishedGoingToSleep();
        }
        final boolean needToStartNewIntro = (isIntroduction() && IntroHelper.isNewIntroEnable());
        if (needToStartNewIntro) {
            NLog.d("kg_MagazineController", "onScreenTurnedOff:to default wallpaper! ");
            showWallpaperPage("screen_off");
        }
        if (isActivityMode && mKeyguardStateContext != null) {
            mKeyguardStateContext.handleScreenOff();
        }
    }

    /**
     * Re-applies keyguard element visibility for the current preview state without animation.
     */
    private void updateKeyguardViews() {
        previewModeKeyguardView(isPreviewMode(), false);
    }

    /**
     * Allocates pager resources first; with needReset the sleep-time page choice runs before
     * visibility is decided, and the state context then gets handleScreenOff instead of onRefresh.
     */
    public void showKeyguard(boolean needReset) {
        Log.d("kg_MagazineController", "showKeyguard()");
        allocateResource();
        if (needReset) {
            onFinishedGoingToSleep();
        }
        if (shouldShowKeyguardMagazine()) {
            // With switch_screen_on set to 1, images are reloaded on reset so the wallpaper choice
            // uses fresh data.
            if (needReset && mSwitchScreenOff == 1) {
                refreshScreenImgs();
            }
            updateViewPagerChildren();
            updateKeyguardViews();
            updateMagazineVisibility(true);

            // Deletion watching runs only while the magazine itself is shown.
            startFileObserver();
            if (mVisibilityReporter != null) {
                mVisibilityReporter.onShow();
            }
        } else if (shouldShowIntroduction()) {
            if (needReset) {
                showWallpaperPage("screen_off");
            }
            updateViewPagerChildren();
            updateKeyguardViews();
            updateMagazineVisibility(true);
            if (mVisibilityReporter != null) {
                mVisibilityReporter.onShow();
            }
        } else {
            updateMagazineVisibility(false);

        }

        if (mKeyguardStateContext == null) {
            return;
        }
        if (needReset) {
            mKeyguardStateContext.handleScreenOff();
        } else {
            mKeyguardStateContext.onRefresh();
        }

    }


    /**
     * A resetting hide frees pager resources and reports an unlock; a plain hide only reports the
     * pager as hidden.
     */
    public void hideKeyguard(boolean reset) {
        Log.d("kg_MagazineController", "hideKeyguard() destroy = " + reset);
        if (reset) {
            freeResource();
        }
        updateMagazineVisibility(false);
        AdvertManager.getInstance(mContext).hideKeyguard(reset);
        if (reset) {
            if (mVisibilityReporter != null) {
                mVisibilityReporter.onUnlock();
            }
        } else {
            if (mVisibilityReporter != null) {
                mVisibilityReporter.onHide();
            }
        }
    }

    /**
     * Stores the flag and resets the advert manager; turning on reloads images, re-shows the lock
     * screen if visible, schedules the next update and registers the broadcast receiver, while
     * turning off reloads only to show the introduction wallpaper.
     */
    private void updateMagazineState(boolean on) {
        mKeyguardMagazineOn = on;
        Log.d("kg_MagazineController", "updateMagazineState magazineOn = " + on);
        AdvertManager.getInstance(mContext).reset();
        if (shouldShowKeyguardMagazine()) {
            // The update type stored by the exchange and refresh paths decides whether the list
            // counts as exchanged.
            mExchangeMagazine = "exchange".equals(MagazinePref.getString(mContext, "magazine_update_type", ""));
            refreshScreenImgs();

            if (mLockscreenInterface.isShowing()) {
                showKeyguard(false);
            }
            scheduleNextUpdate(System.currentTimeMillis());
            registerReceiver();


        } else if (shouldShowIntroduction()) {
            //show introduction wallpaper
            refreshScreenImgs();
        }

    }

    /**
     * Selection from outside carries no slide direction, so it is reported as "unknown".
     */
    public void pageSelected(final int realPosition) {
        pageSelected(realPosition, "unknown");
    }

    private void pageSelected(final int realPosition, final String showType) {
        // the pager's current item is used, not the passed position
        int currentItem = mMgzPager.getCurrentItem();
        NLog.d("kg_MagazineController", "pageSelected realPosition: %d, showType: %s", currentItem, showType);
        ScreenImg curImg = getCurrentImg();
        if (curImg == null) {
            Log.d("kg_MagazineController", "onPageSelected curImg is null");
            return;
        }
        NLog.d("kg_MagazineController", "pageSelected imgShowType: %s", curImg.getShowType());

        // set listener to cancel or request ad. this view is valid for request ad
        ViewGroup overlayView = getCurrentOverlayView();
        FrameLayout container = null;
        if (curImg.getInsertAd() != null && overlayView instanceof FrameLayout) {
            container = (FrameLayout) overlayView;
        }
        AdvertManager.getInstance(mContext).onPageSelected(container, currentItem,
                CollectionUtils.isEmpty(mScreenImgs) ? 0 : mScreenImgs.size(), mLoadADCallback);

        // Read once and reused by the bottom content, sliding view and colour steps below.
        boolean overlayVisible = isOverlayVisible(overlayView);

        View pageView = getCurrentView();
        if (pageView != null) {
            // Bottom view and scrim are re-fetched from the selected page, so after each selection
            // with a page view these fields point at that page's views.
            mKeyguardMgzBottomView = (MagazineBottomView) pageView.findViewById(R.id.magazine_bottom_view);
            mKeyguardMgzBottomView.setVisibility(View.VISIBLE);
            mMgzBottomScrimView = pageView.findViewById(R.id.magazine_bottom_scrim);

        }

        if (mLockscreenInterface.isShowing()) {

            NLog.d("kg_MagazineController", "mLockscreenInterface isShowing");
            // Left/right swipes and button-triggered moves count as slides for the state context;
            // a list reload ("REFRESH_IMG") only refreshes it.
            boolean pageScroll = isPageScroll(showType, curImg.getShowType());
            if (pageScroll) {
                if (mKeyguardStateContext != null) {
                    mKeyguardStateContext.handleSlide(curImg, supportContextMenu(curImg, overlayView));
                }
            } else if ("REFRESH_IMG".equals(showType)) {
                if (mKeyguardStateContext != null) {
                    mKeyguardStateContext.onRefresh();
                }
            }
            // In introduction mode face unlock is on for the introduction page and off for the
            // wallpaper page.
            if (!shouldShowKeyguardMagazine() && shouldShowIntroduction()) {
                if (isIntroductionPage(curImg)) {
                    Log.d("kg_MagazineController", "pageSelected current item is introduction page");
                    if (mMagazine != null) {
                        mMagazine.setFaceUnlockEnable(KeyguardMagazineController.this, true);
                    }
                } else if (isWallpaperPage(curImg)) {
                    Log.d("kg_MagazineController", "pageSelected current item is wallpaper page");
                    if (mMagazine != null) {
                        mMagazine.setFaceUnlockEnable(KeyguardMagazineController.this, false);
                    }
                }
            }
        } else {
            NLog.d("kg_MagazineController", "mLockscreenInterface not show");
        }
        updateContextMenuView(curImg);

        updateBottomContent(curImg, overlayVisible);
        try {
            // Sliding callbacks treat the page as an ad only when the magazine is on and an
            // overlay is visible; failures there are logged so the rest of the selection still
            // runs.
            boolean isAd = false;
            /* 广告锁屏 */
            if (shouldShowKeyguardMagazine() && overlayVisible) {
                isAd = true;
            }
            fillSlidingView(curImg, isAd);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        updateMagazineElementsColor();
        if (shouldShowKeyguardMagazine() && overlayVisible) {
            Log.d("kg_MagazineController", "pageSelected show overlayView, realPosition = " + currentItem);
        }

        // update gift box visibility
        updateGiftBoxVisibleOnSelected(currentItem);

        curImg.getImg_id();
        // A known cause such as "screen_off" set by showWallpaperPage is not overwritten by
        // "unknown".
        if (!"unknown".equals(showType)) {
            curImg.setShowType(showType);
        }

        if (mVisibilityReporter != null) {
            mVisibilityReporter.onNextImage(curImg);
        }
        // Click area, mui size, upgrade tip and type label are refreshed last, once the bottom
        // view is bound to the new page.
        setExpandViewLayoutParams();

        resizemui(false);
        upgradeTipDialog();
        setTypeViewVisibility(isPreviewMode());
    }




    public Context getContext() {
        return mContext;
    }

    public MagazinePagerAdapter getAdapter() {
        return mMgzPagerAdapter;
    }

    public MagazineViewPager getViewPager() {
        return mMgzPager;
    }

    public List<ScreenImg> getImageList() {
        return mScreenImgs;
    }

    @NonNull
    public View getRootView() {
        return mContainer;
    }

    @Nullable
    public MagazineBottomView getMagazineBottomView() {
        return mKeyguardMgzBottomView;
    }

    @NonNull
    public MagazineContextMenuView getContextMenuView() {
        return mMgzContextMenuView;
    }

    @Nullable
    public KeyguardBottomAreaView getKeyguardBottomArea() {
        return mKeyguardBottomArea;
    }

    public int getViewPagerScrollState() {
        return mViewPagerScrollState;
    }

    /**
     * Forwarded to the state context; ignored when it has been released by destory.
     */
    public void bottomViewEnableWithOld(boolean enable, boolean update) {
        if (mKeyguardStateContext != null) {
            mKeyguardStateContext.bottomViewEnableWithOld(enable, update);
        }
    }

    public void bottomViewEnable(boolean enable, boolean invisible) {
        if (mMagazine != null) {
            mMagazine.bottomViewEnable(this, enable, invisible);
        }
    }



    public boolean isMenuShowing() {
        return mKeyguardStateContext != null && mKeyguardStateContext.isMenuShowing();
    }

    /**
     * Whether the tool menu may show is decided by the state context; false once it is null.
     */
    boolean canVisibleToolMenu() {
        // 判断当前是否处于可使用的状态
        return mKeyguardStateContext != null && mKeyguardStateContext.canVisibleToolMenu(getContext());
    }

    /**
     * Replaces any pending refresh; activity mode refreshes at once, otherwise after 2 seconds.
     */
    private void refreshMenuTools() {
        if (mMgzPagerAdapter == null) {
            return;
        }

        AsyncHandler.remove(mRefreshMenuToolsRunnable);
        if (MagazineKeyguardHelper.isActivityMode(mContext)) {
            AsyncHandler.post(mRefreshMenuToolsRunnable);
        } else {
            AsyncHandler.postDelayed(mRefreshMenuToolsRunnable, 2000);
        }
    }

    private void refreshPinnedAdInfo() {
        if (AdvertManager.getInstance(mContext).getAdShowOnPinnedWallpaper() != null) {
            AdvertManager.getInstance(mContext).getAdShowOnPinnedWallpaper().refreshPinnedAdInfo(MagazineKeyguardHelper.isActivityMode(mContext));
        }
    }

    /**
     * True when the page was chosen at screen off or by pinning rather than by the user.
     */
    private boolean isScreenOffSelectPage(@NonNull ScreenImg img) {
        return "screen_off".equals(img.getShowType()) || "pin".equals(img.getShowType());
    }

    /**
     * Each call reconfigures the sliding layout found from the root view: mode 1, guide height as
     * sliding distance, and no touch listener; null when the container or view type is missing.
     */
    private SlidingLayout getSwipeView(Context context) {
        if (mContainer == null || context == null) {
            NLog.d("SWIPE_AD", "container or context is null!  %s", mContainer);
            return null;
        }
        View container = mContainer.getRootView().findViewById(R.id.sliding_id);
        if (!(container instanceof SlidingLayout)) {
            NLog.d("SWIPE_AD", "parent is null or type is not match! ");
            return null;
        }
        SlidingLayout swipe = (SlidingLayout) container;
        swipe.setSlidingMode(1);

        int height = context.getResources().getDimensionPixelSize(R.dimen.swipe_tip_height);
        swipe.setSlidingDistance(height);

        swipe.setOnTouchListener(null);

        NLog.d("SWIPE_AD", "getSwipeView child Count = %d", swipe.getChildCount());
        return swipe;
    }

    /**
     * Throws only through helper calls; the caller catches and logs.
     */
    private void fillSlidingView(ScreenImg bean, boolean isAd) throws Exception {
        NLog.d("SWIPE_AD", "fillSlidingView isAd = %b", isAd);
        SlidingLayout swipeView = getSwipeView(mContext);
        if (swipeView == null) {

            NLog.d("SWIPE_AD", "slidingview is null! ");
            return;
        }
        if (bean == null) {
            NLog.d("SWIPE_AD", "fill Sliding View ,but bean is empty!");
            return;
        }

        String urlToShow = null;
        if (!isAd) {
            urlToShow = bean.getUrl_click();
        }
        NLog.d("SWIPE_AD", "slidingview load : %s", urlToShow);

        // Ads and pages without a click URL are "detached": e.g. an ad gives true and a page with
        // a URL gives false, and detached pages get NoLinkCallback instead of SlidingCallBack.
        boolean disAttach = TextUtils.isEmpty(urlToShow) && !isAd || isAd;
        hasNoLink = disAttach;
        NLog.d("SWIPE_AD", "fillSlidingView disAttach = %b", disAttach);
        SwipeViewHelper.updateSwipeTip(mContext, swipeView, disAttach);

        SlidingCallBack callback = new SlidingCallBack(this, isAd, bean);

        SwipeViewHelper.showBGTipView(swipeView, disAttach);
        swipeView.setSlidingListener(disAttach ? new NoLinkCallback(this, isAd) : callback);
        // For ads the overlay itself also forwards clicks to the same callback.
        if (!isAd) {
            return;
        }
        //广告可以点击
        ViewGroup overlayView = getCurrentOverlayView();
        if (overlayView == null) {
            return;
        }
        overlayView.setOnClickListener(callback);
    }

    public float getSwipeMinDistance() {
        return mContext.getResources().getDimension(R.dimen.swipe_down_min_distance);
    }

    /**
     * Pager and scrim show only when one of the two modes applies and visible is true; the scrim
     * may still be forced GONE by goneIfNecessary.
     */
    private void updateMagazineVisibility(boolean visible) {
        Log.d("kg_MagazineController", "updateMagazineVisibility visible:" + visible);
        mMagazineVisible = visible;
        if (shouldShowMagazinePager() && visible) {
            mMgzPager.setVisibility(View.VISIBLE);
            if (mMgzBottomScrimView != null) {
                mMgzBottomScrimView.setVisibility(goneIfNecessary(View.VISIBLE));
            }
        } else {
            mMgzPager.setVisibility(View.GONE);
            if (mMgzBottomScrimView != null) {
                mMgzBottomScrimView.setVisibility(goneIfNecessary(View.GONE));
            }
        }
        updateBottomContentVisibility();
        updateExchangeVisibility();
    }


    /**
     * Colour changes are ignored while neither mode shows the pager.
     */
    public void onUpdateMagazineElementsColor(int color) {
        Log.d("kg_MagazineController", "onUpateMagazineElementsColor color = " + Integer.toHexString(color));
        if (shouldShowMagazinePager()) {
            mLockscreenColor = color;
            updateKeyguardBottomColor();
        }
    }

    /**
     * Three cases: bottom content shown outside preview uses the lock screen colour everywhere,
     * preview mode keeps the foot white unless the new impl is used, and otherwise only the foot
     * (and on tablets the new-impl menu) is coloured.
     */
    private void updateKeyguardBottomColor() {

        final boolean showBottomContentNotPreview = getShowBottomContentNotPreview();
        if (showBottomContentNotPreview) {
            // "Dark" means exactly the black theme colour; any other colour counts as light.
            boolean isDark = mBlackColor == mLockscreenColor;
            if (mKeyguardBottomArea != null) {
                mKeyguardBottomArea.setFootChildrenColor(mLockscreenColor);
            }
            if (mKeyguardMgzBottomView != null) {
                mKeyguardMgzBottomView.setColor(mLockscreenColor, isDark);
            }
            updateMgzMenuColor(mLockscreenColor);

        } else if (mPreviewMode){
            boolean isNewImp = isNewImp();
            int color = isNewImp ? mLockscreenColor : mWhiteColor;
            boolean isDark = mBlackColor == color;
            if (mKeyguardBottomArea != null) {
                mKeyguardBottomArea.setFootChildrenColor(color);
            }
            if (isNewImp) {
                updateMgzMenuColor(color);
            }
            if (mKeyguardMgzBottomView != null) {
                mKeyguardMgzBottomView.setColor(mLockscreenColor, isDark);
            }
            if (mMgzBottomScrimView != null) {
            }
        } else {
            if (mKeyguardBottomArea != null) {
                mKeyguardBottomArea.setFootChildrenColor(mLockscreenColor);
            }
            if (QKCommRunMode.getDefault().isTablet()) {
                //平板 只有是新杂志界面时才显示工具条
                if(isNewImp()) {
                    updateMgzMenuColor(mLockscreenColor);
                }
            }
        }
    }

    private boolean isNewImp() {
        return mMagazine != null && mMagazine instanceof NewMgzImp;
    }

    public boolean isMuiImp() {
        return mMagazine != null && mMagazine instanceof MuiImp;
    }

    /**
     * GONE for the mui impl on non-ad pages, INVISIBLE otherwise.
     */
    public int missingVisibility() {
        return isMuiImp() && !isAd() ? View.GONE : View.INVISIBLE;
    }
    private void updateMgzMenuColor(final int color) {

        if (mKeyguardMgzBottomView != null) {
            mKeyguardMgzBottomView.setColor(color, mWhiteColor);
        }
        if (mMgzContextMenuView != null) {
            mMgzContextMenuView.setColor(color);
        }
    }

    /**
     * Runs inline on the constructor's thread and posts to mHandler from any other thread.
     */
    private final void runOnUiThread(Runnable runnable) {
        if (Thread.currentThread() != mUiThread) {
            mHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public void setNotification(boolean ishas) {
        ishasNotification = ishas;
    }

    /**
     * Notifies the bitmap listener first; outside preview and on phones a notification leaves the
     * colour alone. The bitmap is fetched on the caller's thread, since overlays are rendered only
     * on the UI thread, and the colour is computed on AsyncTask's executor.
     */
    public final void updateMagazineElementsColor() {
        if (mLockscreenBitmapChangedListener != null) {
            mLockscreenBitmapChangedListener.onLockscreenBitmapChanged();
        }
        if (ishasNotification && !mPreviewMode && !QKCommRunMode.getDefault().isTablet()) {
            //通知时，颜色由通知中取
            NLog.d("kg_MagazineController", "Notification is coming,color decide by notification! ");
            return;
        }
        Bitmap bitmap = getCurrentBitmap();
        NLog.d("kg_MagazineController", "updateMagazineElementsColor");
        AsyncTask.execute(new UpdateElementsColorRunnable(this, bitmap));
    }


    /**
     * With notifications, icons use the element colour for brightness 0; without, the last
     * wallpaper brightness is reused, and nothing happens before one has been computed.
     */
    public void setKeyguardNotificationState(boolean hasNotifications) {
        if (hasNotifications) {
            int greyColor = getKeyguardElementColor(0);
            KeyguardUpdateMonitorHelper.setKeyguardElementColor(greyColor);
            KeyguardUpdateMonitorHelper.setKeyguardIconColor(greyColor, 0);
            onUpdateMagazineElementsColor(greyColor);
        } else {
            if (mWallpaperBrightnes == null) {
                return;
            }
            int temp =  mWallpaperBrightnes.intValue();
            int color = getKeyguardElementColor(temp);
            KeyguardUpdateMonitorHelper.setKeyguardIconColor(color, temp);
            onUpdateMagazineElementsColor(color);
        }
    }

	/**
	 * Falls back to the white theme colour when the helper throws.
	 */
	private int getKeyguardElementColor(int wallpaper) {
		try {
			return KeyguardUpdateMonitorHelper.getKeyguardElementColor(wallpaper);
		} catch (Exception e) {
			return mWhiteColor;
		}
	}

	/**
	 * Returns early while the notification count is unknown. Example: black with no notifications
	 * stores brightness 255 and sets black for elements and icons; with notifications the
	 * brightness-0 element colour wins, and colour 0 changes nothing.
	 */
	public final void setKeyguardIconColor(int color) {
		Integer notificationChildCount = null;

		if (mSystemUIHook != null) {
			notificationChildCount = mSystemUIHook
					.getNotificationNotGoneChildCount();
		}

		Log.v("kg_MagazineController", "setKeyguardIconColor color = " + Integer.toHexString(color)
				+ " notificationChildCount:" + notificationChildCount);

		if (notificationChildCount == null) {
			return;
		}

		mWallpaperBrightnes = (color == mBlackColor) ? 255 : 0;

		KeyguardUpdateMonitorHelper.setWallpaperBrightnes(mWallpaperBrightnes);

		if (notificationChildCount > 0) {
			int textColor = getKeyguardElementColor(0);
			KeyguardUpdateMonitorHelper
					.setKeyguardElementColor(textColor);
			KeyguardUpdateMonitorHelper
					.setKeyguardIconColor(textColor, 0);
			onUpdateMagazineElementsColor(textColor);
		} else {
			if (color != 0) {
				int iconBrightnes = (color == mBlackColor) ? 255 : 0;
				KeyguardUpdateMonitorHelper
						.setKeyguardElementColor(color);
				KeyguardUpdateMonitorHelper
						.setKeyguardIconColor(color, iconBrightnes);
				onUpdateMagazineElementsColor(color);
			}
		}
	}

	/**
	 * Does nothing until pager and adapter exist. Looping is enabled only above two items (two
	 * items disable it), and when setEnableLoop reports no change the adapter is notified
	 * directly.
	 */
	private void setImageList(List<ScreenImg> screenImgs) {
		Log.d("kg_MagazineController", "setImageList");
		if (mMgzPager == null || mMgzPagerAdapter == null) {
			return;
		}
		mScreenImgs = screenImgs;

		if (shouldShowKeyguardMagazine())
			AdvertManager.getInstance(mContext).getImageWithAd(mScreenImgs, -1);

		final int nSize = screenImgs != null ? screenImgs.size() : 0;
		final int cur = mMgzPager.getCurrentItem();
		mMgzPagerAdapter.setImageList(mScreenImgs);
		if (!mMgzPager.setEnableLoop(nSize > 2)) {
			mMgzPagerAdapter.notifyDataSetChanged();
		}

		// The previous current item is restored through the adapter, then selection reruns as
		// "REFRESH_IMG" so views and state context match the new list.
		mMgzPagerAdapter.updateCurrentItem(mScreenImgs, cur);
		pageSelected(mMgzPager.getCurrentItem(), "REFRESH_IMG");
	}

	/**
	 * Runs on mExecutor: latest images, else default images, else asks the service to add
	 * defaults; a non-empty result goes to setImageList on the main thread.
	 */
	private void refreshScreenImgs() {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Log.d("kg_MagazineController", "refreshScreenImgs start");
				final List<ScreenImg> screenImgs = new ArrayList<ScreenImg>();
				screenImgs.clear();

				List<ScreenImg> dailysImgs = queryLastedImgs();
				if (CollectionUtils.isEmpty(dailysImgs)) {
					dailysImgs = queryDefaultImgs();
					if (CollectionUtils.isEmpty(dailysImgs)) {
						addDefaultImgs();
					}
				}

				if (!CollectionUtils.isEmpty(dailysImgs)) {
					final List<ScreenImg> screenImgFinal = dailysImgs;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							setImageList(screenImgFinal);
						}
					});
				}

				// Fewer than two entries, e.g. nothing at all, triggers another debounced reload,
				// up to ten in a row; two or more, such as the wallpaper plus one image, reset the
				// counter.
				if (dailysImgs != null && dailysImgs.size() >= 2) {
					mQueryNum = 0;
				} else {
					if (mQueryNum < 10) {
						mQueryNum++;
						postRefreshScreenImgs();
					} else {
						Log.d("kg_MagazineController",
								"updateMagazineElemnts file was deleted, reload!");
					}
				}

				dumpImgs(dailysImgs);

				Log.d("kg_MagazineController", "refreshScreenImgs end");
			}
		});
	}

	/**
	 * Logs the titles in list order for debugging.
	 */
	private void dumpImgs(List<ScreenImg> screenImgs) {
		if (screenImgs == null)
			return;

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < screenImgs.size(); i++) {
			ScreenImg s = screenImgs.get(i);
			if (s != null) {
				builder.append(s.getTitle()).append(" ");
			}
		}
		Log.d("kg_MagazineController", "dumpImgs " + builder);
	}

	/**
	 * Resident when the wallpaper is pinned (mMagazinePinned 2); later pin changes update this
	 * same object through onMagazineSettingChanged and pinImg.
	 */
	private ScreenImg generateWallpaperImg() {
		if (mWallpaperImg == null) {
			mWallpaperImg = new ScreenImg();
			mWallpaperImg.setIsWallpaper();
			mWallpaperImg.setIsResident(mMagazinePinned == 2 ? 1 : 0);
		}
		return mWallpaperImg;
	}

	/**
	 * Seeds the list with the wallpaper entry so the adapter starts with a page. Infinite ratio
	 * 100 and the centre listener drive the looping; Android Go keeps no offscreen pages, others
	 * keep two.
	 */
	private void initViewPager() {
		if (mScreenImgs.size() <= 0) {
			mScreenImgs.add(generateWallpaperImg());
		}

		mMgzPagerAdapter = new MagazinePagerAdapter(mContext, this, mScreenImgs,
				mMgzAdapterListener);
		mMgzPager.addOnPageChangeListener(mPageChangeListener);
		mMgzPager.setAdapter(mMgzPagerAdapter);
		mMgzPager.setInfiniteRatio(100);
		mMgzPager.setCenterListener(mCenterListener);
		if (QKCommRunMode.getDefault().isAndroidGo()) {
			mMgzPager.setOffscreenPageLimit(0);
		} else {
			mMgzPager.setOffscreenPageLimit(2);
		}

		refreshMenuTools();
	}

	public boolean shouldShowMagazinePager() {
		return shouldShowKeyguardMagazine() || shouldShowIntroduction();
	}

	public boolean shouldShowKeyguardMagazine() {
		return mKeyguardMagazineOn;
	}

	public boolean shouldShowIntroduction() {
		return !mKeyguardMagazineOn;
	}

	/**
	 * Pinning on wallpaper change applies only abroad and when the "pref_pin_wallpaper" preference
	 * is customised.
	 */
	private boolean pinWallpaperWhenChanged() {
		boolean setSource = com.dalrira.magazine.utils.Utils.getInstance(mContext).isCustomPrefrence(
				"pref_pin_wallpaper");
		return Helper.isAbroad() && setSource;
	}

	/**
	 * When a wallpaper change should pin and no screen-off switch is configured (Android Go mode,
	 * or a non-empty rate plan other than "0", counts as configured), switch_screen_on is written
	 * as 1. The wallpaper may then be pinned, and the next sleep jumps to it.
	 */
	@Override
	public void updateWallpaper() {
		Log.d("kg_MagazineController", "updateWallpaper");
		if (mMgzPagerAdapter != null) {
			mMgzPagerAdapter.updateWallpaper();
			updateViewPagerChildren();

			boolean pinWallpaper = pinWallpaperWhenChanged();
			String value = com.dalrira.magazine.utils.Utils.getInstance(mContext).getCustomPrefrence(
					"pref_magazine_switch_rate_plan");
			boolean isSwitchOnScreenOff = (com.dalrira.magazine.utils.Utils.getInstance(mContext)
					.hideSwitchScreenOffForAndroidGo() || !TextUtils.isEmpty(value)
					&& !"0".equals(value));

			if (!isSwitchOnScreenOff) {
				if (pinWallpaper) {
					DPreference dp = new DPreference(mContext,
							"com.dalrira.magazine_preferences");
					dp.setPrefInt("switch_screen_on", 1);
					mSwitchScreenOff = 1;
				}
			}
			if (pinWallpaper) {
				pinWallpaper();
			}
			setSwitchToWallpaperNextTime();
		}
	}

	private void setSwitchToWallpaperNextTime() {
		mSwitchToWallpaperNextTime = true;
	}

	/**
	 * Runs only when the platform says the process is restartable and the DPreference provider
	 * exists; reads tip counts, pin state and switch settings into fields.
	 */
	private void onMagazineSettingChanged() {
		if (!LMPlatform.isRestartable(mSysUIContext)) {
			NLog.d("kg_MagazineController", "onReceive:unlock no need to run! ");
			return;
		}

		boolean exist = DPreference.inspectExist(mContext);

		Log.d("kg_MagazineController", "onMagazineSettingChanged DPreference exist:" + exist);

		if (!exist) {
			return;
		}

		// The configured interval is in hours, e.g. 4 becomes 14,400,000 ms; zero or negative
		// leaves it as read and schedules nothing here.
		mBatchInterval = SwitchConfigHelper.getAutoUpdateInterval(mContext);

		if (mBatchInterval > 0L) {
			// hours to milliseconds
			mBatchInterval = mBatchInterval * 3600000L;

			long curTime = System.currentTimeMillis();
			scheduleNextUpdate(curTime);
		}

		mShowMgzTipCount = MagazinePref.getInt(mContext, "show_tip_count", 0);
		swipeTipCount = MagazinePref.getInt(mContext, "swipe_tip_Count", 0);

		mMagazinePinned = MagazinePref.getInt(mContext, "magazine_pin", 1);
		if (mWallpaperImg != null) {
			mWallpaperImg.setIsResident(mMagazinePinned == 2 ? 1 : 0);
		}

		int tmpSwitchRate = 0;
		DPreference dp = new DPreference(mContext,
				"com.dalrira.magazine_preferences");
		mSwitchScreenOff = dp.getPrefInt("switch_screen_on", 0);

		tmpSwitchRate = dp.getPrefInt("sf_refresh_rate", 0);
		// The alarm is rescheduled only when the rate changed; since mSwitchRate starts at 0, a
		// stored 0 on the first read leaves the alarm alone.
		if (tmpSwitchRate != mSwitchRate) {
			mSwitchRate = tmpSwitchRate;
			scheduleShowNext();
		}

		Log.d("kg_MagazineController", "onMagazineSettingChanged DPreference mBatchInterval:" + mBatchInterval + " mSwitchScreenOff:"
				+ mSwitchScreenOff);
	}

	/**
	 * Only while the lock screen is showing.
	 */
	private void updateViewPagerChildren() {
		if (mMgzPager != null && mMgzPagerAdapter != null
				&& mLockscreenInterface.isShowing()) {
			mMgzPagerAdapter.updateViewPagerChildren(mMgzPager);
		}
	}

	/**
	 * White by default; black only when the palette found for the current image reports
	 * mThresholdBigger. A null bitmap or palette keeps white without touching mPaletteColor.
	 */
	public int calculateTextColor(Bitmap iconBmp) {
		int mFilterColor = mWhiteColor;
		if (iconBmp == null || mPalette == null) {
			Log.d("kg_MagazineController", "calculateTextColor bitmap is null");
			return mFilterColor;
		}

		mPaletteColor = findColor(getCurrentImg(), iconBmp);

		NLog.d("kg_MagazineController", "calculateTextColor %s", mPaletteColor != null ? mPaletteColor.toString() : "null");
		if (mPaletteColor != null && mPaletteColor.mThresholdBigger) {
			mFilterColor = mBlackColor;
		}
		Log.d("kg_MagazineController", "calculateTextColor filterColor:"
				+ Integer.toHexString(mFilterColor));
		return mFilterColor;
	}

	/**
	 * Failures in the processor are logged and give null, which calculateTextColor treats as
	 * white.
	 */
	private PaletteColor findColor(ScreenImg img, Bitmap iconBmp) {
		NLog.d("kg_MagazineController", "findColor:%s", img != null ? img.getImageId() : "null");
		try {
			return Processor.getInstance().findColor(mSysUIContext,
					img, iconBmp);
		} catch (Exception e) {
			NLog.w("kg_MagazineController", "findColor fail! %s", e.getMessage());
		}
		return null;
	}

	// -------get datas from local database----------
	/**
	 * get the default images (img_type -1) from database, with the wallpaper
	 * entry in front if any were found.
	 */

	private List<ScreenImg> queryDefaultImgs() {
		List<ScreenImg> subImgsList = new ArrayList<ScreenImg>();
		List<ScreenImg> dailyImgsList = new ArrayList<ScreenImg>();
		Cursor cursor = null;
		try {
			// Used as the selection argument: only rows with img_type -1, newest daily_id first.
			String[] LOCAL_PROJECTION = { "-1" };
			final ContentResolver contentResolver = ContextHelper
					.userContext(mSysUIContext).getContentResolver();
			cursor = contentResolver.query(DatabaseConstants.TABLE_IMGS_URI, null, "img_type =? ",
					LOCAL_PROJECTION, "daily_id desc");
			Log.d("kg_MagazineController", "queryDefaultImgs cursor=" + cursor);
			if (cursor != null) {
				Log.d("kg_MagazineController", "queryDefaultImgs cursor.getCount() = "
						+ cursor.getCount());

				// On an empty cursor moveToFirst leaves it after the last row, so the loop body
				// never runs.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// drop rows whose local file is missing or empty
					final String localUri = cursor.getString(cursor.getColumnIndexOrThrow("url_local"));
					// Rows with an empty local path are skipped without being added; rows whose
					// file is missing or empty are deleted from the provider.
					if (!TextUtils.isEmpty(localUri)){
						File localFile = new File(localUri);
						if (!localFile.exists() || localFile.length() <= 0){
							contentResolver.delete(DatabaseConstants.TABLE_IMGS_URI, "url_local=?", new String[] { localUri });
							Log.i("kg_MagazineController", "queryDefaultImgs file " + localUri + " not exist, delete it");
							cursor.moveToNext();
							continue;
						}
					
						addListFirst(ContextHelper.userContext(mSysUIContext),
								cursor, subImgsList);
					}
					cursor.moveToNext();
				}

			}

			// The wallpaper entry goes in front only when at least one default image survived.
			if (!CollectionUtils.isEmpty(subImgsList)) {
				dailyImgsList.add(generateWallpaperImg());
				dailyImgsList.addAll(subImgsList);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("kg_MagazineController", "queryDefaultImgs handle to show exception: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Log.d("kg_MagazineController", "queryDefaultImgs size:" + dailyImgsList.size());
		return dailyImgsList;
	}

	/**
	 * Selects downloaded current rows plus collected or always-shown rows that are not deleted,
	 * newest daily_id first, then order_type ascending.
	 */
	private List<ScreenImg> queryLastedImgs() {
		List<ScreenImg> subImgsList = new ArrayList<ScreenImg>();
		List<ScreenImg> dailyImgsList = new ArrayList<ScreenImg>();
		Cursor cursor = null;
		try {

			final ContentResolver contentResolver = ContextHelper
					.userContext(mSysUIContext).getContentResolver();
			cursor = contentResolver.query(DatabaseConstants.TABLE_IMGS_URI, null,
					"(daily_id>-1 AND exchange=0 AND (down_status=1 OR down_status= -100) AND del_flag!=1 )OR(is_collection=1 AND del_flag!=1) OR(always=1 AND del_flag!=1) ",
					null, "daily_id desc, order_type asc");
			Log.d("kg_MagazineController", "queryLastedImgs cursor=" + cursor);

			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// drop rows whose local file is missing or empty
					final String localUri = cursor.getString(cursor.getColumnIndexOrThrow("url_local"));
					if (!TextUtils.isEmpty(localUri)){
						File localFile = new File(localUri);
						if (!localFile.exists() || localFile.length() <= 0){
							contentResolver.delete(DatabaseConstants.TABLE_IMGS_URI, "url_local=?", new String[] { localUri });
							Log.i("kg_MagazineController", "queryLastedImgs file " + localUri + " not exist, delete it");
							cursor.moveToNext();
							continue;
						}

						// Activity mode starts the list at the image saved at the last unlock:
						// rows before it go to subImgsList, rows from it on go to dailyImgsList.
						// Saved id B over rows A,B,C gives [B, C, wallpaper, A].
						if (MagazineKeyguardHelper.isActivityMode(mContext)) {
							if (mActivityModeShowImageId < 0) {
								// Computed once per unlock cycle; with no cached bean the id is 0,
								// and if no row has id 0 every row goes to subImgsList and the
								// wallpaper comes first.
								mActivityModeShowImageId = (getCacheBean() == null || getCacheBean().mNextBean == null) ? 0
										: getCacheBean().mNextBean.getImg_id();
								Log.d("kg_MagazineController", "LP:mActivityModeShowImageId = " + mActivityModeShowImageId);
							}

							if (!mBeginAddToOriginalList
									&& mActivityModeShowImageId != cursor.getInt(cursor.getColumnIndex("img_id"))) {
								addListFirst(ContextHelper.userContext(mSysUIContext), cursor, subImgsList);
							} else {
								addListFirst(ContextHelper.userContext(mSysUIContext), cursor, dailyImgsList);
								// Stays true in later queries until onUserUnlock, so those queries
								// put every row in dailyImgsList and the wallpaper after them.
								mBeginAddToOriginalList = true;
							}
						} else {
							addListFirst(ContextHelper.userContext(mSysUIContext), cursor, subImgsList);
						}					
					}

					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("kg_MagazineController", "queryLastedImgs handle exception: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Log.d("kg_MagazineController", "queryLastedImgs imgsList size:" + dailyImgsList.size());
		Log.d("kg_MagazineController", "queryLastedImgs imgsListSub1 size:" + subImgsList.size());
		if (MagazineKeyguardHelper.isActivityMode(mContext)) {
			if (dailyImgsList.size() > 0 || subImgsList.size() > 0) {
				dailyImgsList.add(generateWallpaperImg());
				dailyImgsList.addAll(subImgsList);
			}
		} else {
			// Outside activity mode the result is [wallpaper, rows...] when rows exist and empty
			// otherwise.
			if(!CollectionUtils.isEmpty(subImgsList)) {
				dailyImgsList.add(generateWallpaperImg());
				dailyImgsList.addAll(subImgsList);
			} else {
				NLog.d("kg_MagazineController", "img list is empty");
			}
		}
		return dailyImgsList;
	}

	/**
	 * Returns exchanged, collected or always-shown rows, unshown first; the wallpaper is added as
	 * soon as the cursor has any row, before rows are checked against their files.
	 */
	private List<ScreenImg> queryExchangeImgs() {
		List<ScreenImg> dailyImgsList = new ArrayList<ScreenImg>();
		Cursor cursor = null;
		try {

			final ContentResolver contentResolver = ContextHelper
					.userContext(mSysUIContext).getContentResolver();
			cursor = contentResolver.query(DatabaseConstants.TABLE_IMGS_URI, null,
					"(exchange>0 AND down_status=1 AND del_flag!=1)OR(is_collection=1 AND del_flag!=1)OR(always=1 AND del_flag!=1)",
					null, "is_show asc,daily_id desc");
			Log.d("kg_MagazineController", "queryExchangeImgs cursor=" + cursor);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					dailyImgsList.add(generateWallpaperImg());
				}
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// drop rows whose local file is missing or empty
					final String localUri = cursor.getString(cursor.getColumnIndexOrThrow("url_local"));
					if (!TextUtils.isEmpty(localUri)){
						File localFile = new File(localUri);
						if (!localFile.exists() || localFile.length() <= 0){
							contentResolver.delete(DatabaseConstants.TABLE_IMGS_URI, "url_local=?", new String[] { localUri });
							Log.i("kg_MagazineController", "queryExchangeImgs file " + localUri + " not exist, delete it");
							cursor.moveToNext();
							continue;
						}
					
						addListFirst(ContextHelper.userContext(mSysUIContext),
								cursor, dailyImgsList);
					}

					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("kg_MagazineController", "queryExchangeImgs handle exception: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Log.d("kg_MagazineController", "queryExchangeImgs size:" + dailyImgsList.size());
		return dailyImgsList;
	}

    /**
     * Builds a ScreenImg from the current cursor row and appends it to the list.
     */
    private static void addListFirst(Context ctx, Cursor cursor, List<ScreenImg> list){
        // Columns read with getColumnIndex are expected to exist; the optional ones below are
        // checked for -1 and get defaults instead.
        final int imgId = cursor.getInt(cursor.getColumnIndex("img_id"));
        final int imgType = cursor.getInt(cursor.getColumnIndex("img_type"));

        ScreenImg img = new ScreenImg();

        img.setImg_id(imgId);
        img.setType_id(cursor.getInt(cursor.getColumnIndex("type_id")));
        img.setType_name(cursor.getString(cursor.getColumnIndexOrThrow("type_name")));
        img.setUrl_img(cursor.getString(cursor.getColumnIndex("url_img")));
        img.setUrl_local(cursor.getString(cursor.getColumnIndex("url_local")));
        img.setUrl_pv(cursor.getString(cursor.getColumnIndex("url_pv")));

        img.setTitle(cursor.getString(cursor.getColumnIndex("title")));

        img.setContent(cursor.getString(cursor.getColumnIndex("content")));
        img.setUrl_click(cursor.getString(cursor.getColumnIndex("url_click")));
        img.setDeeplinkUrl(cursor.getString(cursor.getColumnIndex("deeplink_url")));
        img.setUrl_click_title(cursor.getString(cursor.getColumnIndex("url_click_title")));
        img.setImg_type(imgType);
        img.setIs_zan(cursor.getInt(cursor.getColumnIndex("is_zan")));

        img.setMagazine_id(cursor.getInt(cursor.getColumnIndex("magazine_id")));

        img.setDaily_id(cursor.getInt(cursor.getColumnIndex("daily_id")));

        int columnIndex = cursor.getColumnIndex("is_collection");
        // A missing is_collection column counts as collected (1).
        if(columnIndex == -1){
            img.setIs_collection(1);
        }else{
            img.setIs_collection(cursor.getInt(columnIndex));
        }
        img.setBgcolor(cursor.getString(cursor.getColumnIndex("bgcolor")));

        img.setMusic(cursor.getString(cursor.getColumnIndex("music")));

        columnIndex = cursor.getColumnIndex("order_type");
        if(columnIndex == -1){
            img.setOrder(0);
        }else{
            img.setOrder(cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("create_time");
        if(columnIndex == -1){
            img.setCreate_time(-1L);
        }else{
            img.setCreate_time(cursor.getLong(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("magazine_name");
        if(columnIndex == -1){
            img.setMagazine_name("");
        }else{
            img.setMagazine_name(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("shelves_data");
        if(columnIndex == -1){
            img.setShelves_data(-1L);
        }else{
            img.setShelves_data(cursor.getLong(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("forced_push");
        if(columnIndex == -1){
            img.setForced_push(0);
        }else{
            img.setForced_push(cursor.getInt(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("cover_url");
        if(columnIndex == -1){
            img.setCover_url("");
        }else{
            img.setCover_url(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("tag_list");
        if(columnIndex == -1){
            img.setTag_list("");
        }else{
            img.setTag_list(cursor.getString(columnIndex));
        }

        // The "always" column is the resident (pinned) flag read by showPinnedItem and
        // getPinnedImg.
        columnIndex = cursor.getColumnIndex("always");
        if(columnIndex == -1){
            img.setIsResident(0);
        }else{
            img.setIsResident(cursor.getInt(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("sid");
        if(columnIndex == -1){
            img.setSid(0);
        }else{
            img.setSid(cursor.getInt(columnIndex));
        }


        img.setResource_type(cursor.getString(cursor.getColumnIndex("resource_type")));
        img.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
        img.setNative_data(cursor.getString(cursor.getColumnIndex("native")));
        img.setSource(cursor.getString(cursor.getColumnIndex("source")));
        img.setContent_time(cursor.getLong(cursor.getColumnIndex("content_time")));
        img.setPretty(cursor.getInt(cursor.getColumnIndex("is_pretty")));

        // Ads are never read from the database; AdvertManager inserts them later.
        img.setInsertAd(null);

        // mask palette: color, brightness, bigger, isCal
        int color = cursor.getInt(cursor.getColumnIndex("mask_color"));
        int bitness = cursor.getInt(cursor.getColumnIndex("mask_brightness"));
        // "bigger" is true only for the stored value 1.
        boolean bigger = cursor.getInt(cursor.getColumnIndex("mask_bigger")) == 1;
        int isCal = cursor.getInt(cursor.getColumnIndex("is_cal"));
        PaletteColor paletteColor = new PaletteColor(color, bitness, bigger, isCal);
        img.setPalette(paletteColor);

        list.add(img);
    }

    /**
     * Marks each image, matched by id and title, as not downloaded (down_status 0); a failure on
     * one image is logged and the loop goes on.
     */
    private void updateNoFileImage(List<ScreenImg> images) {
        if (images == null) return;
        for (ScreenImg i : images) {
            String imgId = "" + i.getImg_id();
            String title = i.getTitle();
            String[] sArgs = {imgId, title};
            try {
                ContentValues values = new ContentValues();
                values.put("down_status", 0);
                ContextHelper.userContext(mSysUIContext).getContentResolver().update(DatabaseConstants.TABLE_IMGS_URI, values, "img_id = ?  AND title = ?", sArgs);

            } catch (Exception e) {
                Log.e(TAG, "deleteFromDatabase Exception : " + e.getMessage());
            }
        }
    }

    /**
     * Both calls forward to the adapter and do nothing before it exists.
     */
    public void allocateResource() {
        if (mMgzPagerAdapter != null) {
            mMgzPagerAdapter.allocateResource();
        }
    }

    private void freeResource() {
        if (mMgzPagerAdapter != null) {
            mMgzPagerAdapter.freeResource();
        }
        // Also releases every RecyclingImageView under the pager.
        ImageViewHelper.releaseTypeImageView(mMgzPager,RecyclingImageView.class);
    }

    /**
     * First image with a matching id, or null.
     */
    private ScreenImg getImgById(int id){
        for(int i=0;i<mScreenImgs.size();i++){
            ScreenImg img = mScreenImgs.get(i);
            if(img != null && img.getImg_id() == id){
                return img;
            }
        }
        return null;
    }

    /**
     * The pager's current item is used directly as an index into mScreenImgs; null before pager
     * and adapter exist or when out of range.
     */
    private ScreenImg getCurrentImg() {
        if (mMgzPager != null && mMgzPagerAdapter != null) {
            int curPos = mMgzPager.getCurrentItem();
            int size = mScreenImgs.size();

            if (size > 0 && curPos < size) {
                return mScreenImgs.get(curPos);
            }
        }
        return null;
    }

    private View getCurrentView() {
        if (mMgzPager != null && mMgzPagerAdapter != null) {
            return mMgzPager.getCurrentView();
        }
        return null;
    }

    /**
     * Overlay container of the current page, or null when there is no current page.
     */
    public ViewGroup getCurrentOverlayView() {
        View currentView = getCurrentView();
        return currentView != null ? (ViewGroup) currentView.findViewById(R.id.overlay_container) : null;
    }

    /**
     * Only BitmapDrawable contents give a bitmap; other drawables give null.
     */
    private Bitmap getBitmapFromImageView(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();

        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }

        return null;
    }

    /**
     * Public form includes overlay content in the result.
     */
    public Bitmap getCurrentBitmap() {
        return getCurrentBitmap(true);
    }

    /**
     * Overlay visible: the introduction image, then the first child's bitmap background, then a
     * rendering of the overlay on the UI thread only. Otherwise the page's magazine image. With
     * excludeOverlay false, a visible overlay gives null.
     */
    private Bitmap getCurrentBitmap(boolean excludeOverlay) {
        ImageView imageView = null;
        View currentView = getCurrentView();
        ViewGroup overlayView = currentView != null ? (ViewGroup) currentView.findViewById(R.id.overlay_container) : null;
        boolean isOverlayVisible = isOverlayVisible(overlayView);

        if (isOverlayVisible) {
            if (!excludeOverlay) {
                Log.d(TAG, "getCurrentBitmap overlayView excludeOverlay");
                return null;
            }

            if (shouldShowIntroduction() && isIntroductionPage(getCurrentImg())) {
                imageView = (ImageView) overlayView.findViewById(R.id.introduction_image);
                if (imageView != null) {
                    return getBitmapFromImageView(imageView);
                }
            }

            int count = overlayView.getChildCount();
            if (count > 0) {
                Drawable drawable = overlayView.getChildAt(0).getBackground();
                if (drawable instanceof BitmapDrawable) {
                    NLog.d(TAG, "ad bitmap");
                    return ((BitmapDrawable) drawable).getBitmap();
                }
            }

            // Rendering the overlay view into a bitmap is only done on the UI thread
            if (mUiThread == Thread.currentThread()) {
                Log.d(TAG, "getCurrentBitmap overlayView call from ui thread");
                return CommonUtil.getViewBitmap(overlayView);
            }

            Log.d(TAG, "getCurrentBitmap overlayView not ui thread");
            return null;
        }

        if (currentView != null) {
            imageView = (ImageView) currentView.findViewById(R.id.magazine_image);
        }
        if (imageView != null) {
            return getBitmapFromImageView(imageView);
        }

        return null;
    }

    /**
     * Asks the service, as the current user, to add default images; when startServiceAsUser
     * returns null it tries again a second later, while an exception ends the retries.
     */
    private void addDefaultImgs(){
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.dalrira.magazine", "com.dalrira.magazine.service.MagazineIntentService"));
        intent.setAction("com.dalrira.magazine.api.action.FORCE_ADD_DEFAULT_IMGS");

        // Retry after a second if the service could not be started
        try {
            if(mContext.startServiceAsUser(intent, new UserHandle(mCurrentUserId)) == null) {
                Log.d(TAG, "addDefautlImgs start service fail");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addDefaultImgs();
                    }
                }, 1000);
            }
        } catch (Exception e) {
            Log.d(TAG, "addDefautlImgs start service exception:" + e);
        }
    }

    /**
     * Collecting updates only when a row with that path exists; uncollecting writes -1 directly.
     * True when at least one row changed; exceptions count as failure.
     */
    private boolean setCollection(String url_local, int isFlag) {
        Cursor cursor = null;
        int soId = 0;

        ContentResolver cr = ContextHelper.userContext(mSysUIContext).getContentResolver();
        try {
            if (isFlag == 1) {
                cursor = cr.query(DatabaseConstants.TABLE_IMGS_URI, new String[]{"img_id"}, "url_local=?", new String[]{url_local}, null, null);

                ContentValues values = new ContentValues();
                values.put("is_collection", 1);
                values.put("collection_time", System.currentTimeMillis());

                if (cursor != null && cursor.moveToNext()) {
                    soId = cr.update(DatabaseConstants.TABLE_IMGS_URI, values, "url_local=?", new String[]{url_local});
                }
            } else {
                ContentValues values = new ContentValues();
                values.put("is_collection", -1);
                values.put("collection_time", System.currentTimeMillis());

                soId = cr.update(DatabaseConstants.TABLE_IMGS_URI, values, "url_local=?", new String[]{url_local});
            }
        } catch (Exception e) {
            Log.w(TAG, "setCollection exception " + e);
            soId = 0;
        } finally {
            IOUtil.closeQuietly(cursor);
        }
        return soId < 1 ? false : true;
    }

    /**
     * Soft delete: sets del_flag 1 and also clears collection and pin, so every query here, which
     * filters del_flag!=1, drops the row on the next reload.
     */
    private void deleteImage(int imgId, String title) {
        Log.d(TAG, "deleteImage img_id:" + imgId + " title:" + title);

        ContentResolver cr = ContextHelper.userContext(mSysUIContext).getContentResolver();
        try {
            String imgId2 = "" + imgId;
            String[] sArgs = new String[]{imgId2, title};

            ContentValues values = new ContentValues();
            values.put("del_flag", 1);
            values.put("is_collection", -1);
            values.put("always", 0);

            cr.update(DatabaseConstants.TABLE_IMGS_URI, values, "img_id = ?  AND title = ?", sArgs);
        } catch (Exception e) {
            Log.w(TAG, "deleteImage Exception " + e);
        }
    }

    /**
     * Waits out the rest of the interval, e.g. interval 14,400,000 with the last update 3,600,000
     * ago gives latency 10,800,000; an interval already passed, or an interval of 0, gives latency
     * 0.
     */
    private void scheduleNextUpdate(long millis) {
        long last = MagazinePref.getLong(mContext, "last_update_time", 0);
        long latency = 0;
        long timeSinceLast = millis - last;

        if (timeSinceLast < mBatchInterval) {
            latency = mBatchInterval - timeSinceLast;
        }

        Log.d(TAG, "scheduleNextUpdate lastUpdateIime:" + last +
                " timeSinceLast:" + timeSinceLast +
                " mBatchInterval:" + mBatchInterval +
                " latency:" + latency);

        // When QKCommRunMode reports isMEOS the request goes through the service, otherwise
        // through the job service.
        if (QKCommRunMode.getDefault().isMEOS()) {
            scheduleWithMe(latency);
        } else {
            scheduleWithNormal(latency);
        }
    }

    /**
     * The job is scheduled 2.5 seconds after the call, on the main handler.
     */
    private void scheduleWithNormal(final long latency) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                AutoUpdateJobService.scheduleMgz(mContext, latency);
            }
        };
        mHandler.postDelayed(r, 2500);
    }

    /**
     * Passes the latency as the "time" extra; a null start result falls back to the job service,
     * while an exception is only logged.
     */
    private void scheduleWithMe(final long latency) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.dalrira.magazine", "com.dalrira.magazine.service.MagazineIntentService"));
            intent.setAction("com.dalrira.magazine.action_request_imgs");
            intent.putExtra("time", latency);

            boolean startFailed = mContext.startServiceAsUser(intent, new UserHandle(mCurrentUserId)) == null;
            NLog.d(TAG, "scheduleNextUpdate %b", startFailed);

            if (startFailed) {
                scheduleWithNormal(latency);
            }
        } catch (Exception e) {
            Log.e(TAG, "scheduleWithMe exception:" + e);
        }
    }

    public boolean isPreviewMode() {
        return mPreviewMode;
    }

    private boolean isWallpaperPage(ScreenImg img) {
        return img != null && img.isWallpaper();
    }

    private boolean isIntroductionPage(ScreenImg img) {
        return img != null && img.isIntroduction();
    }

    /**
     * Visible means VISIBLE and holding at least one child; an empty container counts as hidden.
     */
    private boolean isOverlayVisible(ViewGroup overlayView) {
        return overlayView != null && overlayView.getVisibility() == View.VISIBLE && overlayView.getChildCount() > 0;
    }

    /**
     * Ad cover only counts while the magazine is on.
     */
    private boolean isAdCover() {
        View currentView = getCurrentView();
        ViewGroup overlayView = currentView != null ? (ViewGroup) currentView.findViewById(R.id.overlay_container) : null;
        return shouldShowKeyguardMagazine() && isOverlayVisible(overlayView);
    }

    public boolean supportContextMenu() {
        return supportContextMenu(getCurrentImg(), getCurrentOverlayView());
    }

    /**
     * Menu needs the magazine on, a visible bottom view and no visible overlay; on Oreo and later
     * the smart lock screen also must be off.
     */
    public boolean supportContextMenu(ScreenImg img, ViewGroup overlayView) {
        NLog.d(TAG, "supportContextMenu pre: %b, or: %b , go: %b, support: %b", isPreviewMode(),
                DeviceUtil.hasOreoApi(), QKCommRunMode.getDefault().isAndroidGo(), isPageSupportContextMenu(img, overlayView));
        boolean bottomViewVisible = mKeyguardMgzBottomView != null && mKeyguardMgzBottomView.getVisibility() == View.VISIBLE;
        return shouldShowKeyguardMagazine() && bottomViewVisible && isPageSupportContextMenu(img, overlayView)
                && (!DeviceUtil.hasOreoApi() || !QKCommRunMode.getDefault().isSmartLockscreenEnabled());
    }

    private boolean isSupportEditMenu(ScreenImg img, ViewGroup overlayView) {
        NLog.d(TAG, "isSupportEditMenu pre: %b, or: %b , go: %b, support: %b", isPreviewMode(),
                DeviceUtil.hasOreoApi(), QKCommRunMode.getDefault().isAndroidGo(), isPageSupportContextMenu(img, overlayView));
        return (isPreviewMode() || DeviceUtil.hasOreoApi() || QKCommRunMode.getDefault().isAndroidGo())
                && isPageSupportContextMenu(img, overlayView);
    }

    /**
     * Depends only on the overlay: a page with a visible, non-empty overlay gets no menu.
     */
    private boolean isPageSupportContextMenu(ScreenImg img, ViewGroup overlayView) {
        return !isOverlayVisible(overlayView);
    }

    private boolean isPageScroll(String direction, String trigger) {
        return "left".equals(direction) || "right".equals(direction) || "button".equals(trigger);
    }

    /**
     * Keyguard elements first, then magazine views, with the same flags.
     */
    private void previewModeImpl(boolean enable, boolean animate) {
        Log.d(TAG, "previewModeImpl previewMode:" + enable + " animate:" + animate);

        previewModeKeyguardView(enable, animate);
        previewModeMagazineView(enable, animate);
    }

    /**
     * Without an IMagazine the built-in path below is used; otherwise the impl decides which
     * elements hide.
     */
    private void previewModeKeyguardView(boolean previewMode, boolean animate) {
        if (mMagazine == null) {
            NLog.w(TAG, "previewModeKeyguardView,but IMagazine is error!");
            previewModeKeyguardViewOld(previewMode, animate);
        } else {
            mMagazine.hideElements(this, previewMode, animate);
        }
    }

    public void previewModeKeyguardViewOld(boolean previewMode, boolean animate) {
        setTypeViewVisibility(previewMode);
        if (mKeyguardStatusContainer != null) {
            // The animated path fades out over 320 ms; the instant path cancels animations and
            // hides at full alpha so a later show starts opaque.
            if (animate) {
                setKeyguardViewVisibility(mKeyguardStatusContainer, previewMode);
            } else {
                if (previewMode) {
                    mKeyguardStatusContainer.animate().cancel();
                    mKeyguardStatusContainer.setVisibility(View.INVISIBLE);
                    mKeyguardStatusContainer.setAlpha(1);
                } else {
                    showAllIfNecessary(mKeyguardStatusContainer);
                }
            }
        }
        // Notification rows follow preview state, and below Lollipop the interface is told the
        // count changed.
        SystemUIHook.getInstance().updateNotificationRowStates(previewMode);
        if (!DeviceUtil.isLollipopApi()) {
            mLockscreenInterface.onNotificationCountChanged();
        }
        recoveryToolMenuView();
    }

    public void previewModeMagazineView(boolean previewMode, boolean animate) {
        Log.d(TAG, "previewModeMagazineView previewMode:" + previewMode + " animate:" + animate);
        setTypeViewVisibility(previewMode);
        // When bottom content hides outside preview, preview shows the scrim at rest; otherwise
        // the text gets one line when face indication shows, else two.
        if (!getShowBottomContentNotPreview()) {
            if (previewMode) {
                if (mKeyguardMgzBottomView != null) {
                    mKeyguardMgzBottomView.showContentView(false);
                }
                if (mMgzBottomScrimView != null) {
                    mMgzBottomScrimView.animate().cancel();
                    mMgzBottomScrimView.setVisibility(goneIfNecessary(View.VISIBLE));
                    mMgzBottomScrimView.setAlpha(1);
                    mMgzBottomScrimView.setTranslationY(0);
                }
            } else {
                if (mMgzBottomScrimView != null) {
                    mMgzBottomScrimView.animate().cancel();
                    mMgzBottomScrimView.setVisibility(goneIfNecessary(View.INVISIBLE));
                }
            }
        } else {
            boolean showFaceIndicationImage = SystemUIHook.getInstance().isFaceEnabled()
                    && !KeyguardUpdateMonitorHelper.getUserCanSkipBouncer(KeyguardUpdateMonitorHelper.getCurrentUser())
                    && !previewMode;
            Log.d(TAG, "previewModeMagazineView showFaceIndicationImage:" + showFaceIndicationImage);

            if (mKeyguardMgzBottomView != null) {
                mKeyguardMgzBottomView.setTextMaxLines(showFaceIndicationImage ? 1 : 2);
            }
        }
    }

    /**
     * Back is consumed only when a state context exists and handles the click.
     */
    public boolean onBackPressed(boolean hadViewDismiss) {
        return mKeyguardStateContext != null && mKeyguardStateContext.handleClick();
    }

    public boolean setPreviewMode(boolean isPreviewMode, boolean needSetContentLock) {
        return setPreviewMode(isPreviewMode, needSetContentLock, false);
    }

    /**
     * The field changes even without mMagazine; true is returned only when state changed (or was
     * forced) and the impl was told.
     */
    private boolean setPreviewMode(boolean isPreviewMode, boolean needSetContentLock, boolean mustChange) {
        if (isPreviewMode != mPreviewMode || mustChange) {
            Log.d("kg_MagazineController", "setPreviewMode previewMode:" + isPreviewMode);
            mPreviewMode = isPreviewMode;
            if (mMagazine != null) {
                mMagazine.setPreviewMode(this, isPreviewMode, needSetContentLock, mustChange);
                return true;
            }
        } else {
            Log.d("kg_MagazineController", "setPreviewMode not changed");
        }
        return false;
    }

    /**
     * The second argument is forwarded as previewModeImpl's animate flag; face lock is cancelled
     * according to the stored preview state.
     */
    public void setPreviewModeWithOld(boolean isPreviewMode, boolean needSetContentLock, boolean mustChange) {
        previewModeImpl(isPreviewMode, needSetContentLock);
        updateKeyguardBottomColor();
        SystemUIHook.getInstance().cancelFaceLock(mPreviewMode);
    }

    /**
     * Preview fades the view out over 320 ms and hides it at the end; leaving preview shows it at
     * once.
     */
    private void setKeyguardViewVisibility(final View view, boolean isPreviewMode) {
        if (view == null) return;
        if (isPreviewMode) {
            view.animate().cancel();
            view.animate().alpha(0f)
                    .setStartDelay(0)
                    .setDuration(320L)
                    .setInterpolator(Interpolators.ALPHA_OUT)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.INVISIBLE);
                        }
                    });
        } else {
            showAllIfNecessary(view);
        }
    }

    private void showAllIfNecessary(View view) {
        if (view == null) return;
        // Introduction and ad pages keep keyguard elements INVISIBLE; alpha is reset to 1 either
        // way.
        boolean isThreeD = isSupportKeyguardElements();
        if (isThreeD) {
            NLog.d("kg_MagazineController", "showAllIfNecessary:current view hide keyguard elements!");
        }
        view.animate().cancel();
        view.setVisibility(isThreeD ? View.INVISIBLE : View.VISIBLE);
        view.setAlpha(1f);
    }


    /**
     * Wallpaper pages get no favourite or delete entries; share is hidden on every page, and pin
     * is hidden in the low-memory mode.
     */
    private void updateContextMenuView(ScreenImg img) {
        if (img == null) {
            return;
        }
        if (img.isWallpaper()) {
            mMgzContextMenuView.hideFavoriteView();
            mMgzContextMenuView.hideDeleteView();
        } else {
            mMgzContextMenuView.showFavoriteView();
            mMgzContextMenuView.showDeleteView();
        }
        mMgzContextMenuView.hideShareView();
        boolean isHideSwitchLocker = com.dalrira.magazine.utils.Utils.getInstance(mContext).hideSwitchScreenOffForAndroidGo();
        if (isHideSwitchLocker) {
            mMgzContextMenuView.hidePinView();
        } else {
            mMgzContextMenuView.showPinView();
        }
        mMgzContextMenuView.setIsCollect(img.getIs_collection() == 1 ? 1 : 0);
        mMgzContextMenuView.setIsPinned(img.getIsResident() == 1 ? 1 : 0);
        if (UpgradeManager.getInstance().checkHasUpgrade(mContext)) {
            mMgzContextMenuView.showUpgradeView();
        } else {
            mMgzContextMenuView.hideUpgradeView();
        }
    }

    /**
     * With an overlay visible the bottom view shows ad text, or no image when the page has no ad;
     * the scrim then copies the bottom container's visibility when bottom content is shown outside
     * preview.
     */
    private void updateBottomContent(ScreenImg img, boolean isPreview) {
        if (mKeyguardMgzBottomView == null) {
            return;
        }
        if (isPreview) {
            if (img != null && img.getInsertAd() != null) {
                mKeyguardMgzBottomView.setImg(img);
                mKeyguardMgzBottomView.updateAdData(img.getInsertAd().getTitle(),
                        img.getInsertAd().getDesc(),
                        img.getInsertAd().getBtnText());
            } else {
                mKeyguardMgzBottomView.setImg(null);
            }
        } else {
            mKeyguardMgzBottomView.setImg(img);
        }
        // Keep the bottom scrim's visibility in line with the bottom content.
        if (getShowBottomContentNotPreview()) {
            if (mMgzBottomScrimView != null) {
                mMgzBottomScrimView.setVisibility(goneIfNecessary(
                        mKeyguardMgzBottomView.getContainerView().getVisibility()));
            }
        }
    }

    public void launchSubscription() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.dalrira.magazine", "com.dalrira.magazine.activity.SubscriptionTypeActivity"));
        mLockscreenInterface.startActivityDismissingKeyguard(intent);
        if (mStatUtils != null) {
            mStatUtils.onEvent("click_subscription");
        }
    }

    public void startMgzSetting() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.dalrira.magazine", "com.dalrira.magazine.activity.MagazineSettingActivity"));
        mLockscreenInterface.startActivityDismissingKeyguard(intent);
        ReportUtils.getInstance(mContext).onEvent("magazine_click_settings", 1);
    }

    /**
     * True launches directly through launchActivity; false goes through
     * startActivityDismissingKeyguard.
     */
    public void startMgzToolsApp(Intent intent, boolean dismissKeyguard) {
        if (null == intent) {
            return;
        }
        boolean result = false;
        if ((result |= dismissKeyguard)) {
            mLockscreenInterface.launchActivity(intent);
        } else {
            mLockscreenInterface.startActivityDismissingKeyguard(intent);
        }
    }

    public void startMgzToolsRunable(Runnable runnable) {
        mLockscreenInterface.startRunnableDismissingKeyguard(runnable);
    }

    /**
     * Uses the current image when none is given and needs network. A deeplink wins over native
     * data, which wins over the web view; every intent then gets the same extras.
     */
    public void launchWebViewActivity(ScreenImg screenImg, int tagIndex, Boolean... pullDown) {
        if (screenImg == null) {
            NLog.d("kg_MagazineController", "launchWebViewActivity getCurrentImg");
            screenImg = getCurrentImg();
        }
        if (screenImg == null) {
            return;
        }
        if (!CommonUtil.isNetworkConnected(mContext)) {
            showToast(R.string.magazine_datanet_disconnect_toast);
            return;
        }
        // Only the first optional argument counts, e.g. launchWebViewActivity(img, -1, true) is
        // reported as a pull-down ("slip").
        boolean reportFromPullDown = pullDown != null && pullDown.length != 0 ? pullDown[0] : false;
        int sid = screenImg.getSid();
        int imgId = screenImg.getImg_id();
        String url = screenImg.getUrl_click();
        NLog.d("kg_MagazineController", "launchWebViewActivity url %s,\n from pulldown =%b", url, reportFromPullDown);
        final Intent intent = new Intent();
        if (!TextUtils.isEmpty(screenImg.getDeeplinkUrl())) {
            NLog.d("kg_MagazineController", "launchWebViewActivity, has deeplink url:%s", screenImg.getDeeplinkUrl());
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(screenImg.getDeeplinkUrl())).
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (!TextUtils.isEmpty(screenImg.getNative_data())) {
            intent.setComponent(new ComponentName("com.dalrira.magazine",
                    "com.dalrira.magazine.activity.MagazineNativeActivity"));
            NLog.d("kg_MagazineController", "native_data = " + screenImg.getNative_data());
            intent.putExtra("native_data", screenImg.getNative_data());
            intent.putExtra("sid", screenImg.getSid());
        } else {
            intent.setComponent(new ComponentName("com.dalrira.magazine",
                    "com.dalrira.magazine.ShowWebViewActivity"));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS).
                putExtra("url", url).
                putExtra("img_id", String.valueOf(imgId)).
                putExtra("sid", sid).
                putExtra("secure", true).
                putExtra("tag", "mgz").
                putExtra("from_action", reportFromPullDown ? "pulldown" : "link").
                putExtra("from_activity", isActivityMode()).
                putExtra("title", screenImg.getTitle()).
                putExtra("type_id", screenImg.getType_id()).
                putExtra("daily_id", screenImg.getDaily_id()).
                putExtra("well_chosen", screenImg.getPretty() == 1 ? "y" : "n").
                putExtra("source", screenImg.getSource()).
                putExtra("content_time", screenImg.getContent_time());
        mLockscreenInterface.launchActivity(intent);
        try {
            // After a pull-down on Marshmallow and later, face recognition is cancelled by
            // reflection if not already cancelled; reflection errors are logged.
            if (DeviceUtil.isMarshmallowApi() && reportFromPullDown) {
                boolean isFaceRecogCancel = false;
                ReflectUtils faceUnlockManagerReflect = null;
                if(mSystemUIHook != null){
                    faceUnlockManagerReflect = mSystemUIHook.getFaceUnlockManagerReflect();
                }
                if (faceUnlockManagerReflect != null) {
                    isFaceRecogCancel = (Boolean) faceUnlockManagerReflect.field("isFaceRecogCancel").get();
                    Log.d("kg_MagazineController", "launchWebViewActivity isFaceRecogCancel = " + isFaceRecogCancel);
                    if (!isFaceRecogCancel) {
                        faceUnlockManagerReflect.method("setFaceRecogCancel", true, false, false, 1);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("kg_MagazineController", "reflect setFaceRecogCancel wrong " + e.toString());
        }
        UserLogDataSource.getInstance().logBehaviour(mSysUIContext, screenImg, "click");
        UserLogDataSource.getInstance().recordUserActionLog(mSysUIContext, screenImg, Constants.ACTION_CLICK);
        if (null == this.mStatUtils) {
            return;
        }
        HashMap<String, String> mMap = new HashMap<>(11);
        mMap.put("sid", String.valueOf(sid));
        mMap.put("image_id", String.valueOf(imgId));
        mMap.put("click_type", reportFromPullDown ? "slip" : "click");
        mMap.put("title", screenImg.getTitle());
        mMap.put("type_id", String.valueOf(screenImg.getType_id()));
        mMap.put("daily_id", String.valueOf(screenImg.getDaily_id()));
        mMap.put("well_chosen", screenImg.getPretty() == 1 ? "y" : "n");
        mMap.put("zone0_zone1_lang_country", com.dalrira.magazine.utils.Utils.getInstance(mContext).getZoneLangCountry());
        mMap.put("position", String.valueOf(mMgzPager.getCurrentItem()));
        mMap.put("content_type", TextUtils.isEmpty(screenImg.getNative_data()) ? "h5" : "native");
        // A negative tag index reports "click_link"; otherwise "click_tag" with the index, both
        // with names adjusted for activity mode.
        if (tagIndex < 0) {
            mStatUtils.onEvent(AdvertReportUtil.amendReportEvent("click_link",
                    MagazineKeyguardHelper.isActivityMode(mContext)), mMap);
        } else {
            mMap.put("tag_index", String.valueOf(tagIndex));
            mStatUtils.onEvent(AdvertReportUtil.amendReportEvent("click_tag",
                    MagazineKeyguardHelper.isActivityMode(mContext)), mMap);
        }
    }

    /**
     * The flag flips in memory and in the menu before the database write; the toast appears only
     * when the write changed a row, and the flipped state stays either way.
     */
    public void collectCurrent() {
        ScreenImg screenImg = getCurrentImg();
        if (screenImg != null) {
            int collect = screenImg.getIs_collection() == 1 ? 0 : 1;
            screenImg.setIs_collection(collect);
            mMgzContextMenuView.setIsCollect(collect);
            if (setCollection(screenImg.getUrl_local(), collect)) {
                showToast(collect == 1
                        ? R.string.magazine_favorite_success_text
                        : R.string.magazine_favorite_cancel_text);
            } else {
                NLog.w("kg_MagazineController", "collection failed");
            }
            if (null != mStatUtils) {
                int sid = screenImg.getSid();
                HashMap<String, String> map = new HashMap<>(1);
                map.put("sid", String.valueOf(sid));
                mStatUtils.onEvent(collect == 1 ? "collect" : "cancel_collect", map);
            }
            UserLogDataSource.getInstance().logBehaviour(mSysUIContext, screenImg, "collect");
            UserLogDataSource.getInstance().recordUserActionLog(mSysUIContext, screenImg, Constants.ACTION_COLLECT);
        }
    }

    /**
     * The share UI is built once and reused; the bitmap may be null when nothing is on screen.
     */
    public void shareCurrent() {
        if (null == mShareUI) {
            ShareUI.Config config = new ShareUI.Config();
            config.mMediaStoreDirName = "MagazineKeyguard";
            config.mMediaStoreFileTemplate = "Magazine_%s";
            mShareUI = new ShareUI(mContext,config);
        }
        mShareUI.share(getCurrentBitmap());
        ScreenImg currentImg = getCurrentImg();
        if (currentImg != null) {
            UserLogDataSource.getInstance().logBehaviour(mSysUIContext, currentImg, "share");
        }
        if (null == mStatUtils) {
            return;
        }
        int sid = currentImg != null ? currentImg.getSid() : -1;
        HashMap<String, String> mMap = new HashMap<>(1);
        mMap.put("sid", String.valueOf(sid));
        mStatUtils.onEvent("share", mMap);
    }

    public void deleteCurrent() {
        getDeleteWarningDialog().show();
    }

    /**
     * Removes the item, rebuilds the pager, then soft-deletes the row. Removing the last index
     * wraps to page 0, e.g. four items with index 3 deleted leave three, so 3 >= 3 gives 0.
     */
    private void deleteCurrentImpl() {
        int currentItem = mMgzPager.getCurrentItem();
        ScreenImg screenImg = getCurrentImg();
        if (screenImg != null) {
            mScreenImgs.remove(currentItem);
            setImageList(mScreenImgs);
            deleteImage(screenImg.getImg_id(), screenImg.getTitle());

            int nextItem = currentItem >= mMgzPagerAdapter.getRealCount() ? 0 : currentItem;
            mMgzPager.setCurrentItem(nextItem);
            if (mKeyguardStateContext != null) {
                mKeyguardStateContext.deleteImg();
            }
            if (mStatUtils != null) {
                mStatUtils.onEvent("delete");
            }
            // When only one entry is left the images are reloaded after 30 seconds.
            if (mScreenImgs.size() == 1) {
                postRefreshScreenImgs(30000L);
            }
            UserLogDataSource.getInstance().logBehaviour(mSysUIContext, screenImg, "dislike");
            UserLogDataSource.getInstance().recordUserActionLog(mSysUIContext, screenImg, Constants.ACTION_DELETE);
        }
    }

    /**
     * All pinned rows are unpinned first, so after the update only this row can have always=1.
     */
    private void setResident(String imgId, int isResident) {
        Log.d("kg_MagazineController", "setResident img_id:" + imgId + " isResident:" + isResident);
        cancelResident();
        ContentResolver resolver = ContextHelper.userContext(mSysUIContext).getContentResolver();
        ContentValues values = new ContentValues();
        values.put("img_id", imgId);
        values.put("always", isResident);
        resolver.update(DatabaseConstants.TABLE_IMGS_URI, values, "img_id=?", new String[]{imgId});
    }

    private boolean cancelResident() {
        ContentResolver resolver = ContextHelper.userContext(mSysUIContext).getContentResolver();
        ContentValues values = new ContentValues();
        values.put("always", 0);
        int result = resolver.update(DatabaseConstants.TABLE_IMGS_URI, values, "always=?", new String[]{"1"});
        return result > 0;
    }

    private ScreenImg getPinnedImg() {
        for (int i = 0; i < mScreenImgs.size(); i++) {
            final ScreenImg img = mScreenImgs.get(i);
            if (img != null && img.getIsResident() == 1) {
                return img;
            }
        }
        return null;
    }

    private void pinWallpaper() {
        Log.d("kg_MagazineController", "pinWallpaper");
        if (mWallpaperImg != null) {
            pinImg(mWallpaperImg, 1);
            updateContextMenuView(getCurrentImg());
        }
    }

    /**
     * Flips the pin, shows the matching toast and updates the menu before persisting.
     */
    public void togglePinCurrent() {
        final ScreenImg img = getCurrentImg();
        if (img == null) {
            return;
        }
        final int isResident = img.getIsResident() == 1 ? 0 : 1;
        showToast(isResident == 1
                ? R.string.magazine_pinned_toast
                : R.string.magazine_not_pinned_toast);
        mMgzContextMenuView.setIsPinned(isResident);
        pinImg(img, isResident);
    }

    public void upgradeTipDialog() {
        UpgradeManager.getInstance().showUpgradeTipNoThrow(mContext);
    }

    public void upgradeInstall() {
        UpgradeManager.getInstance().startDownloadAndInstallNoThrow(mContext);
    }

    /**
     * Unpins any other resident item in memory, stores 2 for a pinned wallpaper or else the new
     * flag, and writes database and preference on mExecutor.
     */
    private void pinImg(final ScreenImg img, final int isResident) {
        ScreenImg residentImg = getPinnedImg();
        if (img != null) {
            if (residentImg != null && residentImg != img) {
                residentImg.setIsResident(0);
            }
            Log.e("kg_MagazineController", "pinImg newIsResident:" + isResident + " isWallpaper:" + img.isWallpaper());
            img.setIsResident(isResident);
            // A pinned wallpaper is stored as 2 to tell it apart from a pinned magazine image.
            mMagazinePinned = (img.isWallpaper() && isResident == 1) ? 2 : isResident;
            final int newIsResident = mMagazinePinned;
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        setResident(String.valueOf(img.getImg_id()), isResident);
                    } catch (Exception e) {
                        Log.e("kg_MagazineController", "pinImg setResident error");
                    }
                    MagazinePref.putInt(mContext, "magazine_pin", newIsResident);
                }
            });
            if (isResident == 1 && mStatUtils != null) {
                mStatUtils.onEvent("pinned");
                try {
                    // Pin position is the item's index in the list, -1 if absent.
                    int i = mScreenImgs.indexOf(img);
                    NLog.d("kg_MagazineController", "pinImg i = %d", i);
                    HashMap<String, String> mMap = new HashMap<>(1);
                    mMap.put("position", String.valueOf(i));
                    mStatUtils.onEvent("pinned_with_position", mMap);
                } catch (Exception e) {
                    NLog.w("kg_MagazineController", "AL:report %s fail:%s", "pinned_with_position", e.getMessage());
                }
            }
            UserLogDataSource.getInstance().logBehaviour(mSysUIContext, img, "pin");
            UserLogDataSource.getInstance().recordUserActionLog(mSysUIContext, img, Constants.ACTION_PIN);
        }
    }

    /**
     * Builds a new dialog on each call after closing a showing one; OK starts a mobile-data
     * download and stores the "remember" checkbox.
     */
    private QKAlertDialog getDataWarningDialog() {
        if (null != mDataWarningDialog && mDataWarningDialog.isShowing()) {
            com.dalrira.magazine.utils.Utils.closeDialog(mDataWarningDialog);
        }
        QKAlertDialog dialog = new QKAlertDialog.Builder(mContext, 5)
                .setTitle(R.string.magazine_mobile_data_warning_title)
                .setMessage(R.string.magazine_mobile_data_warning_content)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mExchangeManager.startDownload(false);
                        final QkCheckBox cb_remember = (QkCheckBox) mDataWarningDialog.findViewById(R.id.remember);
                        boolean remember = cb_remember != null && cb_remember.isChecked();
                        MagazinePref.putBoolean(mContext, "data_warning_remember", remember);
                    }
                })
                .setView(R.layout.magazine_remember_checkbox)
                .create();
        if (!(mContext instanceof Activity)) {
            dialog.getWindow().setType(CommonUtil.getWindowType(mContext, WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG));
        }
        mDataWarningDialog = dialog;
        return mDataWarningDialog;
    }

    /**
     * Rebuilt on each call; OK runs the delete, and outside an Activity the window gets a keyguard
     * dialog type.
     */
    private QKAlertDialog getDeleteWarningDialog() {
        if (mDeleteWarningDialog != null && mDeleteWarningDialog.isShowing()) {
            com.dalrira.magazine.utils.Utils.closeDialog(mDeleteWarningDialog);
        }
        QKAlertDialog dialog = new QKAlertDialog.Builder(mContext, 5)
                .setTitle(R.string.magazine_delete_warning_title)
                .setMessage(R.string.magazine_delete_warning_content)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        deleteCurrentImpl();
                    }
                }).create();
        if (!(mContext instanceof Activity)) {
            // 2009: keyguard dialog window type
            dialog.getWindow().setType(CommonUtil.getWindowType(mContext, 2009));
        }
        mDeleteWarningDialog = dialog;
        return mDeleteWarningDialog;
    }

    /**
     * Wi-Fi downloads directly with true; mobile data downloads with false when the user chose to
     * remember, otherwise asks first; offline shows a toast.
     */
    public void doExchange() {
        Log.v(TAG, "doExchange");
        if (mStatUtils != null) {
            mStatUtils.onEvent("exchange");
        }
        if (CommonUtil.isNetworkConnected(mContext)) {
            if (CommonUtil.isWifiConnected(mContext)) {
                mExchangeManager.startDownload(true);
            } else if (MagazinePref.getBoolean(mContext, "data_warning_remember", false)) {
                mExchangeManager.startDownload(false);
            } else {
                getDataWarningDialog().show();
            }
        } else {
            showToast(R.string.magazine_datanet_disconnect_toast);
        }
    }

    /**
     * Marks the list as exchanged, reloads it, stores now as last update and schedules the next
     * update from now.
     */
    public void onRefreshExchange(boolean complete) {
        Log.d(TAG, "onRefreshExchange complete:" + complete);
        mExchangeMagazine = true;
        MagazinePref.putString(mContext, "magazine_update_type", "exchange");
        refreshScreenImgs();
        long now = System.currentTimeMillis();
        MagazinePref.putLong(mContext, "last_update_time", now);
        scheduleNextUpdate(now);
        if (complete) {
            showToast(R.string.magazine_exchange_complete_toast);
        }
    }

    public void onUpdateExchangeFailed(String msg) {
        ToastUtil.showOnLockScreen(mContext, msg);
    }

    public void setExchangeOpenStatus(boolean open) {
        Log.d(TAG, "setExchangeOpenStatus open:" + open);
        mExchangeOpenStatus = open;
        updateExchangeVisibility();
    }

    /**
     * Works out the visibility from the on flag, pager visibility and exchange flag, and logs it.
     */
    private void updateExchangeVisibility() {
        boolean showKeyguardMagazine = shouldShowKeyguardMagazine();
        boolean visible = showKeyguardMagazine && mMagazineVisible && mExchangeOpenStatus;
        Log.d(TAG, "updateExchangeVisibility showKeyguardMagazine:" + showKeyguardMagazine
                + " mMagazineVisible=" + mMagazineVisible
                + " mExchangeOpenStatus=" + mExchangeOpenStatus
                + " visible=" + visible);
    }

    /**
     * Only in Android Go mode, unless the next button is hidden by preference.
     */
    public boolean isNextBtnEnable() {
        return QKCommRunMode.getDefault().isAndroidGo()
                && !com.dalrira.magazine.utils.Utils.getInstance(mContext)
                .isCustomPrefrence("pref_hide_magazine_next_button");
    }

    private void showToast(int resId) {
        ToastUtil.showToast(mContext, mContext.getString(resId));
    }

    public void onConfigurationChanged() {
        loadDimens();
        if (shouldShowIntroduction()) {
            updateViewPagerChildren();
        }
    }

    protected void loadDimens() {
        mTouchSlop = ViewConfiguration.get(mContext).getScaledPagingTouchSlop();
    }

    /**
     * A tap is an up within touch slop of the down. It is replayed as a copied down plus the real
     * up, first to the overlay's close layer (also reporting an ad click) and then, inside the
     * click area, to the pager, whose result wins.
     */
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        float x = event.getX();
        boolean handled = false;
        boolean isClick = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialTouchX = x;
                mInitialTouchY = y;
                break;
            case MotionEvent.ACTION_UP:
                isClick = Math.abs(x - mInitialTouchX) <= mTouchSlop
                        && Math.abs(y - mInitialTouchY) <= mTouchSlop;
                break;
            default:
                break;
        }
        if (isClick) {
            // a click is replayed as a down event followed by the original up event
            MotionEvent downEvent = MotionEvent.obtain(event);
            downEvent.setAction(MotionEvent.ACTION_DOWN);
            if (isOverlayVisible(getCurrentOverlayView())) {
                Log.d(TAG, "onTouchEvent dispatch to overlayView");
                ViewGroup closeOverlay = (ViewGroup) getCloseOverlay();
                if (closeOverlay != null) {
                    closeOverlay.dispatchTouchEvent(downEvent);
                }
                handled = closeOverlay != null && closeOverlay.dispatchTouchEvent(event);
                reportAd();
            } else {
                getCurrentImg();
                handled = false;
            }
            if (mMgzPager != null && isInViewPagerClickArea((int) event.getRawX(), (int) event.getRawY())) {
                mMgzPager.dispatchTouchEvent(downEvent);
                handled = mMgzPager.dispatchTouchEvent(event);
                NLog.d(TAG, "handle:%b", handled);
            }
            downEvent.recycle();
        }
        return handled;
    }

    /**
     * Reports a click on the overlay's first child at the current position, or -1 without a pager.
     */
    public void reportAd(Boolean... args) {
        NLog.d(TAG, "reportAd ");
        ViewGroup overlayView = getCurrentOverlayView();
        if (overlayView == null) {
            return;
        }
        AdvertManager advertManager = AdvertManager.getInstance(mContext);
        View adView = overlayView.getChildAt(0);
        advertManager.reportClick(adView, mMgzPager != null ? mMgzPager.getCurrentItem() : -1, args);
    }

    /**
     * Images are reloaded for the new user's data.
     */
    public void setCurrentUser(int newUserId) {
        Log.d(TAG, "setCurrentUser newUserId:" + newUserId);
        mCurrentUserId = newUserId;
        refreshScreenImgs();
    }

    /**
     * Without animation the menu is placed at rest at once; with it, it slides up by its own
     * height. The bottom view is disabled and its divider shown.
     */
    private void showContextMenu(boolean animate) {
        if (!animate) {
            mMgzContextMenuView.animate().cancel();
            mMgzContextMenuView.setVisibility(View.VISIBLE);
            mMgzContextMenuView.setAlpha(1f);
            mMgzContextMenuView.setTranslationY(0);
        } else {
            final int translateY = mMgzContextMenuView.getHeight();
            animateShowTranslateY(mMgzContextMenuView, translateY);
        }
        if (mMagazine != null) {
            mMagazine.bottomViewEnable(this, false, animate);
        }
        mKeyguardMgzBottomView.setBottomDividerVisible(true);
    }

    /**
     * Reverse of showContextMenu: hides the menu, re-enables the bottom view and hides the
     * divider.
     */
    private void hideContextMenu(boolean animate) {
        Log.d(TAG, "hideContextMenu");
        if (!animate) {
            mMgzContextMenuView.animate().cancel();
            mMgzContextMenuView.setVisibility(View.INVISIBLE);
        } else {
            final int translateY = mMgzContextMenuView.getHeight();
            animateHideTranslateY(mMgzContextMenuView, translateY);
        }
        if (mMagazine != null) {
            mMagazine.bottomViewEnable(this, true, animate);
        }
        mKeyguardMgzBottomView.setBottomDividerVisible(false);
    }

    /**
     * Starts transparent and shifted down, then fades in to rest over 320 ms.
     */
    private void animateShowTranslateY(final View view, float translateY) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.setTranslationY(translateY);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .alpha(1f)
                .translationY(0)
                .setDuration(320)
                .setInterpolator(Interpolators.LINEAR_OUT_SLOW_IN)
                .setStartDelay(0)
                .withEndAction(null);
    }

    private void animateHideTranslateY(final View view, float translateY) {
        view.animate().cancel();
        view.animate()
                .alpha(0f)
                .translationY(translateY)
                .setDuration(320)
                .setStartDelay(0)
                .setInterpolator(Interpolators.FAST_OUT_LINEAR_IN)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * The scrim fades as quick settings expand, e.g. fraction 0.25 gives alpha 0.75.
     */
    public void onQsExpansionChanged(float qsExpansionFraction) {
        if (mMgzBottomScrimView != null) {
            mMgzBottomScrimView.setAlpha(1f - qsExpansionFraction);
        }
    }

    public void setQsExpanded(boolean expanded) {
        Log.d(TAG, "setQsExpanded expanded:" + expanded);
        if (mKeyguardMgzBottomView != null) {
            mKeyguardMgzBottomView.setQsExpanded(expanded);
        }
        if (mMgzContextMenuView != null) {
            mMgzContextMenuView.setQsExpanded(expanded);
        }
    }


    /**
     * With the tool menu visible the bottom view's current area counts, otherwise its context
     * area; false when either view is missing.
     */
    public boolean isInViewPagerClickArea(int x, int y) {
        if (mKeyguardMgzBottomView != null) {
            if (mKeyguardMgzBottomView.getToolsMenuView() != null) {
                if (mKeyguardMgzBottomView.getToolsMenuView().getVisibility() == View.VISIBLE) {
                    return mKeyguardMgzBottomView.isInCurrentView(x, y);
                } else if (mKeyguardMgzBottomView.getToolsMenuView().getVisibility() != View.VISIBLE) {
                    return mKeyguardMgzBottomView.isInContextView(x, y);
                }

            }
        }
        return false;
    }

    public void setStatusBarState(int state) {
        NLog.d(TAG, "setStatusBarState %d ", state);
        mStatusBarState = state;
        updateBottomContentVisibility();
    }

    /**
     * A hidden pager forces the content GONE; status bar state 2 makes it INVISIBLE; any other
     * state leaves it as it is.
     */
    private void updateBottomContentVisibility() {
        if (mKeyguardMgzBottomView == null) {
            return;
        }
        if (mMgzPager.getVisibility() != View.VISIBLE) {
            mKeyguardMgzBottomView.setContentVisibility(View.GONE);
            return;
        }
        if (mStatusBarState == 2) {
            mKeyguardMgzBottomView.setContentVisibility(View.INVISIBLE);
        }
    }

    /**
     * Up to four queued ids start a download at once. Above four, only the current image's id is
     * removed; if that leaves exactly four, e.g. five before, a download starts, while six leave
     * five and nothing starts.
     */
    private void batchDownload(ScreenImg bean) throws RemoteException {
        if (mQueue == null) {
            NLog.d(TAG, "batch:batchDownload:queue is missing! ");
            return;
        }
        int osize = mQueue.size();
        NLog.d(TAG, "batch:batchDownload:osize = %d", osize);
        if (osize > 4) {
            String imgId = "";
            if (bean != null) {
                imgId = bean.getImageId();
            }
            boolean isContains = !TextUtils.isEmpty(imgId) && mQueue.contains(imgId);
            if (!isContains) {
                return;
            }
            mQueue.remove(imgId);
            if (mQueue.size() == 4) {
                download();
            }
        } else {
            download();
        }
    }

    /**
     * Skips while the client is downloading; otherwise clears the queue and starts. The status is
     * only logged.
     */
    private boolean download() throws RemoteException {
        int status = mClient.getDownloadSatus();
        boolean isDownloadOK = mClient.isDownloading();
        NLog.d(TAG, "batch:begin download:status = %d isDownloading= %b", status, isDownloadOK);
        if (isDownloadOK) {
            return false;
        }
        mClient.clearQueue();
        mClient.startDownload();
        return true;
    }

    @Override
    public void onStartDisplay(ScreenImg img) {
        // Exposure counts as valid in preview mode or without notifications.
        img.setExposure(mPreviewMode || !mHaveNotification);
        AdvertManager.getInstance(mContext).onStartDisplay(img);
    }

    /**
     * A successful response, while batching is allowed, empties the queue and batches again for
     * the current image.
     */
    @Override
    public void onResponse(Bundle args) {
        if (args == null) {
            return;
        }
        boolean success = args.getBoolean("status", false);
        boolean isScenesEnable = isScenesEnable();
        NLog.d(TAG, "batch:onResponse %b isScenesEnable %b", success, isScenesEnable);

        if (success && isScenesEnable()) {
            mClient.clearQueue();
            batch(getCurrentImg());
        }
    }

    /**
     * Allowed in activity mode, or when the magazine app is not the top activity.
     */
    private boolean isScenesEnable() {
        if (mContext == null) {
            return false;
        }
        ComponentName topComponentName = com.dalrira.magazine.utils.Utils.getTopComponentName(mContext);
        boolean isMgz = false;
        if (topComponentName != null && topComponentName.getPackageName().equals("com.dalrira.magazine")) {
            isMgz = true;
        }
        NLog.d(TAG, "isScenesEnable:isMgz=%b", isMgz);
        return isActivityMode() || !isMgz;
    }

    /**
     * Needs mobile-data permission and a working network; a RemoteException rebinds the client.
     */
    private void batch(ScreenImg bean) {
        if (!isNetAvailable()) {
            NLog.w(TAG, "batch:network is off!");
            return;
        }
        try {
            batchDownload(bean);
        } catch (RemoteException e) {
            NLog.w(TAG, "batch:start or stop service fail!");
            mClient.bindService(mContext);
        }
    }

    private boolean isNetAvailable() {
        return MobileDataWarning.getInstance(mContext).allowUseNetWork() && CheckNetwork.checkNetworkStatus(mContext);
    }

    /**
     * Three left slides and then a screen-off report browse_num 4 (1 plus 3) and reset it; every
     * stop also adds to the time on screen and sends a "show" event.
     */
    @Override
    public void onStopDisplay(ScreenImg img, long displayDuration) {
        com.dalrira.magazine.utils.Utils.getInstance(mContext).initZoneLangCountry(mContext);
        String showType = img.getShowType();
        if ("left".equals(showType) || "right".equals(showType)) {
            mBrowseMagazinNums++;
        } else {
            if (mBrowseMagazinNums < 1) {
                mBrowseMagazinNums = 1;
            }
            if (mStatUtils != null) {
                mStatUtils.onEvent("browse_num", mBrowseMagazinNums);
            }
            mBrowseMagazinNums = 1;
        }

        mShowTime += displayDuration;
        HashMap<String, String> params = new HashMap<>(16);
        String title = img.getTitle();
        params.put("title", title == null ? "" : title);
        params.put("sid", String.valueOf(img.getSid()));
        params.put("show_type", showType);
        params.put("network_type", CommonUtil.getNetType(mContext));
        params.put("image_id", String.valueOf(img.getImg_id()));
        params.put("exposure_effect", img.isExposure() ? "valid" : "invalid");
        params.put("type_id", String.valueOf(img.getType_id()));
        params.put("well_chosen", img.getPretty() == 1 ? "y" : "n");
        params.put("zone0_zone1_lang_country", com.dalrira.magazine.utils.Utils.getInstance(mContext).getZoneLangCountry());
        params.put("daily_id", String.valueOf(img.getDaily_id()));
        params.put("version_code", String.valueOf(56));
        params.put("position", String.valueOf(mMgzPager.getCurrentItem()));
        params.put("phone_channel", Settings.getChanel());
        params.put("phone_model", PushHelper.getModel());
        params.put("content_type", TextUtils.isEmpty(img.getNative_data()) ? "h5" : "native");
        NLog.d(TAG, "MagazineVisibilityReporter onStopDisplay " + params.toString());
        if (mStatUtils != null) {
            mStatUtils.onEvent(AdvertReportUtil.amendReportEvent(
                    "show", MagazineKeyguardHelper.isActivityMode(mContext)), params);
        }

        UserLogDataSource.getInstance().logBehaviour(mSysUIContext, img, "pv");
        UserLogDataSource.getInstance().recordUserActionLog(mSysUIContext, img, Constants.ACTION_PV);
        // Clears the cause so the next display of this item starts as "unknown".
        img.setShowType("unknown");
    }

    /**
     * Stops downloads and unbinds first. Activity-mode state is saved before the list is cleared,
     * because lastBean and nextBean read mScreenImgs. Then resources, observers, alarms, receivers
     * and tool state are released.
     */
    public void destory() {
        Log.d(TAG, "destory");

        if (mClient != null) {
            try {
                mClient.stopDownload();
            } catch (RemoteException e) {
                NLog.w(TAG, "batch:stop download:%s", e.getMessage());
            }
            mClient.unBindService(mContext);
            mClient.clearQueue();
        }
        onAModeFinish();

        if (mScreenImgs != null) {
            mScreenImgs.clear();
        }
        if (mMgzPagerAdapter != null) {
            mMgzPagerAdapter.setImageList(null);
        }
        if (mDisplayedImgs != null) {
            mDisplayedImgs.clear();
        }
        freeResource();
        mHandler.removeCallbacks(mStopFileObserverRunnable);
        stopFileObserver();
        updateMagazineVisibility(false);
        AutoUpdateJobService.cancelMgz(mContext);
        unregisterReceiver();
        setPreviewMode(false, false);
        mContext.getContentResolver().unregisterContentObserver(mMagazineObserver);

        if (FlashlightControllerImpl.gConstruct) {
            FlashlightControllerImpl.getInstance(mContext).destroy();
        } else {
            Log.d(TAG, "destroy FlashlightControllerImpl.gConstruct is false");
        }
        ToolMenuHelper.release();
        mKeyguardStateContext = null;
        if (isActivityMode()) {
            NLog.d(TAG, "destroy isAct");
            StateContext.release();
        } else {
            NLog.d(TAG, "destroy isAct not");
        }
        mLoadADCallback = null;
    }

    public int getMagazineCount() {
        if (mMgzPagerAdapter != null) {
            return mMgzPagerAdapter.getRealCount();
        }
        return 0;
    }

    public ActivityManager.RunningTaskInfo getTopMostTask(Context context) {
        final ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            return tasks.get(0);
        }
        return null;
    }

    /**
     * Nonzero multiples of the rate only: with 4, positions 4 and 8 show it, 0 and 3 do not.
     */
    private boolean shouldShowGifxBox(int position) {
        return !(position == 0) && !(position % mGiftBoxRate != 0);
    }

    /**
     * The box is fully shown or fully hidden on selection; scrolling fades it in between.
     */
    public void updateGiftBoxVisibleOnSelected(int position) {
        if (mBoxController == null) {
            Log.d(TAG, "updateGiftBoxVisible: mBoxController == null");
            return;
        }

        float alpha = 0.f;
        if (shouldShowGifxBox(position)) {
            alpha = 1.f;
        }
        mBoxController.setAlpha(alpha);
    }

    /**
     * Starts an activity of a separate package only when that package is installed, not running,
     * and the phone is idle; failures are logged.
     */
    private static void pullMindMe(Context context) {
        if (!com.dalrira.magazine.utils.Utils.isAppExist(context, "com.mindme.mm")) {
            return;
        }
        if (com.dalrira.magazine.utils.Utils.loadAllRunningPackages(context).contains("com.mindme.mm")) {
            return;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.mindme.mm", "com.mindme.mm.app.TransActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                Log.d("kg_MagazineController", "pull mm: ");
            }
        } catch (Exception ex) {
            Log.d("kg_MagazineController", "pull mm error: " + ex);
        }
    }

    /**
     * Kills the first process with the given web view process name, then stops.
     */
    private void killWebviewIfHave() {
        NLog.d("kg_MagazineController", "killWebviewIfHave ");
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo pInfo : processes) {
            if ("com.dalrira.magazine:webview".equals(pInfo.processName)) {
                android.os.Process.killProcess(pInfo.pid);
                Log.d("kg_MagazineController", "kill web view ");
                break;
            }
        }
    }

    /**
     * Re-reads the on/off setting as if it had changed.
     */
    public void updateMagazineState(){
        mMagazineObserver.onChange(true);
    }

    /**
     * Re-evaluates bottom visibility, rebinds adapter pages and resizes the mui layout as an
     * initial resize.
     */
    @Override
    public void onElderModeChanged() {

        updateBottomContentVisibility();
        if (mMgzPagerAdapter != null) {
            mMgzPagerAdapter.notifyDataSetChanged();
        }

        resizemui(true);
    }

    @Override
    public void onConfigChanged() {
        NLog.d("kg_MagazineController", "onConfigChanged ");
        NLog.d("kg_MagazineController", "CA:onConfigChanged:because of click area scale changed! ");
        setExpandViewLayoutParams();
    }

    /**
     * Smart lock screen hides bottom content; elder mode shows it only for the mui impl;
     * PureMEOverlapping hides it; otherwise the field decides.
     */
    private boolean getShowBottomContentNotPreview() {
        if (QKCommRunMode.getDefault().isSmartLockscreenEnabled()) {
            return false;
        }
        if (QKCommRunMode.getDefault().isElderModel()) {
            return isMuiImp();
        } else if (PureMEOverlapping.isEnable()) {
            return false;
        }
        return mShowBottomContentNotPreview;

    }

    /**
     * @param show false invisible|true visible
     */
    public void showIntroduction(final boolean show) {

        View cv = getCurrentView();
        ViewGroup overlayContainer = null;
        if (cv != null) {
            overlayContainer = cv.findViewById(R.id.overlay_container);
        }
        if (!isOverlayVisible(overlayContainer)) {
            NLog.d("kg_MagazineController", "showIntroduction:overlayview is missing or invisiable! ");
            return;
        }

        boolean isIntroduceView = shouldShowIntroduction() && isIntroductionPage(getCurrentImg());
        NLog.d("kg_MagazineController", "showIntroduction :isIntroduceView = %b", isIntroduceView);
        if (!isIntroduceView) {
            return;
        }
        overlayContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        setPreviewMode(true, false);
    }

    private boolean isIntroduction() {
        return shouldShowIntroduction() && isIntroductionPage(getCurrentImg());
    }

    /**
     * Keyguard elements hide on the introduction page and on ad pages.
     */
    public boolean isSupportKeyguardElements() {
        return isIntroduction() || isHideElementOfAd();
    }

    public void setDisableTouch(final boolean disable) {
        if (mMgzPager != null) {
            mMgzPager.setDisableTouch(disable);
        }
    }

    public String getCurrentImageUrl() {
        ScreenImg img = getCurrentImg();
        if (img != null) return img.getPrefixedUrl_local();
        return null;
    }

    /**
     * Introduction pages (with the new intro or mui impl), wallpaper pages with the mask off
     * outside abroad builds, and ad pages force GONE; other pages keep the given visibility.
     */
    private int goneIfNecessary(int visibility) {
        boolean wallpaperMaskDisable = isWallpaperMaskDisable();
        boolean hide = (isIntroduction() && (IntroHelper.isNewIntroEnable() || isMuiImp())) || wallpaperMaskDisable || isAd();
        NLog.d("kg_MagazineController", "goneIfNecessary  =%b isWallpaperMaskDisable = %b", hide, wallpaperMaskDisable);
        return hide ? View.GONE : visibility;
    }

    /**
     * Shows the expand view only on linked pages, reads the saved click area scale off the main
     * thread and applies it on the main thread.
     */
    public void setExpandViewLayoutParams() {
        if (mExpandView != null) {
            mExpandView.setVisibility(!isLink() ? View.GONE : View.VISIBLE);
        }
        AsyncHandler.post(new TemplateRunnable<Context>(mContext) {
            @Override
            protected void doRun(Context arg) {
                final float scale = Prefs.getFloat(mContext, "clickArea_scale", 0);
                mHandler.post(new TemplateRunnable<Float>(scale) {
                    @Override
                    protected void doRun(Float scale) {
                        setExpandViewLayoutParams(scale);

                    }
                });
            }
        });
    }

    /**
     * @param enable false shows the background tip view of the sliding layout
     */
    public void setSLEnable(boolean enable) {
        NLog.d("kg_MagazineController", "setSLEnable ");
        SlidingLayout sl = getSwipeView(mContext);
        if (sl == null) {
            NLog.w("kg_MagazineController", "setSLEnable sl is missing!");
            return;
        }

        SwipeViewHelper.showBGTipView(sl, !enable);
    }

    /**
     * Example: screen height 2000, scale 0.4 gives 800; with a bottom view 300 high the expand
     * view gets height 500 and bottom margin 300. A bottom view of 900 gives -100 and resets
     * instead.
     */
    private void setExpandViewLayoutParams(float scale) {
        // Scale 0, the stored default, means no click area.
        if (scale == 0) {
            resetExpandContainer();
            return;
        }
        if (mExpandView == null) {
            NLog.i("kg_MagazineController", "CA:setExpandViewLP:ExpandView is missing");
            return;
        }

        if (mKeyguardMgzBottomView == null) {
            NLog.w("kg_MagazineController", "CA:setExpandViewLP:BottomView is missing!");
            resetExpandContainer();
            return;
        }

        int sh = DensityUtil.screenHeight(mContext);
        int bby = mKeyguardMgzBottomView.getHeight();

        int th = (int) (sh * scale);

        int diff = th - bby;
        if (diff != 0) {
            NLog.d("kg_MagazineController", "CA:setExpandViewLP:TargetH|OldH|addH|Scale|SH---->%d|%d|%d|%f|%d", th, bby, diff, scale, sh);
        }

        if (diff < 0) {
            NLog.d("kg_MagazineController", "CA:setExpandViewLP:ExpandView height is negative,out of range,reset! %d", diff);
            resetExpandContainer();
            return;
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mExpandView.getLayoutParams();
        layoutParams.height = diff;
        layoutParams.bottomMargin = bby;

        mExpandView.setLayoutParams(layoutParams);
        NLog.d("kg_MagazineController", "CA:setExpandViewLP:realH = %d ", mExpandContainer != null ? mExpandContainer.getHeight() : -1);

    }

    /**
     * Only a visible expand view is reset, to height 0 and GONE.
     */
    private void resetExpandContainer() {
        boolean isCreated = mExpandView != null && mExpandView.getVisibility() == View.VISIBLE;
        if (isCreated) {
            ViewGroup.LayoutParams lp = mExpandView.getLayoutParams();
            lp.height = 0;
            mExpandView.setLayoutParams(lp);
            mExpandView.setVisibility(View.GONE);
        }
    }

    /**
     * @return true consume this event.
     */
    public boolean onMiddleClicked(MotionEvent event) {

        //首先看onClick事件发生在哪个控件中，若在此范围内，则应该消化，
        // 否则，继续传递;
        boolean isInExpandView = mExpandView != null && mExpandView.isInExpandView(event);
        // Taps outside the expand view are consumed only through isSwitched.
        if (!isInExpandView) {

            boolean isSwitched = isSwitched();
            return isSwitched;
        }
        ScreenImg img = getCurImg();


        // Inside the expand view, a linked page outside abroad builds opens its link; otherwise
        // the view hides and the tap falls back to isSwitched.
        boolean res = img != null && isLink()
                && !Helper.isAbroad();

        boolean show = res;
        if (mExpandView != null) {
            mExpandView.setVisibility(show ? View.VISIBLE : View.GONE);
        }


        if (!show) {
            NLog.d("kg_MagazineController", "CA:onMiddleClicked:img or nolink! ");
            boolean isSwitched = isSwitched();
            return isSwitched;
        }

        NLog.d("kg_MagazineController", "CA:onMiddleClicked:click link in expand!");
        launchWebViewActivity(img, -1);

        return true;
    }

    /**
     * Hides the image behind a visible overlay, so link and click-area logic never act on the
     * image beneath an ad.
     */
    private ScreenImg getCurImg() {
        ScreenImg img = getCurrentImg();
        return isOverlayVisible(getCurrentOverlayView()) ? null : img;
    }

    private boolean isLink() {
        ScreenImg img = getCurImg();
        return !TextUtils.isEmpty(img == null ? null : img.getUrl_click()) && shouldShowKeyguardMagazine();
    }

    /**
     * <p>
     * 判断当前页是否有广告，并且可见。
     *
     * @return true 有广告并且可见
     */
    public boolean isAd() {

        // A visible introduction image means the overlay is the introduction, not an ad; errors
        // fall back to plain overlay visibility.
        ViewGroup vg = getCurrentOverlayView();

        if (vg == null) return false;

        try {
            View introductionAd = vg.findViewById(R.id.introduction_image);
            boolean res = introductionAd == null || introductionAd.getVisibility() != View.VISIBLE;
            if (!res) {
                NLog.d("kg_MagazineController", "ME:isAd:Click open mgz switch!");
            }

            res = res && isOverlayVisible(getCurrentOverlayView());
            return res;
        } catch (Exception e) {
            NLog.d("kg_MagazineController", "ME:isAd:fail!");
        }

        return isOverlayVisible(getCurrentOverlayView());
    }

    /**
     * Releases ads; in activity mode the saved start image is forgotten so the next query reads it
     * again from the cache.
     */
    public void onUserUnlock() {
        NLog.d("kg_MagazineController", "onUserUnlock ");

        AdvertManager.getInstance(mContext).release();
        boolean amode = isActivityMode();
        NLog.d("kg_MagazineController", "LP:onUserUnlock %b", amode);
        if (!amode) {
            NLog.i("kg_MagazineController", "LP:onUserUnlock:Not paying attention to events!");
            return;
        }
        mActivityModeShowImageId = -1;
        mBeginAddToOriginalList = false;
    }

    /**
     * In activity mode, stores the bean describing where to resume and the id of the image after
     * the one with id 0.
     */
    private void onAModeFinish() {
        boolean amode = isActivityMode();
        NLog.d("kg_MagazineController", "LP:onAModeFinish %b", amode);
        if (!amode) {
            NLog.i("kg_MagazineController", "LP:onAModeFinish:Not paying attention to events!");
            return;
        }
        mCache = getACache();
        saveBean(lastBean());
        saveNextImageId();
    }

    /**
     * Stores the id of the image after the first entry whose id is 0, or 0 when there is none.
     */
    private void saveNextImageId() {
        ScreenImg bean = nextBean(0);
        int imageid = bean != null ? bean.getImg_id() : 0;
        if (mContext != null) {
            SharePreference.getInstance(mContext).saveInt("image_id", imageid);
        }
    }

    /**
     * Clears the whole cache and stores the bean on AsyncHandler; without a bean or cache it only
     * logs.
     */
    private void saveBean(UnlockBean savedImgid) {
        if (savedImgid == null || mCache == null) {
            NLog.w("kg_MagazineController", "LP:saveBean params is missing!");
            return;
        }
        AsyncHandler.post(new TemplateRunnable<UnlockBean>(savedImgid) {
            @Override
            protected void doRun(UnlockBean arg) {
                if (mCache != null) mCache.clear();
                if (mCache != null) {
                    mCache.put("amode_bean", arg);
                }
            }
        });

    }

    /**
     * Searches a copy of the list and wraps from last to first, e.g. ids [0, 5, 7] with 7 give the
     * entry with id 0; an unknown id gives null.
     */
    private ScreenImg nextBean(int curImageid) {

        if (CollectionUtils.isEmpty(mScreenImgs)) {
            NLog.w("kg_MagazineController", "LP:nextBean:img list or curimgid is missing!");
            return null;
        }
        List<ScreenImg> tempList = new ArrayList<>(mScreenImgs);
        int size = tempList.size();
        NLog.d("kg_MagazineController", "LP:nextBean size = %d", size);
        for (int i = 0; i < size; i++) {
            ScreenImg bean = tempList.get(i);

            boolean sign = bean != null && bean.getImg_id() == curImageid;
            if (sign) {
                if (i == size - 1) return tempList.get(0);
                return tempList.get(i + 1);
            }
        }
        tempList.clear();
        return null;

    }

    /**
     * Resume point in priority order: a pinned image, then the wallpaper with id 0 when
     * switch_screen_on is 1, then the image after the current one.
     */
    private UnlockBean lastBean() {

        NLog.d("kg_MagazineController", "LP:lastBean ");
        UnlockBean savedImgid = new UnlockBean();

        ScreenImg img = getPinnedImg();
        if (img != null) {
            NLog.d("kg_MagazineController", "LP:lastBean PIN");
            savedImgid.mCurImgid = img.getImg_id();
            savedImgid.mNextBean = img;
            return savedImgid;
        }

        boolean sign = isWallpaper();
        NLog.d("kg_MagazineController", "LP:lastBean wallpaper = %b ", sign);
        if (sign) {
            savedImgid.mCurImgid = 0;
            savedImgid.mNextBean = generateWallpaperImg();
            savedImgid.mNextBean.setImg_id(0);
            return savedImgid;
        }

        int curImgid = getCurImg() == null ? 0 : getCurImg().getImg_id();
        savedImgid.mCurImgid = curImgid;

        savedImgid.mNextBean = nextBean(curImgid);
        NLog.d("kg_MagazineController", "LP:saveInfo %d  next = %d", curImgid, savedImgid.mNextBean != null ? savedImgid.mNextBean.getImg_id() : 0);

        return savedImgid;
    }

    /**
     * True only when the provider exists and switch_screen_on is 1.
     */
    private boolean isWallpaper() {
        if (!DPreference.inspectExist(mContext)) return false;
        DPreference dpfs = new DPreference(mContext, "com.dalrira.magazine_preferences");
        int screenon_setting = dpfs.getPrefInt("switch_screen_on", 0);
        if (screenon_setting == 1) return true;
        return false;
    }

    public boolean isActivityMode() {
        return MagazineKeyguardHelper.isActivityMode(mContext);
    }

    private int getCurrentPostion() {
        int postion = 0;
        if (mMgzPager != null) {
            postion = mMgzPager.getCurrentItem();
        }
        return postion;
    }

    /**
     * Null when the cache is missing or holds something other than an UnlockBean.
     */
    private UnlockBean getCacheBean() {
        ACache cache = getACache();
        if (cache != null) {
            Object resp = cache.getAsObject("amode_bean");
            if (!(resp instanceof UnlockBean)) {
                NLog.w("kg_MagazineController", "LP:getCacheBean:type error or missing!");
                return null;
            }
            return (UnlockBean) resp;
        } else {
            NLog.w("kg_MagazineController", "LP:getCacheBean:mCache is missing!");
        }
        return null;
    }

    private ACache getACache() {
        if (mContext == null) return null;
        Context appcxt = mContext.getApplicationContext();
        if (appcxt == null) {
            NLog.w("kg_MagazineController", "LP:onAModeFinish:cxt is missing!");
            return null;
        }
        return ACache.get(appcxt);
    }

    /**
     * If calling, dismiss the delete warning dialog.
     */
    private void handleCalling() {
        NLog.d("kg_MagazineController", "handleCalling! ");


        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        boolean isCalling = tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        if (isCalling && mDeleteWarningDialog != null && mDeleteWarningDialog.isShowing()) {
            com.dalrira.magazine.utils.Utils.closeDialog(mDeleteWarningDialog);
        }
    }

    private boolean isHideElementOfAd() {
        return isAd();
    }

    /**
     * Re-applies keyguard element visibility for the current preview state, with animation.
     */
    private void updateElement() {

        boolean previewMode = isPreviewMode();

        previewModeKeyguardView(previewMode, true);
    }

    public void setStateContextCallBack(StateContextCallBack callBack) {
        this.mCallBack = callBack;
    }

    public void stateChange(int state) {
        if (mCallBack != null) {
            mCallBack.stateChange(state);
        }
    }

    /**
     * Disabled only for wallpaper pages with the mask setting off, outside abroad builds.
     */
    private boolean isWallpaperMaskDisable() {
        return !com.dalrira.magazine.utils.Utils.getInstance(mContext).isWallpaperMaskEnable()
                && isWallpaperPage(getCurrentImg())
                && !Helper.isAbroad();
    }


    public void onSwipingStarted(int direction) {
        NLog.d("kg_MagazineController", "TM:onSwipingStarted %d", direction);
    }

    public void onSwipingFinished(int direction) {
        NLog.d("kg_MagazineController", "TM:onSwipingFinished %d", direction);
    }

    /**
     * Exactly 0 restores full opacity; any other progress fades the menus.
     */
    public void onSwipeProgress(float progress) {
        boolean isEdgeOffset = Float.compare(progress, 0f) == 0;
        if (isEdgeOffset) {
            recoveryToolMenuView();
        } else {
            setToolMenuView(progress);
        }
    }

    /**
     * Alpha is 1 - 3p clamped to [0, 1] and snapped to 1 from 0.9: p 0.02 gives 1, p 0.2 gives
     * 0.4, p 0.5 gives 0. Only visible views change.
     */
    private void setToolMenuView(float progress) {
        NLog.d("kg_MagazineController", "#setToolMenuView progress:%f", progress);
        View[] v = new View[3];
        v[0] = mKeyguardMgzBottomView;
        v[1] = mActionMenu;
        v[2] = mNextMenu;
        for (View child : v) {
            if (child == null || child.getVisibility() != View.VISIBLE) {
                continue;
            }
            float alpha = 1f - (progress * 3f);
            if (0 > alpha) {
                alpha = 0f;
            } else if (0.9f <= alpha) {
                alpha = 1f;
            }

            child.setAlpha(alpha);
        }
    }

    private void recoveryToolMenuView() {
        setToolMenuView(0f);
    }

    /**
     * Changes the visibility only when it differs from the current one.
     */
    private void setVisibility(View view, int visibility) {
        if (view == null) {
            return;
        }
        if (view.getVisibility() == visibility) {
            return;
        }
        view.setVisibility(visibility);
    }

    /**
     * Fades with distance from the drag start, e.g. start 4 at offset 0.3 gives alpha 0.7, but
     * only while the magazine is on and the start page is a gift box page.
     */
    public void updateGifxBoxAlphaOnScrolled(int mMagazineCurrentPosition, float positionOffset) {
        if (mBoxController == null) {
            Log.d("kg_MagazineController", "updateGifxBoxAlphaOnScrolled: mBoxController == null");
            return;
        }
        float position = mMagazineCurrentPosition + positionOffset - mStartScrollPosition;
        if (shouldShowKeyguardMagazine() && mStartScrollPosition != -1 &&
                shouldShowGifxBox(mStartScrollPosition)) {
            float alpha = 1.0f - Math.abs(position);
            mBoxController.setAlpha(alpha);
        }
    }


    public void switchUser() {
        Log.d("kg_MagazineController", "switchUser");
        refreshScreenImgs();
    }

    /**
     * The link mask is used outside abroad builds, the default drawable abroad; both share the
     * Default palette.
     */
    private void initLinkMask() {
        isMaskEnable = !Helper.isAbroad();
        mPalette = new Default();
        mMaskDrawable = isMaskEnable ? new LinkDrawable(mContext) : new DefaultDrawable(mContext);
    }

    /**
     * Fills the reused bundle with black flag, colour and palette for the mask drawable and falls
     * back to the black scrim drawable when the mask gives none.
     */
    private void setScrimViewMask(boolean isBlack, int defaultColor, PaletteColor paletteColor) {

        if (mMgzBottomScrimView == null || bundle == null) {
            return;
        }

        NLog.d("kg_MagazineController", "setScrimViewMask");

        bundle.clear();
        bundle.putBoolean("isBlack", isBlack);
        bundle.putInt("color", defaultColor);
        bundle.putParcelable("palette", paletteColor);

        Drawable drawable = mMaskDrawable.generate(bundle);

        if (drawable == null) {
            NLog.w("kg_MagazineController", "LY:Bg Drawable is null,set Default!");

            drawable = ContextCompat.getDrawable(mContext, R.drawable.magazine_bottom_scrim_black);
        }

        // The background is cleared before the new drawable is set.
        mMgzBottomScrimView.setBackground(null);
        mMgzBottomScrimView.setBackground(drawable);
    }

    /**
     * With the mask on, keeps the bottom 208 dp strip, e.g. at density 3 a 2000-pixel bitmap keeps
     * rows 1376 to 2000; with it off the whole bitmap is copied.
     */
    public Bitmap getCropBitmap(Bitmap bitmap){

        if(bitmap == null){
            return null;
        }

        Bitmap retBitmap = null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // with the mask enabled only the bottom 208dp strip is kept
        int top = isMaskEnable ? height - DensityUtil.dip2px(mContext,208.0F) : 0;

        Rect mSrcRect =  new Rect(0,top,width,height);

        retBitmap = Bitmap.createBitmap(bitmap,mSrcRect.left,mSrcRect.top,mSrcRect.width(),mSrcRect.height());

        return retBitmap;
    }

    /**
     * Holds the bitmap weakly, so it may be gone by the time this runs. Computes the colour on the
     * worker thread, turns -1 into white, applies it on the UI thread, and for the new impl also
     * refreshes mPaletteColor.
     */
    class UpdateElementsColorRunnable implements Runnable {

        WeakReference<Bitmap> mCurBitMap;

        KeyguardMagazineController mController;
        UpdateElementsColorRunnable(KeyguardMagazineController controller,Bitmap bitmap) {

            mController = controller;
            mCurBitMap = new WeakReference<>(bitmap);
        }

        @Override
        public void run() {
            Bitmap bitmap = mCurBitMap.get();

            if(bitmap == null || mMagazine == null){
                NLog.d("kg_MagazineController", "Bitmap  or mMagazine is missing! %s" + "  " + "%s",bitmap,mMagazine);
                return;
            }

            int color = mMagazine.calculateTextColor(mController,bitmap);

            NLog.d("kg_MagazineController", "calculateTextColor color =  %d" + "   %s", color,Integer.toHexString(color));

            if(color == -1) {
                color = ContextCompat.getColor(mContext, R.color.color_white);
            }

            runOnUiThread(new TemplateRunnable<Integer>(color) {
                @Override
                protected void doRun(Integer colorInt) {
                    mMagazine.setAllColor(mController,colorInt);
                }
            });
            if(isNewImp()) {
                calculateTextColor(bitmap);
            }

        }
    }

    /**
     * True only with isBlankResponse set and the state context handling a back click.
     */
    private boolean isSwitched() {
        return isBlankResponse && onBackPressed(true);
    }

    private View getAdCloseView() {

        View overlay = getCloseOverlay();

        return overlay != null ? overlay.findViewById(R.id.ad_close) : null;
    }

    /**
     * Non-ad pages hide the close button; on ad pages the remote switch decides, and the click
     * listener is reattached on each call.
     */
    private void setAdCloseVisibility(boolean visible) {

        View adCloseView = getAdCloseView();

        if (adCloseView == null) {
            return;
        }

        if (!visible) {
            adCloseView.setVisibility(View.GONE);

            return;
        }

        visible = SwitchConfigHelper.isAdCloseEnable(mContext);

        int state = visible ? View.VISIBLE : View.GONE;

        adCloseView.setVisibility(state);

        adCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                onAdCloseClick();
            }
        });
    }

    /**
     * Removes the ad views and hides the overlay, then restores the click area, image bottom
     * content, colours and scrim, and tells the state context.
     */
    private void onAdCloseClick() {

        ViewGroup overlay = (ViewGroup) getCloseOverlay();

        if (overlay != null) {
            overlay.removeAllViews();
            overlay.setVisibility(View.GONE);
        }

        setExpandViewLayoutParams();

        updateBottomContent(getCurrentImg(), false);

        updateMagazineElementsColor();

        if (mKeyguardMgzBottomView != null) {
            mKeyguardMgzBottomView.resetContentLayoutListener();

            setScrimViewVisibility(true);
        }

        if (mKeyguardStateContext != null) {

            mKeyguardStateContext.onCloseAd();
        }
    }

    /**
     * Registers the advert manager's click on the bottom content only when full-ad click is off.
     */
    private void setAdContentListener(MagazineBottomView bottomView, Advert advert) {

        if (bottomView == null || advert == null) {

            NLog.w("kg_MagazineController", "AVC:setAdContentListener is null!");
            return;
        }

        boolean isAdFullClickEnable = SwitchConfigHelper.isAdFullClickEnable(mContext);

        NLog.d("kg_MagazineController", "AVC:setAdContentListener:isAdFullClickEnable = %b", isAdFullClickEnable);

        if (isAdFullClickEnable) {
            return;
        }

        View target = bottomView.getContentLayout();

        AdvertManager manager = AdvertManager.getInstance(mContext);

        manager.setOnClickListener(target,advert.adShowPos,advert.isSmallAd,advert.adId);
    }

    private View getCloseOverlay() {

        View mView = getCurrentView();

        return mView == null ? null : mView.findViewById(R.id.id_newoverlay);
    }

    public void resizemui(boolean init) {

        resizemui(init, isPreviewMode());
    }

    /**
     * Only the mui impl is resized; an initial resize passes init as well.
     */
    public void resizemui(boolean init, boolean preview) {

        if (mMagazine == null) {
            NLog.d("kg_MagazineController", "mui:resizemui:Magezine is missing!");
            return;
        }

        if (!(mMagazine instanceof MuiImp)) {
            NLog.d("kg_MagazineController", "mui:resizemui:type not match!");
            return;
        }

        MuiImp muiImp = (MuiImp) mMagazine;

        if (!init) {
            muiImp.resize(this,preview);
            return;
        }

        muiImp.resize(this, preview, init);
    }
    public void setKeyguardViews(boolean isNotSetTimeAlphAnim) {

        if (mKeyguardStateContext != null) {

            mKeyguardStateContext.setKeyguardViews(isNotSetTimeAlphAnim);
        }
    }

    /**
     * Tints the preview back and more icons when present; failures are logged.
     */
    private void setActionBarColor(int color) {

        if (mContainer == null) {
            return;
        }

        NLog.d("kg_MagazineController", "setActionBarColor ");

        ImageView backView = (ImageView) mContainer.findViewById(R.id.iv_back_preview);
        ImageView magazineEditMoreView = (ImageView) mContainer.findViewById(R.id.magazine_edit_more_iv);

        try {
            if (backView != null) {
                backView.setColorFilter(color);
            }
            if (magazineEditMoreView != null) {
                magazineEditMoreView.setColorFilter(color);
            }
        } catch (Exception e) {
            NLog.w("kg_MagazineController", "setActionBarColor fail!");
        }
    }

    private boolean supportPreviewMode() {

        return true;
    }

    /**
     * The observer passes the magazine-on flag here, so turning the magazine on leaves preview
     * mode and, for every impl but the old one, turns face unlock off.
     */
    private void updateStatusIfNecessary(boolean isConfigChanged) {
        if (!isConfigChanged || mMagazine == null) {
            return;
        }

        NLog.d("kg_MagazineController", "updateStatusIfNecessary ");

        mPreviewMode = false;

        if (!(mMagazine instanceof OldMgzImp)) {
            mMagazine.setFaceUnlockEnable(this, false);
        }
    }

    public void setMaskAlpha(boolean visible) {
        if(mMgzBottomScrimView == null){
            return;
        }

        if(visible){
            mMgzBottomScrimView.setAlpha(1);
        }else{
            mMgzBottomScrimView.setAlpha(0);
        }
    }

    /**
     * Registered on mContext when the magazine turns on; every action is handled inside one try
     * block, so an exception in one branch is logged instead of thrown.
     */
    class MagazineReceiver extends BroadcastReceiver {

        void registerReceiver() {
            IntentFilter filter = new IntentFilter();

            filter.addAction("com.dalrira.magazine.api.action.UPDATE_FIXED_PAGE_AD_CONFIG");

            filter.addAction("com.levect.lockscreen.proa.ACTION_REFRESH_MEUN_TOOLS_VIEW");

            filter.addAction("com.levect.lockscreen.proa.ACTION_REFRESH_LOCK_VIEW");
            filter.addAction("com.dalrira.magazine.api.action.UPDATE_SETTINGS");
            filter.addAction("com.dalrira.magazine.api.action.SHOW_NEXT");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("com.dalrira.magazine.api.action.CHANGE.NOVICE.STATUS");
            filter.addAction("com.dalrira.magazine.api.action.ACTION_REFRESH_AD_TEMPLATES");
            filter.addAction("com.dalrira.magazine.api.action.UPDATE_TOOL_MENU_STATE");
            filter.addAction("com.levect.lockscreen.proa.ACTION_CHANGE_NOVICE_STATUS");
            filter.addAction("SS_type_changed");
            filter.addAction("android.intent.action.PHONE_STATE");
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            mContext.registerReceiver(this, filter);
        }

        void unregisterReceiver() {

            mContext.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();
                Log.d("kg_MagazineController", "onReceive action = " + action + " KeyguardMagazineController:" + KeyguardMagazineController.this);

                if ("com.levect.lockscreen.proa.ACTION_REFRESH_LOCK_VIEW".equals(action)) {

                    // A "new" update resets the exchange mode, records now as last update and
                    // reschedules; with a pinned wallpaper and pinning on change, the tip count
                    // starts over.
                    if(TextUtils.equals(intent.getStringExtra("update_type"), "new")){
                        mExchangeMagazine = false;
                        MagazinePref.putString(mContext, "magazine_update_type", "normal");

                        final long now = System.currentTimeMillis();
                        MagazinePref.putLong(mContext, "last_update_time", now);
                        scheduleNextUpdate(now);

                        if(pinWallpaperWhenChanged()){
                            if(mMagazinePinned == 2){
                                mShowMgzTipCount = 0;
                                MagazinePref.putInt(mContext, "show_tip_count", mShowMgzTipCount);
                            }
                        }
                    }

                    refreshScreenImgs();
                } else if ("com.dalrira.magazine.api.action.UPDATE_SETTINGS".equals(action)) {
                    // Settings reload only when the extra is present, after the advert manager has
                    // its config change.
                    if (intent.hasExtra("congfig_changed")) {
                        AdvertManager.getInstance(mContext).onConfigChanged();
                        onMagazineSettingChanged();
                        if(mKeyguardRootView != null)
                            mKeyguardRootView.onConfigChanged();
                    }
                } else if ("com.dalrira.magazine.api.action.SHOW_NEXT".equals(action)) {
                    // Shows the next image and records the switch time that scheduleShowNext
                    // reads.
                    if (mKeyguardStateContext != null) {
                        mKeyguardStateContext.showNext("auto");
                    }

                    MagazinePref.putLong(mContext, "last_switch_time", System.currentTimeMillis());
                    Log.d("kg_MagazineController", "onReceive show next successfully completed at " + new Date());
                } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                    // Only a connect, not a disconnect, can trigger the download check; expired
                    // delete tasks are cleared in both cases.
                    if (!intent.getBooleanExtra("noConnectivity", false)) {
                        networkConnectivity(mContext);
                    }

                    DeleteHelper.clearExpiredDeleteTask(mContext);
                } else if ("com.dalrira.magazine.api.action.CHANGE.NOVICE.STATUS".equals(action)) {
                    isNovice = com.dalrira.magazine.utils.Utils.isNovice(mContext);
                } else if ("com.dalrira.magazine.api.action.ACTION_REFRESH_AD_TEMPLATES".equals(action)) {
                    AdvertManager.getInstance(mContext).updateTemplates();
                } else if ("com.levect.lockscreen.proa.ACTION_REFRESH_MEUN_TOOLS_VIEW".equals(action)) {
                    refreshMenuTools();
                } else if ("com.dalrira.magazine.api.action.UPDATE_TOOL_MENU_STATE".equals(action)) {
                    ToolMenuHelper.updateToolMenuState();
                } else if ("com.dalrira.magazine.api.action.UPDATE_FIXED_PAGE_AD_CONFIG".equals(action)) {
                    refreshPinnedAdInfo();
                } else if ("com.levect.lockscreen.proa.ACTION_CHANGE_NOVICE_STATUS".equals(action)) {
                    UpgradeManager.getInstance().refreshUpgradeConfig(mContext);
                    upgradeTipDialog();
                } else if ("SS_type_changed".equals(action)) {
                    NLog.d("kg_MagazineController", "batch:onReceive:SS changed! ");
                    if (mClient != null) {
                        mClient.clearQueue();
                    }
                } else if ("android.intent.action.PHONE_STATE".equals(action)) {
                    handleCalling();
                } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                    NLog.d("kg_MagazineController", "time change");
                    // A clock change asks the provider to clear its stored last time.
                    mContext.getContentResolver().call(Values.CALL_URI, "clear_last_time", "0", null);
                }
            } catch (Exception e) {
                NLog.w("kg_MagazineController", "onReceiver error " + e);
            }
        }
    }

    public void updateExchangeState(boolean isExchange){
    }
    /**
     * Preloads palette colour three pages ahead in the direction of travel: size 10 from 2 to 3
     * loads index 6, and 0 to 9 counts as backward and also loads 6. Images whose palette is
     * already computed are skipped.
     */
    private void preloadColor(int cur, List<ScreenImg> imgList) {

        if(CollectionUtils.isEmpty(imgList)){
            return;
        }

        int size = imgList.size();

        if(size <= 0 || cur >= size){
            NLog.w("kg_MagazineController", "preloadColor:not to preload!");
            return;
        }

        if(mCurrentPosition == cur){
            return;
        }

        // forward move, including the wrap from last to first; the wrap from first to last is backward
        boolean order = !(mCurrentPosition == 0 && cur == size - 1)
                && ((mCurrentPosition == size - 1 && cur == 0) || mCurrentPosition < cur);

        mCurrentPosition = cur;

        int right = (mCurrentPosition + 3) % size;
        int left = (mCurrentPosition - 3 + size) % size;

        ScreenImg img = null;

        NLog.d("kg_MagazineController", "preloadColor:isOrder=%b l=%d cur=%d r=%d",order,left,mCurrentPosition,right);

        if(order && right >= 0 && right < size){
            img = imgList.get(right);
        }

        if(!order && left >= 0 && left < size){
            img = imgList.get(left);
        }

        boolean hasPalette = img != null && img.getPalette() != null && img.getPalette().mCal == 1;
        if(hasPalette){
            return;
        }
        FindRunnable findRunnable = new FindRunnable(new BitmapLoader(mContext),mSysUIContext,img);
        // A matching pending task is removed before posting, so each image is looked up once.
        if(AsyncHandler.hasRunnable(findRunnable)){
            AsyncHandler.remove(findRunnable);
        }
        AsyncHandler.post(findRunnable);
    }
    /**
     * Interval in hours, -1 meaning 4, e.g. 4 gives 14,400,000 ms; within that time of the stored
     * last connectivity nothing happens, otherwise the connectivity task runs after 5 seconds.
     */
    private void networkConnectivity(@NonNull Context context) {
        NLog.d("kg_MagazineController", "#networkConnectivity");

        long interval = SwitchConfigHelper.getAutoUpdateInterval(context);

        // interval is configured in hours, default 4 hours
        interval = interval == -1 ? 4L * 60 : interval * 60;
        interval = interval * 60 * 1000;

        if (interval > 0) {

            long last = MagazinePref.getLong(context, "last_network_connectivity", 0L);

            long duration = System.currentTimeMillis() - last;

            if (duration < interval) {
                NLog.d("kg_MagazineController", "time:%d",duration);
                return;
            }

            mHandler.removeCallbacks(mNetConnRunnable);

            mHandler.postDelayed(mNetConnRunnable, 5000L);
        }
    }

    @Override
    public void onUnlock(boolean hide) {
    }

    private void setScrimViewVisibility(boolean visibility) {

        if (mMgzBottomScrimView != null) {

            mMgzBottomScrimView.setVisibility(visibility ? View.VISIBLE :  View.INVISIBLE);
        }
    }

    /**
     * The scrim shows on every page except ad pages.
     */
    public void setScrimViewVisibility() {

        boolean visibility = !isAd();

        setScrimViewVisibility(visibility);
    }

    /**
     * The mui impl skips the type label.
     */
    private void setTypeViewVisibility(boolean visibility) {

        if(isMuiImp()) {
            return;
        }

        if (mKeyguardMgzBottomView != null) {

            mKeyguardMgzBottomView.setTypeVisibility(visibility);
        }
    }
}
