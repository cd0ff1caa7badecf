/*
 * Hosts a magazine-style lockscreen inside the SystemUI keyguard window and bridges it to SystemUI
 * through SystemUIHook helpers and reflection on SystemUI field and method names. After inflation
 * the view finds its own children. On attach it locates SystemUI's panel, status bar and
 * notification views, hides SystemUI's original footer and status views, and inserts its own
 * status view, indication text and scrim. load() must run before show(), hide() or touch handling,
 * because it supplies the SystemUI context and creates the magazine, view-manager and ad
 * controllers that those paths dereference. Swipe callbacks from KeyguardAffordanceHelper then
 * launch the camera, unlock or start the emergency path, and touches are routed between the QS
 * touch helper and the magazine pager.
 */
package com.dalrira.magazine.keyguard;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.internal.colorextraction.ColorExtractor;
import com.android.internal.content.PackageMonitor;
import com.android.internal.widget.LockPatternUtils;
import com.qihoo.sdk.report.QHStatAgent;
import com.dalrira.magazine.R;
import com.dalrira.magazine.keyguard.advert.AdController;
import com.dalrira.magazine.keyguard.pulldown.SwipeViewHelper;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.service.MagazineLockscreenKeeper;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.utils.ReflectUtils;
import com.dalrira.magazine.utils.ViewHelper;
import com.dalrira.magazine.widget.AlphaOptimizedImageView;

import java.util.HashMap;

/**
 * Acts as the KeyguardAffordanceHelper callback, so the helper built in onFinishInflate asks this
 * view for icons, previews and translate targets and reports swipe progress back to it.
 */
public class KeyguardRootView extends FrameLayout implements KeyguardAffordanceHelper.Callback {
    private static final String TAG = "kg_RootView";
    private static final boolean DEBUG_TOUCH = false;
    /**
     * Extra key that launchCamera puts on its camera intent. Its value is the caller's source
     * string, which the affordance path takes from mLastCameraLaunchSource.
     */
    public static final String EXTRA_CAMERA_LAUNCH_SOURCE
            = "com.android.systemui.camera_launch_source";

