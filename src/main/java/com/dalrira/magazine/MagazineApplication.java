/*
 * Initialises the app whenever one of its processes starts. Only the main com.dalrira.magazine
 * process goes on to set up lock-screen magazine state, a downloader and periodic work. onCreate
 * first gives each process whose name differs from the package name its own WebView data-directory
 * suffix on Android P and later, then returns early outside the main process. In the main process
 * it seeds the magazine switch and first-run preferences on the main thread, registers
 * mMagazineObserver for later switch changes, and hands alarm and job scheduling to a pool thread.
 * The alarm helpers share mAlarmManager: activeShow assigns it and loadEvent reads it, so their
 * order in that runnable matters.
 */
package com.dalrira.magazine;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.webkit.WebView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.cards.Reaper.ReaperApiManager;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.keyguard.AutoUpdateJobService;
import com.dalrira.magazine.keyguard.MagazinePref;
import com.dalrira.magazine.keyguard.advert.process.ReaperApiHelper;
import com.dalrira.magazine.lock.KeyguardService;
import com.dalrira.magazine.network.config.ConfigCenter;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.service.AlarmService;
import com.dalrira.magazine.service.MagazineLockscreenKeeper;
import com.dalrira.magazine.utils.AppAutoStartUtils;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.utils.ReflectUtils;
import com.dalrira.magazine.utils.SharePreference;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.Utils;

import java.net.Proxy;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Application setup for every process of the app; only the com.dalrira.magazine process continues
 * past the process check and does the full initialisation.
 */
public class MagazineApplication extends Application {
    private static final String TAG = "MagazineApplication";
    private AlarmManager mAlarmManager;
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000. It is used as the daily repeat
     * interval and as the minimum gap between lock-screen reloads.
     */
    private final long INTERVAL_OF_DAY = 24 * 60 * 60 * 1000;
    /**
     * Two minutes, 2 × 60 × 1000 = 120,000 ms, the delay before the one-shot load_magazine alarm.
     */
    private final long INTERVAL_OF_MIN = 2 * 60 * 1000;
    private Context mContext;

