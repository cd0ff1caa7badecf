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

/**
 * Ties the keyguard container views to the magazine pager, the batch client, ad callbacks and the
 * magazine-setting observers. Most callbacks are posted to the main-looper mHandler.
 */
public class KeyguardMagazineController implements IRequestResponse, MagazineVisibilityReporter.Callback, IOuterEvent {

    public interface StateContextCallBack {
        void stateChange(int state);
    }

    public static final int SWIPE_TIPS = 3;
    public static final int PINNED_WALLPAPER = 2;

    private static final int CROP_HEIGHT = 208;
    private static final int SWITCH_NEXT_WHEN_SCREEN_OFF = 0;
    private static final int SWITCH_WALLPAPER_WHEN_SCREEN_OFF = 1;
    private static final int SWITCH_PER_HOUR = 1;
    private static final int SWITCH_PER_DAY = 2;
    private static final String TAG = "kg_MagazineController";
    private static final int DEFAULT_GIFT_BOX_RATE = 4;
    private static final int SWITCH_WHEN_SCREEN_OFF = 0;
    private static final String ACTION_SHOW_NEXT = "com.dalrira.magazine.api.action.SHOW_NEXT";
    private static final String ACTION_UPDATE_SETTINGS = "com.dalrira.magazine.api.action.UPDATE_SETTINGS";
    private static final String ACTION_CHANGE_NOVICE_STATUS = "com.dalrira.magazine.api.action.CHANGE.NOVICE.STATUS";

    private static final String SYS = "sys";

    private static final String ACTION_REFRESH_MENU_TOOLS = "com.levect.lockscreen.proa.ACTION_REFRESH_MEUN_TOOLS_VIEW";

    private static final boolean HIDE_AD_ELEMENT = true;
    private static final boolean SHOW_SUBSCRIPTION_ON_LOCKSCREEN = false;

    ACache mCache = null;

    public Context mContext;
    private Context mSysUIContext;
    public LockscreenInterface mLockscreenInterface;
    public KeyguardRootView mKeyguardRootView;
    public View mContainer;
    @Nullable
    private MagazineBottomView mKeyguardMgzBottomView;
    @Nullable
    private View mMgzBottomScrimView;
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

    private Handler mHandler;
    private Thread mUiThread;
    private Client mClient;

    private BoxController mBoxController;

    private MagazinePagerAdapter mMgzPagerAdapter;
    private IMagazine mMagazine;
    private final Executor mExecutor;
    private int mCurrentPosition;
    private float mInitialTouchX;
    private float mInitialTouchY;
    private int mTouchSlop;

    private List<ScreenImg> mScreenImgs = new ArrayList<>();
    private ExchangeManager mExchangeManager;
    private MagazineReceiver mReceiver;

    // 0: idle
    private int mViewPagerScrollState = 0;

    private boolean mExchangeOpenStatus = false;

    private boolean mPreviewMode = false;

    private boolean mKeyguardMagazineOn = false;
    private int mCurrentUserId;

    private boolean mMagazineVisible = false;
    private int mSwitchRate = 0;
    private int mSwitchScreenOff = 0;
    private boolean mExchangeMagazine = false;
    private int mQueryNum = 0;
    private boolean mSwitchToWallpaperNextTime = false;

    private IPalette mPalette;
    private volatile PaletteColor mPaletteColor;
    private int mLockscreenColor;

    private IDrawable mMaskDrawable;

    private LockscreenInterface.OnLockscreenBitmapChangedListener mLockscreenBitmapChangedListener;
    private Integer mWallpaperBrightnes;
    private MagazineVisibilityReporter mVisibilityReporter;

    private ScreenImg mWallpaperImg;

    private ReportUtils mStatUtils = null;
    private boolean mHaveNotification = false;
    private int mBrowseMagazinNums = 1;
    private int mMagazinePinned = 1;
    /**
     * -1 means no drag start has been recorded.
     */
    private int mStartScrollPosition = -1;
    private int mGiftBoxRate = DEFAULT_GIFT_BOX_RATE;
    private int mStatusBarState;
    private boolean hasNoLink = true;

