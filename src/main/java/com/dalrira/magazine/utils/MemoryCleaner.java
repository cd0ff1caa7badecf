package com.dalrira.magazine.utils;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fighter.vulcanconfig.AppConfig;
import com.fighter.vulcanconfig.VulcanConfigApi;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.R;
import com.dalrira.magazine.lock.clean.CleanListDataManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MemoryCleaner {
    private static final String TAG = "MemoryCleaner";
    /**
     * The permission check runs lazily, at most once per process, and every later call reuses the
     * result. The field is volatile so other threads see the cached value. Two threads racing here
     * would both store the same answer.
     */
    private volatile static int sPermissionState = -1;      // -1 is unknown, 0 is not having, 1 is having
    private static final long ONE_HOUR = 1000 * 60 * 60;
    public static int STATE_SWITCH_OFF = -1;
    private static final String KEY_PACKAGE_NAME_SHOW_WHEN_LOCKED = "key_package_name_show_when_locked";
    private static final boolean DEBUG = false;
    private static final String FEATURE = "vulcanconfig";

    public static class AppInfo {
        public String packageName;
        public Drawable icon;
        public String name;
    }

    public static List<AppInfo> getAppList(Context context) {
        if (sPermissionState == -1) {
            // This permission decides the path: with it, packages are force-stopped; without it,
            // only background processes are killed.
            int permission = context.checkCallingOrSelfPermission("android.permission.FORCE_STOP_PACKAGES");
            sPermissionState = permission == PackageManager.PERMISSION_GRANTED ? 1 : 0;
        }
        if (sPermissionState == 1) {
            return getAppListHasSystemSignature(context);
        } else {
            return getAppListNoSystemSignature(context);
        }
    }

    /**
     * This overload does not initialise sPermissionState. If it runs before any check has been
     * made, the state is still -1 and it falls back to killBackgroundProcesses.
     */
    public static void cleanMemory(ActivityManager am, String pkgName) {
        if (sPermissionState == 1) {
            am.forceStopPackage(pkgName);
        } else {
            am.killBackgroundProcesses(pkgName);
        }
    }

    /**
     * @return >= 0 : killed count. -1 : SWITCH_OFF.
     */
    public static int cleanMemory(@NonNull Context context) {
        log("#clean memory");
        // When the switch is off, -1 is returned before any system service is touched.
        boolean isOpen = CleanListDataManager.getInstance().getCleanMemorySwitch(context);
        if (!isOpen) {
            NLog.i(TAG, "Switch is off.");
            return STATE_SWITCH_OFF;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        // The difference in available memory is only logged. It can be negative if other processes
        // allocate memory in the meantime.
        long preSize = getAvailMemoryInfo(am);
        int count;
        if (sPermissionState == -1) {
            int permission = context.checkCallingOrSelfPermission("android.permission.FORCE_STOP_PACKAGES");
            sPermissionState = permission == PackageManager.PERMISSION_GRANTED ? 1 : 0;
        }
        NLog.i(TAG, "Has system signature ? %b", sPermissionState == 1);
        if (sPermissionState == 1) {
            count = cleanMemory(am, context);
        } else {
            count = killBackgroundProcesses(am, context);
        }
        long afterSize = getAvailMemoryInfo(am);
        NLog.d(TAG, "avail memory: %d", afterSize - preSize);
        return count;
    }

    private static int cleanMemory(ActivityManager am, Context context) {
        // flags 15: ignore excluded, unavailable, profile and home stack tasks
        List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(100, 15);
        HashSet<String> whitePkg = getOsWhiteList(context);
        List<String> vulcanList = CleanListDataManager.getInstance().getWhiteList(context);

        int count = 0;
        int size = recentTasks.size();
        NLog.i(TAG, "Recent task size is %d", size);
        Intent startIntent;
        String curPkgName = context.getPackageName();
        String topPackageName = getTopPackageName(context);
        List<String> launcherList = getHomes(context);
        List<String> inputMethodList = getInputMethodPkgs(context);
        String[] APPS_WHITE = context.getResources().getStringArray(R.array.clean_white_list);
        // When this app is itself on top, the task under it is protected instead, so the app the
        // user came from is not stopped.
        if (curPkgName.equals(topPackageName)) {
            topPackageName = getSecondPackageName(context);
        }
        PackageManager pm = context.getPackageManager();
        Set<String> lockedPackages = Prefs.getStringSet(context, KEY_PACKAGE_NAME_SHOW_WHEN_LOCKED);
        for (int i = 0; i < size; i++) {
            ActivityManager.RecentTaskInfo rti = recentTasks.get(i);
            if (rti.baseIntent == null) {
                continue;
            } else {
                startIntent = rti.baseIntent;
            }

            ComponentName component = startIntent.getComponent();
            if (component == null) {
                continue;
            }
            String pkgName = component.getPackageName();
            // Only tasks whose id is positive (running tasks) are candidates. A task with a zero or
            // negative id is never stopped here, whatever the lists below say.
            if (rti.id > 0) {
                if (!curPkgName.equals(pkgName)
                        && !topPackageName.equals(pkgName)
                        && !inputMethodList.contains(pkgName)
                        && !whitePkg.contains(pkgName)
                        && !launcherList.contains(pkgName)
                        && !isSystemPackage(pm, pkgName)
                        && !isInWhiteList(APPS_WHITE, pkgName)) {
                    // When the saved show-when-locked set exists, packages recorded in it by
                    // addToCompetitorAppList are skipped here. When the set is null, this check
                    // does not restrict anything.
                    if (lockedPackages != null && lockedPackages.contains(pkgName)) {
                        continue;
                    }
                    if (vulcanList != null && vulcanList.contains(pkgName)) {
                        continue;
                    }
                    // Nothing here removes duplicates, so a package with several recent tasks can
                    // be stopped and counted once per task.
                    cleanMemory(am, pkgName);
                    count++;
                }
            }
        }

        return count;
    }

    private static HashSet<String> getOsWhiteList(Context context) {
        Cursor cursor = null;
        Cursor cursorWhiteList = null;
        HashSet<String> whitePkg = null;
        try {
            // The sources are tried in priority order: the new feature flag uses VulcanConfigApi,
            // the old flag uses the autoStartVulcan provider, and otherwise the union of the
            // oneKeyClean and cleanWhitelist providers is used. The method never returns null.
            if (isNewVulcanSupport()) {
                whitePkg = getNewVulcanList();
                return whitePkg == null ? new HashSet<String>() : whitePkg;
            }

            if (isVulcanSupport()) {
                Uri uri = Uri.parse("content://com.dalrira.android.config/autoStartVulcan");
                String[] projection = {"c_pkg_name", "c_value"};
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null) {
                    // The capacity equals the row count and the load factor is 1.0, so filling the
                    // set never triggers a rehash.
                    whitePkg = new HashSet<String>(cursor.getCount(), 1.0f);
                } else {
                    return new HashSet<String>();
                }

                while (cursor.moveToNext()) {
                    whitePkg.add(cursor.getString(cursor.getColumnIndex("c_pkg_name")));
                }

                return whitePkg == null ? new HashSet<String>() : whitePkg;
            }

            Uri uri = Uri.parse("content://com.dalrira.android.config/oneKeyClean");
            String[] projection = {"c_pkg_name", "c_value"};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);

            uri = Uri.parse("content://com.dalrira.android.config/cleanWhitelist");
            cursorWhiteList = context.getContentResolver().query(uri, null, null, null, null);

            int count = 0;
            if (cursor != null) {
                count += cursor.getCount();
            }
            if (cursorWhiteList != null) {
                count += cursorWhiteList.getCount();
            }

            if (count > 0) {
                // The capacity is the sum of both cursors' rows. For example, 12 + 8 rows gives a
                // capacity of 20. Duplicate package names simply collapse into one entry.
                whitePkg = new HashSet<String>(count, 1.0f);
            } else {
                // no rows in either cursor
                return new HashSet<String>();
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    whitePkg.add(cursor.getString(cursor.getColumnIndex("c_pkg_name")));
                }
            }
            if (cursorWhiteList != null) {
                while (cursorWhiteList.moveToNext()) {
                    whitePkg.add(cursorWhiteList.getString(cursorWhiteList.getColumnIndex("c_pkg_name")));
                }
            }
        } catch (Exception e) {
            NLog.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursorWhiteList != null) {
                cursorWhiteList.close();
            }
        }
        return whitePkg == null ? new HashSet<String>() : whitePkg;
    }

    private static boolean isVulcanSupport() {
        boolean state = false;
        try {
            Class<?> qikuFeatureUtilsClass = Class
                    .forName("com.dalrira.android.feature.QikuFeatureUtils");
            Method getBoolean = qikuFeatureUtilsClass.getMethod("getBoolean",
                    new Class[]{String.class});
            // The method is static, so the class object passed as the receiver is ignored. If the
            // class is missing or the call fails, the result is false.
            state = (Boolean) getBoolean.invoke(qikuFeatureUtilsClass, "FEATURE_SYS_VULCAN");
        } catch (Exception e) {
            NLog.e(TAG, e.toString());
        }
        return state;
    }

    /**
     * This reads private static fields by reflection. It looks for a declared field named FEATURE
     * that holds an Integer key into sFeatureCache. If the class, the field or the key is absent,
     * or any reflective step throws, the result is false.
     */
    private static boolean isNewVulcanSupport() {
        boolean isSupport = false;
        try {
            Class<?> qikuFeatureUtilsClass = Class
                    .forName("com.dalrira.feature.gen.FeatureState");
            Field[] properties = qikuFeatureUtilsClass.getDeclaredFields();
            Field sfeatureCacheField = qikuFeatureUtilsClass
                        .getDeclaredField("sFeatureCache");
            sfeatureCacheField.setAccessible(true);

            Field sfeatureMappingField = qikuFeatureUtilsClass
                        .getDeclaredField("sFeatureMapping");
            sfeatureMappingField.setAccessible(true);

            Object obj = qikuFeatureUtilsClass.newInstance();
            HashMap<Integer, Boolean> featureMap = (HashMap<Integer, Boolean>) sfeatureCacheField
                        .get(obj);
            for (Field field : properties) {
                field.setAccessible(true);
                if (!FEATURE.equals(field.getName())) {
                    continue;
                }
                if (field.get(obj) instanceof Integer) {
                    Integer featureIndex = (Integer) field.get(obj);
                    if (featureMap.containsKey(featureIndex)) {
                        isSupport = featureMap.get(featureIndex);
                    }
                }
            }
        } catch (Exception e) {
            NLog.e(TAG, "invokeFeatureState %s", e.toString());
        }
        return isSupport;
    }

    private static HashSet<String> getNewVulcanList() {
        HashSet<String> killList = null;
        // Only configs with color 1 or 2 are included. The method returns null when there are no
        // configs, and the caller turns that into an empty set.
        List<AppConfig> configs = VulcanConfigApi.getInstance().getConfigList(0, 1);
        if (configs != null && !configs.isEmpty()) {
            killList = new HashSet<String>();
            for (AppConfig appConfig : configs) {
                if ((appConfig.color == (1)) || (appConfig.color == (2))) {
                    killList.add(appConfig.packageName);
                }
            }
        }
        return killList;
    }

    private static List<String> getInputMethodPkgs(Context ctx) {
        List<String> inputMethodPkgs = new ArrayList<String>();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return inputMethodPkgs;
        }

        List<InputMethodInfo> methodInfoList = imm.getInputMethodList();
        if (methodInfoList == null) {
            return inputMethodPkgs;
        }

        for (InputMethodInfo methodInfo : methodInfoList) {
            String pkgName = getInputMethodStr(methodInfo.getId());
            if (pkgName != null) {
                inputMethodPkgs.add(pkgName);
            }
        }

        return inputMethodPkgs;
    }

    /**
     * An input method id has the form "package/class". For example, "com.example.ime/.ImeService"
     * gives "com.example.ime". An id without "/" gives null, and that input method is then not
     * protected.
     */
    private static String getInputMethodStr(String pkg) {
        if (pkg == null) {
            return null;
        }

        String result = null;
        final String token = "/";
        int index = pkg.indexOf(token);
        if (index > -1 && index <= pkg.length() - 1) {
            result = pkg.substring(0, index);
        }
        return result;
    }


    @SuppressWarnings("deprecation")
    private static String getTopPackageName(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> lstTaskInfo = am.getRunningTasks(1);
        if (lstTaskInfo != null && lstTaskInfo.size() > 0) {
            return lstTaskInfo.get(0).topActivity.getPackageName();
        }
        // The empty string means there is no top task. It keeps the equals checks in the callers
        // from hitting null.
        return "";
    }

    private static String getSecondPackageName(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // This returns the package of the second running task. The empty string returned when
        // fewer than two tasks exist never equals a real package name, so the callers' comparisons
        // stay null-free.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(2);
        if (list != null && list.size() > 1) {
            ComponentName componentName = list.get(1).topActivity;
            if (componentName != null) {
                return componentName.getPackageName();
            }
        }
        return "";
    }

    private static long getAvailMemoryInfo(ActivityManager am) {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);
        return memInfo.availMem;
    }

    private static List<AppInfo> getAppListHasSystemSignature(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Like the other failure cases below, this returns null rather than an empty list, so
        // callers must handle null.
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null || processInfos.size() == 0) {
            return null;
        }

        HashSet<String> processForegrounds = new HashSet<>();

        PackageManager pm = context.getPackageManager();                // pkg manager
        HashSet<String> pkgNames = new HashSet<>();          // result

        // get all launcher pkgs, which can send launcher task to top window
        List<String> launcherPkgs = getHomes(context);              // launcher pkgs

        String[] APPS_WHITE = context.getResources().getStringArray(R.array.clean_white_list);

        HashSet<String> whitePkg = getOsWhiteList(context);
        List<String> vulcanList = CleanListDataManager.getInstance().getWhiteList(context);

        String curPkgName = context.getPackageName();             // own pkg
        List<String> inputMethodpkgs = getInputMethodPkgs(context);

        String secondPkgName = getSecondPackageName(context);

        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            // Android app uids start at 10000, so lower uids belong to system processes. Those are
            // never listed.
            if (processInfo.uid < 10000) {
                continue;
            }
            if (processInfo.pkgList != null) {
                for (String pkg : processInfo.pkgList) {
                    // A lower importance value means more important, so this matches foreground
                    // and visible processes. A package that shares a visible process is protected
                    // even if its other processes are in the background.
                    if (processInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                        processForegrounds.add(pkg);
                        continue;
                    }
                    if (!processForegrounds.contains(pkg)) {
                        if (!curPkgName.equals(pkg)
                                && !secondPkgName.equals(pkg)
                                && !launcherPkgs.contains(pkg)
                                && !inputMethodpkgs.contains(pkg)
                                && !whitePkg.contains(pkg)
                                && !isInWhiteList(APPS_WHITE, pkg)
                                && (vulcanList == null || !vulcanList.contains(pkg))) {

                            pkgNames.add(pkg);
                        }
                    }
                }
            }
        }

        // remove pkg in process foreground
        if (processForegrounds.size() > 0) {
            // A package can be added to pkgNames before a later visible process that shares it is
            // reached. Removing the visible set afterwards undoes that, so the result does not
            // depend on the order of processes.
            pkgNames.removeAll(processForegrounds);
        }


        int size = pkgNames.size();
        if (size <= 0) {
            return null;
        }

        return generateAppInfoList(pm, pkgNames);
    }

    @Nullable
    private static List<AppInfo> generateAppInfoList(PackageManager pm, HashSet<String> pkgNames) {
        List<AppInfo> appInfoList = null;
        int size = pkgNames.size();
        if (size > 0) {
            appInfoList = new ArrayList<>(size);
            for (String pkgName : pkgNames) {
                try {
                    PackageInfo pi = pm.getPackageInfo(pkgName, 0);
                    AppInfo appInfo = new AppInfo();
                    appInfo.packageName = pi.packageName;
                    appInfo.name = pi.applicationInfo.loadLabel(pm).toString();
                    appInfo.icon = pi.applicationInfo.loadIcon(pm);
                    appInfoList.add(appInfo);
                } catch (PackageManager.NameNotFoundException e) {
                    NLog.e(TAG, e.toString());
                }
            }
        }

        return appInfoList;
    }

    private static List<AppInfo> getAppListNoSystemSignature(Context context) {
        String[] APPS_WHITE = context.getResources().getStringArray(R.array.clean_white_list);
        PackageManager pm = context.getPackageManager();
        HashSet<String> pkgNames = new HashSet<>();
        List<String> launcherPkgs = getHomes(context);
        String curPkgName = context.getPackageName();

        // API 22 and up read the usage stats, which need PACKAGE_USAGE_STATS. Without that
        // permission the result is null. Older versions take the process list from AndroidProcesses.getRunningAppProcesses()
        // instead.
        if (Build.VERSION.SDK_INT >= 22) {
            int permission = context.checkCallingOrSelfPermission("android.permission.PACKAGE_USAGE_STATS");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                NLog.i(TAG, "Do not has usage permission, just return.");
                return null;
            }
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long currentTimeMillis = System.currentTimeMillis();
            // The query covers the last hour, 3,600,000 ms. Packages come from whatever daily
            // buckets the system returns for that range.
            List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTimeMillis - ONE_HOUR, currentTimeMillis);
            if (queryUsageStats != null) {
                for (UsageStats usageStats : queryUsageStats) {
                    String pkg = usageStats.getPackageName();
                    if (pkg.equals(curPkgName)) {
                        continue;
                    }
                    if (!launcherPkgs.contains(pkg) && !isSystemPackage(pm, pkg) && !isInWhiteList(APPS_WHITE, pkg)) {
                        pkgNames.add(pkg);
                    }
                }
            }
        } else {
            List<AndroidAppProcess> processInfos = AndroidProcesses.getRunningAppProcesses();
            if (processInfos != null) {
                for (AndroidAppProcess appProcess : processInfos) {
                    if (appProcess.uid < 10000) {
                        continue;
                    }
                    String pkg = appProcess.getPackageName();
                    if (pkg.equals(curPkgName)) {
                        continue;
                    }
                    if (!launcherPkgs.contains(pkg) && !isSystemPackage(pm, pkg) && !isInWhiteList(APPS_WHITE, pkg)) {
                        pkgNames.add(pkg);
                    }
                }
            }
        }

        return generateAppInfoList(pm, pkgNames);
    }

    /**
     * Every activity that answers the HOME intent is collected, so every installed launcher is
     * protected, not just the default one.
     */
    private static List<String> getHomes(Context context) {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo reInfo : resolveInfo) {
            String pkgName = reInfo.activityInfo.packageName; // 包名
            names.add(pkgName);
        }
        return names;
    }


    private static int killBackgroundProcesses(ActivityManager am, Context context) {
        int count = 0;
        String[] APPS_WHITE = context.getResources().getStringArray(R.array.clean_white_list);
        PackageManager pm = context.getPackageManager();
        List<String> launcherPkgs = getHomes(context);
        String curPkgName = context.getPackageName();
        List<String> inputMethodpkgs = getInputMethodPkgs(context);

        // Without the usage permission this returns 0, not STATE_SWITCH_OFF, so callers cannot
        // tell it apart from "nothing killed".
        if (Build.VERSION.SDK_INT >= 22) {
            int permission = context.checkCallingOrSelfPermission("android.permission.PACKAGE_USAGE_STATS");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                NLog.i(TAG, "Do not has usage permission, just return.");
                return 0;
            }
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long currentTimeMillis = System.currentTimeMillis();
            List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTimeMillis - ONE_HOUR, currentTimeMillis);
            if (queryUsageStats != null) {
                for (UsageStats usageStats : queryUsageStats) {
                    String pkg = usageStats.getPackageName();
                    if (pkg.equals(curPkgName)) {
                        continue;
                    }
                    if (!launcherPkgs.contains(pkg) && !isInWhiteList(APPS_WHITE, pkg)
                            && !inputMethodpkgs.contains(pkg) && !isSystemPackage(pm, pkg)) {
                        // count is the number of kill requests made, not the number of processes
                        // that actually ended.
                        am.killBackgroundProcesses(pkg);
                        count++;
                    }
                }
            }
        } else {
            List<AndroidAppProcess> processInfos = AndroidProcesses.getRunningAppProcesses();
            if (processInfos != null) {
                for (AndroidAppProcess appProcess : processInfos) {
                    if (appProcess.uid < 10000) {
                        continue;
                    }
                    String pkg = appProcess.getPackageName();
                    if (curPkgName.equals(pkg)) {
                        continue;
                    }
                    if (!launcherPkgs.contains(pkg) && !inputMethodpkgs.contains(pkg)
                            && !isInWhiteList(APPS_WHITE, pkg) && !isSystemPackage(pm, pkg)) {
                        am.killBackgroundProcesses(pkg);
                        count++;
                    }
                }
            }
        }

        return count;
    }


    private static boolean isSystemPackage(PackageManager pm, String pkg) {
        boolean isSystemPackage = false;
        try {
            PackageInfo pi = pm.getPackageInfo(pkg, 0);
            // System apps that were later updated count as system packages too, so they are never
            // cleaned.
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                isSystemPackage = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            NLog.e(TAG, e.toString());
        }
        return isSystemPackage;
    }

    /**
     * @return true: in white-list. false: not in.
     */
    private static boolean isInWhiteList(String[] whiteList, String pkg) {
        if (whiteList != null) {
            for (String white : whiteList) {
                if (white.equals(pkg)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return >=0: killed count. -1: SWITCH_OFF.
     */
    public static int killCompetitionApps(@NonNull Context context) {
        log("#killCompetitionApps");
        CleanListDataManager mListDataManager = CleanListDataManager.getInstance();

        boolean killCompeteSwitch = mListDataManager.getKillCompeteSwitch(context);
        if (!killCompeteSwitch) {
            return STATE_SWITCH_OFF;
        }

        // Uses the black list. killLocalCompetitor uses the local competitor list instead.
        List<String> list = mListDataManager.getBlackList(context);
        return killCompetitor(context, list);
    }

    /**
     * @return >=0: killed count. -1: SWITCH_OFF.
     */
    public static int killLocalCompetitor(@NonNull Context context) {
        log("#killLocalCompetitor");
        final CleanListDataManager dataManager = CleanListDataManager.getInstance();
        boolean killLocalCompetitorSwitch = false;

        // only when the local switch is on and the compete switch is off
        if (dataManager.getKillLocalCompetitorSwitch(context)
                && !dataManager.getKillCompeteSwitch(context)) {
            killLocalCompetitorSwitch = true;
        }

        if (!killLocalCompetitorSwitch) {
            return STATE_SWITCH_OFF;
        }

        List<String> list = dataManager.getLocalCompetitor(context);
        return killCompetitor(context, list);
    }

    /**
     * @return >=0: killed count.
     */
    private static int killCompetitor(@NonNull Context context, List<String> list) {
        log("#killCompetitor");
        int killed = 0;
        // Both a null list and an empty list return 0 before any permission check is made.
        if (list == null || list.size() == 0) {
            NLog.i(TAG, "data is empty");
            return killed;
        }

        if (sPermissionState == -1) {
            int permission = context.checkCallingOrSelfPermission("android.permission.FORCE_STOP_PACKAGES");
            sPermissionState = permission == PackageManager.PERMISSION_GRANTED ? 1 : 0;
        }
        // Without FORCE_STOP_PACKAGES nothing is stopped and 0 is returned, not STATE_SWITCH_OFF.
        if (sPermissionState == 1) {
            try {
                ActivityManager am = (ActivityManager)
                        context.getSystemService(Context.ACTIVITY_SERVICE);
                if (am == null) return killed;
                Set<String> killPkgList = new HashSet<String>();
                List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList
                        = am.getRunningAppProcesses();
                Set<String> lockedPackages = Prefs.getStringSet(context, KEY_PACKAGE_NAME_SHOW_WHEN_LOCKED);
                if (runningAppProcessInfoList != null) {
                    for (ActivityManager.RunningAppProcessInfo info
                            : runningAppProcessInfoList) {
                        if (info.uid < 10000) {
                            continue;
                        }
                        if (info.pkgList == null) {
                            continue;
                        }

                        for (String pkg : info.pkgList) {
                            if (list.contains(pkg)) {
                                // A package is stopped only if it is in the given list and was
                                // also recorded by addToCompetitorAppList. killPkgList makes sure
                                // each package is stopped once even when several processes carry
                                // it, so killed counts packages, not processes.
                                if (lockedPackages == null || !lockedPackages.contains(pkg)) {
                                    continue;
                                } else if (!killPkgList.contains(pkg)) {
                                    killPkgList.add(pkg);
                                    am.forceStopPackage(pkg);
                                    killed++;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                NLog.e(TAG, e.toString());
            }
        }
        return killed;
    }

    private static void log(String msg) {
    }

    public static void addToCompetitorAppList(Context context, String packageName) {
        // Empty names and names already stored are ignored, so the preference is written only when
        // the set actually grows.
        if (TextUtils.isEmpty(packageName)) return;
        Set<String> lockedPackages = Prefs.getStringSet(context, KEY_PACKAGE_NAME_SHOW_WHEN_LOCKED);
        if (lockedPackages == null) {
            lockedPackages = new HashSet<String>();
        } else if (lockedPackages.contains(packageName)) {
            return;
        }

        lockedPackages.add(packageName);
        // The whole set is written back under the same key that killCompetitor and the task
        // cleaner read.
        Prefs.putStringSet(context, KEY_PACKAGE_NAME_SHOW_WHEN_LOCKED, lockedPackages);
        return;
    }
}