    /**
     * Set inside activeShow from the isDebug value in MagazinePref, true only when it equals 1, so
     * it stays false until the pool thread reaches that step.
     */
    public static boolean DEBUG;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        Log.d(TAG, "onCreate");
        // From Android P, WebView will not share one data directory among an app's processes, so
        // each secondary process gets a suffix equal to its process name before any WebView is
        // created; the main process, named like the package, keeps the default.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            String processName = getProcessName(getApplicationContext());
            if(!getPackageName().equals(processName)){
                Log.d(TAG, "setDataDirectorySuffix: "+processName);
                ReflectUtils.reflect(WebView.class).method("setDataDirectorySuffix", processName);
            }
        }
        //处理切换进程问题 需要
        if (!CommonUtil.isProcessWithProcessName(mContext, "com.dalrira.magazine")) {
            // Secondary processes log their name and stop here, skipping all the setup below.
            String processName = CommonUtil.getAppProcessName(this);
            initContentPageAd(processName);
            Log.d(TAG, "onCreate is not main process");
            return;
        }
        //读取配置文件
        Utils.getInstance(mContext);
        ReportUtils.getInstance(mContext);
        ReaperApiHelper.init(mContext);
        android.provider.Settings.Secure.getInt(mContext.getContentResolver(), "at_closed", 0);
        Log.d("MagazineApplication","hasGrownUp:" + true);
        MagazinePref.putInt(mContext, "at_closed",1);
        //init whitelist
        AppAutoStartUtils.getInstance().setVulcanWhiteListAsync(mContext);
        Utils.setWifiAutoUpdateImgSwitch(mContext);
        // The initial magazine switch is chosen only when Utils.isNoCacheMagazineOn is true.
        // Abroad user apps start off and record first_set 0. Abroad system apps start off only
        // when the pref_magazine_switch_default_close custom preference is set, otherwise on.
        // Android Go on the Oreo API starts on. Every other build starts on unless that same
        // custom preference is set.
        if (Utils.isNoCacheMagazineOn(mContext)) {
            if (Helper.isAbroad() && !Utils.isSystemApp(this)) {
                //第一次初始化杂志锁屏设置
                Log.d(TAG, "onCreate:ME init magazine on!");
                Utils.setMagazineOn(mContext, false);
                //初始化启动
                initMagazineBtnFristSet(0);
            } else if (Helper.isAbroad() && Utils.isSystemApp(this)) {
                if (Utils.getInstance(mContext)
                        .isCustomPrefrence("pref_magazine_switch_default_close")) {
                    Utils.setMagazineOn(mContext, false);
                    //初始化启动
                    initMagazineBtnFristSet(0);
                } else {
                    Utils.setMagazineOn(mContext, true);
                }
            } else if (QKCommRunMode.getDefault().isAndroidGo() && DeviceUtil.hasOreoApi()){
                Log.d(TAG, "onCreate:Go&8.0");
                Log.d(TAG, "onCreate:Go&8.0 init magazine on!");
                Utils.setMagazineOn(mContext, true);
            } else {
                //第一次初始化杂志锁屏设置
                boolean isDefaultClose = Utils.getInstance(mContext)
                        .isCustomPrefrence("pref_magazine_switch_default_close");
                Utils.setMagazineOn(mContext, !isDefaultClose);
            }
        }
        //注冊杂志锁屏开关监听
        getContentResolver().registerContentObserver(Utils.getMagazineOnUri(), false, mMagazineObserver);
        //初始化下载器
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15_000) // set connection timeout.
                        .readTimeout(15_000)
                        .proxy(Proxy.NO_PROXY) // set proxy
                )).commit();

        initSharedPreferencesDefaultValue();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        Utils.getInstance(mContext).initZoneLangCountry(mContext);
        // Reports app_create on every main-process start, after the preference defaults above are
        // in place.
        ReportUtils.getInstance(mContext).onEvent("app_create");
        // Runs off the main thread in this order: the lock-screen reload check, the active,
        // load_magazine and domain_route alarms, novice_protect only on MEOS, five job schedules,
        // the settings-activity cleanup, the novice-state update and finally
        // KeyguardService.handleState.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                reloadMgzLockscreen(mContext);
                activeShow();
                loadEvent();
                setDomainPeriod(mContext);
                if (QKCommRunMode.getDefault().isMEOS()) {
                    setNovicePeriod(mContext);
                }
                AutoUpdateJobService.scheduleConfigCenter(mContext);
                AutoUpdateJobService.scheduleAdTemplates(mContext);
                AutoUpdateJobService.scheduleToolConfig(mContext);
                AutoUpdateJobService.scheduleReorganize(mContext);
                AutoUpdateJobService.scheduleUpgrade(mContext);
                disableOldSettingActivity();
                ReaperApiManager.getInstance().updateNoviceState(getApplicationContext());
                //keyguardservice 路由
                KeyguardService.handleState(mContext);
            }
        });
    }

    /**
     * Matches this process's pid against ActivityManager's running processes and returns that
     * entry's name. Returns null for a null context or when no entry matches.
     */
    private String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * Writes key under first_set only while the stored value still reads as the -1 default, so the
     * first write wins and later starts leave it unchanged; both shown callers pass 0.
     */
    private void initMagazineBtnFristSet(int key) {
        SharePreference preference = SharePreference.getInstance(mContext);
        int firstSet = preference.readInt("first_set", -1);
        if (firstSet == -1) {
            preference.saveInt("first_set", key);
        }
    }

    /**
     * Seeds two values on first run, detecting absence by the -1 default. switch_screen_on becomes
     * 1 if the pref_switch_to_wallpaper_screen_off custom preference is set, else 0, and
     * ConfigCenter is notified. sf_refresh_rate becomes 0 and that 0 is broadcast. Once both keys
     * are stored, neither branch runs again, so later starts send no update or broadcast.
     */
    private void initSharedPreferencesDefaultValue() {
        int switchScreenOn = 0;
        SharePreference preference = SharePreference.getInstance(mContext);
        int switchScreenSharedPreferences = preference.readInt("switch_screen_on", -1);
        if (switchScreenSharedPreferences == -1) {
            switchScreenOn = Utils.getInstance(mContext)
                    .isCustomPrefrence("pref_switch_to_wallpaper_screen_off") ? 1 : 0;
            preference.saveInt("switch_screen_on", switchScreenOn);
            Log.d(TAG, "initSharedPreferencesDefaultValue switchScreenOn:" + switchScreenOn);
            ConfigCenter.sendConfigUpdate(mContext);
        }

        int switchRate = preference.readInt("sf_refresh_rate", -1);
        if (switchRate == -1) {
            SharePreference.getInstance(mContext).saveInt("sf_refresh_rate", 0);
            Intent intent = new Intent();
            intent.setAction("com.dalrira.magazine.api.action.UPDATE_SETTINGS");
            intent.putExtra("switch_rate", 0);
            // setPackage limits delivery of the UPDATE_SETTINGS broadcast to receivers inside
            // com.android.systemui.
            intent.setPackage("com.android.systemui");
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Watches Utils.getMagazineOnUri. The field initialiser runs while the Application is
     * constructed on the main thread, so the no-argument Handler binds to the main looper and
     * onChange runs there.
     */
    private final ContentObserver mMagazineObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            boolean magazineOn = Utils.isMagazineOn(mContext);
            Log.d(TAG, "mMagazineObserver  onChange magazineOn:" + magazineOn);
            // switch_screen_magazine_from_other works as a one-way latch: it becomes true the
            // first time the switch is seen on, and this observer never sets it back to false.
            boolean switchFromOther = SharePreference.getInstance(mContext)
                    .readBoolean("switch_screen_magazine_from_other", false);
            if (!switchFromOther && magazineOn){
                SharePreference.getInstance(mContext).saveBoolean("switch_screen_magazine_from_other", true);
            }
            // The system lock screen follows the switch only when
            // pref_magazine_switch_with_set_lockscreen is set and MagazineLockscreenKeeper reports
            // support; otherwise only the reports below are sent.
            boolean isUpdateLockscreen = Utils.getInstance(mContext)
                    .isCustomPrefrence("pref_magazine_switch_with_set_lockscreen");
            if (magazineOn) {
                if (isUpdateLockscreen && MagazineLockscreenKeeper.supportMgzLockscree()) {
                    MagazineLockscreenKeeper.setMgzLockscreen(mContext);
                }
                ReportUtils.getInstance(mContext)
                        .onEvent("magazine_switch", "switch_on", 1);
                // A null Settings.MODEL is reported as the string unkown. onStatusEvent receives 1
                // here and 0 in the off branch.
                String model = Settings.MODEL != null ? Settings.MODEL : "unkown";
                ReportUtils.getInstance(mContext).onStatusEvent("magazine_switch", model, 1);
            } else {
                if (isUpdateLockscreen && MagazineLockscreenKeeper.supportMgzLockscree()) {
                    // This DPreference file is com.dalrira.magazine_preferences, not the
                    // com.dalrira.magazine file used by Prefs.
                    DPreference preference = new DPreference(mContext, "com.dalrira.magazine_preferences");
                    int lockLoaded = preference.getPrefInt("magazine_lockscreen_loaded", -1);
                    // Restores the default lock screen only when magazine_lockscreen_loaded equals
                    // 1. An absent key reads -1, and then nothing is restored.
                    if (lockLoaded == 1) {
                        //恢复系统默认的
                        MagazineLockscreenKeeper.resetDefaultLockscreen(mContext);
                    }
                }
                ReportUtils.getInstance(mContext)
                        .onEvent("magazine_switch", "switch_off", 1);
                String model = Settings.MODEL != null ? Settings.MODEL : "unkown";
                ReportUtils.getInstance(mContext).onStatusEvent("magazine_switch", model, 0);
            }
        }
    };

    @Override
    public void onTerminate() {
        // Removes the observer registered in onCreate.
        getContentResolver().unregisterContentObserver(mMagazineObserver);
        super.onTerminate();
    }

    /**
     * Schedules a daily RTC_WAKEUP alarm that starts AlarmService with action active. The hour,
     * minute and second come from Utils.getRandomNum and are set on today's date, so trigger times
     * differ between devices. That time is passed through Utils.getAllowedAlarmTrigger before
     * scheduling. The method also assigns mAlarmManager, which loadEvent relies on.
     */
    private void activeShow() {
        try {
            Intent intent = new Intent(this, AlarmService.class);
            intent.setAction("active");
            // All alarms here use request code 0 but distinct actions, so their PendingIntents
            // stay separate. Re-registering the same PendingIntent replaces that action's earlier
            // alarm, so repeated starts do not pile alarms up.
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar calendar = Calendar.getInstance();
            int hour = Utils.getRandomNum(1, 3);
            int minute = Utils.getRandomNum(0, 60);
            int second = Utils.getRandomNum(0, 60);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);

            mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    Utils.getAllowedAlarmTrigger(calendar.getTimeInMillis()),
                    INTERVAL_OF_DAY, pendingIntent);
            DEBUG = MagazinePref.getInt(mContext, "isDebug", 0) == 1;
            Log.d(TAG, "DEBUG = " + DEBUG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules one exact RTC_WAKEUP load_magazine alarm two minutes ahead; started at 10:00:00 it
     * targets 10:02:00 before Utils.getAllowedAlarmTrigger is applied. It does not fetch
     * mAlarmManager itself, so it must run after activeShow.
     */
    private void loadEvent(){
        try {
            Intent intent = new Intent(this, AlarmService.class);
            intent.setAction("load_magazine");
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar calendar = Calendar.getInstance();
            long mills = calendar.getTimeInMillis()+ INTERVAL_OF_MIN;
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP,
                    Utils.getAllowedAlarmTrigger(mills),
                    pendingIntent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Repeats domain_route every three days, 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms. The first
     * trigger is now, passed through Utils.getAllowedAlarmTrigger. mAlarmManager is fetched here
     * if no earlier step has set it.
     */
    private void setDomainPeriod(Context context) {
        //3  days
        long interval = 3 * 24 * 60 * 60 * 1000;
        try {
            Intent intent = new Intent(context, AlarmService.class);
            intent.setAction("domain_route");
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            if (mAlarmManager == null) {
                mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            }
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    Utils.getAllowedAlarmTrigger(Calendar.getInstance().getTimeInMillis()),
                    interval, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scheduling pattern with action novice_protect and a six-hour period of 21,600,000 ms.
     */
    private void setNovicePeriod(Context context) {
        //6  hours
        long interval = 6 * 60 * 60 * 1000;
        try {
            Intent intent = new Intent(context, AlarmService.class);
            intent.setAction("novice_protect");
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            if (mAlarmManager == null) {
                mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            }
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    Utils.getAllowedAlarmTrigger(Calendar.getInstance().getTimeInMillis()),
                    interval, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls initMgzLockscreenIfNeed only when at least a day has passed since init_mgz_ls_time in
     * Prefs. A missing key reads 0, so the first run qualifies; a value from 23 hours ago logs and
     * skips. Either way it then schedules a daily reload alarm whose first trigger is one day from
     * now. The parameter shadows the mContext field.
     */
    private void reloadMgzLockscreen(Context mContext) {
        //加载锁屏
        long lastInitTime = Prefs.getLong(mContext, "init_mgz_ls_time",
                0L);
        if (System.currentTimeMillis() - lastInitTime >=
                INTERVAL_OF_DAY) {
            MagazineLockscreenKeeper.initMgzLockscreenIfNeed(mContext);
        } else {
            Log.d(TAG, "reloadMgzLockscreen time not long enough");
        }
        try {
            Intent intent = new Intent(mContext, AlarmService.class);
            intent.setAction("reload");
            PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            if (mAlarmManager == null) {
                mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            }
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    Utils.getAllowedAlarmTrigger(Calendar.getInstance().getTimeInMillis() +
                            INTERVAL_OF_DAY), INTERVAL_OF_DAY, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the Marshmallow API and later, as DeviceUtil judges, disables each com.android.systemui
     * activity that resolves the qiku.intent.action.keyguard.magazine action, without killing that
     * app. Matches from other packages are left alone, and any exception is swallowed.
     */
    private void disableOldSettingActivity(){
        if (!DeviceUtil.isMarshmallowApi()){
            return;
        }
        try{
            PackageManager pm = mContext.getPackageManager();
            Intent intent = new Intent("qiku.intent.action.keyguard.magazine");
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            if (list != null) {
                Iterator<ResolveInfo> iterator = list.iterator();
                while (iterator.hasNext()) {
                    ResolveInfo resolveInfo = iterator.next();
                    ComponentName componentName = new ComponentName(
                            resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    if ("com.android.systemui".equals(componentName.getPackageName())) {
                        Log.d(TAG, "disableOldSettingActivity componentName:" + componentName);
                        pm.setComponentEnabledSetting(componentName,
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
                    }
                }
            }
        } catch(Exception e) {

        }
    }

    private void initContentPageAd(String processName) {
        Log.d(TAG, "当前进程processName: " + processName);
    }
}