    private List<ScreenImg> mDisplayedImgs = new ArrayList<>();
    private long mShowTime = 1000;
    private QKAlertDialog mDeleteWarningDialog;
    private Runnable mNetConnRunnable = new Runnable() {
        @Override
        public void run() {
            DownloadServiceUtil.networkConnectivity(mContext);
        }
    };

    private QKAlertDialog mDataWarningDialog;

    private ShareUI mShareUI;

    BaseViewPager.OnPageChangeListener mPageChangeListener = new BaseViewPager.OnPageChangeListener() {

        private int mPositionOffsetPixels = -1;
        private String slideType = "unknown";

        private boolean mEnterPreviewExceeded ;

        @Override
        public void onPageScrolled(int i, float v, int positionOffsetPixels) {
            int currentPosition = mMgzPager.getCurrentItem();
            int pos = mMgzPager.convertToRealPosition(i);

            // 1: dragging
            if (mMgzPager.getScrollState() == 1) {
                mStartScrollPosition = currentPosition;
            }

            // Drag distance in pages from where the drag started. For example, start 3, pos 3, v
            // 0.6 gives 0.6; pos 2, v 0.4 gives -0.6. Only the absolute value is compared.
            float dragDegree = (pos +v) - mStartScrollPosition;

            if(v == 0){
                slideType = "unknown";
            }else{
                // Direction comes from comparing with the previous callback's offset. Equal
                // offsets count as "right". The first comparison is against the initial -1.
                if(positionOffsetPixels<=mPositionOffsetPixels){
                    slideType ="right";
                }else if(positionOffsetPixels>mPositionOffsetPixels){
                    slideType ="left";
                }
            }

            mPositionOffsetPixels = positionOffsetPixels;
            // Set at most once per gesture, after half a page of drag and only if a start position
            // was recorded. It is cleared when the pager goes idle.
            if(shouldShowKeyguardMagazine() && !mEnterPreviewExceeded && mStartScrollPosition!=-1&&Math.abs(dragDegree)>=0.5f){
                mEnterPreviewExceeded = true;
            }

            updateGifxBoxAlphaOnScrolled(pos, v);
            setAdCloseVisibility(isAd());
        }

        @Override
        public void onPageSelected(int i) {
            NLog.d(TAG, "#onPageSelected pos:%d", i);
            pageSelected(i, slideType);
            // Reset after use, so a later selection without a scroll is reported as "unknown".
            slideType = "unknown";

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
                // Idle ends the gesture. Clearing the start to -1 stops a stale start from feeding
                // the next drag.
                mEnterPreviewExceeded =false;
                mStartScrollPosition=-1;
            }
        }
    };

    MagazinePagerAdapter.AdapterListener mMgzAdapterListener = new MagazinePagerAdapter.AdapterListener() {

        @Override
        public void instantiated() {
            pageSelected(mMgzPager.getCurrentItem());
        }

        @Override
        public void updateCurrentItem(int pos, int i) {
            mMgzPager.updateCurrentItemPos(pos, i);
        }
    };

    LoopPagerAdapterWrapper.LoopViewPagerCenterListener mCenterListener = new LoopPagerAdapterWrapper.LoopViewPagerCenterListener() {

        @Override
        public void center() {
            if (mMgzPager != null) {
                showWallpaperPage("unknown");
            }
        }

        @Override
        public void resetPosition() {
            if (mMgzPager != null) {
                mMgzPager.setCurrentItem(mMgzPager.getCurrentItem());
            }
        }
    };

    /**
     * new Handler() binds to the looper of the thread running this field initializer, which is the
     * constructing thread. It throws if that thread has no looper.
     */
    private final ContentObserver mMagazineObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            boolean isMagazineOn = com.dalrira.magazine.utils.Utils.isMagazineOn(mContext);
            Log.d(TAG,"mMagazineObserver  onChange magazineOn:"+isMagazineOn);
            updateStatusIfNecessary(isMagazineOn);
            updateMagazineState(isMagazineOn);
            if(Helper.isAbroad()){
                // Each change restarts the retry count and drops any pending check, so only one
                // poll chain runs at a time.
                tryTime=0;
                mHandler.removeCallbacks(mGetMagazineStatusRunnable);
                mHandler.postDelayed(mGetMagazineStatusRunnable,500);
            }
        }
    };

    private int tryTime = 0;
    private Runnable mGetMagazineStatusRunnable = new Runnable() {

        @Override
        public void run() {
            boolean magazineOn = com.dalrira.magazine.utils.Utils.isMagazineOn(mContext);
            Log.d(TAG,"mGetMagazineStatusRunnable magazineOn:"+magazineOn);
            // Re-checks every 500 ms while the setting still matches the current state, at most
            // five more times after the first check. With no change, polling stops after six
            // reads, about 3 s after the observer fired.
            if(magazineOn == mKeyguardMagazineOn && tryTime < 5){
                tryTime++;
                mHandler.removeCallbacks(mGetMagazineStatusRunnable);
                mHandler.postDelayed(mGetMagazineStatusRunnable, 500);
            }
            // The state is updated only when the setting now differs from mKeyguardMagazineOn, so
            // a change that shows up on any retry is applied once.
            if (magazineOn != mKeyguardMagazineOn) {
                updateMagazineState(magazineOn);
            }
        }
    };

    private Runnable mRefreshScreenImgsRunnable = new Runnable() {
        @Override
        public void run() {
            refreshScreenImgs();
        }
    };

    private int mToolMenuCount;
    private Runnable mRefreshMenuToolsRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMgzPagerAdapter != null) {
                // The cast requires getToolMenuAppData to return an ArrayList, otherwise a
                // ClassCastException is thrown here.
                final List appStatus = (ArrayList) ToolConfigManager.getInstance(mContext).getToolMenuAppData();
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.dalrira.magazine", "com.dalrira.magazine.activity.NewsActivity"));
                final boolean mAvailable = com.dalrira.magazine.utils.Utils.isIntentAvailable(mContext, intent);
                NLog.d(TAG, "ACTION_REFRESH_MENU_TOOLS appStatus.size = " + appStatus.size());
                // The tool data is read on the thread running this runnable. The result is applied
                // on the main-looper handler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The first run always posts the tool list. Later runs post it only once
                        // the news activity resolves.
                        if (mToolMenuCount == 0 || mAvailable){
                            postRefreshMenuTools(appStatus);
                        }
                        // While the activity does not resolve, refreshMenuTools is called again,
                        // at most five times in total, counted by mToolMenuCount.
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

    private Runnable mStopFileObserverRunnable = new Runnable() {
        @Override
        public void run() {
            stopFileObserver();
        }
    };

    private MagazineFileObserver mFileObserver;

    /**
     * 10 is only the initial capacity. This set is shared with mClient.
     */
    private Set<String> mQueue = new HashSet<>(10);

    private AdvertManager.LoadAdCallback mLoadADCallback = new AdvertManager.LoadAdCallback() {
        @Override
        public void onLoadSuccess(String url) {
            // The loaded url is not forwarded. An empty string is passed instead.
            onAdPreLoadSuccess("");
        }

        @Override
        public void onAdViewAttach(Bundle data) {
            // For non-ad pages the close control is hidden and the bundle is ignored.
            if (!isHideElementOfAd()) {
                NLog.d(TAG, "ME:is not ad!");
                setAdCloseVisibility(false);
                return;
            }

            // A missing bundle leaves the close control and elements as they are.
            if (data == null) {
                NLog.d(TAG, "ME:onAdViewAttach:bundle missing!");
                return;
            }
            boolean result = data.getBoolean("result", false);
            NLog.d(TAG, "ME:onAdAttach:result = %b ", result);
            setAdCloseVisibility(result);
            // A failed attach leaves the close control hidden and skips the colour and text
            // updates.
            if (!result) {
                NLog.d(TAG, "ME:onAdViewAttach:Attach fail，keep default Settings!");
                return;
            }
            updateMagazineElementsColor();

            if (mKeyguardMgzBottomView != null) {
                // A missing advert passes null title, description and button text.
                Advert curAd = (Advert) data.getSerializable("advert");
                String title = curAd != null ? curAd.getTitle() : null;
                String desc = curAd != null ? curAd.getDesc() : null;
                String operateText = curAd != null ? curAd.getBtnText() : null;
                NLog.d(TAG, "current img: %s", getCurImg());
                mKeyguardMgzBottomView.updateAdData(title, desc, operateText);
                //更新广告的点击和倒计时
                setAdContentListener(mKeyguardMgzBottomView, curAd);
            }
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
            if (mKeyguardMgzBottomView != null) {
                mKeyguardMgzBottomView.releaseAdData();
            }
        }

        @Override
        public void unlock() {
            if (mLockscreenInterface != null) {
                mLockscreenInterface.unlock(100);
            }
        }

        @Override
        public void onLoadFailed(String errorMsg) {
        }
    };

    //show swiping tips select goes up and down
    int swipeTipCount = 0;
    private boolean ishasNotification = false;
    private int mShowMgzTipCount;
    private boolean isNovice;
    private int mActivityModeShowImageId = -1;
    private boolean mBeginAddToOriginalList = false;
    private boolean isMaskEnable = false;
    private Bundle bundle = new Bundle();
    boolean isBlankResponse = false;

    public boolean getNoviceStatus() {
        return this.isNovice;
    }

    public KeyguardMagazineController(Context context, Context sysUIContext,
            View containerView, LockscreenInterface ls) {
        this.mContext = context;
        this.mSysUIContext = sysUIContext;
        mContainer = containerView;
        mLockscreenInterface = ls;
        // mMagazine stays null when no lockscreen interface is given.
        mMagazine = ls != null ? ls.findMgz() : null;

        mCurrentUserId = 0;
        // Posts always land on the main looper, whatever thread built the controller. mUiThread
        // records that constructing thread.
        mHandler = new Handler(mContext.getMainLooper());
        mUiThread = Thread.currentThread();
        mClient = new Client(mQueue, mHandler);
        // The queue is cleared before the callback is registered and the service is bound, so no
        // earlier entries reach onResponse.
        mClient.clearQueue();
        mClient.setRequestResponse(this);
        // Bound through the application context, so the binding is not tied to the lifetime of the
        // context passed in.
        mClient.bindService(mContext.getApplicationContext());
        // Work handed to mExecutor runs through AsyncHandler, not on mHandler's main looper.
        mExecutor = new Executor() {
            @Override
            public void execute(@NonNull Runnable command) {
                AsyncHandler.post(command);
            }
        };

        initReaper();

        setupViews(containerView);

        mKeyguardStateContext = new StateContext(this);
        // The controller starts in TIME_STATE before init() runs.
        mKeyguardStateContext.setCurrentState(StateContext.TIME_STATE);
        init();
        loadDimens();
        // Uses the SystemUI colour named keyguard_element_color_white when the lookup succeeds,
        // otherwise the packaged fallback. Any exception selects the fallback.
        try {
            mWhiteColor = mSysUIContext.getResources().getColor(ResIdentifier.getColor("keyguard_element_color_white"));
        } catch (Exception e) {
            mWhiteColor = mSysUIContext.getResources().getColor(R.color.color_white);
        }

        try {
            // Same fallback rule for the black element colour.
            mBlackColor = mSysUIContext.getResources().getColor(ResIdentifier.getColor("keyguard_element_color_black"));
        } catch (Exception e) {
            mBlackColor = mSysUIContext.getResources().getColor(R.color.font_color_B);
        }

        mVisibilityReporter = new MagazineVisibilityReporter(mSysUIContext, this);
        isNovice = com.dalrira.magazine.utils.Utils.isNovice(mContext);
        initLinkMask();
    }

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
        onElderModeChanged();
    }

    private class MagazineFileObserver extends FileObserver {

        public MagazineFileObserver(@NonNull String path, int mask) {
            super(path, mask);
        }

        @Override
        public void onEvent(int i, @Nullable String s) {
            Log.d(TAG, "MagazineFileObserver onEvent event:" + i + " path:" + s);
            // Events without a path are ignored, with no refresh and no change to the stop timer.
            if (TextUtils.isEmpty(s)) {
                return;
            }

            // Every event schedules a refresh and pushes the stop back by 500 ms, so the observer
            // stops 500 ms after the last event in a burst.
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
}
