/*
 * Builds app suggestion entries from the device's recent tasks or from one installed package, and
 * looks up a service by component. getRecentTasks filters the recent-task list, resolves each
 * remaining intent to a label and icon, and keeps at most one entry per package.
 * getAppSuggestFromPackageManager fills the same AppSuggest fields from the installed-package list
 * instead. All methods are static and share no state.
 */
package com.dalrira.magazine.cards.appsuggestion;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.dalrira.magazine.utils.NLog;

import java.util.ArrayList;
import java.util.List;

public class AppSuggestUtils {
    private static final String TAG = "AppSuggestUtils";

    public static List<AppSuggest> getRecentTasks(Context context, int num) {
        NLog.d(TAG, "#getRecentTasks num: %d", num);
        Context appContext = context.getApplicationContext();
        List<AppSuggest> appRecommends = new ArrayList();
        // Four extra slots let filtered tasks be absorbed, e.g. num 5 gives maxNum 9 and asks the
        // system for 10 tasks; raising maxNum later does not fetch more, since the loop also stops
        // at numTasks.
        int maxNum = num + 4;
        PackageManager packageManager = appContext.getPackageManager();
        ActivityManager am = (ActivityManager) appContext.getSystemService(
                Context.ACTIVITY_SERVICE);

        List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(
                        maxNum + 1, ActivityManager.RECENT_IGNORE_UNAVAILABLE);

        Intent homeIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME);
        // The home activity is resolved once so each task can be compared against its package and
        // class name.
        ActivityInfo homeInfo = homeIntent.resolveActivityInfo(packageManager, 0);

        int numTasks = recentTasks.size();
        NLog.d(TAG, "AppSuggestUtils.recentTasks.size = %d", numTasks);
        for (int i = 0; i < numTasks && i < maxNum; i++) {
            AppSuggest appRecommend = new AppSuggest();
            ActivityManager.RecentTaskInfo recentInfo = recentTasks.get(i);
            // The task's original activity, when present, replaces the base intent's component so
            // the suggestion reopens that exact activity.
            Intent intent = new Intent(recentInfo.baseIntent);
            if (recentInfo.origActivity != null) {
                intent.setComponent(recentInfo.origActivity);
            }
            NLog.d(TAG, "AppSuggestUtils.intent.getComponent() = " + intent.getComponent());
            // A task is skipped only when homeInfo is non-null and the component is the home
            // activity (package and class both match), the system UI, this app, or the osfota
            // package; when homeInfo is null nothing is skipped here.
            if (!(homeInfo != null && (homeInfo.packageName.equals(intent.getComponent().getPackageName())
                    && homeInfo.name.equals(intent.getComponent().getClassName())
                    || intent.getComponent().getPackageName().equals("com.android.systemui")
                    || intent.getComponent().getPackageName().equals(appContext.getPackageName())
                    || intent.getComponent().getPackageName().equals("com.android.osfota"))
                )) {
                ComponentName cn = intent.getComponent();
                // Within com.android.settings only the main Settings class passes; components from
                // every other package pass.
                if (cn == null
                        || !"com.android.settings".equals(cn.getPackageName())
                        || "com.android.settings.Settings".equals(cn.getClassName())) {
                    // Clearing the reset-task flag and adding NEW_TASK lets the stored intent
                    // start its own task when launched later.
                    intent.setFlags(
                            (intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                    final ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
                    if (resolveInfo != null) {
                        final ActivityInfo info = resolveInfo.activityInfo;
                        String title = info.loadLabel(packageManager).toString();
                        Drawable icon = info.loadIcon(packageManager);
                        // Entries with an empty label or no icon are dropped without raising
                        // maxNum.
                        if (title.length() > 0 && null != icon) {
                            appRecommend.icon = icon;
                            appRecommend.title = title;
                            appRecommend.intent = intent;
                            appRecommend.packageName = info.packageName;
                            appRecommend.id = recentInfo.id;
                            appRecommend.persistentId = recentInfo.persistentId;
                            // An earlier entry with the same package is removed before adding, so
                            // the latest-seen task wins and moves to the end; e.g. A, B, A yields
                            // B, A.
                            for(int j =0;j<appRecommends.size();j++){
                                if(appRecommends.get(j).packageName.equals(appRecommend.packageName)){
                                    appRecommends.remove(j);
                                }
                            }
                            appRecommends.add(appRecommend);
                        }
                    }
                }
            } else {
                // Skipped task: allow one more task to be inspected
                maxNum++;
            }
        }
        return appRecommends;
    }

    /**
     * Scans every installed package for an exact name match and returns null if none matches; the
     * intent is null when the package has no launcher activity.
     */
    public static AppSuggest getAppSuggestFromPackageManager(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfoList) {
            if (packageName.equals(packageInfo.packageName)) {
                AppSuggest appRecommend = new AppSuggest();
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                appRecommend.title = applicationInfo.loadLabel(pm).toString();
                appRecommend.icon = applicationInfo.loadIcon(pm);
                appRecommend.appUpdateTime = packageInfo.lastUpdateTime;
                Intent intent = pm.getLaunchIntentForPackage(packageName);
                appRecommend.packageName = packageName;
                appRecommend.intent = intent;
                // Set invalid id
                appRecommend.id = -1;
                NLog.d(TAG, "#getAppSuggestFromPackageManager appSuggest: %s",
                        appRecommend.toString());
                return appRecommend;
            }
        }
        return null;
    }

    /**
     * Returns null for a null context or component; otherwise resolves the component as a service,
     * not an activity.
     */
    public static ResolveInfo getResolveInfo(Context context, ComponentName componentName) {
        ResolveInfo resolveServiceInfo = null;
        if (context == null) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        NLog.d(TAG, "PackageManager = " + packageManager);
        if (componentName != null) {
            Intent componentNameIntent = new Intent();
            componentNameIntent.setComponent(componentName);
            resolveServiceInfo = packageManager.resolveService(componentNameIntent, 0);
            return resolveServiceInfo;
        }
        return null;
    }
}
