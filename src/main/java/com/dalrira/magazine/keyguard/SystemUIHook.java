/*
 * Connects a lock-screen magazine module to the host SystemUI process through reflection. onInit
 * stores the SystemUI context and resolves the face-unlock manager. A wrapper message with what 5
 * or 6 that carries a View then posts fetchRootView, which passes the root view to
 * findSystemUIView. That method builds helpers for the status bar, notification panel and stack
 * scroller, retrying with a doubling delay until both the status bar and panel helpers exist, and
 * then wires them into the notification, lucky-money and advert controllers. Many later calls go
 * through these cached helpers, so before setup succeeds they return null or false, or skip their
 * work.
 */
package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.View;

import com.dalrira.magazine.keyguard.notification.LuckyMoneyController;
import com.dalrira.magazine.keyguard.notification.NotificationAdvertManager;
import com.dalrira.magazine.keyguard.notification.NotificationController;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ReflectUtils;

import java.lang.reflect.Method;

import static com.dalrira.magazine.utils.ReflectUtils.reflect;

public class SystemUIHook{
    private static final String TAG = "SystemUIHook";

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static SystemUIHook sInstance;
    private Context mSysUIContext = null;
    private NotificationPanelViewHelper mNotificationPanelViewHelper;
    private StatusBarHelper mStatusBarHelper;
    private BaseStatusBarQKHelper mBaseStatusBarQKHelper;
    private NotificationStackScrollLayoutHelper mNotificationStackScrollerHelper;
    private NotificationController mNotificationController = null;
    private LuckyMoneyController mLuckyMoneyContoller = null;
    private NotificationRedPacketView2Helper mNotificationRedPacketView2Helper = null;
    private NotificationDataHelper mNotificationDataHelper = null;
    /**
     * Multiplier for the findSystemUIView retry delay. It is doubled before each retry, so the
     * delays run 1000, 2000, 4000 ms and so on; nothing here resets it.
     */
    private int mTryTimes = 1;
    private ScreenEventMonitor mScreenEventMonitor;
    /**
     * Message code handled by mHandler; arg1 carries 1 for the default lock screen and 0 for
     * preview mode.
     */
    final int MSG_UPDATE_ROW_STATES = 1;
    public static final String CUSTOM_FACE_UNLOCK_SWITCH = "pref_face_unlock_switch";

    /**
     * Face-unlock manager instance and its onMagazinePreviewModeChanged method, both filled by
     * initFacelock; either stays null if lookup fails.
     */
    private Object mFaceUnlockManagerObject;
    private Method onMagazinePreviewModeChanged;
    private View mRoot;

    private SystemUIHook() {
    }

    public static SystemUIHook getInstance() {
        if (sInstance == null) {
            sInstance = new SystemUIHook();
        }
        return sInstance;
    }

    /**
     * ResIdentifier must be initialised before prepareStatusBar resolves ids, and mSysUIContext
     * must be set before initFacelock uses its class loader. The handler, delay and version
     * arguments are not used. The screen monitor is only obtained here; start() starts it once a
     * root view is found.
     */
    public void onInit(Context sysUIContext, Handler wrapperHandler, int delayTime, String ver) {
        ResIdentifier.init(sysUIContext);
        mSysUIContext = sysUIContext;
        mScreenEventMonitor = ScreenEventMonitor.getInstance(mSysUIContext);
        initFacelock();
        Log.d(TAG, "onInit mSysUIContext = " + mSysUIContext);
    }

    /**
     * Only what 5 or 6 with a View payload triggers the root lookup; every other message is
     * ignored. The lookup is posted even with delay 0, so it runs on a later main-thread pass, not
     * inline.
     */
    public void onWrapperCall(Message msg, Object wrapObject) {
        int what = msg.what;
        if (what == 5 || what == 6) {
            if (wrapObject instanceof View) {
                fetchRootView((View)wrapObject, 0);
            }
        }
    }

    public Context getSysUIContext() {
        return mSysUIContext;
    }

