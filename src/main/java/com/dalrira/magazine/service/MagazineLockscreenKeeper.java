/*
 * Switches the device lockscreen between a magazine lockscreen hosted by a theme app and the
 * default lockscreen. Two theme packages are known: getThemePackageName returns the first one
 * installed, and getThemeLockscreenChangedAction maps it to the broadcast action that app
 * receives. When neither is installed, a bundled asset is copied to cache, installed and deleted.
 * Setting writes a marker file, sets a global flag to 1 and sends two broadcasts; resetting sets
 * the flag to 0 and sends one. The IfNeed entry points gate this on device checks, preferences and
 * a helper class inside the theme's code, and they report each outcome through ReportUtils.
 */
package com.dalrira.magazine.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.download.PackageUtilities;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.Utils;

import java.io.File;
import java.util.HashMap;

public class MagazineLockscreenKeeper {

    private static final String TAG = "MagazineLockscreenKeeper";

    /**
     * The hidden marker file sits at the root of external storage. Its path travels in the second
     * broadcast of the set path, and failing to write it stops that path.
     */
    private static File getLockscreenFile() {
        return new File(Environment.getExternalStorageDirectory(), ".magazine_lockscreen");
    }

    /**
     * Unlike the IfNeed methods, this checks no support level, preference or helper class. It
     * installs the bundled theme when no known theme is present, looks the package up again and
     * deletes the copy whatever the outcome. If the package still is not found, nothing is
     * changed.
     */
    public static void setMgzLockscreen(Context context) {
        String themePgkName = getThemePackageName(context);
        if (TextUtils.isEmpty(themePgkName)) {
            File assetsPath = FileUtil.getCacheDir(context, "assets");
            // The cache copy gets the asset's base name with an .apk extension, and the same file
            // is used for installing and then deleting.
            File coolShowFile = new File(assetsPath, FileUtil.getFileNameNoExtension("QK_Magazine_CoolShow.zip") + ".apk");
            Log.d(TAG, "setThirdLockscreen copyAsset");
            FileUtil.copyCoolShowAsset(context, "QK_Magazine_CoolShow.zip", coolShowFile.getAbsolutePath());
            if (coolShowFile.exists()) {
                String errorResult = PackageUtilities.azPackageSilently(context, coolShowFile.getAbsolutePath());
                Log.d(TAG, "setThirdLockscreen install CoolShow errorResult:" + errorResult);
            } else {
                Log.d(TAG, "setThirdLockscreen copyAsset failed");
            }
            themePgkName = getThemePackageName(context);
            FileUtil.deleteFile(coolShowFile);
        }
        Log.d(TAG, "setMgzLockscreen themePgkName:" + themePgkName);
        if (!TextUtils.isEmpty(themePgkName)) {
            String action = getThemeLockscreenChangedAction(themePgkName);
            setMgzLockscreen(context, action);
        }
    }

