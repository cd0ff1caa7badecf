/*
 * Runs the lockscreen lifecycle for a MagazineView. load builds a KeyguardMagazineController, plus
 * a smart-lockscreen controller when the run mode enables it, and reports load start and success
 * as stat events. show and hide forward to both controllers: show first works out whether the
 * display was triggered by the device going to sleep, and hide uses the keyguard lock state. The
 * smart-lockscreen controller reaches the magazine controller through show/hide listeners that
 * switch preview mode or touch handling. load must run before show, hide or unload, because those
 * three use the magazine controller without a null check.
 */
package com.dalrira.magazine.newimpl;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.UserHandle;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHStatAgent;
import com.dalrira.magazine.keyguard.KeyguardMagazineController;
import com.dalrira.magazine.keyguard.LockscreenInterface;
import com.dalrira.magazine.keyguard.SystemUIHook;
import com.dalrira.magazine.keyguard.pulldown.SwipeViewHelper;
import com.dalrira.magazine.lock.MagazineKeyguardHelper;
import com.dalrira.magazine.lockscreen.SmartLockscreenController;
import com.dalrira.magazine.lockscreen.SmartLockscreenControllerImpl;
import com.dalrira.magazine.lockscreen.overlay.SmartLockscreenActivityController;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.newimpl.view.MagazineView;
import com.dalrira.magazine.service.MagazineLockscreenKeeper;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QKCommRunMode;

import java.util.HashMap;

/**
 * Logic to show the Magazine in normal situations
 */
public class LifeCycleManager implements ILifeCycle {
    private static final String TAG = "LifeCycleManager";

    /**
     * Created once in load; show, hide and unload call it directly.
     */
    private KeyguardMagazineController mMagazineController;
    private Context mSysUIContext;
    private Context mContext;
    /**
     * Singleton taken at construction; hide uses it to hide the wallpaper view when the keyguard
     * is not locked.
     */
    private SystemUIHook mSystemUIHook = SystemUIHook.getInstance();
    private MagazineView mView;
    private ReportUtils mStatUtils;
    private KeyguardManager mKeyguardManager;
    /**
     * Null unless the smart lockscreen is enabled and load received every input; each use is
     * null-checked.
     */
    private SmartLockscreenController mSmartLockscreen;
    private MgzPackageMonitor mMyPackageMonitor;
   
