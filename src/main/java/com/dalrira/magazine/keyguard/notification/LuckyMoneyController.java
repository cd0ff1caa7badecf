/*
 * Adds lucky-money (red packet) views to the system UI process, inflating layouts and reading
 * strings and sizes from the magazine package's context. The constructor registers activity
 * callbacks, loads row heights and builds full-screen window params. On each resumed activity, a
 * worker thread checks preferences and the main thread inserts a switch row beside a named view.
 * showLuckyMoneyKeyguardPage and removeLuckyMoneyView attach and detach a LuckyMoneyView through
 * the WindowManager; isAttachedToWindow tracks this under the lock object. resetRedPacketView and
 * resetLuckyMoneyView put an ad layout or a heads-up child into existing system UI views, reaching
 * system UI classes by reflection.
 */
package com.dalrira.magazine.keyguard.notification;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.common.view.MagazineLuckyMoneyQKSwitchPreference;
import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.R;
import com.dalrira.magazine.ShowWebViewActivity;
import com.dalrira.magazine.interfaces.IDownloadImagResult;
import com.dalrira.magazine.keyguard.BaseStatusBarQKHelper;
import com.dalrira.magazine.keyguard.NotificationContentViewHelper;
import com.dalrira.magazine.keyguard.NotificationRedPacketView2Helper;
import com.dalrira.magazine.keyguard.ResIdentifier;
import com.dalrira.magazine.keyguard.StatusBarHelper;
import com.dalrira.magazine.keyguard.Utils;
import com.dalrira.magazine.keyguard.advert.DownloadImageUtils;
import com.dalrira.magazine.keyguard.advert.InterstitialAdBean;
import com.dalrira.magazine.platform.LMPlatform;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 功能描述. 红包悬浮窗
 */
public class LuckyMoneyController {
    private static String TAG = "LuckyMoneyController";

    /**
     * Process context handed in by the caller; used for system services, the class loader and
     * activity callbacks.
     */
    private Context mSystemUIContext = null;
    /**
     * Context of the magazine package; every inflate, resource and preference lookup here goes
     * through it, so it must be set before loadDimens and initView run.
     */
    private Context mMagazineContext = null;
    /**
     * Product type system property; compared with "LE" to pick an alternate switch layout on API
     * 23 and below.
     */
    private String mOSmode = null;

    /**
     * Collaborators supplied through the setters after construction; while null, getEmerView
     * returns null and playLuckyMoneySound does nothing.
     */
    private NotificationRedPacketView2Helper mRedPacketView2Helper = null;
    private BaseStatusBarQKHelper mBaseStatusBarQKHelper = null;
    private StatusBarHelper mStatusBarHelper = null;

    /**
     * Red packet view last found by resetRedPacketView, from reflection on Nougat and later or
     * from the helper before that.
     */
    private ViewGroup mRedPacketEmerView = null;

    private WindowManager mViewManager;

    /**
     * Keyguard page view, inflated lazily by showLuckyMoneyKeyguardPage and reused until
     * removeLuckyMoneyView releases it and sets it back to null.
     */
    private LuckyMoneyView mEmerView;

    /**
     * 1 while mEmerView is added to the window manager, 0 otherwise; read and written only inside
     * synchronized(object).
     */
    Integer isAttachedToWindow = 0;

    /**
     * Lock shared by addLuckyMoneyView, removeLuckyMoneyView and the attach check in
     * showLuckyMoneyKeyguardPage.
     */
    Object object = new Object();

    /**
     * Built once in initView and passed to every addView of the keyguard page.
     */
    WindowManager.LayoutParams mLayoutParams;

    /**
     * Posts view changes to the main thread, because resetLuckyMoneySettingActivity reads
     * preferences on a pool thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Notification row heights in pixels, from the magazine package's dimensions;
     * resetLuckyMoneyView applies them to the row.
     */
    private int mRowMinHeight;
    private int mRowMaxHeight;

    /**
     * Order matters: both contexts are set first because loadDimens reads resources through
     * mMagazineContext and registerActivityLifecycleCallbacks needs mSystemUIContext.
     */
    public LuckyMoneyController(Context context) {
        mSystemUIContext = context;
        mMagazineContext = Utils.getPackageContext(mSystemUIContext,
                "com.dalrira.magazine");
        mOSmode = SystemProperties.get("ro.qiku.product.type");
        registerActivityLifecycleCallbacks();
        loadDimens();
        initView();
    }