    public static final String CAMERA_LAUNCH_SOURCE_AFFORDANCE = "lockscreen_affordance";
    private ViewGroup mPreviewContainer;
    private LockPatternUtils mLockPatternUtils;
    private View mCameraPreview;
    private View mPhoneCallPreview;
    private PreviewInflater mPreviewInflater;
    private KeyguardBottomAreaView mKeyguardBottomArea;
    private KeyguardAffordanceHelper mAffordanceHelper;
    private View mAffordanceTranslateView;
    private LockscreenInterface mLockscreenInterface;
    /**
     * Shared static intent that getCameraIntent returns when the current user's lock is secure;
     * isSecureCameraIntent recognises it by action alone.
     */
    private static final Intent SECURE_CAMERA_INTENT =
            new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE)
                    .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    /**
     * Shared static intent returned by getCameraIntent when the current user has no secure lock.
     */
    public static final Intent INSECURE_CAMERA_INTENT =
            new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
    /**
     * Source string passed to launchCamera when the camera side of the affordance is swiped;
     * nothing in this class assigns it a different value.
     */
    private String mLastCameraLaunchSource = CAMERA_LAUNCH_SOURCE_AFFORDANCE;
    private KeyguardViewManager mKeyguardViewManager;
    /**
     * Created with no looper argument, so it binds to the thread that constructs the view. The
     * debounced runnables for camera visibility, notification count and magazine state are all
     * posted here.
     */
    private final Handler mHandler = new Handler();
    private Handler mMainHandler;
    private MagazineViewPager mMagazineViewPager;
    private SystemUIHook mSystemUIHook = SystemUIHook.getInstance();
    private Context mSysUIContext;
    private View mNotificationPanelView = null;
    private KeyguardPanelView mKeyguardPanel;
    private KeyguardMagazineController mMagazineController;
    private StatusBarHelper mStatusBarHelper;
    private BaseStatusBarQKHelper mBaseStatusBarQKHelper;
    /**
     * Set once fixThirdLockscreenContainerIndex finds SystemUI's notification container. Once set,
     * registerNotificationLayoutChange and unregisterNotificationLayoutChange return at once,
     * which also skips the top-padding reset in unregister.
     */
    private boolean mFoundThirdLockscreenContainer;
    /**
     * SystemUI's own keyguard footer and inner status container; hidden by hideOriginKeyguardView
     * on attach and made visible again by showOriginKeyguardView in unload.
     */
    private View mKeygaurdFootOrigin;
    private View mKeyguardStatusInnerOrigin;
    /**
     * True from show() until hide(). The notification layout listener ignores events while it is
     * false, and findSystemUIViews re-registers listeners only when it is true.
     */
    private boolean mShowing;
    private AdController mAdController;
    /**
     * Pixel sizes read by loadDimens: the padding below which the layout listener repositions
     * content, and the top and bottom paddings that positionNotificaiton(false) applies.
     */
    private int mStackScrollerTopPaddingThreshold;
    private int mStackScrollerTopPaddingTarget;
    private int mStackScrollerBottomPaddingTarget;
    /**
     * SystemUI's own notification top padding, kept as a nullable Integer. It is set only on
     * Marshmallow when the dimen resolves; while null, positionNotificaiton(true) leaves the
     * padding unchanged.
     */
    private Integer mNotificationTopPaddingOrigin;
    private ViewGroup mKeyguardStatusContainer;
    private View mKeyguardStatusView;
    private NotificationStackScrollLayoutHelper mNotificationStackScrollerHelper;
    private NotificationPanelViewHelper mNotificationPanelViewHelper;
    /**
     * Last QS-expanded value forwarded to the magazine controller; updateQsExpanded compares
     * against it so that only changes are passed on.
     */
    private boolean mQsExpanded;
    private KeyguardManager mKeyguardManager;
    private NotificationManager mNotificationManager = null;
    private QsTouchHelper mQsTouchHelper;
    /**
     * Seeded from the view manager in load() and then flipped by
     * onScreenTurnedOn/onScreenTurnedOff; supportLongPress returns false while it is false.
     */
    private boolean mScreenOn;
    /**
     * Makes the first showBecauseOfSleep call use the screen state instead of inspecting the call
     * stack; it is cleared on that first call.
     */
    private boolean mFirstCallShow = true;

    private QikuStatusBarHintHelper mQikuStatusBarHintHelper;
    private View mStatusBarHintView;

    private MyPackageMonitor mMyPackageMonitor;
    private ReportUtils mStatUtils;
    private int mDensity;
    private QKKeyguardBatteryStatusControllerHelper mQKKeyguardBatteryStatusControllerHelper;
    /**
     * Null until createKeyguardScrim runs during findSystemUIViews, which builds a new controller
     * on every attach, so each use checks for null.
     */
    @Nullable
    private KeyguardScrimController mScrimController;

    /**
     * Installed on SystemUI's overflow container by listenOverflowClick(true). It runs SystemUI's
     * original listener first, then re-reads the bar state so the magazine controller and
     * status-view visibility follow any shade-state change the click caused.
     */
    private final View.OnClickListener mOverflowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "mOverflowClickListener");
            if (mOverflowClickListenerSystemUI != null) {
                mOverflowClickListenerSystemUI.onClick(view);
                updateStatusBarState();
            }
        }
    };
    private View.OnClickListener mOverflowClickListenerSystemUI;
    /**
     * Handles taps on SystemUI's status bar hint. If dealStatusBarHint(0) reports false, it
     * replays the tap as a synthetic DOWN and UP pair at the centre of the hint view through the
     * hint helper.
     */
    View.OnClickListener mStatusBarHintClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "statusBarHint onClick");
            if (mQikuStatusBarHintHelper == null) {
                return;
            }
            final boolean ret = mQikuStatusBarHintHelper.dealStatusBarHint(0);
            if (!ret) {
                View hintView = (View) mQikuStatusBarHintHelper.get();
                int[] location = new int[2];
                if (hintView != null) {
                    hintView.getLocationOnScreen(location);
                }
                // With no hint view, the location stays (0,0) and both sizes are 0, so the
                // synthetic tap lands at (0,0).
                final int mWidth = (hintView != null) ? hintView.getWidth() : 0;
                final int mHeight = (hintView != null) ? hintView.getHeight() : 0;
                // Uses integer halves of the size. For a view at (100,40) that is 201x60 pixels,
                // the tap goes to x=200 (100+100) and y=70.
                float x = location[0] + (mWidth / 2);
                float y = location[1] + (mHeight / 2);
                long eventTime = SystemClock.uptimeMillis();
                MotionEvent fakeEvent = null;
                Log.d(TAG, "statusBarHint simulate touch" + " x:" + x + " y:" + y);
                // DOWN and UP share one timestamp, so the synthetic tap has zero duration. Each
                // event is recycled right after dispatch because MotionEvent.obtain draws from a
                // pool.
                fakeEvent = MotionEvent.obtain(eventTime, eventTime,
                        MotionEvent.ACTION_DOWN, x, y, 0);
                mQikuStatusBarHintHelper.dispatchMotionEvent(fakeEvent);
                fakeEvent.recycle();
                fakeEvent = MotionEvent.obtain(eventTime, eventTime,
                        MotionEvent.ACTION_UP, x, y, 0);
                mQikuStatusBarHintHelper.dispatchMotionEvent(fakeEvent);
                fakeEvent.recycle();
            }
        }
    };
    private int MSG_F2W_UNLOCK = 1;
    /**
     * Observes the fingerprint_unlock_switch system setting, registered in load() and unregistered
     * in unload(). On each change it re-reads the current switch state rather than relying on the
     * change notice, and pushes it to the bottom area.
     */
    private final ContentObserver mFingerPrintObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            boolean isFingerOn = com.dalrira.magazine.utils.Utils.getInstance(getContext()).isFingerUnlockOn();
            Log.d(TAG, "mFingerPrintObserver isFingerOn :" + isFingerOn);
            if (mKeyguardBottomArea != null) {
                mKeyguardBottomArea.updateFingerprintState(isFingerOn);
            }
        }
    };
    /**
     * Attached to SystemUI's notification panel while the lockscreen shows. It reads the
     * notification stack's top padding, for example 80 px against a 100 px threshold, and only
     * when the padding is under the threshold does it move the clock on Lollipop or, on
     * Marshmallow in LEOS mode, apply the target paddings.
     */
    private View.OnLayoutChangeListener mNotificaitonLayoutChange
            = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            Integer padding = null;
            if (mNotificationStackScrollerHelper != null) {
                padding = mNotificationStackScrollerHelper.getTopPadding();
            }
            // The padding is read before the mShowing check, so the log records it even when the
            // event is ignored.
            Log.d(TAG, "mNotificaitonLayoutChange padding:" + padding);
            if (!mShowing) {
                return;
            }
            if (padding != null && padding < mStackScrollerTopPaddingThreshold) {
                if (DeviceUtil.isLollipopApi()) {
                    // The enclosing test already holds, so positionClock always receives true from
                    // here.
                    positionClock(padding < mStackScrollerTopPaddingThreshold);
                } else if (DeviceUtil.isMarshmallowApi()) {
                    if (QKCommRunMode.getDefault().isLEOS()) {
                        positionNotificaiton(false);
                    }
                }
            }
        }
    };
    /**
     * Watches children being added to or removed from the notification stack; both cases go to the
     * debounced count update.
     */
    private ViewGroup.OnHierarchyChangeListener mNotificationChildrenTracker = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            onNotificationCountChanged();
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            onNotificationCountChanged();
        }
    };
    private Runnable mUpdateNotificationCountRunnable = new Runnable() {
        @Override
        public void run() {
            updateNotificationCount();
        }
    };

    /**
     * Ends the whole process, not just this view. postKillMyself schedules it 1000 ms later after
     * dropping any pending copy.
     */
    private Runnable mKillMyselfRunnable = new Runnable() {
        @Override
        public void run() {
            Process.killProcess(Process.myPid());
        }
    };
    /**
     * Posted by the package monitor whenever the watched package changes, is removed or has its
     * data cleared; it asks the magazine controller to re-evaluate its state.
     */
    private Runnable mUpdateMagazineStateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMagazineController != null) {
                mMagazineController.updateMagazineState();
            }
        }
    };

    /**
     * Forwards wallpaper changes to updateWallpaper, which swallows any exception the magazine
     * controller throws.
     */
    WallpaperMonitor.Callback mWallpaperChangeCallback = new WallpaperMonitor.Callback() {
        @Override
        public void onWallpaperChanged() {
            updateWallpaper();
        }
    };
    /**
     * Posted 200 ms after each show(), with any pending copy removed first, so repeated shows run
     * one visibility check.
     */
    private Runnable mUpdateCameraVisibilityRunnable = new Runnable() {
        @Override
        public void run() {
            updateCameraVisibility();
        }
    };
    /**
     * Tag key and value that mark the blur scrim view this class inserts into SystemUI's
     * hierarchy. createKeyguardScrim uses them, or the view id, to recognise that view on a later
     * attach instead of adding another.
     */
    private static final String NEW_BLUR_SCRIM = "new_blur_scrim";
    private static final int TAG_KEY_NEW_BLUR_SCRIM = 0x2000001;
    /**
     * The colour listener currently registered with SystemUI's ColorExtractor, or null; kept so
     * removeOnColorsChangedListener can unregister that same instance.
     */
    private Object mOnColorsChangedListener;

    public KeyguardRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers with the SystemUIHook singleton during construction, before inflation
        // finishes, so the hook can reach this view from then on.
        SystemUIHook.getInstance().setKeyguardRootView(this);
    }

    @Override
    protected void onFinishInflate() {
        // The layout must provide keyguard_panel, because it is dereferenced below without a null
        // check. The bottom area is optional.
        super.onFinishInflate();
        Log.d(TAG, "onFinishInflate new");
        mLockPatternUtils = new LockPatternUtils(mContext);
        mPreviewContainer = (ViewGroup) findViewById(R.id.preview_container);
        mAffordanceTranslateView = findViewById(R.id.affordance_translation_view);
        mMagazineViewPager = (MagazineViewPager) findViewById(R.id.magazine_view_pager);
        mKeyguardPanel = (KeyguardPanelView) findViewById(R.id.keyguard_panel);
        mKeyguardStatusContainer = (ViewGroup) findViewById(R.id.keyguard_status_container);
        mKeyguardBottomArea = (KeyguardBottomAreaView) findViewById(R.id.keyguard_bottom_area);
        if (mKeyguardBottomArea != null) {
            mKeyguardBottomArea.setKeyguardRootView(this);
        }
        mPreviewInflater = new PreviewInflater(mContext, mLockPatternUtils);
        // A single affordance helper is created here and shared with the panel, so panel swipes
        // and this view's callbacks drive the same helper state.
        mAffordanceHelper = new KeyguardAffordanceHelper(this, getContext());
        mKeyguardPanel.setAffordanceHelper(mAffordanceHelper);
        mKeyguardPanel.setKeyguardRootView(this);
        mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);

        // Cached so onConfigurationChanged can tell whether the density really changed.
        mDensity = getResources().getConfiguration().densityDpi;

        loadDimens();

        mStatUtils = ReportUtils.getInstance(mContext);
    }

    /**
     * Reads the three padding sizes in pixels from this app's resources; positionNotificaiton and
     * the notification layout listener use them.
     */
    private void loadDimens() {
        final Context context = getContext();
        final Resources res = context.getResources();
        mStackScrollerTopPaddingThreshold
                = res.getDimensionPixelSize(R.dimen.notification_stack_scroller_top_padding_threshold);
        mStackScrollerTopPaddingTarget
                = res.getDimensionPixelSize(R.dimen.notification_stack_scroller_top_padding_target);
        mStackScrollerBottomPaddingTarget
                = res.getDimensionPixelSize(R.dimen.notification_stack_scroller_bottom_padding_target);
    }

    /**
     * Must run before any ResIdentifier lookup, because it initialises ResIdentifier with the
     * SystemUI context so that later id and layout names resolve against SystemUI's resources. A
     * lookup result of 0 means the name was not found.
     */
    private void loadSysUIContext() {
        ResIdentifier.init(mSysUIContext);
        Resources res = mSysUIContext.getResources();
        if (DeviceUtil.isMarshmallowApi()) {
            int id = ResIdentifier.getDimen("notifications_top_padding");
            if (id != 0)
                mNotificationTopPaddingOrigin = res.getDimensionPixelSize(id);
        }
        KeyguardUpdateMonitorHelper.init(mSysUIContext);
        if (DeviceUtil.hasOreoApi()) {
            NotificationSettingManagerHelper.init(mSysUIContext);
        }
    }

    /**
     * On Android Go the container is emptied and the preview is built lazily in getRightPreview.
     * Otherwise any existing preview is replaced and its visibility is carried over, with
     * SystemUI's or this class's camera intent deciding which preview the inflater builds.
     */
    private void inflateCameraPreview() {
        if (QKCommRunMode.getDefault().isAndroidGo()) {
            mPreviewContainer.removeAllViews();
            return;
        }
        // The flag first means that a preview existed and is then reused to hold its visibility.
        // With no earlier preview, the new one starts INVISIBLE.
        boolean previewBefore = mCameraPreview != null;
        if (previewBefore) {
            mPreviewContainer.removeView(mCameraPreview);
            previewBefore = mCameraPreview.getVisibility() == VISIBLE;
        }
        mCameraPreview = mPreviewInflater.inflatePreview(getCameraIntent());
        // A null result from PreviewInflater falls back to the bundled default preview layout, so
        // a preview still exists for the affordance helper.
        if (mCameraPreview == null) {
            mCameraPreview = getDefaultCameraPreview();
            Log.d(TAG, "inflateCameraPreview inflate default");
        }
        if (mCameraPreview != null) {
            mPreviewContainer.addView(mCameraPreview);
            mCameraPreview.setVisibility(previewBefore ? View.VISIBLE : View.INVISIBLE);
        }
        // Tells the affordance helper to pick up the new preview view.
        if (mAffordanceHelper != null) {
            mAffordanceHelper.updatePreviews();
        }
    }

    /**
     * Picks the LEOS layout variant when that mode is active. Inflating with a null parent means
     * the root element's layout params are not applied.
     */
    private View getDefaultCameraPreview() {
        int layout = R.layout.qiku_default_camera_preview;
        if (QKCommRunMode.getDefault().isLEOS()) {
            layout = R.layout.qiku_default_camera_preview_le;
        }
        return LayoutInflater.from(getContext()).inflate(layout, null);
    }

    /**
     * Android Go variant that always uses the default layout and never consults PreviewInflater or
     * the camera intent. It keeps the old preview's visibility in the same way as
     * inflateCameraPreview.
     */
    private void inflateCameraPreview4AndroidGo() {
        boolean previewBefore = mCameraPreview != null;
        if (previewBefore) {
            mPreviewContainer.removeView(mCameraPreview);
            previewBefore = mCameraPreview.getVisibility() == VISIBLE;
        }
        Log.d(TAG, "inflateCameraPreview4AndroidGo inflate");
        this.mCameraPreview = getDefaultCameraPreview();
        if (mCameraPreview != null) {
            mPreviewContainer.addView(mCameraPreview);
            mCameraPreview.setVisibility(previewBefore ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * SystemUI's own camera intent wins when the reflective lookup returns one. Otherwise one of
     * the two shared static intents is chosen by whether the current user's lock is secure.
     */
    private Intent getCameraIntent() {
        Intent intent = getCameraIntentFromSystemUI();
        if (intent != null) {
            Log.d(TAG, "getCameraIntent intentFromSystemUI:" + intent);
            return intent;
        }
        return mLockPatternUtils.isSecure(KeyguardUpdateMonitorHelper.getCurrentUser())
                ? SECURE_CAMERA_INTENT : INSECURE_CAMERA_INTENT;
    }

    /**
     * Returns null when no activity handles the camera intent for the current user;
     * updateCameraVisibility on Oreo and later hides the camera icon in that case.
     */
    public ResolveInfo resolveCameraIntent() {
        return mContext.getPackageManager().resolveActivityAsUser(getCameraIntent(),
                PackageManager.MATCH_DEFAULT_ONLY,
                KeyguardUpdateMonitorHelper.getCurrentUser());
    }

    public void launchActivity(final Intent intent) {
        launchActivity(intent, null);
    }

    /**
     * Starts the activity through ActivityManagerNative on a new background thread as the current
     * user, with FLAG_ACTIVITY_NEW_TASK. The call's result code is not checked and RemoteException
     * is only logged, so preventNextAnimation and the posted runnable run after every attempt.
     * This requires mKeyguardViewManager, which is created in load().
     */
    public void launchActivity(final Intent intent, final Runnable successRunnable) {
        Log.d(TAG, "launchActivity");
        Thread launchedThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "launchActivity run");
                try {
                    ActivityManagerNative.getDefault().startActivityAsUser(
                            null, getContext().getBasePackageName(),
                            intent,
                            intent.resolveTypeIfNeeded(getContext().getContentResolver()),
                            null, null, 0, Intent.FLAG_ACTIVITY_NEW_TASK, null, null,
                            UserHandle.CURRENT.getIdentifier());
                } catch (RemoteException e) {
                    Log.w(TAG, "Unable to start activity", e);
                }
                mKeyguardViewManager.preventNextAnimation();
                if (successRunnable != null) {
                    // post() moves the runnable back to this view's UI thread.
                    post(successRunnable);
                }
            }
        });
        launchedThread.start();
    }

    /**
     * Counts START_SUCCESS, START_DELIVERED_TO_TOP and START_TASK_TO_FRONT as success and every
     * other result code as failure.
     */
    private static boolean isSuccessfulLaunch(int result) {
        return result == ActivityManager.START_SUCCESS ||
                result == ActivityManager.START_DELIVERED_TO_TOP ||
                result == ActivityManager.START_TASK_TO_FRONT;
    }

    /**
     * Tries SystemUI's own bottom-area launch first. Failing that, it tags its camera intent with
     * the source. A secure-camera intent that would not open a resolver chooser is launched
     * directly over the keyguard; every other case goes through the status bar helper, and if that
     * declines, it launches directly and unlocks after 300 ms.
     */
    public void launchCamera(String source) {
        // launchCameraFromSystemUI returns true whenever its reflective call does not throw, so
        // the code below runs only when the panel helper is missing or the call fails.
        if (launchCameraFromSystemUI()) {
            Log.d(TAG, "launchCamera from systemui");
            return;
        }
        final Intent intent = getCameraIntent();
        intent.putExtra(EXTRA_CAMERA_LAUNCH_SOURCE, source);
        boolean wouldLaunchResolverActivity = PreviewInflater.wouldLaunchResolverActivity(
                mContext, intent, KeyguardUpdateMonitorHelper.getCurrentUser());
        if (isSecureCameraIntent(intent)
                && !wouldLaunchResolverActivity) {
            launchActivity(intent, null);
        } else {
            if (!mStatusBarHelper.startActivity(intent, false)) {
                launchActivity(intent, null);
                unlock(300);
            }
        }
    }

    /**
     * Compares actions only, so any intent with the secure still-image action counts, whatever its
     * extras.
     */
    private boolean isSecureCameraIntent(Intent intent) {
        return SECURE_CAMERA_INTENT.getAction().equals(intent.getAction());
    }

    public KeyguardBottomAreaView getKeyguardBottomAreaView() {
        return mKeyguardBottomArea;
    }

    public Context getSysUIContext() {
        return mSysUIContext;
    }

    /**
     * Delegates to the LockscreenInterface handed to load(); before load() this does nothing.
     */
    public void unlock(int delay) {
        if (mLockscreenInterface != null) {
            mLockscreenInterface.unlock(delay);
        }
    }

    /**
     * Marks the bouncer as showing on the scrim only when the caller does not ask for the original
     * state to be reset, and only if the scrim exists.
     */
    public void onUnlock(boolean needResetOriginState) {
        if (mScrimController != null) {
            if (!needResetOriginState) {
                mScrimController.setBouncerShowing(true);
            }
        }
    }

    /**
     * Prefers the status bar helper's start path. If the helper is missing or declines, it asks
     * for an immediate unlock and then starts the activity directly.
     */
    public void startActivityDismissingKeyguard(Intent intent) {
        if (mStatusBarHelper != null) {
            if (mStatusBarHelper.startActivity(intent, false))
                return;
        }
        unlock(0);
        launchActivity(intent, null);
    }

    /**
     * Reads the face-unlock manager's mAlreadyUnlcok field and requests an unlock after the delay
     * only when that field is false. With no reflect helper the flag stays false, so unlock is
     * requested; if the read throws, no unlock is requested. In every case the intent is then
     * handed to the status bar helper's delayed start, or launched directly when that helper is
     * missing or declines.
     */
    public void postStartActivityDismissingKeyguard(Intent intent, int delay) {
        try {
            boolean mAlreadyUnlcok = false;
            final ReflectUtils reflectMonitor = mSystemUIHook.getFaceUnlockManagerReflect();
            if (reflectMonitor != null) {
                mAlreadyUnlcok = reflectMonitor.field("mAlreadyUnlcok").get();
            }
            Log.d(TAG, "postStartActivityDismissingKeyguard mAlreadyUnlcok:" + mAlreadyUnlcok);
            if (!mAlreadyUnlcok) {
                unlock(delay);
            }
        } catch (Exception e) {
            Log.d(TAG, "mAlreadyUnlcok exception = " + e.toString());
        }
        if (mStatusBarHelper == null
                || !mStatusBarHelper.postStartActivityDismissingKeyguard(intent, delay))
            launchActivity(intent, null);
    }

    @Override
    public void onSwipingStarted(int from) {
        // The panel is told about every swipe; only a swipe from side 3, the side that unlocks in
        // onAnimationToSideStarted, also starts the scrim's swipe handling.
        mKeyguardPanel.onSwipingStarted();
        if (3 == from) {
            if (mScrimController != null) {
                mScrimController.onSwipingStarted();
            }
        }
    }

    @Override
    public void onSwipingAborted() {
    }

    @Override
    public void onAnimationToSideStarted(int from, float velocity, float vel) {
        Log.d(TAG, "onAnimationToSideStarted which:" + from);
        if (1 == from) {
            SystemUIHook.getInstance().onInLaunchTransitionChanged();
            launchCamera(mLastCameraLaunchSource);
        } else if (3 == from) {
            unlock(0);
        } else if (2 == from){
            Log.d(TAG, "onAnimationToSideStarted call emergencyCall");
            SystemUIHook.getInstance().onInLaunchTransitionChanged();
            emergencyCall();
        }

    }

    @Override
    public void onAnimationToSideEnded() {
        Log.d(TAG, "onAnimationToSideEnded");
    }

    @Override
    public ImageView getRightIcon() {
        // mKeyguardBottomArea is used without a null check, so the affordance helper depends on
        // the layout providing the bottom area.
        return mKeyguardBottomArea.getRightView();
    }

    @Override
    public ImageView getLeftIcon() {
        return mKeyguardBottomArea.getLeftView();
    }

    @Override
    public View getRightPreview() {
        // The preview is built here on demand only for Android Go, because inflateCameraPreview
        // leaves the container empty in that mode.
        if (mCameraPreview == null && QKCommRunMode.getDefault().isAndroidGo()) {
            inflateCameraPreview4AndroidGo();
        }
        // The container is emptied before each add, because the left and right previews share one
        // container and only one is shown at a time.
        mPreviewContainer.removeAllViews();
        mPreviewContainer.addView(mCameraPreview);
        return mCameraPreview;
    }

    @Override
    public View getLeftPreview() {
        // The left preview is a plain ImageView created once and reused; each call resets it to
        // fill the container with a black background and makes the container visible.
        if (mPhoneCallPreview == null) {
            mPhoneCallPreview = new ImageView(mContext);
        }
        mPreviewContainer.removeAllViews();
        if (mPhoneCallPreview != null) {
            FrameLayout.LayoutParams phoneCallPreviewLp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mPhoneCallPreview.setLayoutParams(phoneCallPreviewLp);
            mPhoneCallPreview.setBackgroundColor(Color.BLACK);
            mPreviewContainer.addView(mPhoneCallPreview);
            mPreviewContainer.setVisibility(View.VISIBLE);
        }

        Log.d(TAG,"getLeftPreview mPreviewContainer getVisible = " + mPreviewContainer.getVisibility());
        Log.d(TAG,"getLeftPreview mPhoneCallPreview getVisible = " + mPhoneCallPreview.getVisibility());
        return mPhoneCallPreview;
    }
    @Override
    public View getAffordanceTranslateView() {
        return mAffordanceTranslateView;
    }

    @Override
    public View getUnlockTranslateView() {
        return mKeyguardPanel;
    }

    /**
     * On Lollipop and Marshmallow the stack scroller's parent is moved so that views around the
     * stack move with it; on other versions, or when there is no parent, the scroller itself is
     * moved. resetViews calls this with 0 to put it back.
     */
    public void translateNotifications(float translate) {
        Log.d(TAG,"translateNotifications translate:" + translate);
        View notificationScroller = null;
        if (mNotificationStackScrollerHelper != null) {
            notificationScroller = (View) mNotificationStackScrollerHelper.get();
        }
        if (notificationScroller != null) {
            View root = null;
            if (DeviceUtil.isLollipopApi() || DeviceUtil.isMarshmallowApi()) {
                root = (View) notificationScroller.getParent();
            }
            if (root == null) {
                root = notificationScroller;
            }
            root.setTranslationY(translate);
        }
    }

    @Override
    public void onSwipeProgress(int from, float franction) {
        // The swipe value is used directly as a pixel translation for the notifications before it
        // is normalised below.
        translateNotifications(franction);
        if (3 == from) {
            float mid = getHeight();
            // Normalises the distance by this view's height and clamps it to [0,1]. For example, a
            // height of 2000 px and a swipe of -500 px gives 0.25, while -2600 px clamps to 1.
            float progress = Math.abs(franction / mid);
            float min = Math.min(1.0f, progress);
            float max = Math.max(0.0f, min);
            if (mScrimController != null) {
                mScrimController.onSwipeProgress(max);
            }
            if (mMagazineController != null) {
                mMagazineController.onSwipeProgress(max);
            }
        }
    }

    /**
     * Asks SystemUI's bottom area to run launchLeftAffordance by reflection. A missing bottom area
     * logs and returns. A missing panel helper throws inside the try and, like any reflection
     * failure, is printed and swallowed. The two timestamps only feed the log.
     */
    public void emergencyCall() {
        // The log argument itself calls isCustomedEmergencyEnable, which performs reflection work
        // each time this runs.
        NLog.d(TAG, "You launch Phone %b", isCustomedEmergencyEnable());
        try {
            Long mStartTime = System.currentTimeMillis();
            Log.d(TAG, "emergencyCall start time = " + mStartTime);
            View keyguardBottomAreaView = mNotificationPanelViewHelper.getKeyguardBottomArea();
            if (keyguardBottomAreaView == null) {
                NLog.d("Call","launch Phone but KeyguardBottomArea is error!");
                return;
            }
            ReflectUtils keyguardBottomAreaViewReflect = ReflectUtils.reflect(keyguardBottomAreaView);
            keyguardBottomAreaViewReflect.method("launchLeftAffordance");
            Log.d(TAG, "emergencyCall escape time = " + (System.currentTimeMillis() -mStartTime));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a fresh instance of SystemUI's QKCommRunMode class through the SystemUI class loader
     * and queries its preferences. On Marshmallow a single disable preference is read and negated;
     * on other versions either of two enable preferences is enough. A missing context, class name
     * or any reflection failure returns false.
     */
    public boolean isCustomedEmergencyEnable() {
        try {
            boolean driveEnable =false;
            if(mSysUIContext == null) {
                NLog.d(TAG,"isCustomedEmergencyEnable sys context is error!");
                return false;
            }
            String cls = getQKCommRunModeClassName();
            if (cls == null)
                return false;
            Object mCommRunMode = ReflectUtils.reflect(cls, mSysUIContext.getClassLoader()).newInstance().get();
            if (DeviceUtil.isMarshmallowApi()) {
                boolean disable = ReflectUtils.reflect(mCommRunMode).method("isCustomPrefrence", "pref_keyguard_launch_phone_disable").get();
                return !disable;
            }
            boolean emergency = isCustomPrefrence(mCommRunMode, "pref_left_voice_emergency_enable");
            boolean launchPhone = isCustomPrefrence(mCommRunMode,"pref_keyguard_launch_phone_enable");
            driveEnable = (emergency || launchPhone);
            return driveEnable;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false for a null mode object or an empty key. A failed reflective call is logged and
     * also returns false, so callers cannot tell a failure from a preference that is off.
     */
    private boolean isCustomPrefrence(Object mCommRunMode, String key) {
        if (mCommRunMode == null || TextUtils.isEmpty(key)) {
            NLog.w(TAG, "isCustomPrefrence:param is missing!");
            return false;
        }
        boolean arg = false;
        try {
            ReflectUtils mCommRunModeReflect = ReflectUtils.reflect(mCommRunMode);
            arg = mCommRunModeReflect.method("isCustomPrefrence",key).get();

        } catch (Exception e) {
            NLog.w(TAG,"isCustomPrefrence:" + "fail = %s", e.getMessage());
        }

        return arg;

    }

    /**
     * Picks the class name by checking Oreo, Nougat, Marshmallow and Lollipop in that order, the
     * first match winning. Null when none match, which makes isCustomedEmergencyEnable return
     * false.
     */
    private String getQKCommRunModeClassName() {
        if (DeviceUtil.hasOreoApi()) {
            return "com.dalrira.systemui.QKCommRunMode";
        } else if (DeviceUtil.hasNougatApi()) {
            return "com.dalrira.keyguard.QKCommRunMode";
        } else if (DeviceUtil.hasMarshmallowApi()) {
            return "com.android.keyguard.qiku.QKCommRunMode";
        } else if (DeviceUtil.hasLollipopApi()) {
            return "com.android.keyguard.QKCommRunMode";
        } else {
            return null;
        }
    }

    /**
     * Reads SystemUI's mLeftIsVoiceAssist field from its bottom area; a missing helper or any
     * reflection failure gives false.
     */
    public boolean isEmergency() {
        try {
            if (mNotificationPanelViewHelper == null) {
                NLog.d(TAG, "isEmergency:mNotificationPanelViewHelper is error! ");
                return false;
            }
            boolean emergency = ReflectUtils.reflect(mNotificationPanelViewHelper.getKeyguardBottomArea())
                    .field("mLeftIsVoiceAssist").get();
            return emergency;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Calls SystemUI's getLeftView by reflection; a missing helper or any failure gives null.
     */
    public ImageView getLeftViewFromSystemUI() {
        try {
            if (mNotificationPanelViewHelper == null) {
                NLog.d(TAG, "getLeftView:mNotificationPanelViewHelper is error! ");
                return null;
            }
            ImageView leftView = ReflectUtils.reflect(mNotificationPanelViewHelper.getKeyguardBottomArea())
                    .method("getLeftView").get();
            return leftView;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lollipop and Marshmallow call SystemUI's no-argument launchCamera; later versions pass the
     * affordance source string. True only means the reflective call did not throw.
     */
    public boolean launchCameraFromSystemUI() {
        try {
            if (mNotificationPanelViewHelper == null) {
                NLog.d(TAG, "launchCameraFromSystemUI:mNotificationPanelViewHelper is error! ");
                return false;
            }
            View keyguardBottomArea = mNotificationPanelViewHelper.getKeyguardBottomArea();
            if (DeviceUtil.isLollipopApi() || DeviceUtil.isMarshmallowApi()) {
                ReflectUtils.reflect(keyguardBottomArea).method("launchCamera");
            } else {
                ReflectUtils.reflect(keyguardBottomArea).method("launchCamera",
                        CAMERA_LAUNCH_SOURCE_AFFORDANCE);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Returns SystemUI's own camera intent, or null when the helper is missing or reflection
     * fails, which sends getCameraIntent to its fallback.
     */
    public Intent getCameraIntentFromSystemUI() {
        try {
            if (mNotificationPanelViewHelper == null) {
                NLog.d(TAG, "getCameraIntentFromSystemUI:mNotificationPanelViewHelper is error! ");
                return null;
            }
            View keyguardBottomAreaView= mNotificationPanelViewHelper.getKeyguardBottomArea();
            Intent cameraIntent = ReflectUtils.reflect(keyguardBottomAreaView).method("getCameraIntent").get();
            return cameraIntent;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Marshmallow only: writes mTouching on the mFingerprintLongTouchListener object held by
     * SystemUI's bottom area. Any failure, including a null bottom area, is only logged.
     */
    public void setKeyguardBottomAreaTouchingValue(boolean value) {
        try {
            if (!DeviceUtil.isMarshmallowApi()) {
                return;
            }
            if(mNotificationPanelViewHelper == null ) {
                NLog.d(TAG,"setKeyguardBottomArea:mNotificationPanelViewHelper is error! ");
                return;
            }
            ReflectUtils.reflect(mNotificationPanelViewHelper.getKeyguardBottomArea())
                    .field("mFingerprintLongTouchListener").field("mTouching",value);
            Log.d(TAG, "setKeyguardBottomAreaTouchingValue touching = " + value);
        }catch (Exception e) {
            Log.d(TAG, "setKeyguardBottomAreaTouchingValue touching Exception = " + e.toString());
        }
    }

    @Override
    public void onSwipingFinished(int from) {
        // Mirrors onSwipingStarted: only a swipe from side 3 reaches the scrim controller.
        if (3 == from) {
            if (mScrimController != null) {
                mScrimController.onSwipingFinished();
            }
        }
    }

    @Override
    public boolean onLongPress() {
        return true;
    }

    @Override
    public boolean onMiddleClicked(MotionEvent event) {
        return mMagazineController != null && mMagazineController.onMiddleClicked(event);
    }

    @Override
    public boolean supportLongPress() {
        // No long press while the screen is off, whatever the magazine controller supports.
        if (!mScreenOn) return false;
        return mMagazineController != null && mMagazineController.supportContextMenu();
    }

    @Override
    public boolean isInViewPagerClickArea(int x, int y) {
        return mMagazineController != null && mMagazineController.isInViewPagerClickArea(x, y);
    }

    /**
     * Each create method builds its object only when the field is null, so repeated load() calls
     * reuse existing instances.
     */
    private void createAdController() {
        if (mAdController == null) {
            mAdController = new AdController(mContext, this);
        }
    }

    private void createKeyguardViewManager() {
        if (mKeyguardViewManager == null) {
            mKeyguardViewManager = new KeyguardViewManager(mContext);
        }
    }

    /**
     * Depends on mSysUIContext and mLockscreenInterface, so load() sets both before calling this.
     * The panel gets the same controller instance.
     */
    private void createMagazineController() {
        if (mMagazineController == null) {
            mMagazineController = new KeyguardMagazineController(mContext, mSysUIContext, this, mLockscreenInterface);
            mKeyguardPanel.setMagazineController(mMagazineController);
        }
    }
    /**
     * findSystemUIViews runs first because inflateCameraPreview asks for SystemUI's camera intent,
     * and that lookup needs the panel helper found there.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow");
        findSystemUIViews();
        inflateCameraPreview();
    }

    /**
     * Undoes the SystemUI wiring done on attach: drops the colour listener and points SystemUI's
     * indication controller back at its own text view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow");
        removeOnColorsChangedListener();
        resetKeyguardIndicationTextView();
    }

    private void setMainHandler(Handler mainHandler) {
        this.mMainHandler = mainHandler;
    }

    private void setSysUIContext(Context context) {
        this.mSysUIContext = context;
        loadSysUIContext();
    }

    /**
     * Order matters. The SystemUI context and ResIdentifier are set up before the controllers, the
     * interface is stored before the magazine controller captures it, and the view manager is
     * loaded before its screen state is read. The stats event fires once with "load" on entry and
     * once with "successful" at the end, and the second is reached only if nothing in between
     * throws.
     */
    public void load(Context sysuiContext, Handler mainHandler, LockscreenInterface lockscreenInterface) {
        Log.d(TAG, "load");
        if (mStatUtils != null) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("load", "");
            mStatUtils.onEvent("magazine_loaded", data);
        }
        initFeedBack();
        setSysUIContext(sysuiContext);
        setMainHandler(mainHandler);
        mLockscreenInterface = lockscreenInterface;
        createMagazineController();
        createKeyguardViewManager();
        createAdController();
        mKeyguardViewManager.load();
        registerMyPackageMonitor();
        if (mStatUtils != null) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("successful", "");
            mStatUtils.onEvent("magazine_loaded", data);
        }
        mScreenOn = mKeyguardViewManager.isScreenOn();
        getContext().getContentResolver().registerContentObserver(
                Settings.System.getUriFor("fingerprint_unlock_switch"),
                false,
                mFingerPrintObserver);
    }

    /**
     * Sets SystemUI's backdrop to alpha 0.002 rather than changing its visibility. It returns
     * early when the helper is missing, the lookup throws or returns null, or the backdrop is
     * already GONE.
     */
    private void hideWallpaperView() {
        if (mStatusBarHelper == null) {
            NLog.d(TAG, "hideWallpaperView begin,but status bar helper object is null!");
            return;
        }
        View backdrop = null;
        try {
            backdrop = mStatusBarHelper.getBackdrop();
        } catch (Exception e) {
            Log.d(TAG,"hideWallpaperView Exception = " + e.toString());
        }

        if (backdrop == null) {
            return;
        }
        if (backdrop.getVisibility() == GONE) {
            return;
        }
        if (backdrop != null) {
            Log.d(TAG, "hideWallpaperView backdrop to min alpha");
            backdrop.setAlpha(0.002f);
        }
    }

    /**
     * Reverses load() and the attach-time wiring: drops the notification listeners, restores
     * SystemUI's own overflow listener, stops package monitoring, re-shows SystemUI's original
     * keyguard views, destroys the magazine controller and unregisters the fingerprint observer.
     */
    public void unload() {
        if (mKeyguardViewManager != null) {
            mKeyguardViewManager.unload();
        }
        unregisterNotificationLayoutChange();
        unregisterOnNotificationCountChanged();
        listenOverflowClick(false);
        unregisterMyPackageMonitor();
        showOriginKeyguardView();
        if (mMagazineController != null) {
            mMagazineController.destory();
        }
        getContext().getContentResolver().unregisterContentObserver(mFingerPrintObserver);
    }

    /**
     * On the first call the answer is simply whether the screen is off. Afterwards it walks the
     * current call stack, and the first frame from KeyguardViewMediator.java named handleShow or
     * handleReset gives true, handleSetOccluded gives false, and other frames from that file are
     * passed over. No match gives false. The first call needs load() to have created the view
     * manager.
     */
    public boolean showBecauseOfSleep() {
        if (mFirstCallShow) {
            mFirstCallShow = false;
            return !mKeyguardViewManager.isScreenOn();
        }
        StackTraceElement[] stackTraces = new Throwable().getStackTrace();
        for (StackTraceElement stackTrace : stackTraces) {
            if ("KeyguardViewMediator.java".equals(stackTrace.getFileName())) {
                if ("handleShow".equals(stackTrace.getMethodName())) {
                    return true;
                } else if ("handleReset".equals(stackTrace.getMethodName())) {
                    return true;
                } else if ("handleSetOccluded".equals(stackTrace.getMethodName())) {
                    return false;
                }
            }
        }
        return false;
    }

    private void resetViews() {
        translateNotifications(0.0f);
        mKeyguardPanel.resetViews();
    }

    /**
     * Works out whether this show came from going to sleep, then delegates.
     */
    public void show() {
        show(showBecauseOfSleep());
    }

    /**
     * Requires load() to have run, because the view manager, magazine and ad controllers are used
     * without null checks. The scrim is reset to showing with no bouncer and no SystemUI
     * dismissal, notification listeners are attached, and the camera-visibility check is debounced
     * by 200 ms.
     */
    public void show(boolean becauseOfSleep) {
        Log.d(TAG, "show");
        mShowing = true;
        mKeyguardViewManager.show();
        mMagazineController.showKeyguard(becauseOfSleep);
        mAdController.showKeyguard();
        resetViews();
        if (mScrimController != null) {
            mScrimController.setKeyguardShowing(true);
            mScrimController.reset();
            mScrimController.setDismissFromSystemUI(false);
            mScrimController.setBouncerShowing(false);
        }
        registerNotificationLayoutChange();
        registerOnNotificationCountChanged();
        updateStatusBarState();
        setStatusBarHintClickable(true);

        mHandler.removeCallbacks(mUpdateCameraVisibilityRunnable);
        mHandler.postDelayed(mUpdateCameraVisibilityRunnable, 200);
        mMagazineController.setScrimViewVisibility(); // 设置背底遮罩
    }

    /**
     * Walks the current call stack and returns true when any frame from
     * StatusBarKeyguardViewManager.java belongs to dismissWithAction, dismissAndHideKeyguard or
     * dismissEvenIsSleep; otherwise false.
     */
    private boolean hideBecauseOfDismiss() {
        StackTraceElement[] stackTraces = new Throwable().getStackTrace();
        for (StackTraceElement stackTrace : stackTraces) {
            if ("StatusBarKeyguardViewManager.java".equals(stackTrace.getFileName())) {
                if ("dismissWithAction".equals(stackTrace.getMethodName())) {
                    return true;
                } else if ("dismissAndHideKeyguard".equals(stackTrace.getMethodName())) {
                    return true;
                } else if ("dismissEvenIsSleep".equals(stackTrace.getMethodName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void hide() {
        // The lock state is read before anything changes. When the keyguard is no longer locked,
        // the wallpaper backdrop is dimmed and both controllers are told that this hide ends the
        // lockscreen.
        boolean keygaurdShowing = mKeyguardManager.isKeyguardLocked();
        if (!keygaurdShowing)
            hideWallpaperView();
        Log.d(TAG, "hide keygaurdShowing:" + keygaurdShowing);
        mShowing = false;
        mKeyguardViewManager.hide();
        mMagazineController.hideKeyguard(!keygaurdShowing);
        mAdController.hideKeyguard(!keygaurdShowing);
        resetViews();
        // The scrim is told whether SystemUI's dismiss path triggered this hide, based on the
        // stack inspection.
        boolean dismiss = hideBecauseOfDismiss();
        if (mScrimController != null) {
            mScrimController.setKeyguardShowing(false);
            mScrimController.setDismissFromSystemUI(dismiss);
        }
        // Unregistering the layout listener also restores the notification top padding through
        // positionNotificaiton(true), unless the third-party container was found.
        unregisterNotificationLayoutChange();
        unregisterOnNotificationCountChanged();
        setStatusBarHintClickable(false);
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Skipped when SystemUI provides its own third-party container, in which case notification
     * padding is left to SystemUI.
     */
    private void registerNotificationLayoutChange() {
        if (mFoundThirdLockscreenContainer) {
            return;
        }
        if (mNotificationPanelView != null) {
            mNotificationPanelView.addOnLayoutChangeListener(mNotificaitonLayoutChange);
        } else {
            Log.d(TAG, "registerNotificationLayoutChange is null");
        }
    }

    private void unregisterNotificationLayoutChange() {
        if (mFoundThirdLockscreenContainer) {
            return;
        }
        if (mNotificationPanelView != null) {
            mNotificationPanelView.removeOnLayoutChangeListener(mNotificaitonLayoutChange);
        } else {
            Log.d(TAG, "unregisterNotificationLayoutChange is null");
        }
        positionNotificaiton(true); // 解锁，设置常规界面布局
    }

    /**
     * Only lowers SystemUI's keyguard notification limit to this app's configured value and never
     * raises it. For example, an actual count of 5 against a target of 3 becomes 3, while 2 stays
     * 2. A null count leaves it alone.
     */
    private void fixKeyguardMaxNotificationCount() {
        if (mStatusBarHelper != null) {
            if (DeviceUtil.isLollipopApi() || DeviceUtil.isMarshmallowApi()) {
                Integer actualCount = mStatusBarHelper.getKeyguardMaxNotificationCount();
                int targetCount = getContext().getResources().getInteger(R.integer.keyguard_max_notification_count);
                Log.d(TAG, "fixKeyguardMaxNotificationCount" + " actualCount:" + actualCount + " targetCount:" + targetCount);
                if (actualCount != null && actualCount > targetCount) {
                    mStatusBarHelper.setKeyguardMaxNotificationCount(targetCount);
                }
            }
        }
    }

    /**
     * Finds SystemUI's hint_in_background view, keeps it and a helper for the click path, and,
     * when it shares a parent with the notification panel at a lower index, moves it to the
     * panel's index. For example, a hint at 2 with the panel at 5 moves the hint to 5, and later
     * children draw on top.
     */
    private void fixStatusBarHint(View root) {
        if (mNotificationPanelView == null) {
            return;
        }
        int statusBarHintId = ResIdentifier.getId("hint_in_background");
        if (statusBarHintId <= 0) {
            return;
        }
        View statusBarHintView = root.findViewById(statusBarHintId);

        if (statusBarHintView == null) {
            return;
        }

        mStatusBarHintView = statusBarHintView;

        ViewGroup notificationPanelParent = (ViewGroup) mNotificationPanelView.getParent();
        ViewGroup statusBarHintParent = (ViewGroup) statusBarHintView.getParent();

        mQikuStatusBarHintHelper = new QikuStatusBarHintHelper(statusBarHintView);

        if (notificationPanelParent == statusBarHintParent) {
            int statusBarHintIndex = statusBarHintParent.indexOfChild(statusBarHintView);
            int notificationPanelIndex = notificationPanelParent.indexOfChild(mNotificationPanelView);
            Log.d(TAG, " fixStatusBarHint" + " statusBarHintIndex:" + statusBarHintIndex + " notificationPanelIndex:" + notificationPanelIndex);
            if (statusBarHintIndex >= 0 && notificationPanelIndex >= 0) {
                if (notificationPanelIndex > statusBarHintIndex) {
                    ViewHelper.setChildIndex(statusBarHintParent, statusBarHintView, notificationPanelIndex);
                }
            }
        }
    }

    /**
     * Enabling re-installs the click listener each time; disabling only clears clickable and
     * leaves the listener in place.
     */
    private void setStatusBarHintClickable(boolean clickable) {
        if (mStatusBarHintView != null) {
            Log.d(TAG, "setStatusBarHintClickable" + " clickable:" + clickable);
            if (clickable) {
                mStatusBarHintView.setClickable(true);
                mStatusBarHintView.setOnClickListener(mStatusBarHintClicker);
            } else {
                mStatusBarHintView.setClickable(false);
            }
        }
    }

    /**
     * Reorders SystemUI's children so the third-party lockscreen container sits before the
     * notification container, then the keyguard status view before that container. For example,
     * with the notification container at 3 and the third container at 6, the third container is
     * re-added at 3 and the notification container shifts to 4. The found flag is set as soon as
     * the notification container exists, even when no third container is among its siblings.
     */
    private void fixThirdLockscreenContainerIndex(View root) {
        final int thirdContainerId = ResIdentifier.getId("third_lockscreen_container");
        if (thirdContainerId <= 0) {
            Log.d(TAG, "fixThirdLockscreenContainerIndex not find id third_lockscreen_container");
            return;
        }
        int notificationConatinerId = ResIdentifier.getId("notification_container_parent");
        if (notificationConatinerId == 0) {
            return;
        }
        View notificationContainer = root.findViewById(notificationConatinerId);
        if (notificationContainer == null) {
            return;
        }
        ViewGroup parentView = (ViewGroup) notificationContainer.getParent();
        View thirdLockscreenContainer = ViewHelper.getChildById(parentView, thirdContainerId);
        mFoundThirdLockscreenContainer = true;
        if (thirdLockscreenContainer != null) {
            int thirdLockscreenContainerIndex = parentView.indexOfChild(thirdLockscreenContainer);
            int notificationContainerParentIndex = parentView.indexOfChild(notificationContainer);
            Log.d(TAG, "fixThirdLockscreenContainerIndex" + " thirdLockscreenContainerIndex:" + thirdLockscreenContainerIndex + " notificationContainerParentIndex:" + notificationContainerParentIndex);
            if (thirdLockscreenContainerIndex >= 0 && notificationContainerParentIndex >= 0) {
                if (thirdLockscreenContainerIndex > notificationContainerParentIndex) {
                    parentView.removeView(thirdLockscreenContainer);
                    parentView.addView(thirdLockscreenContainer, notificationContainerParentIndex);
                }
            }
        }
        int keyguardStatusViewId = ResIdentifier.getId("keyguard_status_view");
        if (keyguardStatusViewId == 0) {
            return;
        }
        View keyguardStatusView = ViewHelper.getChildById(parentView, keyguardStatusViewId);
        if (keyguardStatusView == null) {
            return;
        }
        int keyguardStatusViewIndex = parentView.indexOfChild(keyguardStatusView);
        // With no third container, indexOfChild returns -1 and the status view is not moved.
        int thirdLockscreenContainerIndex = parentView.indexOfChild(thirdLockscreenContainer);
        Log.d(TAG, "fixThirdLockscreenContainerIndex" + " keyguardStatusViewIndex:" + keyguardStatusViewIndex + " thirdLockscreenContainerIndex:" + thirdLockscreenContainerIndex);
        if (keyguardStatusViewIndex >= 0 && thirdLockscreenContainerIndex >= 0) {
            if (keyguardStatusViewIndex > thirdLockscreenContainerIndex) {
                parentView.removeView(keyguardStatusView);
                parentView.addView(keyguardStatusView, thirdLockscreenContainerIndex);
            }
        }
    }

    /**
     * The footer is always hidden; the inner status container is hidden only before Oreo.
     * showOriginKeyguardView mirrors this rule so the two stay balanced.
     */
    private void hideOriginKeyguardView() {
        if (mKeygaurdFootOrigin != null) {
            Log.d(TAG, "hideOriginKeyguardView set keyguard foot view to INVISIBLE");
            mKeygaurdFootOrigin.setVisibility(INVISIBLE);
        }
        if (!DeviceUtil.hasOreoApi()) {
            if (mKeyguardStatusInnerOrigin != null) {
                Log.d(TAG, "hideOriginKeyguardView set keyguard status view to INVISIBLE");
                mKeyguardStatusInnerOrigin.setVisibility(INVISIBLE);
            }
        }
    }

    private void showOriginKeyguardView() {
        if (mKeygaurdFootOrigin != null) {
            Log.d(TAG, "showOriginKeyguardView set keyguard foot view to VISIBLE");
            mKeygaurdFootOrigin.setVisibility(VISIBLE);
        }
        if (!DeviceUtil.hasOreoApi()) {
            if (mKeyguardStatusInnerOrigin != null) {
                Log.d(TAG, "showOriginKeyguardView set keyguard status view to VISIBLE");
                mKeyguardStatusInnerOrigin.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Oreo and later only: reads the mColorExtractor field from SystemUI's status bar object and
     * registers a listener that re-attaches this app's views after each colour change. Runs on
     * every attach; onDetachedFromWindow removes the same listener.
     */
    private void addOnColorsChangedListener() {
        if (!DeviceUtil.hasOreoApi()) {
            return;
        }
        if (mStatusBarHelper != null) {
            ColorExtractor colorExtractor = null;
            try {
                colorExtractor = (ColorExtractor) ReflectUtils.reflect(mStatusBarHelper.get()).
                        field("mColorExtractor").get();

            } catch (Exception e) {
                NLog.w(TAG, "addOnColorsChangedListener", e);
            }
            if (colorExtractor != null) {
                Log.d(TAG, "addOnColorsChangedListener");
                ColorExtractor.OnColorsChangedListener listener = new ColorExtractor.OnColorsChangedListener() {
                    @Override
                    public void onColorsChanged(ColorExtractor extractor, int which) {
                        onSystemUIColorsChanged();
                    }
                };
                colorExtractor.addOnColorsChangedListener(listener);
                mOnColorsChangedListener = listener;
            }
        }
    }

    /**
     * Removes only the stored listener and clears the field, so a second call does nothing.
     */
    private void removeOnColorsChangedListener() {
        if (!DeviceUtil.hasOreoApi()) {
            return;
        }
        if (mStatusBarHelper != null) {
            ColorExtractor colorExtractor = null;
            try {
                colorExtractor = (ColorExtractor) ReflectUtils.reflect(mStatusBarHelper.get()).
                        field("mColorExtractor").get();
            } catch (Exception e) {
                NLog.w(TAG, "removeOnColorsChangedListener", e);
            }
            if (colorExtractor != null) {
                Log.d(TAG, "removeOnColorsChangedListener");
                if (mOnColorsChangedListener != null) {
                    colorExtractor.removeOnColorsChangedListener((ColorExtractor.OnColorsChangedListener) mOnColorsChangedListener);
                    mOnColorsChangedListener = null;
                }
            }
        }
    }

    /**
     * Points SystemUI's indication controller and face-unlock manager back at this app's text,
     * face icon and, on Oreo and later, disclosure views, so their later updates land in views
     * this app shows.
     */
    private void onSystemUIColorsChanged() {
        Log.d(TAG, "onSystemUIColorsChanged");
        TextView textView = mKeyguardBottomArea != null ? mKeyguardBottomArea.getSystemUIIndicationText() : null;
        if (textView != null) {
            try {
                ReflectUtils.reflect(mSystemUIHook.getStatusBarHelper().get()).
                        field("mKeyguardIndicationController")
                        .field("mTextView", textView);
            } catch (Exception e) {
                NLog.w(TAG, "onSystemUIColorsChanged", e);
            }
        }
        ImageView imageView = mKeyguardBottomArea != null ? mKeyguardBottomArea.getSystemUIFaceIconImageView() : null;
        if (imageView != null) {
            ReflectUtils monitor = mSystemUIHook.getFaceUnlockManagerReflect();
            try {
                // A null face-unlock reflect helper throws here and is swallowed by the empty
                // catch, so the face icon is simply not reassigned.
                monitor.field("mFaceIndicationImageView", imageView);
            } catch (Exception e) {
            }
        }

        if (DeviceUtil.hasOreoApi()) {
            TextView mDisclosureView = mKeyguardBottomArea != null ? mKeyguardBottomArea.getSystemUIIndicationDisclosureTextView() : null;
            if (mDisclosureView != null) {
                try {
                    ReflectUtils.reflect(mSystemUIHook.getStatusBarHelper().get()).
                            field("mKeyguardIndicationController")
                            .field("mDisclosure", mDisclosureView);
                } catch (Exception e) {
                    Log.d(TAG, "reflect mDisclosure wrong " + e.toString());
                }
            }
        }
    }

    /**
     * Hooks two SystemUI callbacks: expansion-fraction changes and expanded-state changes, both
     * reported back into this view.
     */
    private void listenQsExpansion() {
        if (mNotificationPanelViewHelper != null) {
            try {
                mNotificationPanelViewHelper.
                        setOnKeyguardQsExpansionChangedRunnable(new Runnable() {
                            @Override
                            public void run() {
                                onQsExpansionChanged();
                            }
                        });
                mNotificationPanelViewHelper.
                        setOnKeyguardQsExpandedChangedRunnable(new Runnable() {
                            @Override
                            public void run() {
                                updateQsExpanded();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onQsExpansionChanged() {
        Float franction = mNotificationPanelViewHelper.getQsExpansionFraction();
        Log.d(TAG, "onQsExpansionChanged franction:" + franction);
        if (franction != null) {
            if (mMagazineController != null) {
                mMagazineController.onQsExpansionChanged(franction);
            }
            // Fades the bottom area as QS opens; a fraction of 0.3 gives alpha 0.7. A null
            // fraction skips this but still refreshes the expanded flag below.
            mKeyguardBottomArea.setAlpha(1.0f - franction);
        }
        updateQsExpanded();
    }

    /**
     * A null state from SystemUI leaves mQsExpanded unchanged; otherwise only a real change is
     * forwarded.
     */
    private void updateQsExpanded() {
        Boolean qsExpanded = mNotificationPanelViewHelper.isQsExpanded();
        if (qsExpanded != null) {
            boolean changed = mQsExpanded != qsExpanded;
            if (changed) {
                setQsExpanded(qsExpanded);
            }
        }
    }

    private void setQsExpanded(boolean qsExpanded) {
        Log.d(TAG, "setQsExpanded expanded:" + qsExpanded);
        mQsExpanded = qsExpanded;
        if (mMagazineController != null) {
            mMagazineController.setQsExpanded(qsExpanded);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
        fixKeyguardMaxNotificationCount();

        // Only a real density change, such as 420 to 480 dpi, clears SystemUI's cached status-bar
        // wallpaper.
        if (mDensity != newConfig.densityDpi) {
            mSystemUIHook.clearStatusBarWallpaperCache();
        }
        mDensity = newConfig.densityDpi;
    }

    /**
     * Hands SystemUI's indication controller its own keyguard_indication_text view again, found by
     * id under the hook's root.
     */
    private void resetKeyguardIndicationTextView() {
        View root = SystemUIHook.getInstance().getRoot();
        if (root == null) {
            return;
        }
        int indicationTextId = ResIdentifier.getId("keyguard_indication_text");
        if (indicationTextId != 0) {
            TextView systemUITextView = (TextView) root.findViewById(indicationTextId);
            try {
                Log.d(TAG, "resetKeyguardIndicationTextView");
                ReflectUtils.reflect(mSystemUIHook.getStatusBarHelper().get()).
                        field("mKeyguardIndicationController")
                        .field("mTextView", systemUITextView);
            } catch (Exception e) {
                NLog.w(TAG, "resetKeyguardIndicationTextView", e);
            }
        }
    }

    /**
     * Does nothing without the face-unlock reflect helper. Otherwise it reuses text and icon views
     * already in the bottom area, or creates them: an indication text view from SystemUI's class
     * loader and a plain ImageView. It adds them to the footer once, then points SystemUI's
     * indication controller and face-unlock manager at them. Runs on every attach.
     */
    private void addIndicationView() {
        final ReflectUtils reflectMonitor = mSystemUIHook.getFaceUnlockManagerReflect();
        if (reflectMonitor == null) return;
        TextView textView = null;
        try {
            textView = getKeyguardBottomAreaView() != null ?
                        getKeyguardBottomAreaView().getSystemUIIndicationText() : null;
            if (textView == null) {
                textView = (TextView) ReflectUtils.reflect("com.android.systemui.statusbar.phone.KeyguardIndicationTextView",
                        mSysUIContext.getClassLoader()).
                        newInstance(mSysUIContext).get();
            }
            if (textView != null) {
                textView.setGravity(Gravity.CENTER);
            }
        } catch (Exception e) {
            Log.d(TAG, "reflect new KeyguardIndicationTextView wrong " + e.toString());
        }

        ImageView imageView = getKeyguardBottomAreaView() != null ? getKeyguardBottomAreaView().getSystemUIFaceIconImageView() : null;
        if (imageView == null) {
            imageView = new ImageView(mSysUIContext);
        }

        // The face icon is sized from this app's dimens on every call, even when the view was
        // reused.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                (int)(getContext().getResources().getDimension(R.dimen.face_icon_width)),
                (int)(getContext().getResources().getDimension(R.dimen.face_icon_height)));
        imageView.setLayoutParams(lp);

        // hasAddSystemUIImageView stops the views and click handler from being added again on
        // later attaches.
        if (getKeyguardBottomAreaView() != null && !getKeyguardBottomAreaView().hasAddSystemUIImageView()) {
            Log.d(TAG, "add view to bottom area");
            getKeyguardBottomAreaView().clearFaceLineLayout();

            getKeyguardBottomAreaView().addSystemUIImageViewToFoot(imageView);
            getKeyguardBottomAreaView().addSystemUIIndicationTextToFoot(textView);
            getKeyguardBottomAreaView().setFaceLineLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ReflectUtils reflectMonitor = mSystemUIHook.getFaceUnlockManagerReflect();
                        if (reflectMonitor != null) {
                            boolean isFaceRecogCancel = reflectMonitor.field("isFaceRecogCancel").get();
                            boolean isPowerPluggedIn = false;
                            if (DeviceUtil.hasOreoApi()) {
                                isPowerPluggedIn = reflectMonitor.method("isPowerPluggedIn").get();
                            }
                            boolean isOpenCameraError = reflectMonitor.field("isOpenCameraError").get();
                            Log.d(TAG, "onClick isFaceRecogCancel = " + isFaceRecogCancel);
                            Log.d(TAG, "onClick isPowerPluggedIn  = " + isPowerPluggedIn);
                            Log.d(TAG, "onClick isOpenCameraError = " + isOpenCameraError);
                            // Retries face recognition only when it was cancelled, or the device
                            // is powered on Oreo and later, and the camera has not reported an
                            // error.
                            if ((isFaceRecogCancel || isPowerPluggedIn) && !isOpenCameraError) {
                                reflectMonitor.method("setFaceRecogCancel", false, false, false, 1);
                                if (DeviceUtil.hasOreoApi()) {
                                    reflectMonitor.method("setFaceRetryClickFlag", true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "onClick wrong " + e.toString());
                    }
                }
            });
        }
        // Runs on every call, so SystemUI is re-pointed at these views even when they were already
        // in the footer.
        try {
            ReflectUtils.reflect(mSystemUIHook.getStatusBarHelper().get()).
                    field("mKeyguardIndicationController")
                    .field("mTextView", textView);
            reflectMonitor.field("mFaceIndicationImageView", imageView);
        } catch (Exception e) {
            Log.d(TAG, "reflect new KeyguardIndicationTextView wrong " + e.toString());
        }

        if (DeviceUtil.hasOreoApi()) {
            Log.d(TAG, "CTS add disclosureView");
            TextView mDisclosureView = getKeyguardBottomAreaView() != null ?
                    getKeyguardBottomAreaView().getSystemUIIndicationDisclosureTextView() : null;

            if (mDisclosureView == null) {
                // This creation is outside a try, so a failure here escapes to findSystemUIViews,
                // whose catch then skips its remaining setup steps.
                mDisclosureView = (TextView) ReflectUtils.reflect("com.android.systemui.statusbar.phone.KeyguardIndicationTextView",
                        mSysUIContext.getClassLoader()).
                        newInstance(mSysUIContext).get();
            }
            if (mDisclosureView != null) {
                mDisclosureView.setGravity(Gravity.CENTER);
            }
            if (getKeyguardBottomAreaView() != null &&
                    getKeyguardBottomAreaView().getSystemUIIndicationDisclosureTextView() == null) {
                getKeyguardBottomAreaView().addSystemUIIndicationDisclosureTextViewToFoot(mDisclosureView);
            }

            try {
                ReflectUtils.reflect(mSystemUIHook.getStatusBarHelper().get()).
                        field("mKeyguardIndicationController")
                        .field("mDisclosure", mDisclosureView);
                Log.d(TAG, "CTS add disclosureView overad");
            } catch (Exception e) {
                Log.d(TAG, "reflect mDisclosure wrong " + e.toString());
            }
        }
    }

    /**
     * Re-reads SystemUI's original overflow listener on each call. True wraps it with this view's
     * listener; false puts the original back. Both need the container and the listener to exist.
     */
    private void listenOverflowClick(boolean listen) {
        if (mStatusBarHelper != null) {
            View overflowContainerSystemUI = mStatusBarHelper.getKeyguardIconOverflowContainer();
            mOverflowClickListenerSystemUI = mStatusBarHelper.getOverflowClickListener();
            if (overflowContainerSystemUI != null && mOverflowClickListenerSystemUI != null) {
                if (listen) {
                    overflowContainerSystemUI.setOnClickListener(mOverflowClickListener);
                } else {
                    overflowContainerSystemUI.setOnClickListener(mOverflowClickListenerSystemUI);
                }
            }
        }
    }

    /**
     * A null bar state, from a missing helper or a failed read, leaves the controller and the
     * status view untouched.
     */
    private void updateStatusBarState() {
        Integer statusBarState = mStatusBarHelper != null ? mStatusBarHelper.getBarState() : null;
        if (statusBarState == null) {
            return;
        }
        if (mMagazineController != null) {
            mMagazineController.setStatusBarState(statusBarState);
        }
        setKeyguardStatusViewVisibility(statusBarState);
    }

    private void setKeyguardStatusViewVisibility(int statusBarState) {
        if (mKeyguardStatusView == null) {
            return;
        }
        // 2: shade locked, 1: keyguard
        if (statusBarState == 2) {
            mKeyguardStatusView.setVisibility(View.INVISIBLE);
        } else if (statusBarState == 1) {
            mKeyguardStatusView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Runs on every attach. The hook scans the root first, because the helpers read below come
     * from that scan. The QS touch helper must exist before touch events arrive, and original
     * views are looked up before they are hidden. Any exception skips the remaining steps, such as
     * the scrim, but the listener registration after the catch still runs while showing.
     */
    private void findSystemUIViews() {
        try {
            View root = getRootView();
            SystemUIHook.getInstance().findSystemUIView(root);
            mNotificationPanelViewHelper = mSystemUIHook.getNotificationPanelViewHelper();
            if (mNotificationPanelViewHelper != null) {
                mNotificationPanelView = (View)mNotificationPanelViewHelper.get();
            } else {
                Log.d(TAG, "findSystemUIViews mNotificationPanelViewHelper is null");
            }
            mStatusBarHelper = mSystemUIHook.getStatusBarHelper();
            mBaseStatusBarQKHelper = mSystemUIHook.getBaseStatusBarQKHelper();
            mNotificationStackScrollerHelper = mSystemUIHook.getNotificationStackScrollerHelper();
            mQsTouchHelper = new QsTouchHelper(this, mNotificationPanelViewHelper,
                    mNotificationStackScrollerHelper, mStatusBarHelper, mBaseStatusBarQKHelper);
            addIndicationView();
            addOnColorsChangedListener();
            listenQsExpansion();

            mKeygaurdFootOrigin = Utils.getInstance().findViewByName(root, "keyguard_foot");
            final int innerOriginid = ResIdentifier.getId("keyguard_status_inner_container");
            // The inner status container is searched only under SystemUI's notification panel, and
            // only when its id resolves.
            if (innerOriginid != 0 && mNotificationPanelView != null)
                mKeyguardStatusInnerOrigin = mNotificationPanelView.findViewById(innerOriginid);
            hideOriginKeyguardView();
            addKeyguardStatusView();
            fixKeyguardMaxNotificationCount();
            fixThirdLockscreenContainerIndex(root);
            fixStatusBarHint(root);
            listenOverflowClick(true);
            createKeyguardScrim(root); // 创建背底遮罩
            if (mAdController != null) {
                mAdController.showEmergencycallIfNecessary();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "findSystemUIViews e:" + e);
        }
        if (mShowing) {
            registerNotificationLayoutChange();
            registerOnNotificationCountChanged();
        }
    }

    /**
     * Rebuilds the indication views and the status view so both pick up SystemUI's current
     * layouts, then lets the magazine controller adjust.
     */
    private void onElderModeChanged() {
        Log.d(TAG, "onElderModeChanged");
        addIndicationView();
        addKeyguardStatusView();
        if (mMagazineController != null) {
            mMagazineController.onElderModeChanged();
        }
    }

    /**
     * Prefers SystemUI's qiku_keyguard_status_view layout and falls back to keyguard_status_view.
     * It inflates with the SystemUI context so SystemUI's resources resolve, and replaces anything
     * already in this view's status container. On Nougat and later it also creates a battery
     * status helper over the new layout and asks it to refresh.
     */
    private void addKeyguardStatusView() {
        try {
            int statusLayoutId = ResIdentifier.getLayout("qiku_keyguard_status_view");
            if (statusLayoutId == 0) {
                statusLayoutId = ResIdentifier.getLayout("keyguard_status_view");
            }
            if (statusLayoutId != 0) {
                View statusLayout = LayoutInflater.from(mSysUIContext).inflate(statusLayoutId, null);
                if (statusLayout != null && mKeyguardStatusContainer != null) {
                    mKeyguardStatusContainer.removeAllViews();
                    mKeyguardStatusContainer.addView(statusLayout);
                    mKeyguardStatusView = statusLayout;
                    Log.d(TAG, "addKeyguardStatusView over");
                    if (DeviceUtil.hasNougatApi() && mStatusBarHelper != null) {
                        mQKKeyguardBatteryStatusControllerHelper = QKKeyguardBatteryStatusControllerHelper.newInstance(mSysUIContext,
                                statusLayout,mStatusBarHelper.get());
                        if (mQKKeyguardBatteryStatusControllerHelper != null) {
                            try {
                                ReflectUtils.reflect(mQKKeyguardBatteryStatusControllerHelper.get())
                                        .method("updateState", statusLayout);
                            } catch (Exception e) {
                                Log.d(TAG, "mQKKeyguardBatteryStatusControllerHelper exception = " + e.toString());
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "addKeyguardStatusView statusLayout is null");
                }
            } else {
                Log.d(TAG, "addKeyguardStatusView statusLayoutId is 0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Oreo and later, SystemUI's own blur_scrim is used directly. Before Oreo, an image view
     * marked with the new-blur tag or id is inserted right after SystemUI's blur_scrim, and one
     * already there from an earlier attach is reused instead of adding another. A new controller
     * is then built from this view's two scrim views plus that blur view.
     */
    private void createKeyguardScrim(View root) {
        int blurScrimId = ResIdentifier.getId("blur_scrim");
        View blurScrim = null;
        if (DeviceUtil.hasOreoApi()) {
            Log.d(TAG, "isOreoApi createKeyguardScrim find blurScrimId = " + blurScrimId);
            if (blurScrimId != 0) {
                blurScrim = root.findViewById(blurScrimId);
            }
        } else {
            if (blurScrimId != 0) {
                View originBlurScrim = root.findViewById(blurScrimId);
                // look for an existing new_blur_scrim right after the systemui blur_scrim
                ViewGroup parent = (ViewGroup) originBlurScrim.getParent();
                int index = parent.indexOfChild(originBlurScrim);
                // getChildAt returns null when blur_scrim is the last child, which leads to a new
                // view being created.
                View newBlurScrim = parent.getChildAt(index + 1);
                if (newBlurScrim != null && (NEW_BLUR_SCRIM.equals(newBlurScrim.getTag(TAG_KEY_NEW_BLUR_SCRIM))
                  || newBlurScrim.getId() == R.id.new_blur_scrim)) {
                    Log.d(TAG, "createKeyguardScrim find new_blur_scrim by blur_scrim");
                    blurScrim = newBlurScrim;
                }
                // if not found,let new one
                if (blurScrim == null) {
                    Log.d(TAG, "createKeyguardScrim create new_blur_scrim blur_scrim");
                    AlphaOptimizedImageView blurScrimImageView = new AlphaOptimizedImageView(mContext);
                    blurScrim = blurScrimImageView;
                    blurScrim.setTag(TAG_KEY_NEW_BLUR_SCRIM, NEW_BLUR_SCRIM);
                    blurScrim.setId(R.id.new_blur_scrim);
                    blurScrimImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    parent.addView(blurScrim,index + 1);
                }
            }
        }

        View keyguardScrim = findViewById(R.id.keyguard_scrim);
        View blursc = findViewById(R.id.keyguard_blur_scrim);
        mScrimController = new KeyguardScrimController(this, keyguardScrim,
                blursc, blurScrim);
        // The controller may be created after show() has already run, so it starts from the
        // current showing flag.
        mScrimController.setKeyguardShowing(mShowing);
    }

    private void positionClock(boolean outerNotification) {
        mKeyguardPanel.positionClock(outerNotification);
    }

    /**
     * False applies this app's target top padding to the stack and bottom padding to the status
     * bar, then asks SystemUI to refresh its keyguard state. True restores only the original top
     * padding, and only when it was read at load.
     */
    private void positionNotificaiton(boolean reset) {
        if (!reset) {
            if (mNotificationStackScrollerHelper != null) {
                mNotificationStackScrollerHelper.setNotificationTopPadding(mStackScrollerTopPaddingTarget);
            }
            if (mStatusBarHelper != null) {
                mStatusBarHelper.setKgNotifyPaddingBottom(mStackScrollerBottomPaddingTarget);
                mStatusBarHelper.updateKeyguardState();
            }
        } else {
            if (mNotificationStackScrollerHelper != null && mNotificationTopPaddingOrigin != null) {
                mNotificationStackScrollerHelper.setNotificationTopPadding(mNotificationTopPaddingOrigin);
            }
        }
    }

    /**
     * A missing helper or a null answer from SystemUI counts as not fully expanded.
     */
    public boolean isQsFullyExpanded() {
        if (mNotificationPanelViewHelper == null) {
            return false;
        }
        Boolean qsFullyExpanded = mNotificationPanelViewHelper.isQsFullyExpanded();
        return qsFullyExpanded != null && qsFullyExpanded;
    }

    /**
     * A missing helper or a null answer counts as collapsed.
     */
    public boolean isQsExpanded() {
        if (mNotificationPanelViewHelper == null) {
            return false;
        }
        Boolean qsExpanded = mNotificationPanelViewHelper.isQsExpanded();
        return qsExpanded != null && qsExpanded;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch-down reports user activity, which needs the view manager from load().
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mKeyguardViewManager.userActivity();
        }
        // On Nougat, a touch starting while QS is fully expanded is never intercepted, so
        // SystemUI's QS keeps it.
        if (DeviceUtil.isNougatApi() && action == MotionEvent.ACTION_DOWN && isQsFullyExpanded()) {
            Log.d(TAG, "onInterceptTouchEvent isQsFullyExpanded return");
            return false;
        }
        // While the panel is not fully collapsed, the QS touch helper gets the first chance to
        // intercept.
        if (mNotificationPanelViewHelper != null && !mNotificationPanelViewHelper.isFullyCollapsed()) {
            if (mQsTouchHelper.onQsIntercept(ev)) {
                return true;
            }
        }
        boolean intercept = false;
        // The pager intercepts only when it is visible with pages, and either no panel helper
        // exists or the panel is fully expanded with QS closed.
        if (mMagazineViewPager.getVisibility() == VISIBLE
                && mMagazineViewPager.getChildCount() > 0) {
            if (mNotificationPanelViewHelper == null
                    || (mNotificationPanelViewHelper.isFullyExpanded() && !isQsExpanded())) {
                intercept = mMagazineViewPager.onInterceptTouchEvent(ev);
            }
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        // On Nougat, touches are declined when a touch-down arrives while QS is fully expanded or
        // a cancel arrives while QS is expanded.
        if (DeviceUtil.isNougatApi() && action == MotionEvent.ACTION_DOWN && isQsFullyExpanded()) {
            Log.d(TAG, "onTouchEvent isQsFullyExpanded return");
            return false;
        }
        if (DeviceUtil.isNougatApi() && action == MotionEvent.ACTION_CANCEL && isQsExpanded()) {
            Log.d(TAG, "onTouchEvent isQsExpanded return");
            return false;
        }
        // Requires mQsTouchHelper from findSystemUIViews; a touch before attach would find it
        // null.
        if (mQsTouchHelper.handleQsTouch(event)) {
            return true;
        }
        boolean handled = false;
        if (mMagazineViewPager.getVisibility() == VISIBLE
                && mMagazineViewPager.getChildCount() > 0) {
            handled = mMagazineViewPager.onTouchEvent(event);
        }
        // Falls back to FrameLayout's handling only when the pager did not consume the event.
        return !handled ? super.onTouchEvent(event) : handled;
    }

    private void registerOnNotificationCountChanged() {
        if (mNotificationStackScrollerHelper != null) {
            mNotificationStackScrollerHelper.addOnHierarchyChangeListener(mNotificationChildrenTracker);
        }
    }

    private void unregisterOnNotificationCountChanged() {
        if (mNotificationStackScrollerHelper != null) {
            mNotificationStackScrollerHelper.removeOnHierarchyChangeListener(mNotificationChildrenTracker);
        }
    }

    /**
     * Debounces notification add and remove bursts: five changes within 200 ms produce one update
     * 200 ms after the last.
     */
    public void onNotificationCountChanged() {
        mHandler.removeCallbacks(mUpdateNotificationCountRunnable);
        mHandler.postDelayed(mUpdateNotificationCountRunnable, 200);
    }

    public void updateNotificationCount() {
        Integer notificationChildCount = mSystemUIHook.getNotificationNotGoneChildCount();
        Log.d(TAG, "updateNotificationCount" + " notificationChildCount:" + notificationChildCount);

        // The bar state is refreshed first, so status-view visibility follows even when the count
        // is unavailable.
        updateStatusBarState();

        if (notificationChildCount != null) {
            if (mMagazineController != null) {
                // A count of 0 tells both the magazine controller and the scrim that no
                // notifications remain; a null count changes neither.
                mMagazineController.setKeyguardNotificationState(notificationChildCount > 0);
            }
            if (mScrimController != null) {
                mScrimController.setHaveNotification(notificationChildCount > 0);
            }
        }
    }

    @Nullable
    public KeyguardScrimController getScrimController() {
        return mScrimController;
    }

    /**
     * Needs the ad controller and bottom area; the magazine controller is optional. Turning off
     * does not notify the magazine controller.
     */
    public void onScreenTurnedOn() {
        SwipeViewHelper.hidePullDownTipView(this);
        mScreenOn = true;
        if (mMagazineController != null) {
            mMagazineController.onScreenTurnedOn();
        }
        mAdController.onScreenTurnedOn();
        mKeyguardBottomArea.onScreenTurnedOn();
    }

    public void onScreenTurnedOff() {
        SwipeViewHelper.hidePullDownTipView(this);
        mScreenOn = false;
        mAdController.onScreenTurnedOff();
        mKeyguardBottomArea.onScreenTurnedOff();
    }

    public void onUserUnlock() {
        NLog.d(TAG, "onUserUnlock");
        if (mMagazineController != null) {
            mMagazineController.onUserUnlock();
        }
    }

    private void onFinishedGoingToSleep() {
        mKeyguardBottomArea.onFinishedGoingToSleep();
    }

    public void onConfigChanged() {
        mAdController.onConfigChanged();
    }

    /**
     * Drops any pending kill first, so repeated calls leave one kill 1000 ms after the last call.
     */
    private void postKillMyself() {
        mHandler.removeCallbacks(mKillMyselfRunnable);
        mHandler.postDelayed(mKillMyselfRunnable, 1000);
    }

    /**
     * Registers once for all users and keeps the monitor until unload() clears it, so repeated
     * load() calls do not register twice.
     */
    private void registerMyPackageMonitor() {
        if (mMyPackageMonitor == null) {
            mMyPackageMonitor = new MyPackageMonitor();
            mMyPackageMonitor.register(getContext(), null, UserHandle.ALL, true);
        }
    }

    private void unregisterMyPackageMonitor() {
        if (mMyPackageMonitor != null) {
            mMyPackageMonitor.unregister();
            mMyPackageMonitor = null;
        }
    }

    /**
     * Creates the NotificationManager from the SystemUI context on first use and reuses it
     * afterwards.
     */
    private void cancelAllNotification() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mSysUIContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
    }

    public Bitmap getLockscreenBitmap() {
        if (mMagazineController != null) {
            return mMagazineController.getCurrentBitmap();
        }
        return null;
    }

    /**
     * Reacts only to the literal package name it checks. On Oreo and later each event re-posts a
     * single magazine-state refresh on mHandler. Before Oreo it switches between the magazine
     * lockscreen and the default one through MagazineLockscreenKeeper.
     */
    class MyPackageMonitor extends PackageMonitor {
        @Override
        public void onSomePackagesChanged() {
            if (isPackageModified("com.dalrira.magazine")) {
                Log.d(TAG, "version = 56 MyPackageMonitor onSomePackagesChanged");
                if (DeviceUtil.hasOreoApi()) {
                    mHandler.removeCallbacks(mUpdateMagazineStateRunnable);
                    mHandler.post(mUpdateMagazineStateRunnable);
                } else {
                    // A modified package keeps the magazine lockscreen only while its lockscreen
                    // service still exists; otherwise the default lockscreen is restored.
                    if (MagazineLockscreenKeeper.isLockscreenServiceExist(mSysUIContext)) {
                        MagazineLockscreenKeeper.setMgzLockscreen(mSysUIContext);
                    } else {
                        MagazineLockscreenKeeper.resetDefaultLockscreen(mSysUIContext);
                    }
                }
            }
        }

        @Override
        public void onPackageAdded(String packageName, int uid) {
            if ("com.dalrira.magazine".equals(packageName)) {
                Log.d(TAG, "MyPackageMonitor onPackageAdded");
                if (!DeviceUtil.hasOreoApi()) {
                    MagazineLockscreenKeeper.setMgzLockscreen(mSysUIContext);
                }
            }
        }

        @Override
        public void onPackageRemoved(String packageName, int uid) {
            if ("com.dalrira.magazine".equals(packageName)) {
                Log.d(TAG, "MyPackageMonitor onPackageRemoved");
                if (DeviceUtil.hasOreoApi()) {
                    mHandler.removeCallbacks(mUpdateMagazineStateRunnable);
                    mHandler.post(mUpdateMagazineStateRunnable);
                } else {
                    MagazineLockscreenKeeper.resetDefaultLockscreen(mSysUIContext);
                }
            }
        }

        @Override
        public void onPackageDataCleared(String packageName, int uid) {
            if ("com.dalrira.magazine".equals(packageName)) {
                Log.d(TAG, "MyPackageMonitor onPackageDataCleared");
                // Cleared data triggers a state refresh on every version, unlike install and
                // removal, which branch by API level.
                mHandler.removeCallbacks(mUpdateMagazineStateRunnable);
                mHandler.post(mUpdateMagazineStateRunnable);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // Exceptions thrown while children draw are logged instead of propagating, so the rest
            // of that frame's drawing is skipped rather than the process failing.
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            Log.d(TAG, "dispatchDraw e:" + e);
        }
    }

    public void updateWallpaper() {
        try {
            if (mMagazineController != null) {
                mMagazineController.updateWallpaper();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Oreo and later the camera icon is hidden when a device admin forbids the camera or no
     * activity resolves the intent, and shown otherwise. On Nougat it is only ever hidden, when
     * the pref_hide_camera_button preference is set. Other versions leave it as it is.
     */
    public void updateCameraVisibility() {
        final View right = mKeyguardBottomArea != null ? mKeyguardBottomArea.getRightView() : null;
        if(DeviceUtil.hasOreoApi()){
            if (mStatusBarHelper!=null && right != null) {
                ResolveInfo resolved = resolveCameraIntent();
                boolean hideCamera = !mStatusBarHelper.isCameraAllowedByAdmin() || resolved == null;
                right.setVisibility(hideCamera ? GONE : VISIBLE);
            }
        }else if (DeviceUtil.isNougatApi()) {
            if (com.dalrira.magazine.utils.Utils.getInstance(mContext).isCustomPrefrence("pref_hide_camera_button")) {
                right.setVisibility(GONE);
            }
        }
    }

    private void initFeedBack() {

        // Needs a context that has an application context; otherwise it logs and returns without
        // calling the stats agent.
        if (mContext == null || mContext.getApplicationContext() == null) {

            NLog.w(TAG, "Can not to init feed back,context = %s", mContext);
            return;
        }

        try {
            // Any exception from the stats agent call is logged and swallowed.
            QHStatAgent.e(mContext);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    public String getCurrentImageUrl() {
        if (mMagazineController != null) {
            return mMagazineController.getCurrentImageUrl();
        }
        return null;
    }

    public KeyguardMagazineController getMagazineController() {
        return mMagazineController;
    }
}