    /**
     * The context and the keyguard service both come from the view, so the view must not be null.
     */
    public LifeCycleManager(MagazineView view){
        mView = view;
        mContext = view.getContext();
        mStatUtils = ReportUtils.getInstance(mContext);
        mKeyguardManager = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);
    }
    @Override
    public void load(Context sysuiContext, Handler handler, LockscreenInterface lockscreenInterface) {
        // The "load" report is sent before any setup. The "successful" report is sent once both
        // creation steps return, even if a step skipped creation because an input was null.
        report("magazine_loaded", "load", "");
        initFeedBack();
        // Must be set before both create calls, since each returns early when the system UI
        // context is null.
        mSysUIContext = sysuiContext;
        if (QKCommRunMode.getDefault().isSmartLockscreenEnabled()) {
            // The smart lockscreen is created before the magazine controller, which is why its
            // listeners null-check mMagazineController.
            createSmartLockscreen(lockscreenInterface);
        }
        createMagazineController(lockscreenInterface);
        report("magazine_loaded", "successful", "");
    }
    
    private void initFeedBack(){
        if (mContext == null || mContext.getApplicationContext() == null) {
            NLog.w(TAG, "Can not to init feed back,context = %s", mContext);
            return;
        }
        try {
            QHStatAgent.e(mContext);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }
    
    private void createSmartLockscreen(LockscreenInterface lockscreenInterface) {
        // Returns early on any null input, or when a controller already exists, so repeated loads
        // keep the first instance.
        if (mContext == null || mSysUIContext == null || mView == null || 
                lockscreenInterface == null || mSmartLockscreen != null) {
            return;
        }

        // The result of checking this app's package for the status-bar permission picks the
        // implementation: the view-based controller when the permission is granted, the
        // activity-based one otherwise.
        boolean isRegularAppByLockSetting = mContext
                .getPackageManager()
                .checkPermission("android.permission.STATUS_BAR_SERVICE", "com.dalrira.magazine") ==
                PackageManager.PERMISSION_GRANTED;
        if (isRegularAppByLockSetting) {
            mSmartLockscreen = new SmartLockscreenControllerImpl(
                    mContext,
                    mSysUIContext,
                    mView,
                    lockscreenInterface,
                    new SmartLockscreenController.OnShowListener() {
                        @Override
                        public void onShown(boolean goToSleep) {
                            if (mMagazineController != null) {
                                // Leaves preview mode when the smart lockscreen appears, passing
                                // goToSleep through.
                                mMagazineController.setPreviewMode(false, goToSleep);
                            }
                        }

                        @Override
                        public void onHidden(boolean screenOn) {
                            // Preview mode and the guide come back only if the screen is on and
                            // the magazine should still be shown.
                            if(mMagazineController != null && screenOn
                                    && mMagazineController.shouldShowKeyguardMagazine()) {
                                mMagazineController.setPreviewMode(true, true);
                                mMagazineController.guide();
                            }
                        }
                    }
            );
        } else {
            mSmartLockscreen = new SmartLockscreenActivityController(
                    mContext,
                    mSysUIContext,
                    lockscreenInterface,
                    new SmartLockscreenController.OnShowListener() {
                        @Override
                        public void onShown(boolean goToSleep) {
                            if(mMagazineController != null) {
                                // The activity-based variant blocks magazine touches while it is
                                // shown instead of leaving preview mode. On hide it re-enables
                                // touches before any preview restore.
                                mMagazineController.setDisableTouch(true);
                            }
                        }

                        @Override
                        public void onHidden(boolean screenOn) {
                            if(mMagazineController != null) {
                                mMagazineController.setDisableTouch(false);
                                if(screenOn && mMagazineController.shouldShowKeyguardMagazine()) {
                                    mMagazineController.setPreviewMode(true, true);
                                    mMagazineController.guide();
                                }
                            }
                        }
                    }
            );
        }

    }

    public SmartLockscreenController getSmartLockscreen() {
        return mSmartLockscreen;
    }

    private void createMagazineController(LockscreenInterface lockscreenInterface) {
        if (mContext == null || mSysUIContext == null || mView == null ||
                lockscreenInterface == null || mMagazineController != null) {
            return;
        }
        // Built once; a later load that finds the controller already set leaves it unchanged.
        mMagazineController = new KeyguardMagazineController(mContext, mSysUIContext, mView, lockscreenInterface);
    }

    public KeyguardMagazineController getMgzController() {
        return mMagazineController;
    }

    @Override
    public void show() {
        Log.d(TAG, "show");
        // Computed here because it inspects the current call stack, so it has to run within the
        // show call chain.
        boolean showBecauseOfSleep = showBecauseOfSleep();
        mMagazineController.showKeyguard(showBecauseOfSleep);
        if (mSmartLockscreen != null) {
            // The magazine controller is shown first, then the smart lockscreen receives the same
            // flag.
            mSmartLockscreen.onShow(showBecauseOfSleep);
        }
    }

    @Override
    public void hide() {
        if (mView != null) {
            SwipeViewHelper.hidePullDownTipView(mView);
        }
        
        // When the keyguard is not locked, the wallpaper view is hidden and true is passed to both
        // onHide and hideKeyguard. When it is locked, both receive false.
        boolean keyguardShowing = mKeyguardManager.isKeyguardLocked();
        if(keyguardShowing == false && mSystemUIHook != null) {
            mSystemUIHook.hideWallpaperView();
        }
        Log.d(TAG, "hide keygaurdShowing:" + keyguardShowing);
        // The smart lockscreen is hidden before the magazine controller.
        if (mSmartLockscreen != null) {
            mSmartLockscreen.onHide(!keyguardShowing);
        }
        mMagazineController.hideKeyguard(!keyguardShowing);
    }


    @Override
    public void unload() {
        // The smart lockscreen is torn down before the magazine controller.
        if (mSmartLockscreen != null) {
            mSmartLockscreen.onDestroy();
        }
        mMagazineController.destory();
    }
    
    /**
     * 通过 throwable 中的 stackTrace element判断锁屏是否是灭屏点亮的
     */
    private boolean showBecauseOfSleep() {
        boolean showBecauseOfSleep = false;
        // In activity mode the answer is always false, and no stack inspection is done.
        if(MagazineKeyguardHelper.isActivityMode(mContext)) {
            showBecauseOfSleep = false;
            return showBecauseOfSleep;
        }
        // Creating a Throwable captures the current call stack without throwing anything. Frames
        // are scanned from the innermost outward, and the first frame from
        // KeyguardViewMediator.java whose method is handleShow, handleReset or handleSetOccluded
        // decides the result.
        Throwable t = new Throwable();
        StackTraceElement[] elements = t.getStackTrace();
        for(StackTraceElement element : elements) {
            // Frames from other files, and other methods in this file, are passed over; if nothing
            // matches, the result stays false.
            if ("KeyguardViewMediator.java".equals(element.getFileName())) {
                if ("handleShow".equals(element.getMethodName())) {
                    showBecauseOfSleep = true;
                    break;
                }
                if ("handleReset".equals(element.getMethodName())) {
                    showBecauseOfSleep = true;
                    break;
                }
                // For example, if handleSetOccluded is nearer the top of the stack than
                // handleShow, the loop stops at it and returns false.
                if ("handleSetOccluded".equals(element.getMethodName())) {
                    showBecauseOfSleep = false;
                    break;
                }
            }
        }
        return showBecauseOfSleep;
    }

    public void onPackageRemoved() {
        // When hasOreoApi is true, the controller's state is refreshed later on the view's thread;
        // otherwise the default lockscreen is reset through the system UI context.
        if (DeviceUtil.hasOreoApi()) {
            postRunable();
        } else {
            MagazineLockscreenKeeper.resetDefaultLockscreen(mSysUIContext);
        }
    }

    /**
     * Reads the controller at run time and skips the update when it is null.
     */
    private Runnable mUpdateMagazineStateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMagazineController != null) {
                mMagazineController.updateMagazineState();
            }
        }
    };

    public void postRunable() {
        if (mView == null) {
            return;
        }
        // Removing any pending run first merges repeated calls: three calls before the queue
        // drains give one update.
        mView.removeCallbacks(mUpdateMagazineStateRunnable);
        mView.post(mUpdateMagazineStateRunnable);
    }
    
    private void registerMyPackageMonitor() {
        if (mMyPackageMonitor == null) {
            // Created and registered for all users only when no monitor exists yet, so repeated
            // calls register once.
            mMyPackageMonitor = new MgzPackageMonitor(mSysUIContext, this);
            mMyPackageMonitor.register(mContext,  null, UserHandle.ALL, true);
        }
    }

    private void unregisterMyPackageMonitor() {
        if (mMyPackageMonitor != null) {
            mMyPackageMonitor.unregister();
        }
    }

    private void report(String id, String key, String value) {
        // Reports with an empty id or key, or with no stat instance, are dropped; an empty value
        // is allowed, as load's reports use.
        if (mStatUtils == null || 
                TextUtils.isEmpty(id) || TextUtils.isEmpty(key)) {
            return;
        }
        // Each report carries exactly one key/value pair.
        final HashMap<String, String> extraMap = new HashMap<String, String>(1);
        extraMap.put(key, value);
        mStatUtils.onEvent(id, extraMap);
    }

}
