/*
 * Hosts a magazine-style lockscreen view inside the system UI process and relays the host
 * wrapper's messages to it. The wrapper calls onInit first to hand over its context and handler,
 * then drives the lifecycle through onWrapperCall: load inflates or reuses the root view, picks an
 * IMagazine implementation, registers broadcast, screen and wallpaper listeners and schedules a
 * show if the keyguard is already locked, while unload tears these down. Almost every call into
 * the root view goes through reflection by method name, so the view only has to expose methods
 * such as show, hide or onUnlock. Unlock and activity-start requests go to the SystemUIHook's
 * StatusBarHelper when one is available, and otherwise fall back to posting MSG_F2W_UNLOCK on the
 * wrapper's handler and starting the activity through the activity manager.
 */
package com.dalrira.magazine.keyguard;

import android.app.ActivityManagerNative;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.IWindowManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.dalrira.common.utils.TemplateRunnable;
import com.dalrira.common.view.SlidingLayout;
import com.dalrira.magazine.delete.PushHelper;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.keyguard.advert.AdvertManager;
import com.dalrira.magazine.keyguard.alive.PullUpHelper;
import com.dalrira.magazine.keyguard.pulldown.SwipeViewHelper;
import com.dalrira.magazine.lock.MagazineKeyguardHelper;
import com.dalrira.magazine.lockscreen.LockscreenWidgetHost;
import com.dalrira.magazine.lockscreen.SmartLockscreenController;
import com.dalrira.magazine.mui.MuiImp;
import com.dalrira.magazine.network.report.AdvertReportUtil;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.newimpl.IMagazine;
import com.dalrira.magazine.newimpl.MagazineCallback;
import com.dalrira.magazine.newimpl.NewMgzImp;
import com.dalrira.magazine.newimpl.OldMgzImp;
import com.dalrira.magazine.newimpl.view.MagazineView;
import com.dalrira.magazine.service.MagazineLockscreenKeeper;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.utils.ReflectUtils;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.TimeManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

/**
 * Serves as the LockscreenInterface handed to the root view and as the widget host's activity
 * starter. One instance keeps the root view, the chosen IMagazine and the listener registrations
 * from load until unload.
 */