    /**
     * Throws if the magazine context is null, because the resources are read without a check.
     */
    private void loadDimens() {
        Resources res = mMagazineContext.getResources();
        mRowMinHeight = res.getDimensionPixelSize(R.dimen.notification_min_height);
        mRowMaxHeight = res.getDimensionPixelSize(R.dimen.notification_max_height);
    }

    /**
     * Window params for the keyguard page: a status bar panel window that fills the screen in both
     * directions, with a transparent pixel format so areas the view leaves undrawn stay
     * see-through.
     */
    private void initView() {
        mViewManager = (WindowManager) mSystemUIContext.getSystemService(
                Context.WINDOW_SERVICE);

        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams = new WindowManager.LayoutParams(width, height,
                WindowManager.LayoutParams.TYPE_STATUS_BAR_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                PixelFormat.TRANSPARENT);
        mLayoutParams.systemUiVisibility |= 0x20;
    }

    /**
     * Only onActivityResumed does work. It stops early when LMPlatform.isRestartable is false and
     * catches any Throwable, so a failure while changing an activity never reaches the lifecycle
     * dispatch.
     */
    Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (!LMPlatform.isRestartable(mSystemUIContext)) {
                NLog.w(TAG, "onActivityResumed:no need listening!");
                return;
            }
            try {
                resetLuckyMoneySettingActivity(activity);
            } catch (Throwable e) {
                Log.d(TAG, "resetLuckyMoneySettingActivity e:" + e);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Finds the Application from the context itself or from its application context; if neither is
     * an Application, nothing is registered. Unregistering first stops a second call from adding
     * the same callback twice, which would make each resume run twice.
     */
    public void registerActivityLifecycleCallbacks() {
        if (mSystemUIContext == null) {
            return;
        }

        Application application = null;

        if (mSystemUIContext instanceof Application) {
            application = (Application) mSystemUIContext;
        } else if (mSystemUIContext.getApplicationContext() instanceof Application) {
            application = (Application) mSystemUIContext.getApplicationContext();
        }

        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        }
    }