    public void fetchRootView(final View view, int delayTime) {
        // The root view is resolved inside the runnable, so it reflects the view's attachment at
        // run time, not at posting time.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View rootView = view.getRootView();
                Log.d(TAG, "fetchRootView systemuiRoot:"+rootView);
                if (rootView != null) {
                    start(rootView);
                }
            }
        }, delayTime);
    }

    /**
     * Runs on every fetch, including retries scheduled by findSystemUIView, so
     * mScreenEventMonitor.start is called again each time.
     */
    private void start(View rootView) {
        findSystemUIView(rootView);
        mScreenEventMonitor.start();
        Log.d(TAG, "start");
    }

    /**
     * Tries two sources in turn. It first looks up SystemUI layout ids in the root view. Only if
     * that yields no status bar or panel helper does it read the status bar object from the root's
     * mService field.
     */
    private void prepareStatusBar(View rootView) {
        try {
            // A zero id is treated as a resource that could not be found.
            int notificationPanelId = ResIdentifier.getId("notification_panel");
            int notificationStackScrollerId = ResIdentifier.getId("notification_stack_scroller");
            Log.d(TAG, "prepareStatusBar notificationPanelId:"+notificationPanelId+" notificationStackScrollerId:"+notificationStackScrollerId);
            if (notificationPanelId != 0) {
                View notificationPanel = rootView.findViewById(notificationPanelId);
                if (notificationPanel != null) {
                    mNotificationPanelViewHelper = new NotificationPanelViewHelper(notificationPanel);
                    Object statusBar = mNotificationPanelViewHelper.getStatusBar();
                    mStatusBarHelper = new StatusBarHelper(statusBar);
                }
                if (notificationStackScrollerId != 0) {
                    View notificationStackScroller = notificationPanel.findViewById(notificationStackScrollerId);
                    if (notificationStackScroller != null) {
                        mNotificationStackScrollerHelper = new NotificationStackScrollLayoutHelper(
                                notificationStackScroller);
                        mNotificationStackScrollerHelper.setSystemUIContext(mSysUIContext);
                    } else {
                        Log.d(TAG, "prepareStatusBar notificationStackScroller is null");
                    }
                } else {
                    Log.d(TAG, "prepareStatusBar notificationStackScrollerId is 0");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "prepareStatusBar e:" + e);
        }

        // Fallback runs when either helper is still missing after the id lookup, and can replace a
        // status bar helper created there. Each field read has its own try block, so one missing
        // field does not stop the others from being read.
        if (mStatusBarHelper == null || mNotificationPanelViewHelper == null) {
            try {
                Log.e(TAG, "prepareStatusBar from root field");
                Object statusBar = null;
                try {
                    // The status bar object is read from the root view's mService field.
                    statusBar = reflect(rootView).field("mService").get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (statusBar != null) {
                    mStatusBarHelper = new StatusBarHelper(statusBar);
                    View notificationPanel = null;
                    try {
                        notificationPanel = (View) reflect(statusBar).field("mNotificationPanel").get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (notificationPanel != null) {
                        mNotificationPanelViewHelper = new NotificationPanelViewHelper(notificationPanel);
                    }
                    View notificationStackScroller = null;
                    try {
                        notificationStackScroller = (View) reflect(statusBar).field("mStackScroller").get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (notificationStackScroller != null) {
                            mNotificationStackScrollerHelper = new NotificationStackScrollLayoutHelper(
                                    notificationStackScroller);
                            mNotificationStackScrollerHelper.setSystemUIContext(mSysUIContext);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "prepareStatusBar e:" + e);
            }
        }
    }

    /**
     * Returns at once when the status bar and panel helpers already exist. Repeated calls after a
     * successful setup therefore do nothing.
     */
    public void findSystemUIView(View rootView) {
        // mRoot is updated even when setup is skipped, so getRoot returns the most recent root
        // passed in.
        mRoot = rootView;
        // Once both helpers exist, later calls (including queued retries) return here without
        // rebuilding controllers.
        if (mStatusBarHelper != null && mNotificationPanelViewHelper != null)
        {
            Log.d(TAG, "findSystemUIView mStatusBarHelper is not null");
            return;
        }
        Long time = System.currentTimeMillis();
        prepareStatusBar(rootView);
        try {
            if (mStatusBarHelper == null || mNotificationPanelViewHelper == null) {
                Log.d(TAG, "findSystemUIViews mStatusBarHelper is null");
                // Schedules another attempt on the same view, with the delay doubled each time,
                // for example 1000 ms after the first failure and 2000 ms after the second.
                mTryTimes = mTryTimes * 2;
                fetchRootView(rootView, 500*mTryTimes);
                return;
            }
            View notificationPanel = (View) mNotificationPanelViewHelper.get();
            Object statusbar = mStatusBarHelper.getQikuBaseStatusBar();
            if (statusbar != null) {
                mBaseStatusBarQKHelper = new BaseStatusBarQKHelper(statusbar);
            }

            Object notificationData = mStatusBarHelper.getNotificationData();
            if (notificationData != null) {
                mNotificationDataHelper = new NotificationDataHelper(notificationData);
            }
            // Controllers are created only on the pass where both helpers exist. If any later step
            // throws, the catch below skips the rest of the wiring and no retry is scheduled.
            // Because the helpers are already set, later calls then return early.
            mLuckyMoneyContoller = new LuckyMoneyController(mSysUIContext);

            mNotificationController = new NotificationController(mSysUIContext);

            mNotificationController.setNotificationPanelView(notificationPanel);
            mNotificationController.setNotificationPanelViewHelper(mNotificationPanelViewHelper);
            // The controller receives the panel view and its helper before resetBlurImageView
            // runs.
            mNotificationController.resetBlurImageView(notificationPanel,mStatusBarHelper);

            mNotificationController.setStatusBarExpanderHeaderUnclickable();
            mNotificationController.setNotificationDataHelper(mNotificationDataHelper);

            mStatusBarHelper.setNotificationController(mNotificationController);

            Object notificationRedPacketView2 = null;
            // The red-packet view comes from the base status bar helper when one was found;
            // otherwise, on the Lollipop API check, it comes from the status bar helper. It can
            // stay null, and then the lucky-money controller is given a null helper.
            if (mBaseStatusBarQKHelper != null)
                notificationRedPacketView2 = mBaseStatusBarQKHelper.getNotificationRedPacketView2();
            else  if (DeviceUtil.isLollipopApi())
                notificationRedPacketView2 = mStatusBarHelper.getNotificationRedPacketView2();
            if (notificationRedPacketView2 != null) {
                mNotificationRedPacketView2Helper = new NotificationRedPacketView2Helper(notificationRedPacketView2);
            }
            mLuckyMoneyContoller.setNotificationRedPacketView2Helper(mNotificationRedPacketView2Helper);

            // On Lollipop the controller uses the status bar helper; otherwise it gets the base
            // status bar helper, which may be null.
            if (DeviceUtil.isLollipopApi())
                mLuckyMoneyContoller.setStatusBarHelper(mStatusBarHelper);
            else
                mLuckyMoneyContoller.setBaseStatusBarQKHelper(mBaseStatusBarQKHelper);

            // The advert manager singleton is keyed and configured with the magazine package's own
            // context, and also receives the SystemUI context and the controllers built above.
            android.content.Context MagazineContext = Utils.getPackageContext(mSysUIContext,
                    "com.dalrira.magazine");
            NotificationAdvertManager.getInstance(MagazineContext).setMagazineContext(MagazineContext);
            NotificationAdvertManager.getInstance(MagazineContext).setSystemUIContext(mSysUIContext);
            NotificationAdvertManager.getInstance(MagazineContext).setNotificationController(mNotificationController);
            NotificationAdvertManager.getInstance(MagazineContext).setLuckyMoneyContoller(mLuckyMoneyContoller);
            NotificationAdvertManager.getInstance(MagazineContext).setStatusBarHelper(mStatusBarHelper);

            // The stack scroller helper is optional; it exists only if either lookup path found
            // the view.
            if (mNotificationStackScrollerHelper != null) {
                mNotificationStackScrollerHelper.setNotificationController(mNotificationController);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "findSystemUIViews e:" + e);
        }
        Log.d(TAG, "findSystemUIViews Time = " + (System.currentTimeMillis() - time));
    }

    public void updateNotificationRowStates(boolean previewMode) {
        boolean isDefaultLockScreen = !previewMode;
        // The three API branches apply the flag differently. Lollipop debounces through mHandler.
        // The Oreo check sets a global flag and refreshes rows at once. Other levels need the base
        // status bar helper.
        if (DeviceUtil.isLollipopApi()) {
            if (mStatusBarHelper != null) {
                // Drops any pending update so that rapid toggles within 200 ms collapse into the
                // last one.
                mHandler.removeMessages(MSG_UPDATE_ROW_STATES);
                Message msg = new Message();
                msg.what = MSG_UPDATE_ROW_STATES;
                msg.arg1 = isDefaultLockScreen ? 1 : 0;
                mHandler.sendMessageDelayed(msg, 200);
            }
        } else if (DeviceUtil.hasOreoApi()) {
            NotificationSettingManagerHelper.setIsDefaultLockScreen(isDefaultLockScreen);
            if (mStatusBarHelper != null) {
                mStatusBarHelper.updateRowStates();
            }
        } else {
            if (mBaseStatusBarQKHelper != null) {
                mBaseStatusBarQKHelper.setIsDefaultLockScreen(isDefaultLockScreen);

                if (mStatusBarHelper != null) {
                    mStatusBarHelper.updateRowStates();
                }
            }
        }
    }

    public NotificationPanelViewHelper getNotificationPanelViewHelper() {
        return mNotificationPanelViewHelper;
    }

    public StatusBarHelper getStatusBarHelper() {
        return mStatusBarHelper;
    }

    public BaseStatusBarQKHelper getBaseStatusBarQKHelper() {
        return mBaseStatusBarQKHelper;
    }

    public NotificationStackScrollLayoutHelper getNotificationStackScrollerHelper() {
        return mNotificationStackScrollerHelper;
    }

    /**
     * Returns null when the status bar helper or its lock-screen wallpaper object is missing, or
     * when the reflective getBitmap call fails.
     */
    public Bitmap getBitmapFromSystemUI() {
        Bitmap sourceWallpaperBm = null;
        if (mStatusBarHelper != null) {
            Object lockscreenWallpaper = mStatusBarHelper.getLockscreenWallpaper();
            if (lockscreenWallpaper != null) {
                try {
                    sourceWallpaperBm = (Bitmap) reflect(lockscreenWallpaper).method("getBitmap").get();
                } catch (Exception e) {
                    Log.d(TAG, "getBitmapFromSystemUI Exception:" + e);
                }
            }
        }
        return sourceWallpaperBm;
    }

    public void clearStatusBarWallpaperCache() {
        Log.d(TAG, "clearStatusBarWallpaperCache");
        if (mStatusBarHelper != null) {
            Object lockscreenWallpaper = mStatusBarHelper.getLockscreenWallpaper();
            if (lockscreenWallpaper != null) {
                try {
                    // Sets the wallpaper object's mCached field to false.
                    reflect(lockscreenWallpaper).field("mCached", false);
                } catch (Exception e) {
                    Log.d(TAG, "clearStatusBarWallpaperCache Exception:" + e);
                }
            }
        }
    }

    public boolean canSkipBouncer() {
        boolean result = false;
        try {
            // Reads the status bar's mUnlockMethodCache.mCanSkipBouncer. Any failure, including a
            // null status bar helper, leaves the result false.
            result = reflect(mStatusBarHelper.get()).field("mUnlockMethodCache").field("mCanSkipBouncer").get();
        } catch (Exception e) {
            Log.d(TAG, "canSkipBouncer exception = " + e.toString());
        }
        return result;
    }

    private static String getFaceUnlockManagerClassName() {
        String faceUnlockManagerClassName;
        // The Oreo check wins first, then the Marshmallow check; any other level uses the
        // remaining class name.
        if (DeviceUtil.hasOreoApi()) {
            faceUnlockManagerClassName = "com.dalrira.keyguard.FaceUnlockManager";
        } else if(DeviceUtil.isMarshmallowApi()){
            faceUnlockManagerClassName = "com.android.keyguard.faceunlock.FaceUnlockManager";
        } else {
            faceUnlockManagerClassName = "com.dalrira.keyguard.faceunlock.FaceUnlockManager";
        }
        return faceUnlockManagerClassName;
    }

    public ReflectUtils getFaceUnlockManagerReflect() {
        ReflectUtils instace;
        try {
            String faceUnlockManagerClassName = getFaceUnlockManagerClassName();
            // Wraps the result of the class's static getInstance(Context). On failure this returns
            // null, so callers that chain on it throw and must catch, as isFaceEnabled does.
            instace = ReflectUtils.reflect(faceUnlockManagerClassName, mSysUIContext.getClassLoader()).method("getInstance", mSysUIContext);
        } catch (Exception e) {
            instace = null;
            Log.d(TAG, "getFaceUnlockManagerReflect exception" + e);
        }
        return instace;
    }

    public Display getDisplay() {
        try {
            if (mStatusBarHelper == null) {
                Log.d(TAG, "getDisplay but mStatusBarHelper is null!");
                return null;
            }
            // The display is taken from the status bar object's mDisplay field.
            return reflect(mStatusBarHelper.get()).field("mDisplay").get();
        } catch (Exception e) {
            Log.d(TAG, "getDisplay exception" + e);
        }
        return null;
    }

    public Point getDisplayRealSize() {
        Display display = getDisplay();
        if (display == null) {
            return null;
        }
        Point point = new Point();
        // getRealSize fills the full display size, including areas taken by system decorations.
        display.getRealSize(point);
        return point;
    }

    public boolean faceUnlockOpen() {
        boolean faceUnlockOpen;
        try {
            faceUnlockOpen = reflect("com.android.systemui.BuildConfig", mSysUIContext.getClassLoader()).field("FACE_UNLOCK_OPEN").get();
        } catch (Exception e) {
            // If the BuildConfig flag cannot be read, face unlock is assumed open.
            faceUnlockOpen = true;
            Log.e(TAG, "faceUnlockOpen Exception:" + e);
        }
        return faceUnlockOpen;
    }

    public String getCustomPrefrence(String key) {
        String val;
        try {
            // Calls getDefault() on the class and then getCustomPrefrence(key) on the returned
            // object; returns null on any failure.
            val = reflect("com.dalrira.systemui.QKCommRunMode", mSysUIContext.getClassLoader()).method("getDefault")
                    .method("getCustomPrefrence", key).get();
        } catch (Exception e) {
            val = null;
            Log.e(TAG, "getCustomPrefrence Exception:" + e);
        }
        return val;
    }

    public void onInLaunchTransitionChanged() {
        if (DeviceUtil.hasOreoApi()) {
            try {
                // On the Oreo branch the manager is notified only when face unlock is open and the
                // preference string is exactly "true". The Nougat branch notifies unconditionally,
                // and other API levels do nothing.
                if (getInstance().faceUnlockOpen() && "true".equals(getInstance().getCustomPrefrence(CUSTOM_FACE_UNLOCK_SWITCH))){
                    reflect(mFaceUnlockManagerObject).method("onInLaunchTransitionChanged", true);
                    Log.d(TAG, "onInLaunchTransitionChanged o");
                }
            } catch (Exception e) {
                Log.e(TAG, "onInLaunchTransitionChanged Exception:" + e);
            }
        } else if (DeviceUtil.isNougatApi()) {
            try {
                reflect(mFaceUnlockManagerObject).method("onInLaunchTransitionChanged", true);
                Log.d(TAG, "onInLaunchTransitionChanged n");
            } catch (Exception e) {
                Log.e(TAG, "onInLaunchTransitionChanged Exception:" + e);
            }
        }
    }

    public Integer getNotificationNotGoneChildCount() {
        if (mNotificationStackScrollerHelper == null)
            return null;
        // Subtracts one on the Nougat API check, so 4 not-gone children there yield 3. Returns
        // null before the stack scroller helper exists.
        return (mNotificationStackScrollerHelper.getNotGoneChildCount() - (DeviceUtil.isNougatApi() ? 1 : 0));
    }

    /**
     * Kept so the delayed row-state update in mHandler can refresh the keyguard's notification
     * count.
     */
    KeyguardRootView mKeyguardRootView = null;

    public void setKeyguardRootView(KeyguardRootView keyguardRootView) {
        mKeyguardRootView = keyguardRootView;
    }

    public void hideWallpaperView() {
        if(!DeviceUtil.hasNougatApi())
            return;
        if (mStatusBarHelper == null) {
            NLog.d(TAG, "hideWallpaperView begin,but status bar helper object is null!");
            return;
        }

        /*手动隐藏，调整透明度到minValue*/
        View backdrop = null;
        try {
            backdrop = mStatusBarHelper.getBackdrop();
            mStatusBarHelper.getBackdropBack();
        } catch (Exception e) {
            Log.d(TAG, "hideWallpaperView Exception = " + e.toString());
        }

        // A backdrop that is already GONE is left untouched.
        if (backdrop != null && backdrop.getVisibility() == View.GONE) {
            return;
        }

        if (backdrop != null) {
            Log.d(TAG, "hideWallpaperView backdrop to min alpha");
            // Alpha is reduced to 0.002 rather than 0, and visibility is not changed.
            backdrop.setAlpha(0.002f);
        }
    }

    public View getRoot() {
        return mRoot;
    }

    private void initFacelock() {
        Class clz = null;
        try {
            String faceUnlockManagerClassName = getFaceUnlockManagerClassName();
            // The class is loaded through the SystemUI class loader. A failure at any step leaves
            // the later fields unset; for example, the manager object can be set while the method
            // stays null.
            clz = mSysUIContext.getClassLoader().loadClass(faceUnlockManagerClassName);
            Method getInstance = ReflectObjectHelper.getMethod(clz, "getInstance", Context.class);
            // getInstance is static, so Method.invoke ignores the clz receiver and uses only the
            // context argument.
            mFaceUnlockManagerObject = getInstance.invoke(clz, mSysUIContext);
            onMagazinePreviewModeChanged = ReflectObjectHelper.getMethod(clz, "onMagazinePreviewModeChanged", boolean.class);
        } catch (Exception e) {
            Log.e(TAG, "initFacelock e:" + e);
        }
    }

    public void cancelFaceLock(boolean cancel) {
        // Without the resolved method this is a no-op; cancel is passed as the preview-mode flag.
        if (onMagazinePreviewModeChanged == null) {
            return;
        }
        try {
            onMagazinePreviewModeChanged.invoke(mFaceUnlockManagerObject, cancel);
        } catch (Exception e) {
            Log.e(TAG, "cancelFaceLock e:" + e);
        }
    }

    public boolean isFaceEnabled() {
        boolean isFaceEnabled = false;
        try {
            // Stays false unless the reflective call returns true; a null reflect wrapper or a
            // failed call is caught.
            isFaceEnabled = (Boolean) getFaceUnlockManagerReflect().method("isFaceEnabled").get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "isFaceEnabled result: " + isFaceEnabled);
        return isFaceEnabled;
    }

    public void releasePgkClassLoader(){
        String faceUnlockManagerClassName = null;
        // A class name is set only when hasOreoApi is true. Its static mPkgClassloader field is
        // set to null, and any exception is printed.
        if (DeviceUtil.hasOreoApi()) {
            faceUnlockManagerClassName = "com.dalrira.systemui.keyguard.magazine.lockscreen.FrameworkWrapper";
        }
        try {
            reflect(faceUnlockManagerClassName, mSysUIContext.getClassLoader()).field("mPkgClassloader", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Main-looper handler that performs the debounced row update. mStatusBarHelper was non-null
     * when the message was queued, and nothing shown clears it.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_ROW_STATES) {
                Log.d(TAG, "MSG_REQUSET_LUCKY_MONEY_AD");
                // arg1 0 means preview, so the default-lock-screen flag passed on is arg1 != 0.
                boolean previewMode = msg.arg1 == 0;
                mStatusBarHelper.setIsDefaultLockScreen(!previewMode);
                mStatusBarHelper.updateRowStates();
                if (mKeyguardRootView != null) {
                    mKeyguardRootView.updateNotificationCount();
                }
            }
        }
    };
}