public class MagazineLockscreenService implements LockscreenInterface,
        LockscreenWidgetHost.ActivityStarter {
    private static String TAG = "LockscreenService";
    /**
     * hasVersion finds this field by reflection, and both isNewMgzEnable and isMuiEnable require
     * that.
     */
    public static final int VERSION = 2;

    /**
     * Message codes sent by the wrapper: onWrapperCall handles LOAD_BY_STREAM, RELOAD,
     * CHECK_BACKGROUND, SHOW, HIDE and UNLOAD, and onWrapperMsg handles UPDATE_WALLPAPER.
     */
    public static final int MSG_W2F_LOAD_BY_STREAM = 5;
    public static final int MSG_W2F_RELOAD = 6;
    public static final int MSG_W2F_UPDATE_WALLPAPER = 8;
    public static final int MSG_W2F_SHOW = 14;
    public static final int MSG_W2F_HIDE = 15;
    public static final int MSG_W2F_GET_BACKGROUND = 9;
    public static final int MSG_W2F_CHECK_BACKGROUND = 10;
    public static final int MSG_W2F_UNLOAD = 11;
    /**
     * Registered without a permission, unlike the three unlock actions that follow.
     */
    private static final String ACTION_UPDATE_SETTINGS = "com.dalrira.magazine.api.action.UPDATE_SETTINGS";
    /**
     * The next two actions and ACTION_DISMISS_KEYGUARD share a second registration that requires
     * PERMISSION_DISMISS_KEYGUARD. They carry an "intent" extra, a "delay" extra in milliseconds,
     * or both.
     */
    public static final String ACTION_START_ACTIVITY_UNLOCK = "action.magazine,start_activity_unlock";
    public static final String ACTION_DISMISS_KEYGUARD = "action.magazine.dismiss_keyguard";
    public static final String ACTION_POST_START_ACTIVITY_DISMISS_KEYGUARD = "action.magazine.post_start_activity_dismiss_keyguard";
    /**
     * Received as a plain broadcast and handled by onElderModeChanged.
     */
    public static final String ACTION_SYSTEMUI_CHANGETO_OLDMODE = "com.dalrira.elder.changed";
    /** Held by the app alone (signature level): only its senders may unlock or start activities. */
    public static final String PERMISSION_DISMISS_KEYGUARD = "com.dalrira.magazine.permission.DISMISS_KEYGUARD";

    private static boolean DEBUG = true;

    /**
     * Chosen by findMgz on the first load and null before that; isFaceAlreadyUnlock reads it.
     */
    private IMagazine mMagazine;

    /**
     * Set by show and cleared by hide, even when there is no root view. unload leaves it
     * unchanged.
     */
    private boolean mShowing;
    /**
     * Null until load inflates it. A non-null value means that later loads reuse it, and unload
     * sets it back to null so the next load inflates again.
     */
    private View mKeyguardRootView;
    /**
     * Context from onInit. Receivers and the screen monitor are registered with it, and getContext
     * builds the package context from it.
     */
    private Context mSysUIContext;
    /**
     * Package context assigned by load, so it is null before the first load. saveLoadPref,
     * saveLoadResult and the receiver handlers depend on it.
     */
    private Context mContext;
    /**
     * The wrapper's handler. It receives MSG_F2W_UNLOCK and all posted work.
     */
    private Handler mHandler;

    /**
     * Message code sent back to the wrapper's handler to ask it to perform the unlock.
     */
    private int MSG_F2W_UNLOCK = 1;

    private WallpaperMonitor mWallpaperMonitor;
    private PowerManager mPowerManager;
    private KeyguardManager mKeyguardManager;
    protected IWindowManager mWindowManagerService;
    private MyBroadcastReceiver mMyReceiver;
    /**
     * Set by checkVersion. It stays 0 until that runs, so the thresholds 3 and 4 used in findMgz
     * both fail.
     */
    private static int sWrapperVersion;
    /**
     * Obtained in onInit; it may be null, so every use checks it first.
     */
    private SystemUIHook mSystemUIHook;
    /**
     * Set in onInit. stop keeps the saved "loaded" preference only when both this and mLoadSuccess
     * are true.
     */
    private static boolean mThemeLoaded;
    private static boolean mLoadSuccess;

    /**
     * stop destroys and clears it, and getWidgetHost returns it as it is.
     */
    private LockscreenWidgetHost mWidgetHost;

    /**
     * Must run before any other entry point, because it stores the context and handler that every
     * other method uses and caches the window manager, power and keyguard services. The hook is
     * initialised with the same arguments. The method always returns true.
     */
    public boolean onInit(Context context, Handler handler, int version, String tag) {
        if(DEBUG)Log.d(TAG, "onInit context:" + context.getPackageName());
        // A null or empty tag gives false. Otherwise the value is true only when the tag equals
        // the theme package name.
        mThemeLoaded = !TextUtils.isEmpty(tag) && tag.equals(MagazineLockscreenKeeper.getThemePackageName(context));
        if(DEBUG)Log.d(TAG, "onInit mThemeLoaded = " + mThemeLoaded);
        mSysUIContext = context;
        mHandler = handler;
        mSystemUIHook = getHook();
        if (mSystemUIHook != null) {
            mSystemUIHook.onInit(context, handler, version, tag);
        }

        mWindowManagerService = WindowManagerGlobal.getWindowManagerService();
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return true;
    }

    /**
     * Handles synchronous wrapper requests. Load messages return the view to attach, or null; the
     * other handled codes return Boolean true; unknown codes return null. Exceptions are logged
     * and leave ret at whatever value it had reached.
     */
    public Object onWrapperCall(Message msg) {
        if(DEBUG)Log.d(TAG, "onWrapperCall what:" + msg.what);
        Object ret = null;
        Long start = System.currentTimeMillis();
        Log.d(TAG, "onWrapperCall message startTime = " + start);
        try {
            switch (msg.what) {
                case MSG_W2F_LOAD_BY_STREAM:
                case MSG_W2F_RELOAD:
                    ret = load();
                    // Any non-null view counts as success. The result is persisted through
                    // saveLoadResult, and a null view additionally reports a load_exception event.
                    mLoadSuccess = (ret == null)? false : true;
                    Log.d(TAG, "onWrapperCall mLoadSuccess = " + mLoadSuccess);
                    saveLoadResult(mLoadSuccess);
                    if(ret == null) {
                        Log.e(TAG, "onWrapperCall load return null");
                        ReportUtils.getInstance(mSysUIContext).onEvent("load_exception");
                    }
                    break;
                case MSG_W2F_CHECK_BACKGROUND:
                    // Answers true without inspecting anything.
                    ret = true;
                    break;
                case MSG_W2F_SHOW:
                    ret = show();
                    break;
                case MSG_W2F_HIDE:
                    ret = hide();
                    break;
                case MSG_W2F_UNLOAD:
                    ret = unload();
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "onWrapperCall e:" + e);
            NLog.printStackTrace(e);
        }
        // The hook sees every message with its result, including after an exception or for an
        // unhandled code.
        if (mSystemUIHook != null) {
            mSystemUIHook.onWrapperCall(msg, ret);
        }
        Log.d(TAG, "onWrapperCall message escape Time = " + (System.currentTimeMillis() - start));
        return ret;
    }

    /**
     * Records the wrapper version for the later implementation choice and accepts any value.
     */
    public static boolean checkVersion(int version) {
        NLog.i(TAG, "checkVersion = %d", version);
        sWrapperVersion = version;
        return true;
    }

    /**
     * Handles one-way wrapper messages. It always returns true, even when updateWallpaper throws.
     */
    public boolean onWrapperMsg(Message msg) {
        if(DEBUG)Log.d(TAG, "onWrapperMsg what:" + msg.what);
        try {
            switch (msg.what) {
                case MSG_W2F_UPDATE_WALLPAPER:
                    updateWallpaper();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Example: wrapper version 3 on an Oreo-or-later device gives true, and version 2 gives false
     * on any device.
     */
    private boolean isNewMgzEnable() {
        return hasVersion() && DeviceUtil.hasOreoApi() && sWrapperVersion >= 3;
    }

    /**
     * Requires wrapper version 4 or higher; there is no API level check here, unlike
     * isNewMgzEnable.
     */
    public boolean isMuiEnable() {
        boolean v = (hasVersion());
        boolean w = (sWrapperVersion >= 4);
        boolean vw = v && w;
        NLog.d(TAG, "mui:isMuiEnable:v =" + v + " w=" + w + " v=" + true);
        return vw;
    }

    /**
     * Scans this class's declared fields for one named VERSION. Because VERSION is declared above,
     * this returns true for this class.
     */
    private boolean hasVersion() {
        Field[] fields = MagazineLockscreenService.class.getDeclaredFields();
        if(fields != null && fields.length != 0) {
            for(Field field: fields) {
                if(field.getName().equals("VERSION")) {
                    return true;
                }
            }
        }
        return false;
    }

    public IMagazine getMagazine(){
        return mMagazine;
    }

    @Override
    public IMagazine findMgz() {
        IMagazine mgz = null;
        try {
            boolean isMui = isMuiEnable();
            boolean newMgz = isNewMgzEnable();
            Log.d(TAG, "mui:isMuiEnable = "+isMui+" isNewMgzEnable ="+newMgz);
            if(isMuiEnable()){
                mgz = new MuiImp();
            } else if(isNewMgzEnable()) {
                mgz = new NewMgzImp();
            } else {
                mgz = new OldMgzImp();
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

        return mgz;
    }


    /**
     * Whether the device is still in the novice period, in which the magazine lockscreen is not loaded.
     */
    private boolean isInNewUserTime() {
        Log.d(TAG, "#isInNewUserTime");
        boolean isInNewUserTime = false;
        // Only the Android Go run mode can report a novice period; in every other mode this
        // returns false.
        if (QKCommRunMode.getDefault().isAndroidGo()) {
            try {
                if (!com.dalrira.magazine.utils.Utils.isMagazineOn(mSysUIContext)) {
                    int state = com.dalrira.magazine.utils.Utils.getNoviceState(mSysUIContext);
                    Log.d(TAG, String.format(Locale.getDefault(), "load magazine novice state %d", state));
                    // A state of -1 triggers a pull of the magazine, reports the pull result code
                    // and still counts as novice. A state of 0 counts as novice, and any other
                    // state lets load continue.
                    if (-1 == state) {
                        int code = PullUpHelper.pullMgz(mSysUIContext, null, "sys");
                        PullUpHelper.reportForPullMgz(mContext, code);
                        Log.d(TAG, "pull magazine");
                        isInNewUserTime = true;
                    } else if (0 == state) {
                        isInNewUserTime = true;
                    }
                } else {
                    Log.d(TAG, "magazine is open");
                }
            } catch (Exception e) {
                // An exception leaves the result false, so load goes ahead.
                Log.d(TAG, "load android go Exception = " + e.toString());
            }
        } else {
            Log.d(TAG, "not android go");
        }
        return isInNewUserTime;
    }

    /**
     * Returns the view the wrapper should attach. That is either the pull-down container wrapping
     * a freshly inflated root, or an existing view when one is already loaded. It returns null
     * during the novice period, when no implementation is found, or on any exception.
     */
    private View load() {
        if (DEBUG)
            Log.d(TAG, "load start");

        try {
            if (isInNewUserTime()) {
                return null;
            }
            // Reuse path. If the parent is a SlidingLayout, it is the pull-down container built by
            // an earlier load, so its background is made visible and the container is returned.
            // Any other parent is detached so the root can be attached again. This path does not
            // re-register listeners or schedule a show.
            if (mKeyguardRootView != null) {
                ViewGroup parent = (ViewGroup) mKeyguardRootView.getParent();
                Log.d(TAG, "load root exist!");
                if (parent != null) {
                    if (parent instanceof SlidingLayout) {
                        SwipeViewHelper.setBGViewVisiable((SlidingLayout) parent, true);
                        return parent;
                    }
                    parent.removeView(mKeyguardRootView);
                }
                return mKeyguardRootView;
            }

            mContext = getContext();
            mMagazine = findMgz();
            if(mMagazine == null){
                NLog.w(TAG, "find mgz implication fail! Can not get root view");
                return null;
            }
            Context context = mContext;

            // Clear LayoutInflater's cached view constructors
            try {
                ReflectUtils reflect = ReflectUtils.reflect(LayoutInflater.class);
                HashMap<String, Constructor<? extends View>> map = (HashMap<String, Constructor<? extends View>>) reflect.field("sConstructorMap").get();
                if (map != null) {
                    map.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mKeyguardRootView = mMagazine.inflateRootView(context);

            // Gives the view the system UI context, the handler and this service. This happens
            // before start registers the listeners that forward events into the view.
            ReflectUtils.reflect(mKeyguardRootView).method("load", mSysUIContext, mHandler, this);

            // Schedules the push connection 6 seconds later.
            initVariable(mContext);

            start();
            if (DEBUG)
                Log.d(TAG, "load root:" + context);

            // Covers the case where load runs while the keyguard is already up, because no SHOW
            // message would otherwise arrive for this view.
            showIfLocked();

            // The container returned here is the SlidingLayout that the reuse path later finds as
            // the root's parent.
            return SwipeViewHelper.attachPullDownContainer(context, mKeyguardRootView);
        } catch (Exception e){
            NLog.d(TAG, "load magazine layout error!");
            NLog.printStackTrace(e);
            return null;
        }
    }
    /**
     * show runs as a later message on mHandler, not inside load.
     */
    private void showIfLocked() {
        if (mKeyguardManager.isKeyguardLocked()) {
            Log.d(TAG, "load need showing now");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
        }
    }

    /**
     * TemplateRunnable carries the context into doRun. After 6000 ms it starts the push
     * connection, which unbinder closes on unload.
     */
    private void initVariable(Context context){
        mHandler.postDelayed(new TemplateRunnable<Context>(context) {
            @Override
            protected void doRun(Context context) {
                PushHelper.xmpp(context);
            }
        }, 6000L);
    }

    private void unbinder() {
        PushHelper.unbinderXmpp();
    }
    /**
     * Lets the root view release its resources, then drops it so that the next load inflates a new
     * one. stop and the push unbinding run even if the reflective call throws. The method always
     * returns true.
     */
    private boolean unload() {
        if(DEBUG)Log.d(TAG, "unload");
        try {
            if (mKeyguardRootView != null) {
                ReflectUtils.reflect(mKeyguardRootView).method("unload");
                mKeyguardRootView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stop();
        unbinder();
        return true;
    }

    /**
     * registerReceiver does nothing when a receiver already exists, so repeated starts register
     * only once. The wallpaper monitor is a singleton obtained with the package context.
     * saveLoadPref(true) records the load on a background thread.
     */
    private void start() {
        registerReceiver();
        registerScreenEvent();
        mWallpaperMonitor = WallpaperMonitor.getInstance(mContext);
        if (mWallpaperMonitor != null) {
            mWallpaperMonitor.start();
            mWallpaperMonitor.addCallback(mWallpaperChangeCallback);
        }

        QKCommRunMode.getDefault().isSmartLockscreenEnabled();
        saveLoadPref(true);
    }

    /**
     * Reverses start. Example: if onInit's tag matched the theme package and the last load
     * returned a view, the saved "loaded" value is kept. Otherwise it is rewritten to 0 and the
     * keyguard activity is enabled again.
     */
    private void stop() {
        unregisterReceiver();
        unregisterScreenEvent();
        if (mWallpaperMonitor != null) {
            mWallpaperMonitor.stop();
            mWallpaperMonitor.removeCallback(mWallpaperChangeCallback);
        }
        if(mWidgetHost!=null) {
            mWidgetHost.destroy();
            mWidgetHost = null;
        }
        boolean success = mThemeLoaded && mLoadSuccess;
        Log.d(TAG, "stop:mThemeLoaded = " + mThemeLoaded);
        if (!success) {
            saveLoadPref(false);
        }
    }


    /**
     * Marks the lockscreen as showing and forwards show to the root view by reflection. The method
     * always returns true.
     */
    private boolean show() {
        if(DEBUG)Log.d(TAG, "show 56");
        mShowing = true;
        try {
            if (mKeyguardRootView != null) {
                ReflectUtils.reflect(mKeyguardRootView).method("show");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Mirrors show: it clears mShowing and forwards hide, and always returns true.
     */
    private boolean hide() {
        if(DEBUG)Log.d(TAG, "hide");
        mShowing = false;
        try {
            if (mKeyguardRootView != null) {
                ReflectUtils reflectUtils = ReflectUtils.reflect(mKeyguardRootView);
                reflectUtils.method("hide");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Screen events can arrive on any thread. On the main thread they are handled at once;
     * otherwise they are posted to mHandler.
     */
    ScreenEventCallback mScreenEventCallback = new ScreenEventCallback(){

        @Override
        public void onScreenTurnedOn() {
            if (ThreadPoolUtil.isMainThread()) {
                handleScreenTurnedOn();
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleScreenTurnedOn();
                    }
                });
            }
        }

        @Override
        public void onScreenTurnedOff() {
            if (ThreadPoolUtil.isMainThread()) {
                handleScreenTurnedOff();
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleScreenTurnedOff();
                    }
                });
            }
        }

    };

    private void handleScreenTurnedOn() {
        try {
            if (mKeyguardRootView != null) {
                ReflectUtils.reflect(mKeyguardRootView).method("onScreenTurnedOn");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleScreenTurnedOff() {
        try {
            if (mKeyguardRootView != null) {
                ReflectUtils.reflect(mKeyguardRootView).method("onScreenTurnedOff");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the monitor singleton for the system UI context; unregisterScreenEvent removes the same
     * callback object.
     */
    private void registerScreenEvent() {
        ScreenEventMonitor.getInstance(mSysUIContext).registerCallback(mScreenEventCallback);
    }

    private void unregisterScreenEvent() {
        ScreenEventMonitor.getInstance(mSysUIContext).removeCallback(mScreenEventCallback);
    }

    /**
     * One receiver object is registered under two filters, one without a permission and one that
     * requires PERMISSION_DISMISS_KEYGUARD. Its handlers touch the root view and mContext, so they
     * assume load has run.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null)
                return;

            Log.d(TAG, "MyBroadcastReceiver onReceive " + intent.getAction());

            // When the config-changed extra is present, the join-program extra is ignored for that
            // intent.
            if (ACTION_UPDATE_SETTINGS.equals(intent.getAction())) {

                if(intent.hasExtra("congfig_changed")) {
                    AdvertManager.getInstance(mContext).onConfigChanged();

                    if (mKeyguardRootView != null) {
                        try {
                            ReflectUtils.reflect(mKeyguardRootView).method("onConfigChanged");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (intent.hasExtra("isJoninUserProgram")) {

                    // Uses true when the extra is missing or is not a boolean.
                    ReportUtils.getInstance(mContext).updateQdasJoinUserProgram(intent.getBooleanExtra("isJoninUserProgram",true));
                }
            }

            if (ACTION_START_ACTIVITY_UNLOCK.equals(intent.getAction())) {
                // An intent without a nested "intent" extra is ignored.
                Intent newIntent = intent.getParcelableExtra("intent");
                if(newIntent != null) {
                    startActivityDismissingKeyguard(newIntent);
                }
            } else if (ACTION_POST_START_ACTIVITY_DISMISS_KEYGUARD.equals(intent.getAction())) {
                Log.v(TAG, "ACTION_POST_START_ACTIVITY_DISMISS_KEYGUARD ");
                Intent newIntent = intent.getParcelableExtra("intent");
                // A missing delay means 0, which means no delay.
                int delayMillis = intent.getIntExtra("delay", 0);
                if (newIntent != null) {
                    postStartActivityDismissingKeyguard(newIntent, delayMillis);
                }
            } else if (ACTION_DISMISS_KEYGUARD.equals(intent.getAction())) {
                Log.v(TAG, "ACTION_POST_DISMISS_KEYGUARD ");
                int delayMillis = intent.getIntExtra("delay", 0);
                unlock(delayMillis);
            } else if (ACTION_SYSTEMUI_CHANGETO_OLDMODE.equals(intent.getAction())) {
                onElderModeChanged();
            } else {
                // Reports at most once per date. Example: if the stored last_me_date already
                // equals today's value, nothing is reported or stored.
                if(Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                    String lastTime = MagazinePref.getString(mContext, "last_me_date", "");
                    String curDate = TimeManager.timestamptodate();
                    if(!lastTime.equals(curDate)) {
                        AdvertReportUtil.reportMeRel(mContext);
                        MagazinePref.putString(mContext, "last_me_date", TimeManager.timestamptodate());
                        Log.d(TAG, "reportMeRel and EVENT_ACTIVE");
                        if (com.dalrira.magazine.utils.Utils.isNovice(mSysUIContext)) {
                            // Only devices still in the novice period ask the service to update
                            // their novice state.
                            updateNoviceState();
                        } else {
                            Log.d(TAG, "ACTION_DATE_CHANGED not novice");
                        }
                    }
                } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    NLog.i(TAG, "onReceive onUserUnlock");
                    onUserUnlock();
                } else if (Intent.ACTION_USER_SWITCHED.equals(intent.getAction())) {
                    // The user id is only logged. The switch itself is handled by the smart
                    // lockscreen and by the controller of whichever root view type is loaded.
                    int userId = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, -1);
                    NLog.d(TAG, "#ACTION_USER_SWITCHED， userId: %d", userId);
                    MagazineLockscreenService.this.onSmartLockScreenChanged();
                    if (mKeyguardRootView != null && mKeyguardRootView instanceof KeyguardRootView) {
                        NLog.d(TAG, "mKeyguardRootView is KeyguardRootView");
                        ((KeyguardRootView) mKeyguardRootView).getMagazineController().switchUser();
                    } else if (mKeyguardRootView != null && mKeyguardRootView instanceof MagazineView) {
                        NLog.d(TAG, "mKeyguardRootView is MagazineView");
                        ((MagazineView) mKeyguardRootView).getMgzController().switchUser();
                    }
                }
            }
        }

        /**
         * A null scheduler means onReceive runs on the main thread. The second registration only
         * delivers broadcasts from senders that hold PERMISSION_DISMISS_KEYGUARD.
         */
        public void register(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_UPDATE_SETTINGS);
            filter.addAction(ACTION_SYSTEMUI_CHANGETO_OLDMODE);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_USER_SWITCHED);
            context.registerReceiver(this, filter);
            IntentFilter unlockFilter = new IntentFilter(ACTION_START_ACTIVITY_UNLOCK);
            unlockFilter.addAction(ACTION_POST_START_ACTIVITY_DISMISS_KEYGUARD);
            unlockFilter.addAction(ACTION_DISMISS_KEYGUARD);
            context.registerReceiver(this, unlockFilter, PERMISSION_DISMISS_KEYGUARD, null);
        }

        /**
         * Context.unregisterReceiver removes the receiver from both filters in one call.
         */
        public void unregister(Context context) {
            context.unregisterReceiver(this);
        }

    }

    /**
     * Clearing the field lets a later registerReceiver create and register a new receiver.
     */
    private void unregisterReceiver() {
        if (mMyReceiver != null) {
            mMyReceiver.unregister(mSysUIContext);
            mMyReceiver = null;
        }
    }

    private void registerReceiver() {
        if (mMyReceiver == null) {
            mMyReceiver = new MyBroadcastReceiver();
            mMyReceiver.register(mSysUIContext);
        }
    }

    private void onUserUnlock() {
        if (mKeyguardRootView != null) {
            try {
                ReflectUtils.reflect(mKeyguardRootView).method("onUserUnlock");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Applies only in new-implementation mode and only when the root is a MagazineView.
     */
    private void onSmartLockScreenChanged() {
        if (isNewMgzEnable()) {
            if (mKeyguardRootView instanceof MagazineView) {
                SmartLockscreenController smartLockscreen = ((MagazineView) mKeyguardRootView).getSmartLockscreen();
                if (smartLockscreen != null) { // smartLockscreen enable
                    smartLockscreen.onSmartLockScreenChanged();
                }
            }
        }
    }
    /**
     * Starts the magazine package's intent service by explicit component name. It does nothing
     * before onInit has supplied a context.
     */
    private void updateNoviceState() {
        if (mSysUIContext == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.dalrira.magazine", "com.dalrira.magazine.service.MagazineIntentService"));
        intent.setAction("com.dalrira.magazine.action.UPDATE_NOVICE_STATE");
        mSysUIContext.startService(intent);
    }

    /**
     * Reloads the elder model first, so the view reads the new mode when it is notified.
     */
    public void onElderModeChanged(){
        QKCommRunMode.getDefault().loadElderModel();
        if(mKeyguardRootView != null) {
            try {
                ReflectUtils.reflect(mKeyguardRootView).method("onElderModeChanged");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reached from onWrapperMsg and from the wallpaper monitor callback. It always returns true.
     */
    private boolean updateWallpaper() {
        if(DEBUG)Log.d(TAG, "updateWallpaper");
        try {
            if (mKeyguardRootView != null) {
                ReflectUtils.reflect(mKeyguardRootView).method("updateWallpaper");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Added in start and removed in stop.
     */
    WallpaperMonitor.Callback mWallpaperChangeCallback = new WallpaperMonitor.Callback() {
        @Override
        public void onWallpaperChanged() {
            updateWallpaper();
        }
    };


    /**
     * The CONTEXT_INCLUDE_CODE flag lets classes of the package be loaded in this process. The
     * method returns null when the package is not installed.
     */
    private Context getPackageContext(Context context, String pkgName) {
        Context pkgContext = null;
        try {
            pkgContext = context.createPackageContext(pkgName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "getPackageContext exception:" + e);
        }
        return pkgContext;
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public boolean isScreenOn() {
        // Reports whether the device is interactive, which is what this interface treats as
        // "screen on".
        return mPowerManager.isInteractive();
    }

    @Override
    public void userActivity() {
        Log.d(TAG, "userActivity");
        // Uses uptime as the event time, the clock that PowerManager.userActivity expects.
        mPowerManager.userActivity(SystemClock.uptimeMillis(), false);
    }

    public void unlock() {
        unlock(0);
    }

    /**
     * When the hook says the bouncer can be skipped, the wallpaper view is hidden before
     * unlockImpl runs.
     */
    @Override
    public void unlock(int delay) {
        boolean canSkip = mSystemUIHook != null && mSystemUIHook.canSkipBouncer();
        Log.d(TAG, "unlock canSkipBouncer:" + canSkip);
        if (canSkip) {
            mSystemUIHook.hideWallpaperView();
        }
        unlockImpl(delay);
    }

    /**
     * Posts MSG_F2W_UNLOCK after delay milliseconds; 0 queues it at once. The root view's onUnlock
     * is called immediately with the skip flag, before the delayed message runs.
     */
    public void unlockImpl(int delay) {
        boolean canSkip = mSystemUIHook != null && mSystemUIHook.canSkipBouncer();
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(MSG_F2W_UNLOCK);
            mHandler.sendMessageDelayed(message, delay);
        } else {
            Log.d(TAG, "unlock mMainHandler is null");
        }
        if (mKeyguardRootView != null) {
            try {
                ReflectUtils.reflect(mKeyguardRootView).method("onUnlock", canSkip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onNotificationCountChanged() {
        if (mKeyguardRootView != null) {
            try {
                ReflectUtils.reflect(mKeyguardRootView).method("onNotificationCountChanged");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setAppTag(String s) {

    }

    public void setChannel(String s) {

    }

    @Override
    public void launchActivity(final Intent intent) {
        launchActivity(intent, null);
    }

    /**
     * Starts the activity on a new thread through the activity manager, passing
     * FLAG_ACTIVITY_NEW_TASK in the flags argument. The runnable is posted to mHandler after the
     * attempt, including when a RemoteException was caught.
     */
    @Override
    public void launchActivity(final Intent intent, final Runnable runnable) {
        Log.d(TAG, "launchActivity");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "launchActivity run");
                try {
                    ActivityManagerNative.getDefault().startActivity(null,
                            mContext.getBasePackageName(), intent,
                            intent.resolveTypeIfNeeded(getContext().getContentResolver()), null,
                            null, 0, Intent.FLAG_ACTIVITY_NEW_TASK, null, null);
                } catch (RemoteException e) {
                    Log.w(TAG, "Unable to start activity", e);
                }

                if (runnable != null) {
                    mHandler.post(runnable);
                }
            }
        }).start();
    }

    /**
     * Suppresses the transition animation for the next activity start, on targets below Q only.
     */
    public void preventNextAnimation() {
        overrideActivityPendingAppTransition(true);
    }

    /**
     * Returns at once on targets of Q or later. It does nothing when keyguardShowing is false, and
     * a reflection failure is only logged.
     */
    public void overrideActivityPendingAppTransition(boolean keyguardShowing) {
        if (DeviceUtil.hasTargetApi(Build.VERSION_CODES.Q)) {
            return;
        }
        if (keyguardShowing) {
            try {
                // Below Q only, where IWindowManager still has this method (android-all 15 has not).
                mWindowManagerService.getClass().getMethod("overridePendingAppTransition", String.class,
                        int.class, int.class, android.os.IRemoteCallback.class)
                        .invoke(mWindowManagerService, null, 0, 0, null);
            } catch (Exception e) {
                Log.w(TAG, "Error overriding app transition: " + e);
            }
        }
    }

    /**
     * Prefers the status bar's own start path. When there is no helper or it declines, the method
     * unlocks immediately and then launches the activity itself.
     */
    @Override
    public void startActivityDismissingKeyguard(Intent intent) {
        Log.d(TAG, "startActivityDismissingKeyguard intent = %s" + intent);
        StatusBarHelper statusBarHelper = getStatusBarHelper();
        if (statusBarHelper == null || !statusBarHelper.startActivity(intent, false)) {
            unlock();
            launchActivity(intent, null);
        }
    }

    /**
     * Skips the unlock when a face unlock has already happened. The fallback launch is not delayed
     * by delayMillis, unlike the unlock.
     */
    public void postStartActivityDismissingKeyguard(Intent intent, int delayMillis) {
        boolean alreadyUnlock = isFaceAlreadyUnlock();
        NLog.d(TAG, "postStartActivityDismissingKeyguard mAlreadyUnlcok = %b", alreadyUnlock);
        if(!alreadyUnlock) {
            unlockImpl(delayMillis);
        }
        StatusBarHelper statusBarHelper = getStatusBarHelper();
        if ((statusBarHelper == null || !statusBarHelper.postStartActivityDismissingKeyguard(
                intent, delayMillis))) {
            launchActivity(intent, null);
        }
    }

    /**
     * In new-implementation mode the MagazineView's callback is passed, and otherwise the hook is
     * passed. It is false until findMgz has chosen an implementation.
     */
    public boolean isFaceAlreadyUnlock() {
        return (mMagazine != null)
                && mMagazine.isFaceAlreadyUnlock(isNewMgzEnable()? ((MagazineView) mKeyguardRootView).getCallback(): mSystemUIHook);
    }

    /**
     * A callback that returns true has handled the runnable. If it returns false, or the root is
     * not a MagazineView, the status bar path runs instead.
     */
    @Override
    public void startRunnableDismissingKeyguard(final Runnable runnable) {
        MagazineCallback callback = null;
        if(mKeyguardRootView instanceof MagazineView){
            callback = ((MagazineView) mKeyguardRootView).getCallback();
        }
        Log.d(TAG, "startRunnableDismissingKeyguard callback:" + callback);
        boolean consume = false;
        if(callback != null){
           consume = !callback.executeRunnableDismissingKeyguard(runnable, null, false, false, false);
        } else {
           consume = true;
        }
        if(consume) {
            executeRunnableDismissingKeyguard(runnable, null, false, false, false);
        }
    }

    /**
     * The status bar method takes four arguments on Marshmallow and five, adding deferred,
     * otherwise. The method returns true when the call was made, and false when there is no helper
     * or reflection fails.
     */
    public boolean executeRunnableDismissingKeyguard(final Runnable runnable,
                                                     final Runnable cancelAction, final boolean dismissShade, final boolean afterKeyguardGone,
                                                     final boolean deferred) {
        StatusBarHelper statusBarHelper = getStatusBarHelper();
        if (statusBarHelper != null) {
            try {
                if (DeviceUtil.isMarshmallowApi()) {
                    ReflectUtils.reflect(statusBarHelper.get())
                            .method("executeRunnableDismissingKeyguard", runnable, cancelAction, dismissShade, afterKeyguardGone).get();
                } else {
                    ReflectUtils.reflect(statusBarHelper.get())
                            .method("executeRunnableDismissingKeyguard", runnable, cancelAction, dismissShade, afterKeyguardGone, deferred).get();
                }
                Log.d(TAG, "executeRunnableDismissingKeyguard");
            } catch (ReflectUtils.ReflectException e) {
                NLog.printStackTrace(e);
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Returns null when there is no root view or the reflective call fails.
     */
    @Override
    public Bitmap getLockscreenBitmap() {
        try {
            if (mKeyguardRootView != null) {
                return (Bitmap)ReflectUtils.reflect(mKeyguardRootView).method("getLockscreenBitmap").get();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when there is no root view or the reflective call fails.
     */
    @Override
    public String getCurrentImageUrl(){
        try {
            if(mKeyguardRootView != null){
               return (String) ReflectUtils.reflect(mKeyguardRootView).method("getCurrentImageUrl").get();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates a new package context on every call and returns null when the package cannot be
     * found.
     */
    @Override
    public Context getContext() {
        return getPackageContext(mSysUIContext, "com.dalrira.magazine");
    }

    @Override
    public LockscreenWidgetHost getWidgetHost() {
        return mWidgetHost;
    }

    /**
     * Does nothing in activity mode. Otherwise a background thread stores 1 or 0 under
     * magazine_lockscreen_loaded, reports the same value and switches the keyguard activity to
     * match.
     */
    public void saveLoadPref(boolean load) {
        if (MagazineKeyguardHelper.isActivityMode(mContext)) {
            Log.d(TAG, "saveLoadPref is ac mode");
            return;
        }
        new Thread(new Runnable(){

            @Override
            public void run() {
                DPreference preference = new DPreference(mContext, "com.dalrira.magazine_preferences");
                int loadInt = load ? 1 : 0;
                Log.d(TAG, "saveLoadPref run loadInt:" + loadInt);
                preference.setPrefInt("magazine_lockscreen_loaded", loadInt);
                ReportUtils.getInstance(mContext).onEvent("magazine_lockscreen_loaded", loadInt);
                disableKeyguardActivity(mContext, load);
            }
        }).start();
    }

    /**
     * A loaded lockscreen disables the keyguard activity, and an unloaded one enables it again.
     * DONT_KILL_APP keeps the package running across the change. Failures are only logged.
     */
    private void disableKeyguardActivity(Context context, boolean load){
        try {
            if (load) {
                ComponentName componentName = new ComponentName("com.dalrira.magazine", "com.dalrira.magazine.lock.MagazineKeyguardActivity");
                PackageManager packageManager = context.getPackageManager();
                packageManager.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                Log.d(TAG, "disableKeyguardActivity disable:" + load);
            } else {
                ComponentName componentName = new ComponentName("com.dalrira.magazine", "com.dalrira.magazine.lock.MagazineKeyguardActivity");
                PackageManager packageManager = context.getPackageManager();
                packageManager.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                Log.d(TAG, "disableKeyguardActivity disable:" + load);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses can override this to supply a different hook; onInit calls it exactly once.
     */
    protected SystemUIHook getHook() {
        return  SystemUIHook.getInstance();
    }

    private StatusBarHelper getStatusBarHelper() {
        return mSystemUIHook != null ? mSystemUIHook.getStatusBarHelper() : null;
    }

    /**
     * Unlike saveLoadPref, this writes on the calling thread, and it uses the mContext set by
     * load.
     */
    private void saveLoadResult( boolean result) {
        DPreference preference = new DPreference(mContext, "com.dalrira.magazine_preferences");
        Log.d(TAG, "saveLoadResult " + result);
        preference.setPrefBoolean("load_result", result);
    }
}