    /**
     * Uses the same lookup as registration, so it removes the callback from the same Application
     * it was added to.
     */
    public void unregisterActivityLifecycleCallbacks() {
        if (mSystemUIContext == null) {
            return;
        }

        Application application = null;

        if (mSystemUIContext instanceof Application) {
            application = (Application) mSystemUIContext;
        } else if (mSystemUIContext.getApplicationContext() instanceof Application) {
            application = (Application) mSystemUIContext.getApplicationContext();
        }

        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        }
    }

    /**
     * Switch row most recently inflated. It is removed from the parent before a new one is added,
     * and the download callback compares against it to drop rows that a later resume has replaced.
     */
    View mSwitchLayout = null;
    /**
     * Kept so updateSwitchButton can change the enabled and checked state of the row shown now.
     */
    MagazineLuckyMoneyQKSwitchPreference mLuckyMoneyQKSwitchPreference = null;

    /**
     * Works in two phases: a pool thread reads the preference gates, then a main-thread task
     * changes the views. Every key is built from the stored switch_name; for switch_name "S" the
     * keys read are "Senable", "Sicon_url", "Sdefault_value" and "Svalue".
     */
    private void resetLuckyMoneySettingActivity(Activity activity) {
        if (activity == null) {
            Log.v(TAG, "onActivityResumed activity is null");
            return;
        }

        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                final Window window = activity.getWindow();
                if (window == null) {
                    Log.v(TAG, "onActivityResumed window is null");
                    return;
                }

                // A stored frequency of 0 turns the feature off; if the key is missing it counts
                // as 5 and the gate passes.
                int frequency = Prefs.getInt(mMagazineContext, "0frequency", 5);
                if (frequency == 0) {
                    Log.d(TAG, "resetLuckyMoneySettingActivity not allow request");
                    return;
                }

                final String switch_name = Prefs.getString(mMagazineContext, "switch_name", "");
                if (TextUtils.isEmpty(switch_name)) {
                    return;
                }

                boolean switch_enable = Prefs.getBoolean(mMagazineContext, switch_name + "enable", true);
                if (!switch_enable) {
                    return;
                }

                final String icon_url = Prefs.getString(mMagazineContext, switch_name + "icon_url", "");
                if (TextUtils.isEmpty(icon_url)) {
                    return;
                }

                // Runs on the main thread because it changes the resumed activity's view tree.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (window != null) {
                            // resId stays -1 when the name lookup throws, and then nothing is
                            // inserted.
                            int resId = -1;
                            try {
                                resId = ResIdentifier.getId("lucky_money_setting_wechat");
                            } catch (Exception e) {
                                Log.d(TAG, "onActivityResumed getId Exception:" + e);
                            }

                            if (resId != -1) {
                                View targetView = window.findViewById(resId);
                                if (targetView != null && targetView.getParent() != null) {
                                    final ViewParent parentView = targetView.getParent();
                                    Log.d(TAG, "onActivityResumed parentView is " + parentView);
                                    if (parentView instanceof ViewGroup) {
                                        // Takes out the row added on an earlier resume so that
                                        // resuming the same screen again does not stack rows.
                                        if (mSwitchLayout != null) {
                                            ((ViewGroup) parentView).removeView(mSwitchLayout);
                                        }

                                        ViewGroup viewGroup = (ViewGroup) parentView;
                                        // addView at this index puts the new row in the target's
                                        // place and moves the target down one, so the switch shows
                                        // just above it.
                                        final int index = viewGroup.indexOfChild(targetView);
                                        Log.d(TAG, "onActivityResumed index is " + index);
                                        if (index != -1) {
                                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && "LE".equals(mOSmode)) {
                                                mSwitchLayout = LayoutInflater.from(mMagazineContext).inflate(R.layout.lucky_money_setting_switch_layout_le, null);
                                            } else {
                                                mSwitchLayout = LayoutInflater.from(mMagazineContext).inflate(R.layout.lucky_money_setting_switch_layout, null);
                                            }

                                            if (mSwitchLayout != null) {
                                                View switch_view = mSwitchLayout.findViewById(R.id.lucky_money_setting_switch);
                                                if (switch_view instanceof MagazineLuckyMoneyQKSwitchPreference) {
                                                    // The icon is cached under a file named from the
                                                    // URL's hash, so the same URL always maps to the
                                                    // same file; a hash of -42 gives "-42.png" under the
                                                    // image path.
                                                    final int url_id = icon_url.hashCode();
                                                    final View finalView = mSwitchLayout;
                                                    final MagazineLuckyMoneyQKSwitchPreference preference = (MagazineLuckyMoneyQKSwitchPreference) switch_view;

                                                    // The checked state falls back to "default_value",
                                                    // which itself defaults to true when unset.
                                                    boolean default_value = Prefs.getBoolean(mMagazineContext, switch_name + "default_value", true);
                                                    boolean value = Prefs.getBoolean(mMagazineContext, switch_name + "value", default_value);

                                                    preference.setIconVisible(true);
                                                    preference.setTitle(switch_name);
                                                    preference.setSwitchButtonChecked(value);

                                                    // The switch can be toggled only while lucky money
                                                    // reminding is on; updateSwitchButton changes this
                                                    // later without inflating again.
                                                    boolean remindLuckyMoey = NotificationUtils.getInstance(mSystemUIContext).getRemindLuckyMoney();
                                                    if (remindLuckyMoey) {
                                                        preference.setSwitchButtonEnabled(true);
                                                    } else {
                                                        preference.setSwitchButtonEnabled(false);
                                                    }

                                                    mLuckyMoneyQKSwitchPreference = preference;

                                                    // On a cache hit the row is added at once. On a miss
                                                    // the row is added only from the download callback,
                                                    // and not at all if the download fails.
                                                    Bitmap bitmap = Utils.readImage(Utils.getImagePath(mMagazineContext) + url_id + ".png");
                                                    if (bitmap == null) {
                                                        HashMap<String, String> hashMap = new HashMap<String, String>();
                                                        hashMap.put("icon", icon_url);
                                                        DownloadImageUtils.getInstance().downloadImages(hashMap, new IDownloadImagResult() {
                                                            @Override
                                                            public void onImageDownloadComplete(HashMap<String, Bitmap> hashMap) {
                                                                Bitmap bitmap = hashMap.get("icon");
                                                                if (bitmap != null) {
                                                                    // Saves the download under the same hash name so the
                                                                    // next resume finds it in the cache.
                                                                    Utils.savaImage(bitmap, Utils.getImagePath(mMagazineContext), url_id + ".png");
                                                                    BitmapDrawable bd = new BitmapDrawable(bitmap);
                                                                    preference.setIcon(bd);
                                                                }

                                                                preference.setOnSwitchClickChangeListener(mSwitchClickListener);
                                                                // Adds the row only if no later resume has inflated
                                                                // a newer one, so a slow download cannot add a stale
                                                                // row next to the current one.
                                                                if (finalView == mSwitchLayout) {
                                                                    ((ViewGroup) parentView).addView(finalView, index);
                                                                }
                                                            }

                                                            @Override
                                                            public void onImageDownloadFail() {

                                                            }
                                                        });
                                                    } else {
                                                        BitmapDrawable bd = new BitmapDrawable(bitmap);
                                                        preference.setIcon(bd);
                                                        preference.setOnSwitchClickChangeListener(mSwitchClickListener);

                                                        ((ViewGroup) parentView).addView(finalView, index);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            Log.d(TAG, "onActivityResumed window is null");
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads switch_name again at click time and stores the checked state under switch_name +
     * "value", the same key resetLuckyMoneySettingActivity reads.
     */
    private MagazineLuckyMoneyQKSwitchPreference.OnSwitchClickChangeListener mSwitchClickListener = new MagazineLuckyMoneyQKSwitchPreference.OnSwitchClickChangeListener() {
        @Override
        public void onSwitchClick(boolean isCheck) {
            Log.d(TAG, "onSwitchClick isChecked:" + isCheck);
            String id = Prefs.getString(mMagazineContext, "switch_name", "");
            Prefs.putBoolean(mMagazineContext, id + "value", isCheck);
        }
    };

    /**
     * Disabling only greys out the switch and keeps its checked state. Enabling also reloads the
     * checked state from preferences, unless switch_name is empty, in which case the switch is
     * enabled with its state unchanged. Does nothing until a switch row has been built.
     */
    protected void updateSwitchButton(boolean enable) {
        if (mLuckyMoneyQKSwitchPreference != null) {
            if (!enable) {
                mLuckyMoneyQKSwitchPreference.setSwitchButtonEnabled(false);
            } else {
                mLuckyMoneyQKSwitchPreference.setSwitchButtonEnabled(true);
                String switch_name = Prefs.getString(mMagazineContext, "switch_name", "");
                if (TextUtils.isEmpty(switch_name)) {
                    return;
                }

                boolean default_value = Prefs.getBoolean(mMagazineContext, switch_name + "default_value", true);
                boolean value = Prefs.getBoolean(mMagazineContext, switch_name + "value", default_value);
                mLuckyMoneyQKSwitchPreference.setSwitchButtonChecked(value);
            }
        }
    }

    public void setNotificationRedPacketView2Helper(NotificationRedPacketView2Helper redPacketView2Helper) {
        mRedPacketView2Helper = redPacketView2Helper;
    }

    public void setStatusBarHelper(StatusBarHelper statusBarHelper) {
        mStatusBarHelper = statusBarHelper;
    }

    public void setBaseStatusBarQKHelper(BaseStatusBarQKHelper baseStatusBarQKHelper) {
        mBaseStatusBarQKHelper = baseStatusBarQKHelper;
    }

    /**
     * Ad state shared by resetRedPacketView, removeKeyguardAdLayout and the click listener: the
     * container, the ad layout inside it, its image and the red packet's close button.
     */
    private ImageView adIcon = null;
    private View adLayout = null;
    private View kgLuckyMoneyClose = null;
    private ViewGroup redPacketViewGroup = null;

    /**
     * Finds the red packet view for the API level, then its container by name,
     * "luck_money_background" first and "red_packet_line" as fallback. Adds a new ad layout
     * holding the bitmap, with a click listener for adId and the bean. Returns true only when a
     * container was found and the ad added.
     */
    public boolean resetRedPacketView(Bitmap bitmap, int adId, InterstitialAdBean interstitialAdBean) {
        if (DeviceUtil.hasNougatApi()) {
            mRedPacketEmerView = getEmerViewN(mSystemUIContext);
        } else {
            mRedPacketEmerView = getEmerView();
        }
        Log.d(TAG, "resetRedPacketView mRedPacketEmerView:" + mRedPacketEmerView);
        if (mRedPacketEmerView != null) {
            View view = Utils.getInstance().findViewByName(mRedPacketEmerView,
                    "luck_money_background");
            if (view == null) {
                view = Utils.getInstance().findViewByName(mRedPacketEmerView,
                        "red_packet_line");
            }
            if (view instanceof ViewGroup) {
                redPacketViewGroup = (ViewGroup) view;

                // Removes the ad added on an earlier call, so the container holds at most one ad
                // from this controller.
                if (adLayout != null) {
                    redPacketViewGroup.removeView(adLayout);
                }

                int closeResId = -1;

                try {
                    closeResId = ResIdentifier.getId("exit");
                } catch (Exception e) {
                    Log.d(TAG, "resetRedPacketView Exception:" + e);
                }

                // The close button is looked up only when its id resolves to a positive value;
                // otherwise kgLuckyMoneyClose keeps its earlier value.
                if (closeResId > 0) {
                    kgLuckyMoneyClose = Utils.getInstance().findViewById(mRedPacketEmerView, closeResId);
                }

                adLayout = LayoutInflater.from(mMagazineContext).inflate(R.layout.lucky_money_ad_layout, null);
                adIcon = (ImageView) adLayout.findViewById(R.id.picture_bg);
                adIcon.setImageBitmap(bitmap);

                adLayout.setOnClickListener(getOnClickListener(adId, interstitialAdBean));
                redPacketViewGroup.addView(adLayout);

                return true;
            }
        }
        return false;
    }

    /**
     * Clears adLayout after removing it, so the next resetRedPacketView does not try to remove it
     * again.
     */
    protected void removeKeyguardAdLayout() {
        if (redPacketViewGroup != null && adLayout != null) {
            redPacketViewGroup.removeView(adLayout);
            adLayout = null;
        }
    }

    /**
     * Replaces the heads-up content of the notification row view with the lucky money layout.
     * Returns false without changes when the row has no "expanded" group, or when that group
     * already shows a visible click_layout, or has a greetings view but no click_layout. Example:
     * click_layout present but GONE goes on and rebuilds; click_layout missing with greetings
     * present returns false.
     */
    public boolean resetLuckyMoneyView(View view, Bitmap bitmap, View.OnClickListener listener) {

        View expanded_view = null;

        Log.d(TAG, "resetLuckyMoneyView bitmap = " + bitmap);

        try {
            expanded_view = view.findViewById(ResIdentifier.getId("expanded"));
        } catch (Exception e) {
            Log.d(TAG, "get expanded view Exception:" + e);
        }

        if (expanded_view instanceof ViewGroup) {
            ViewGroup expanded = (ViewGroup) expanded_view;
            View view1 = Utils.getInstance().findViewById(expanded_view, R.id.click_layout);
            View view2 = Utils.getInstance().findViewById(expanded_view, R.id.headsUpLuckyMoneyGreetings);

            if ((view1 != null && view1.getVisibility() == View.VISIBLE)
                    || (view1 == null && view2 != null)) {
                return false;
            }

            // Greeting priority, lowest to highest: the default string, text already in the
            // expanded group, then text in the row's runtime "headsUpLuckyMoneyGreetings" view.
            String greetings = mMagazineContext.getResources().getString(R.string.lucky_money_default_Greetings);

            // Prefer the greetings already shown in the row, if any
            if (view2 instanceof TextView) {
                String text = "" + ((TextView) view2).getText();
                if (!TextUtils.isEmpty(text)) {
                    greetings = text;
                }
            }

            View headerView;
            headerView = LayoutInflater.from(mMagazineContext).inflate(R.layout.heads_up_lucky_money, null);

            if (headerView != null) {
                View clickLayout = headerView.findViewById(R.id.click_layout);
                if (clickLayout != null) {
                    // With no bitmap the click area is INVISIBLE rather than GONE, so it keeps its
                    // space in the layout, and its listener is still set.
                    if (bitmap == null) {
                        clickLayout.setVisibility(View.INVISIBLE);
                    } else {
                        clickLayout.setVisibility(View.VISIBLE);
                    }

                    clickLayout.setClickable(true);
                    clickLayout.setOnClickListener(listener);

                    int resId = -1;
                    TextView luckyMoneyGreetingsView = null;
                    try {
                        resId = ResIdentifier.getId("headsUpLuckyMoneyGreetings");
                        Log.d(TAG, "headsUpLuckyMoneyGreetings id:" + resId);
                        // If the found view is not a TextView, the ClassCastException is caught
                        // here and the greeting keeps its earlier value.
                        luckyMoneyGreetingsView = (TextView) Utils.getInstance().findViewById(view, resId);
                    } catch (Exception e) {
                        Log.d(TAG, "get luckyMoneyGreetingsView Exception:" + e);
                    }

                    /** 拿到自定义的祝福语内容 */
                    if (luckyMoneyGreetingsView != null) {
                        CharSequence sequence = luckyMoneyGreetingsView.getText();
                        if (sequence != null && sequence.length() > 0) {
                            greetings = sequence + "";
                        }
                    }

                    TextView headsUpLuckyMoneyGreetings = (TextView) headerView.findViewById(R.id.headsUpLuckyMoneyGreetings);
                    if (headsUpLuckyMoneyGreetings != null) {
                        headsUpLuckyMoneyGreetings.setText(greetings);
                        headsUpLuckyMoneyGreetings.setTextColor(0xffebb568);
                    }

                    ImageView imageView = (ImageView) clickLayout.findViewById(R.id.picture_bg);
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }

            // If either getLayoutParams returns null, the exception is logged and the content is
            // still swapped below.
            try {
                ViewGroup.LayoutParams layoutParamsExpanded = expanded.getLayoutParams();
                layoutParamsExpanded.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                expanded.setLayoutParams(layoutParamsExpanded);

                ViewGroup.LayoutParams layoutParamsRow = view.getLayoutParams();
                layoutParamsRow.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(layoutParamsRow);
            } catch (Exception e) {
                Log.d(TAG, "layoutParamsExpanded Exception = " + e);
            }

            // Nougat and later set the heads-up child and raise the row's max heads-up height by
            // reflection; earlier releases set the row's height range, the heads-up height and the
            // expanded child.
            NotificationContentViewHelper viewHelper = new NotificationContentViewHelper(expanded);

            if (DeviceUtil.hasNougatApi()) {
                setMaxHeadsUpHeight(view, mRowMaxHeight);
                viewHelper.setHeadsUpChild(headerView);
            } else {
                setHeightRange(view, mRowMinHeight, mRowMaxHeight);
                viewHelper.setHeadsUpHeight(mRowMaxHeight);
                viewHelper.setExpandedChild(headerView);
            }

            return true;
        }

        return false;
    }

    /**
     * Calls the public getStatusBarNotification of the system UI notification row class on view by
     * reflection; returns null when the class, the method or the call fails, or when the result is
     * not a StatusBarNotification.
     */
    private StatusBarNotification getStatusBarNotification(View view) {
        try {
            if (mSystemUIContext != null) {
                Class<?> expandableNotificationRowCls = mSystemUIContext.getClassLoader().loadClass("com.android.systemui.statusbar.ExpandableNotificationRow");
                if (expandableNotificationRowCls != null) {
                    Method getStatusBarNotification = expandableNotificationRowCls.getMethod("getStatusBarNotification");
                    if (getStatusBarNotification != null) {
                        Object object = getStatusBarNotification.invoke(view);
                        if (object instanceof StatusBarNotification) {
                            return (StatusBarNotification) object;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getStatusBarNotification Exception : " + e);
        }

        return null;
    }

    /**
     * Calls setHeightRange(int, int) on the row by reflection, passing the two heights; the
     * parameters hide the fields with the same names. Any failure is only logged.
     */
    private void setHeightRange(View view, int mRowMinHeight, int mRowMaxHeight) {
        try {
            if (mSystemUIContext != null) {
                Class<?> expandableNotificationRowCls = mSystemUIContext.getClassLoader().loadClass("com.android.systemui.statusbar.ExpandableNotificationRow");
                if (expandableNotificationRowCls != null) {
                    Method setHeightRange = expandableNotificationRowCls.getMethod("setHeightRange", int.class, int.class);
                    if (setHeightRange != null) {
                        setHeightRange.invoke(view, mRowMinHeight, mRowMaxHeight);
                        Log.d(TAG, "setHeightRange");
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "mSetHeightRangeMethod Exception : " + e);
        }
    }

    /**
     * Writes height into two private int fields of the row. A field that does not exist is skipped
     * and the other is still written, but an exception while writing the first stops the second.
     */
    private void setMaxHeadsUpHeight(View view, int height) {
        try {
            if (mSystemUIContext != null) {
                Class<?> expandableNotificationRowCls = mSystemUIContext.getClassLoader().loadClass("com.android.systemui.statusbar.ExpandableNotificationRow");
                if (expandableNotificationRowCls != null) {
                    Field maxHeadsUpHeight = getField(expandableNotificationRowCls, "mMaxHeadsUpHeight");
                    if (maxHeadsUpHeight != null) {
                        maxHeadsUpHeight.set(view, height);
                        Log.d(TAG, "setMaxHeadsUpHeight");
                    }

                    Field maxHeadsUpHeightLegacy = getField(expandableNotificationRowCls, "mMaxHeadsUpHeightLegacy");
                    if (maxHeadsUpHeightLegacy != null) {
                        maxHeadsUpHeightLegacy.set(view, height);
                        Log.d(TAG, "mMaxHeadsUpHeightLegacy");
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "setMaxHeadsUpHeight Exception : " + e);
        }
    }

    /**
     * Shows the keyguard page only when the phone is idle; if there is no TelephonyManager,
     * callState stays -1 and the method returns false. Returns true only when the view actually
     * got attached, which is checked under the lock because addLuckyMoneyView swallows its own
     * errors. Any exception gives false.
     */
    public boolean showLuckyMoneyKeyguardPage(Bitmap iconbitmap, Bitmap headIconbitmap,
                                              String headsUpLuckyMoneySenderMsg,
                                              View.OnClickListener listener) {
        if (mEmerView == null) {
            mEmerView = (LuckyMoneyView) LayoutInflater.from(mMagazineContext).inflate(R.layout.lucky_money_keyguard_page, null);
            mEmerView.setSystemUIContext(mSystemUIContext);
            Log.d(TAG, "inflate");
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) mSystemUIContext.getSystemService(Context.TELEPHONY_SERVICE);
            int callState = -1;
            if (telephonyManager != null) {
                callState = telephonyManager.getCallState();
            }
            if (callState == TelephonyManager.CALL_STATE_IDLE) {
                mEmerView.showLuckyMoneyKeyguardPage(this, iconbitmap, headIconbitmap,
                        headsUpLuckyMoneySenderMsg, listener);
                addLuckyMoneyView();
                synchronized (object) {
                    if (isAttachedToWindow == 0) {
                        return false;
                    }
                }
                playLuckyMoneySoundIfNeed();
                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }

    private void hideLuckyMoneyView() {
        if (mEmerView != null) {
            mEmerView.hideLuckyMoneyView();
        }
    }

    /**
     * Under the lock, detaches the page if attached, releases it and clears mEmerView so the next
     * show inflates a fresh one, then removes the screen-on exposure "410" from the advert
     * manager. Exceptions are swallowed.
     */
    public void removeLuckyMoneyView() {
        synchronized (object) {
            try {
                if (mEmerView != null) {

                    if (isAttachedToWindow == 1) {
                        mViewManager.removeView(mEmerView);
                        isAttachedToWindow = 0;
                    }
                    mEmerView.releaseResource();
                    mEmerView = null;

                    NotificationAdvertManager advertManager = NotificationAdvertManager.getInstance();
                    if (advertManager != null) {
                        advertManager.removeScreenOnExposure("410");
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Does nothing if already attached. The flag is set only after addView returns, so a failed
     * add leaves it at 0 and a later call can try again.
     */
    public void addLuckyMoneyView() {
        synchronized (object) {
            try {
                if (mViewManager != null && mEmerView != null) {
                    if (isAttachedToWindow == 0) {
                        mViewManager.addView(mEmerView, mLayoutParams);
                        Log.d(TAG, "show lucky money page end");
                        isAttachedToWindow = 1;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "addLuckyMoneyView Exception:" + e);
            }
        }
    }

    /**
     * Lollipop devices use StatusBarHelper and others use BaseStatusBarQKHelper; if the matching
     * helper has not been set, no sound plays.
     */
    public void playLuckyMoneySound() {
        if (DeviceUtil.isLollipopApi()) {
            if (mStatusBarHelper != null) {
                mStatusBarHelper.playLuckyMoneySound();
            }
        } else {
            if (mBaseStatusBarQKHelper != null) {
                mBaseStatusBarQKHelper.playLuckyMoneySound();
            }
        }
    }

    public void playLuckyMoneySoundIfNeed() {

    }

    /**
     * False when there is no system UI context; otherwise the reminder setting from
     * NotificationUtils.
     */
    public boolean isRemindLuckyMoney() {
        if (mSystemUIContext != null) {
            return NotificationUtils.getInstance(mSystemUIContext).getRemindLuckyMoney();
        }
        return false;
    }

    /**
     * The listener does nothing for a null bean or an empty squeeze page URL. Otherwise it runs
     * the close button's handler, opens the URL in ShowWebViewActivity only when the bean has no
     * third-party callback, reports the click with type 2 and collapses the panels.
     */
    private View.OnClickListener getOnClickListener(final int adid, final InterstitialAdBean interstitialAdBean) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (interstitialAdBean == null) {
                    Log.d(TAG, "click interstitialAdBean is null ");
                    return;
                }

                String urlString = interstitialAdBean.getSqueezePageUrl();
                Log.d(TAG, "click headerView " + urlString);
                if (!TextUtils.isEmpty(urlString)) {

                    if (kgLuckyMoneyClose != null) {
                        kgLuckyMoneyClose.callOnClick();
                    }
                    if (interstitialAdBean.getiThirdAdCallback() == null) {

                        Intent intent = new Intent(mMagazineContext,
                                ShowWebViewActivity.class);
                        // NEW_TASK is needed because the activity is started from a non-activity
                        // context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        intent.putExtra("url",
                                urlString);
                        mMagazineContext.startActivity(intent);
                    }
                    NotificationAdvertManager.getInstance(mMagazineContext).uploadPv(adid + "", 2, interstitialAdBean, view);
                    // 点击广告，系统相关的UI都滑动关闭
                    NotificationAdvertManager.getInstance(mMagazineContext).animateCollapsePanels();
                }
            }
        };
    }

    /**
     * Red packet view from the injected helper for releases before Nougat; null when the helper is
     * unset or returns something that is not a ViewGroup.
     */
    protected ViewGroup getEmerView() {
        if (mRedPacketView2Helper != null) {
            Object object = mRedPacketView2Helper.getRedPacketEmerView();
            if (object instanceof ViewGroup) {
                return (ViewGroup) object;
            }
        }
        return null;
    }

    /**
     * On Nougat and later, walks system UI objects by reflection: the LuckyMoneyCheck singleton
     * from getInstance(context), its luckyMoneyController field, then that controller's mEmerView.
     * If any step fails, including a missing field where getField returns null, the exception is
     * logged and null is returned.
     */
    private ViewGroup getEmerViewN(Context context) {
        try {
            Class<?> luckyMoneyCheckCls = mSystemUIContext.getClassLoader()
                    .loadClass("com.dalrira.systemui.luckymoney.LuckyMoneyCheck");
            Method getInstance = luckyMoneyCheckCls.getMethod("getInstance",
                    new Class<?>[]{Context.class});
            Field luckyMoneyController = getField(luckyMoneyCheckCls, "luckyMoneyController");
            Object instance = getInstance.invoke(null, mSystemUIContext);
            Object controllerInstance = luckyMoneyController.get(instance);
            Class<?> luckyMoneyControllerCls = mSystemUIContext.getClassLoader()
                    .loadClass("com.dalrira.systemui.luckymoney.LuckyMoneyController");
            Field mEmerViewField = getField(luckyMoneyControllerCls, "mEmerView");
            Object mEmerView = mEmerViewField.get(controllerInstance);
            if (mEmerView instanceof ViewGroup) {
                return (ViewGroup) mEmerView;
            }
        } catch (Exception e) {
            Log.d(TAG, "getEmerViewN Exception " + e);
        }
        return null;
    }

    protected LuckyMoneyView getLuckyMoneyView() {
        return mEmerView;
    }

    /**
     * Looks only at fields declared on targetClass itself, not inherited ones, and makes the field
     * accessible. Returns null and logs if the field is missing, so callers must check for null.
     */
    public static Field getField(Class<?> targetClass, String fieldName) {
        Field field = null;
        try {
            field = targetClass.getDeclaredField(fieldName);
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "getField e:" + e);
        }
        return field;
    }
}