    /**
     * The steps run in order, and each failure stops the rest. If the marker file cannot be
     * written, the global flag is left alone; if putInt throws, no broadcast is sent. The event is
     * reported only after both broadcasts.
     */
    private static void setMgzLockscreen(Context context, String action) {
        Log.d(TAG, "setMgzLockscreen action:" + action);
        File action_lockscreenFile = getLockscreenFile();
        boolean success = FileUtil.writeFileFromString(action_lockscreenFile, "This is lockscreen file, do not delete!");
        if (!success) {
            return;
        }
        try {
            Settings.Global.putInt(context.getContentResolver(), "persist.sys.lockscreen.default", 1);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The first broadcast carries "isZooking" false. The second carries true plus the marker
        // path, so the receiver sees a switch off followed by a switch on.
        Intent intent = new Intent(action);
        intent.putExtra("isZooking", false);
        context.sendBroadcast(intent);
        intent = new Intent(action);
        intent.putExtra("isZooking", true);
        intent.putExtra("path", action_lockscreenFile.getAbsolutePath());
        context.sendBroadcast(intent);

        ReportUtils.getInstance(context).onEvent("set_magazine_lockscreen");
    }

    /**
     * With no known theme installed the action is null, so the reset is sent to both known
     * actions, and each of those calls writes the flag and reports its own event.
     */
    public static void resetDefaultLockscreen(Context context) {
        String themePgkName = getThemePackageName(context);
        String action = getThemeLockscreenChangedAction(themePgkName);
        if (!TextUtils.isEmpty(action)) {
            resetDefaultLockscreen(context, action);
        } else {
            resetDefaultLockscreen(context, "qikushow_set_theme_lockscreen");
            resetDefaultLockscreen(context, "coolshow_set_theme_lockscreen");
        }
    }

    /**
     * Unlike the set path, a putInt failure here is not caught and reaches the caller. Only one
     * broadcast is sent, carrying "isZooking" false.
     */
    private static void resetDefaultLockscreen(Context context, String action) {
        Log.d(TAG, "resetDefaultLockscreen action:" + action);
        Settings.Global.putInt(context.getContentResolver(), "persist.sys.lockscreen.default", 0);
        Intent intent = new Intent(action);
        intent.putExtra("isZooking", false);
        context.sendBroadcast(intent);
        ReportUtils.getInstance(context).onEvent("set_default_lockscreen");
    }

    /**
     * Any other package name, including null, maps to null. Callers treat null as meaning no known
     * theme.
     */
    private static String getThemeLockscreenChangedAction(String themePgkName) {
        String action = null;
        if ("com.dalrira.android.show".equals(themePgkName)) {
            action = "qikushow_set_theme_lockscreen";
        } else if ("com.yulong.android.coolshow".equals(themePgkName)) {
            action = "coolshow_set_theme_lockscreen";
        }
        return action;
    }

    public static String getThemePackageName(Context context) {
        if (context == null) {
            return null;
        }

        // When both packages are installed, the first check wins, so "com.dalrira.android.show" is
        // preferred.
        String themePgkName = null;
        PackageManager pm = context.getPackageManager();
        if (CommonUtil.isPackageExist(pm, "com.dalrira.android.show")) {
            themePgkName = "com.dalrira.android.show";
        } else if (CommonUtil.isPackageExist(pm, "com.yulong.android.coolshow")) {
            themePgkName = "com.yulong.android.coolshow";
        }
        return themePgkName;
    }

    /**
     * True only on the API levels covered by these three DeviceUtil checks.
     */
    public static boolean supportMgzLockscree() {
        return DeviceUtil.isMarshmallowApi() || DeviceUtil.isLollipopApi() || DeviceUtil.isNougatApi();
    }

    public static void initMgzLockscreenIfNeed(Context context) {
        // When the theme is not needed, the Oreo keeper takes over completely and none of the
        // checks below run.
        boolean depended = MagazineLockscreenKeeperOreo.notDependentOnTheme(context);
        Log.d(TAG, "mui:initMgzLockscreenIfNeed:depended =" + depended);
        if (depended) {
            Log.d(TAG, "initMgzLockscreenIfNeed not dependent on theme");
            MagazineLockscreenKeeperOreo.initMgzLockscreenIfNeed(context);
            return;
        }

        if (!supportMgzLockscree()) {
            Log.d(TAG, "initMgzLockscreenIfNeed not support");
            return;
        }
        // The gates run in order: support level, then the opt-out preference, then a scene id of 0
        // or 1, then the loaded flag. Every gate after the support check reports which one stopped
        // the run.
        if (Utils.getInstance(context).isCustomPrefrence("pref_not_init_magazine_lockscreen")) {
            Log.d(TAG, "initMgzLockscreenIfNeed not init feature");
            ReportUtils.getInstance(context).onEvent("not_init_magazine_lockscreen");
            return;
        }
        int sceneId = (int) Utils.getCurrentSceneId(context);
        Log.d(TAG, "initMgzLockscreenIfNeed sceneId:" + sceneId);
        if (sceneId != 0 && sceneId != 1) {
            ReportUtils.getInstance(context).onEvent("init_magazine_lockscreen_third");
            return;
        }
        DPreference dPrefs = new DPreference(context, "com.dalrira.magazine_preferences");
        // This flag is read from the "com.dalrira.magazine_preferences" store, and only the value
        // 1 skips initialisation. This method never writes it.
        int magazine_lockscreen = dPrefs.getPrefInt("magazine_lockscreen_loaded", 0);
        if (magazine_lockscreen == 1) {
            Log.d(TAG, "initMgzLockscreenIfNeed has loaded");
            ReportUtils.getInstance(context).onEvent("init_magazine_lockscreen_loaded");
            return;
        }
        String themePgkName = getThemePackageName(context);
        String errorResult = "";
        if (TextUtils.isEmpty(themePgkName)) {
            // The reason reported on failure is azFakeCoolShow's result. It stays "" when a theme
            // was already installed, and may be empty even after an install attempt if the package
            // is still not found.
            errorResult = azFakeCoolShow(context);
            themePgkName = getThemePackageName(context);
        }
        Log.d(TAG, "initMgzLockscreenIfNeed themePgkName:" + themePgkName);
        if (!TextUtils.isEmpty(themePgkName)) {
            // A theme without the helper class is reset to the default lockscreen and reported as
            // "theme_not_update". Only a theme with the class gets the magazine lockscreen and
            // records "init_mgz_ls" and its time.
            boolean success = isThemeZookingClassExist(context, themePgkName);
            if (success) {
                String action = getThemeLockscreenChangedAction(themePgkName);
                setMgzLockscreen(context, action);
                Prefs.putBoolean(context, "init_mgz_ls", true);
                Prefs.putLong(context, "init_mgz_ls_time", System.currentTimeMillis());
            } else {
                resetDefaultLockscreen(context);
                Log.d(TAG, "initMgzLockscreenIfNeed not found zookingClass");
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("reason", "theme_not_update");
                ReportUtils.getInstance(context).onEvent("set_magazine_lockscreen_abort", hashMap);
            }
        } else {
            Log.d(TAG, "initMgzLockscreenIfNeed errorResult:" + errorResult);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("reason", errorResult);
            ReportUtils.getInstance(context).onEvent("set_magazine_lockscreen_fail", hashMap);
        }
    }

    public static void setMgzLockscreenIfNeed(Context context) {
        boolean depended = MagazineLockscreenKeeperOreo.notDependentOnTheme(context);
        Log.d(TAG, "mui:setMgzLockscreenIfNeed:depended =" + depended);
        if (depended) {
            Log.d(TAG, "setMgzLockscreenIfNeed not dependent on theme");
            MagazineLockscreenKeeperOreo.initMgzLockscreenIfNeed(context);
            return;
        }

        boolean support = supportMgzLockscree();
        if (!support) {
            Log.d(TAG, "setMgzLockscreenIfNeed not support");
            return;
        }
        // "set_mgz_ls_cc" drives this method. A value of 0 does nothing. A value of -1 resets to
        // the default lockscreen and stores -1 in "set_mgz_ls". Any other value, for example 2,
        // sets the magazine lockscreen and stores 2, but only if the theme has the helper class.
        int setMgzLockscreenCC = Prefs.getInt(context, "set_mgz_ls_cc", 0);
        if (setMgzLockscreenCC == 0) {
            Log.d(TAG, "setMgzLockscreenIfNeed PREF_SET_MAGAZINE_LOCKSCREEN_CC is default");
            return;
        }

        String themePgkName = getThemePackageName(context);
        Log.d(TAG, "setMgzLockscreenIfNeed themePgkName:" + themePgkName);
        Log.d(TAG, "setMgzLockscreenIfNeed setMgzLockscreenCC:" + setMgzLockscreenCC);
        // The reset happens even when no theme is installed, because it then falls back to
        // broadcasting on both known actions.
        if (setMgzLockscreenCC == -1) {
            String action = getThemeLockscreenChangedAction(themePgkName);
            if (!TextUtils.isEmpty(action)) {
                resetDefaultLockscreen(context, action);
            } else {
                resetDefaultLockscreen(context, "qikushow_set_theme_lockscreen");
                resetDefaultLockscreen(context, "coolshow_set_theme_lockscreen");
            }
            Prefs.putInt(context, "set_mgz_ls", setMgzLockscreenCC);
        } else {
            String errorResult = "";
            if (TextUtils.isEmpty(themePgkName)) {
                errorResult = azFakeCoolShow(context);
                themePgkName = getThemePackageName(context);
            }
            if (!TextUtils.isEmpty(themePgkName)) {
                boolean success = isThemeZookingClassExist(context, themePgkName);
                if (success) {
                    String action = getThemeLockscreenChangedAction(themePgkName);
                    setMgzLockscreen(context, action);
                    Prefs.putInt(context, "set_mgz_ls", setMgzLockscreenCC);
                } else {
                    resetDefaultLockscreen(context);
                    Log.d(TAG, "setMgzLockscreenIfNeed not found zookingClass");
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("reason", "theme_not_update");
                    ReportUtils.getInstance(context).onEvent("set_magazine_lockscreen_abort", hashMap);
                }
            } else {
                Log.d(TAG, "setMgzLockscreenIfNeed errorResult:" + errorResult);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("reason", errorResult);
                ReportUtils.getInstance(context).onEvent("set_magazine_lockscreen_fail", hashMap);
            }
        }
    }

    private static String azFakeCoolShow(Context context) {
        // Reports "install" before trying, then either "successful" or "failed". A null or empty
        // result from azPackageSilently counts as success, and "copyAsset_failed" is returned when
        // the copy produced no file. The cached file is deleted in every case.
        HashMap<String, String> hash = new HashMap<>();
        hash.put("install", "");
        ReportUtils.getInstance(context).onEvent("theme_install", hash);
        File assetsPath = FileUtil.getCacheDir(context, "assets");
        File coolShowFile = new File(assetsPath, FileUtil.getFileNameNoExtension("QK_Magazine_CoolShow.zip") + ".apk");
        FileUtil.copyCoolShowAsset(context, "QK_Magazine_CoolShow.zip", coolShowFile.getAbsolutePath());
        String errorResult = null;
        if (coolShowFile.exists()) {
            errorResult = PackageUtilities.azPackageSilently(context, coolShowFile.getAbsolutePath());
        } else {
            errorResult = "copyAsset_failed";
        }
        if (TextUtils.isEmpty(errorResult)) {
            HashMap<String, String> hash2 = new HashMap<>();
            hash2.put("successful", "");
            ReportUtils.getInstance(context).onEvent("theme_install", hash2);
        } else {
            HashMap<String, String> hash2 = new HashMap<>();
            hash2.put("failed", "");
            ReportUtils.getInstance(context).onEvent("theme_install", hash2);
        }
        FileUtil.deleteFile(coolShowFile);
        Log.d(TAG, "azFakeCoolShow errorResult:" + errorResult);
        return errorResult;
    }

    /**
     * Returns false when neither known theme is installed, without trying to load any class.
     */
    public static boolean isThemeZookingClassExist(Context context) {
        String themePgkName = getThemePackageName(context);
        if (!TextUtils.isEmpty(themePgkName)) {
            return isThemeZookingClassExist(context, themePgkName);
        }
        return false;
    }

    /**
     * Loads the theme package's own code through createPackageContext, with code included and
     * security checks ignored, and then tries to load its helper class. Any exception, such as a
     * missing package or class, is logged and yields false. Callers treat false as a theme too old
     * to host the magazine lockscreen.
     */
    private static boolean isThemeZookingClassExist(Context context, String themePgkName) {
        Class clazz = null;
        try {
            Context themeContext = context.createPackageContext(themePgkName, Context.CONTEXT_IGNORE_SECURITY
                | Context.CONTEXT_INCLUDE_CODE);
            if (themeContext != null) {
                ClassLoader classLoader = themeContext.getClassLoader();
                clazz = classLoader.loadClass("com.zookingsoft.framework.lockscreen.load.QikuLockscreenServiceHelper");
            }
        } catch (Exception e) {
            Log.w(TAG, "initMgzLockscreenIfNeed e " + e);
        }
        boolean success = (clazz != null);
        return success;
    }

    /**
     * Applies the same class-loading check to this app's package, looking for its lockscreen
     * service class. Any exception yields false.
     */
    public static boolean isLockscreenServiceExist(Context context) {
        Class clazz = null;
        try {
            Context themeContext = context.createPackageContext("com.dalrira.magazine", Context.CONTEXT_IGNORE_SECURITY
                    | Context.CONTEXT_INCLUDE_CODE);
            if (themeContext != null) {
                ClassLoader classLoader = themeContext.getClassLoader();
                clazz = classLoader.loadClass("com.dalrira.magazine.keyguard.QikuLockscreenService");
            }
        } catch (Exception e) {
            Log.w(TAG, "isQikuLockscreenServiceExist e " + e);
        }
        boolean success = (clazz != null);
        return success;
    }
}
