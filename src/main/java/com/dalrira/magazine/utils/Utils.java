/*
 * Gathers the app's shared helpers: package and intent lookups, launcher capability probes, task
 * and process queries, alarm timing limits, shell commands and dialog closing. Most of them are
 * static and take a Context. The single instance of this class keeps two kinds of state. The first
 * is a key-to-value map read from an XML file under /system/etc, which the boolean and string
 * preference getters consult. The second is a zone/language/country string that
 * initZoneLangCountry builds on a background thread and getZoneLangCountry later returns.
 */
package com.dalrira.magazine.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.WorkerThread;

import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.platform.Platform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Utils {

    private static final String TAG = "Utils";
    /**
     * Minimum spacing, in milliseconds (6 seconds), that the alarm helpers near the end of this
     * class enforce on intervals and trigger times.
     */
    static final long ALLOWED_INTERVAL = 6000L;
    /**
     * Keys below are looked up in the customized preferences map; a key missing from the XML file
     * makes the getters fall back to their default.
     */
    public static final String PREF_DISABLE_PAGER_SWIPE_TIP = "pref_disable_pager_swipe_tip";
    public static final String PREF_DISABLE_SWIPE_TIP = "pref_disable_swipe_tip";
    public static final String PREF_NOT_INIT_MAGAZINE_LOCKSCREEN = "pref_not_init_magazine_lockscreen";
    public static final String CUSTOM_MAGAZINE_SWITCH_TO_WALLPAPER_SCREEN_OFF = "pref_switch_to_wallpaper_screen_off";
    public static final String PREF_MAGAZINE_SWITCH_WITH_SET_LOCKSCREEN = "pref_magazine_switch_with_set_lockscreen";
    public static final String PREF_MAGAZINE_SWITCH_DEFAULT_CLOSE = "pref_magazine_switch_default_close";
    public static final String PREF_MAGAZINE_SWITCH_AUTO_UPDATE = "pref_magazine_switch_auto_update";
    public static final String PREF_MAGAZINE_SWITCH_RATE_PLAN = "pref_magazine_switch_rate_plan";
    public static final String PREF_HIDE_MAGAZINE_SWITCH = "pref_hide_magazine_switch";
    public static final String PREF_HIDE_MAGAZINE_NEXT_BUTTON = "pref_hide_magazine_next_button";
    public static final String PREF_PIN_WALLPAPER = "pref_pin_wallpaper";
    public static final String PREF_DISABLE_PERSONAL_AD_BUTTON = "pref_disable_personal_ad_button";
    public static final String PREF_SHOW_SWITCH_SCREEN_OFF_FOR_GO = "pref_show_switch_screen_off_for_go";

    public static final String WALLPAPER_PAGE_BOTTOM_MASK = "wallpaper_page_bottom_mask";
    private static final String IS_NOVICE = "is_novice";
    private static final String SWITCH_SCREEN_MAGAZINE = "switch_screen_magazine";

    /**
     * Kept false and constant, so any code guarded by it is skipped.
     */
    private final boolean DEBUG = false;
    /**
     * Set once by the first getInstance call and never cleared.
     */
    public static Utils mInstance = null;
    private Context mContext;
    /**
     * Counts initZoneLangCountry calls that started a background read; capped at 3.
     */
    private int mInitZoneNum = 0;
    /**
     * Null means the XML file could not be opened, which makes the getters retry the read on every
     * call; an empty map means the file was read but held no usable Item.
     */
    private HashMap<String, String> prefMap = null;

    private String mZoneLangCountry;
    private String zone0 = "";
    private String zone1 = "";
    private String languageCode = "";
    private String countryCode = "";
    /**
     * Still holds its default because nothing in this class writes it.
     */
    private String mChannel;

    /**
     * Parses the XML file right away, so the first getInstance call does file I/O on the calling
     * thread.
     */
    private Utils(Context context) {
        mContext = context;
        loadCustomizedPreferences();
    }

    /**
     * Keeps whichever Context comes first; contexts from later calls are ignored because the
     * instance already exists.
     */
    public static Utils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Utils(context);
        }
        return mInstance;
    }
    /**
     * Calls the hidden ServiceManager.getService through reflection. It returns true only when a
     * binder is registered under the given name, and false when the lookup fails or throws.
     */
    private boolean getService(String object) {
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method method = serviceManager.getDeclaredMethod("getService", String.class);
            Object iBinder = method.invoke(serviceManager, object);
            if (iBinder != null && iBinder instanceof IBinder) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Scans the whole installed-package list and compares names with case ignored, so "COM.A"
     * matches "com.a". Each call costs a full package query.
     */
    public static boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts a package as enabled only if it is installed for the current user and its
     * application-level enabled flag is set; an unknown package gives false.
     */
    public static boolean isPackageEnabled(Context c, String pkg, int flags, UserHandle user) {
        try {
            ApplicationInfo info = c.getApplicationContext().getPackageManager().getApplicationInfo(pkg, flags);
            return ((info.flags & ApplicationInfo.FLAG_INSTALLED) != 0) && info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks a launcher content provider whether it supports the "setCard2TopLauncher" method. The
     * request goes in the "method_name" key, and the answer is read from "query_method".
     */
    public static boolean queryLauncherMethodExist(Context ctx) {
        boolean isLauncherOk = false;
        Bundle queryParam = new Bundle();
        queryParam.putString("method_name", "setCard2TopLauncher");

        // ContentResolver.call is used below API 16 because acquireUnstableContentProviderClient
        // arrived in API 16; an unstable client keeps a provider crash from taking this process
        // down too.
        if (Build.VERSION.SDK_INT < 16) {
            try {
                // A null Bundle or a false flag ends in false without trying the second provider;
                // the catch branch is the only path that reaches it.
                Bundle queryCall = ctx.getContentResolver().call(Uri.parse("content://com.dalrira.android.launcher3.InterfaceProvider"), "queryMethodExist", null, queryParam);
                if (queryCall != null) {
                    isLauncherOk = queryCall.getBoolean("query_method");
                }
                if (isLauncherOk) {
                    return true;
                }
            } catch (Throwable ee) {
                Log.e(TAG, "setCard2TopLauncher, e1=" + ee);

                // Fall back to the other launcher only when the first query failed
                try {
                    Bundle queryCall1 = ctx.getContentResolver().call(Uri.parse("content://com.aurora.launcher.InterfaceProvider"), "queryMethodExist", null, queryParam);
                    if (queryCall1 != null) {
                        isLauncherOk = queryCall1.getBoolean("query_method");
                    }
                    if (isLauncherOk) {
                        return true;
                    }
                } catch (Throwable ee2) {
                    Log.e(TAG, "setCard2TopLauncher, e2=" + ee2);
                }
            }
        } else {
            try {
                ContentProviderClient provider1 = ctx.getContentResolver()
                        .acquireUnstableContentProviderClient(Uri.parse("content://com.dalrira.android.launcher3.InterfaceProvider"));
                try {
                    if (provider1 != null) {
                        Bundle rc1 = provider1.call("queryMethodExist", null, queryParam);
                        if (rc1 != null && rc1.getBoolean("query_method")) {
                            return true;
                        }
                    }
                } catch (Throwable ee) {
                    Log.e(TAG, "setCard2TopLauncher, e1=" + ee);
                } finally {
                    if (provider1 != null) {
                        provider1.release();
                    }
                }

                // The second provider is tried only when the first one's client could not be
                // acquired. If the first provider exists but answers false or throws, the method
                // returns false without trying the second.
                if (provider1 == null) {
                    ContentProviderClient provider2 = ctx.getContentResolver()
                            .acquireUnstableContentProviderClient(Uri.parse("content://com.aurora.launcher.InterfaceProvider"));
                    try {
                        if (provider2 != null) {
                            Bundle rc2 = provider2.call("queryMethodExist", null, queryParam);
                            if (rc2 != null) {
                                // A non-null reply decides the result directly. A null reply falls
                                // through to the final false.
                                return rc2.getBoolean("query_method");
                            }
                        } else {
                            return false;
                        }
                    } catch (Throwable ee) {
                        Log.e(TAG, "setCard2TopLauncher, e2=" + ee);
                    } finally {
                        if (provider2 != null) {
                            provider2.release();
                        }
                    }
                }
            } catch (Throwable ee) {
                Log.e(TAG, "setCard2TopLauncher, e3=" + ee);
            }
        }

        return false;
    }

    /**
     * Treats the string as an intent action and counts only activities that accept
     * CATEGORY_DEFAULT, which is what startActivity with an implicit intent needs.
     */
    public static boolean isIntentAvailable(Context context, String intentn) {
        try {
            if (context.getPackageManager().queryIntentActivities(new Intent(intentn), PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The lint suppression is needed because GET_ACTIVITIES is not one of the flags lint expects
     * for queryIntentActivities; no default-category filter is applied here.
     */
    @SuppressLint("WrongConstant")
    public static boolean isIntentAvailable(Context context, Intent intent) {
        try {
            if (context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES).size() > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // A bitmap counts as broken when its bottom rows contain only black or red-less pixels
    public static boolean isBrokenBitmap(Bitmap bitmap) {
        // A bitmap with zero width or height is reported broken at once.
        boolean flag = false;
        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            Log.d(TAG, "isBrokenBitmap bitmap width or height is fatal");
            flag = true;
        } else {
            int width = bitmap.getWidth();
            // Checks at most the last two rows. Height 1 to 3 checks 1 row and height 4 or more
            // checks 2; for example 1080 gives height 2 and y 1078.
            int height = Math.min(2, Math.max(bitmap.getHeight() / 2, 1));
            int y = bitmap.getHeight() - height;
            Log.d(TAG, "isBrokenBitmap y:" + y + " checkHeight:" + height);
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, y, width, height);
            for (int pixel : pixels) {
                // Opaque black already has a red of 0, so in effect the test is whether any
                // sampled pixel has a nonzero red channel; one such pixel ends the scan as not
                // broken.
                if ((pixel != 0xFF000000) && (Color.red(pixel) != 0)) {
                    flag = false;
                    break;
                }
                flag = true;
            }
            Log.d(TAG, "isBrokenBitmap isBroken:" + flag);
            return flag;
        }
        return true;
    }

    /**
     * Expects Item elements, each with key and defaultValue children. Reading the text node means
     * stepping the parser once more; the shared loop then advances past it.
     */
    private void loadCustomizedPreferences() {

        prefMap = new HashMap<String, String>();

        XmlPullParser parser = Xml.newPullParser();// 由android.util.Xml创建一个XmlPullParser实例
        InputStream in = null;

        try {
            String key = null;
            String defaultValue = null;
            File file = new File("/system/etc", "customized_magazine_preferences.xml");
            in = new FileInputStream(file);
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        parser.next();
                        break;
                    case XmlPullParser.START_TAG:
                        // The Item start tag itself is skipped; key and defaultValue are only
                        // gathered until the matching Item end tag.
                        if (!parser.getName().equals("Item")) {
                            if (parser.getName().equals("key")) {
                                parser.next();
                                key = parser.getText();
                            } else if (parser.getName().equals("defaultValue")) {
                                parser.next();
                                defaultValue = parser.getText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Stores the pair at the Item end tag, then resets both values so a key
                        // never inherits the previous Item's value. An Item without a key is
                        // dropped, while a missing defaultValue is stored as null.
                        if (parser.getName().equals("Item")) {
                            if (key != null) {
                                prefMap.put(key, defaultValue);
                                Log.d(TAG,
                                        "loadCustomizedCameraPreferences key = " + key + " defaultValue = " + defaultValue);
                            }
                            key = null;
                            defaultValue = null;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (FileNotFoundException e) {
            // A missing file leaves the map null, so later getter calls try the file again. Parse
            // or I/O errors keep any pairs read so far.
            prefMap = null;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null both when the key is absent and when its Item had no defaultValue.
     */
    public String getCustomPrefrence(String key) {
        if (prefMap == null) {
            loadCustomizedPreferences();
        }
        if (prefMap != null && !prefMap.isEmpty()) {
            if (prefMap.containsKey(key)) {
                return prefMap.get(key);
            }
        }
        return null;
    }

    public boolean isCustomPrefrence(String key) {
        return isCustomPrefrence(key, false);
    }

    public boolean isFingerUnlockOn() {
        // The setting is read as on when it equals 1. If it is not stored, the default is 1 or 0
        // depending on the run-mode's screen-unlock flag.
        boolean fingerUnlock = Settings.System.getInt(mContext.getContentResolver(),"fingerprint_unlock_switch", QKCommRunMode.getDefault().getQKScreenUnlock() ? 1 : 0) == 1;
        Log.d(TAG, "isFingerUnlockOn = " + fingerUnlock);
        return fingerUnlock;
    }

    /**
     * Only the exact lowercase string "true" counts as true. A present key with any other value,
     * such as "1", "TRUE" or null, gives false instead of the default.
     */
    public boolean isCustomPrefrence(String key, boolean defaultValue) {
        if (prefMap == null) {
            loadCustomizedPreferences();
        }
        if (prefMap != null && !prefMap.isEmpty()) {
            if (prefMap.containsKey(key)) {
                return "true".equals(prefMap.get(key));
            }
        }
        return defaultValue;
    }

    /**
     * Flattens every process's package list into one list. A package that runs in several
     * processes appears once for each process, and processes with no packages are skipped.
     */
    public static ArrayList<String> loadAllRunningPackages(Context context) {
        ArrayList<String> pkgs = new ArrayList<String>();

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();

        for (int i = 0; i < runningApps.size(); i++) {
            if (runningApps.get(i).pkgList == null || runningApps.get(i).pkgList.length == 0) {
                continue;
            }
            for (int j = 0; j < runningApps.get(i).pkgList.length; j++) {
                pkgs.add(runningApps.get(i).pkgList[j]);
            }
        }

        return pkgs;
    }

    /**
     * GET_UNINSTALLED_PACKAGES also finds packages removed with their data kept. Any lookup
     * failure counts as not installed.
     */
    public static boolean isAppExist(Context context, String pkgName) {
        boolean appExist = false;
        try {
            context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            appExist = true;
        } catch (Exception e) {
            appExist = false;
        }

        return appExist;
    }

    /**
     * Runs once per install. The "first_start" flag is written only after both switches are saved,
     * so an exception before that leaves the step to run again on the next call.
     */
    public static void setWifiAutoUpdateImgSwitch(final Context context) {
        try {
            final SharePreference sharedPreference = SharePreference.getInstance(context);
            long first_start = sharedPreference.readInt("first_start", 0);
            if (first_start != 1) {
                // The customized value must be exactly "1" to turn auto-update on; a missing file
                // or key means off.
                final boolean isOpen = TextUtils.equals(getInstance(context).getCustomPrefrence(PREF_MAGAZINE_SWITCH_AUTO_UPDATE), "1");
                // The same value goes to both the current setting and the saved user choice, so
                // the two start out equal.
                SharePreference.getInstance(context).saveBoolean("setting_img_down_auto", isOpen);
                SharePreference.getInstance(context).saveBoolean("save_user_setting_img_down_auto", isOpen);
                NLog.d(TAG, "setWifiAutoUpdateImgSwitch: isOpen=" + isOpen);
                sharedPreference.saveInt("first_start", 1);
            }
        } catch (Throwable tr) {
            NLog.e(TAG, "setWifiAutoUpdateImgSwitch:", tr);
        }
    }

    /**
     * Only logs the requested value and changes no state.
     */
    public static void setMagazineOn(Context context, boolean on){
        Log.d(TAG, "setMagazineOn on:" + on);
    }

    /**
     * Hands out the observer Uri that the platform config storage maps to the magazine switch key,
     * so callers can watch that key for changes.
     */
    public static Uri getMagazineOnUri(){
        return Platform.get().getConfigStorage().getObserverUri(SWITCH_SCREEN_MAGAZINE);
    }

    /**
     * Reports the magazine as on for every context.
     */
    public static boolean isMagazineOn(Context context){
        return true;
    }
    /**
     * Outside the abroad build nobody is a novice. Inside it, any stored state other than 1,
     * including the unset -1, counts as novice.
     */
    public static boolean isNovice(Context context) {
        if (!Helper.isAbroad()) {
            return false;
        }
        final int state = getNoviceState(context);
        return 1 != state;
    }

    /**
     * Passing true stores 0 and passing false stores 1. The broadcast goes out after the write, so
     * receivers read the new value.
     */
    public static void setNoviceState(Context context, boolean disable) {
        if (context == null) {
            return;
        }
        if (!Helper.isAbroad()) {
            return;
        }
        final DPreference preference = new DPreference(context, "keyguard_magazine");
        preference.setPrefInt(IS_NOVICE, disable ? 0 : 1);
        Intent intent = new Intent();
        intent.setAction("com.dalrira.magazine.api.action.CHANGE.NOVICE.STATUS");
        context.sendBroadcast(intent);
    }

    /**
     * Outside the abroad build the state is reported as 1 without touching storage; -1 means
     * nothing was stored yet.
     */
    public static int getNoviceState(Context context) {
        if (!Helper.isAbroad()) {
            return 1;
        }
        final DPreference preference = new DPreference(context, "keyguard_magazine");
        return preference.getPrefInt(IS_NOVICE, -1);
    }

    /**
     * Compares the class name of the top activity in the most recent task. getRunningTasks is
     * deprecated and, from Lollipop on, third-party apps see only their own tasks.
     */
    public static boolean isForeground(Context context, String className) {
        try {
            if (context == null || TextUtils.isEmpty(className)) return false;

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            if (list != null && list.size() > 0) {
                ComponentName cpn = list.get(0).topActivity;
                if (className.equals(cpn.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns null when the activity service or the task list is unavailable.
     */
    public static ComponentName getTopComponentName(Context context) {
        ComponentName cpn = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            if (list != null && list.size() > 0) {
                cpn = list.get(0).topActivity;
            }
        }
        return cpn;
    }
    /**
     * Picks from the half-open range begin to end-1; for example 5 and 10 give 5 to 9. An empty or
     * reversed range gives 0. If end minus begin overflows int, the negative bound makes nextInt
     * throw.
     */
    public static int getRandomNum(int begin, int end) {
        int num = 0;
        if (end > begin) {
            Random random = new Random();
            num = begin + random.nextInt(end - begin);
        }
        return num;
    }

    /**
     * Only the first three calls start a worker; later calls do nothing. Each worker builds
     * "zone0&zone1&language&country"; for example a null zone0, "abc", "en" and "US" give
     * "&abc&en&US".
     */
    public void initZoneLangCountry(final Context context){
        if(mInitZoneNum < 3){
            mInitZoneNum++;

            // A fresh single-thread executor is made for each call; shutdown lets the queued task
            // finish and then frees the thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        Utils utils = Utils.getInstance(context);
                        zone0 = utils.getCustomPrefrence("pref_channel_code");
                        DPreference pref2 = new DPreference(context, "com.dalrira.magazine_preferences");
                        zone1 = pref2.getPrefString("channel_code", "");
                        languageCode = CommonUtil.getLanguageCode(context);
                        countryCode = CommonUtil.getCountryCode(context);

                        // Written from the worker thread, so getZoneLangCountry returns "" until
                        // the task has run.
                        mZoneLangCountry = (zone0 != null ? zone0 : "") + "&" + (zone1 != null ? zone1 : "") +
                                "&" + (languageCode) + "&" + (countryCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            executor.shutdown();
        }else {
            mInitZoneNum = 3;
        }
    }

    /**
     * Replaces only the second segment and keeps the fields already read. Before
     * initZoneLangCountry has run, the language and country are still "", so "xyz" gives "&xyz&&".
     */
    public void updateZoneLangCountry(String zond) {
        String v1 = zond == null ? "" : zond;
        mZoneLangCountry = (zone0 == null ? "" : zone0) + "&" + (v1) + "&" + languageCode + "&" + countryCode;
    }

    public String getZoneLangCountry() {
        return TextUtils.isEmpty(mZoneLangCountry) ? "" : mZoneLangCountry;
    }

    public static boolean isSystemApp(Context context) {
        return isSystemApp(context, "com.dalrira.magazine");
    }

    /**
     * A failed package lookup is reported as a system app, so the no-argument form answers true
     * when its own package cannot be found.
     */
    public static boolean isSystemApp(Context context, String packageName) {
        int flags = 0;
        try {
            flags = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.flags;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return (flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
    }

    /**
     * On Android Go devices the switch stays hidden unless the customized file sets the show key
     * to "true"; on other devices it is never hidden.
     */
    public boolean hideSwitchScreenOffForAndroidGo() {
        if (QKCommRunMode.getDefault().isAndroidGo()) {
            return !isCustomPrefrence(PREF_SHOW_SWITCH_SCREEN_OFF_FOR_GO);
        }
        return false;
    }

    public static boolean isNoCacheMagazineOn(Context context) {
        return true;
    }

    public static long getCurrentSceneId(Context ctx) {
        // Reads a Global setting and defaults to 0 when it is absent; the int result is widened to
        // long.
        return Settings.Global.getInt(ctx.getContentResolver(), "persist.sys.lockscreen.default", 0);
    }

    /**
     * Sets a floor on repeat intervals; for example a request for 1000 ms becomes 6000 ms, while
     * 60000 ms stays as it is.
     */
    public static long getAllowedAlarmInterval(long interval) {
        return Math.max(interval, Utils.ALLOWED_INTERVAL);
    }

    /**
     * Moves any trigger time earlier than now plus 6 seconds out to that point, so past trigger
     * times fire about 6 seconds from now.
     */
    public static long getAllowedAlarmTrigger(long trigger) {
        return Math.max(trigger, System.currentTimeMillis() + Utils.ALLOWED_INTERVAL);
    }

    /**
     * Reads the app's own package. An APK outside /system, which includes an update installed over
     * a system build, counts as online. A failed lookup or missing path counts as not online.
     */
    public static boolean isOnlineVersion(Context context) {
        boolean isOnline = false;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo("com.dalrira.magazine", 0);
            final ApplicationInfo appInfo = null != info ? info.applicationInfo : null;
            final String sourceDir = null != appInfo ? appInfo.sourceDir : null;
            Log.d(TAG, "isOnlineVersion sourceDir:" + sourceDir);
            if (null != sourceDir && !sourceDir.startsWith("/system")) {
                isOnline = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "isOnlineVersion " + isOnline);
        return isOnline;
    }

    /**
     * Defaults to enabled when the customized file is missing or lacks the key.
     */
    public boolean isWallpaperMaskEnable() {
        return isCustomPrefrence(WALLPAPER_PAGE_BOTTOM_MASK, true);
    }

    public boolean isPersonalAdVisible() {
        return !isCustomPrefrence(PREF_DISABLE_PERSONAL_AD_BUTTON, false);
    }

    /**
     * Ignores null. Any exception thrown by dismiss, for example when the window is already gone,
     * is only logged.
     */
    public static void closeDialog(DialogInterface dialog) {
        try {
            if (null != dialog) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    /**
     * Same handling as the DialogInterface form. DialogFragment.dismiss commits a fragment
     * transaction, so it may throw when called after the state is saved.
     */
    public static void closeDialog(DialogFragment dialog) {
        try {
            if (null != dialog) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    /**
     * Runs the command through "sh -c" so pipes and other shell syntax work. It blocks until
     * standard output closes, which is why the method belongs on a worker thread.
     */
    @WorkerThread
    public static String doAdbExec(String cmd) {
        String res = null;
        Runtime run = Runtime.getRuntime();
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            // Only standard output is read; the error and input streams are closed in the finally
            // block and the process is destroyed there.
            process = run.exec(new String[]{"sh", "-c", cmd});
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[1024];
            int num;
            while (-1 != (num = bufferedReader.read(buf))) {
                sb.append(buf, 0, num);
            }
            bufferedReader.close();
            // Returns the full output text. On an I/O error the result stays null, and a command
            // with no output gives "".
            res = sb.toString();
        } catch (IOException e) {
            Log.e(TAG, "doAdbExec fail.");
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(bufferedReader);
            if (process != null) {
                IOUtil.closeQuietly(process.getErrorStream());
                IOUtil.closeQuietly(process.getOutputStream());
                process.destroy();
            }
        }
        return res;
    }

    @WorkerThread
    public static String getCurrentFocusWindowName() {
        String windowName = null;
        // Expects a line such as "mCurrentFocus=Window{abc u0 pkg/pkg.Main}", from which the last
        // token inside the braces, "pkg/pkg.Main", is returned.
        String windowInfo = Utils.doAdbExec("dumpsys window | grep mCurrentFocus");
        if (!TextUtils.isEmpty(windowInfo)) {
            int start = windowInfo.indexOf("{") + 1;
            int end = windowInfo.indexOf("}");
            // If there is no closing brace, end is -1; if there is no opening brace, start is 0.
            // In both cases the check fails and the method returns null.
            if (end > start && end < windowInfo.length()) {
                String temp = windowInfo.substring(start, end);
                if (!TextUtils.isEmpty(temp)) {
                    String[] array = temp.split(" ");
                    if (array.length > 0) {
                        windowName = array[array.length-1];
                        Log.d(TAG, "Current windowName = " + windowName);
                    }
                }
            }
        }
        return windowName;
    }

    public static boolean isTelephoneStatusIdle(Context context) {
        TelephonyManager telMgr = null;
        // Starts at 0, which equals CALL_STATE_IDLE, so a missing telephony service or a failed
        // read is reported as idle.
        int callState = 0;
        try {
            telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != telMgr) {
                callState = telMgr.getCallState();
            }
        } catch (Exception ex) {
        }
        return (callState == TelephonyManager.CALL_STATE_IDLE);
    }

    public static boolean isLanguageZh(Context context) {
        // Uses the configuration's primary locale language code, so any Chinese locale, whatever
        // its region or script, matches.
        return context.getResources().getConfiguration().locale.getLanguage().endsWith("zh");
    }
}
