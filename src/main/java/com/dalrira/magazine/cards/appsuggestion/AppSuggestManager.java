/*
 * Builds the app suggestion list from several sources in one process-wide manager. reFlushAll
 * joins new installs, smart recommendations, recent tasks, a fixed default set and pushed entries
 * into appSuggestLists. reFlushInstalledlist and checkNewInstallListOverTime keep the new-install
 * part current, storing each install time in SPUtils under sp_app_update_time plus the package
 * name. getAppSuggestLists filters out invalid and duplicate entries and returns the first num.
 * The lists are plain ArrayLists that the methods change in place.
 */
package com.dalrira.magazine.cards.appsuggestion;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dalrira.magazine.utils.NLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AppSuggestManager {
    /**
     * Cap on recent-task entries, passed to AppSuggestUtils.getRecentTasks and applied again after
     * filtering.
     */
    private static final int RECENT_NUM = 6;
    /**
     * Cap on new-install entries kept by reFlushNewInstallList.
     */
    private static final int NEW_INSTALL_NUM = 4;
    /**
     * volatile so the double-checked getInstance sees a fully built instance.
     */
    private static volatile AppSuggestManager instance;

    private static final String TAG = "AppSuggestManager";
    private Context mContext;

    public List<AppSuggest> appSuggestLists = new ArrayList<>();         //所有的推荐列表中被显示出来的部分
    private List<AppSuggest> newInstallList = new ArrayList<>();        //新安装的应用列表
    private List<AppSuggest> smartRecommenList = new ArrayList<>();         //计算出的推荐列表数据
    private List<AppSuggest> recentTaskList = new ArrayList<>();         //最近使用列表数据
    private List<AppSuggest> pushList = new ArrayList<>();         //推送列表数据
    /**
     * Minutes after install or update during which an app counts as new.
     */
    public static final int MAX_INSTALL_TIME = 90;
    public static final String SP_APP_UPDATE_TIME = "sp_app_update_time";

    /**
     * Fallback packages that addDefaultList adds when they resolve with an icon, title and intent.
     */
    private static final String[] DEFAULT_PACKAGE = new String[]{
            "com.android.phone",
            "com.dalrira.android.contacts",
            "com.android.mms",
            "com.android.camera",
            "com.android.settings",
            "com.qihoo.browser",
            "com.android.chrome",
            "com.android.vending"};

    private AppSuggestManager(Context context) {
        // The singleton keeps the application context rather than whatever context was passed in.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static AppSuggestManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppSuggestManager.class) {
                if (instance == null) {
                    instance = new AppSuggestManager(context);
                }
            }
        }
        return instance;
    }

    public List<AppSuggest> getAppSuggestLists(int num) {
        // The first pass removes entries that lack an icon, a title or an intent, or whose intent
        // has neither action nor component. The i-- revisits the index that now holds the next
        // entry.
        for (int i = 0; i < appSuggestLists.size(); i++) {
            if (appSuggestLists.get(i).intent == null
                    || ((TextUtils.isEmpty(appSuggestLists.get(i).intent.getAction())
                    && appSuggestLists.get(i).intent.getComponent() == null))
                    || appSuggestLists.get(i).icon == null
                    || TextUtils.isEmpty(appSuggestLists.get(i).title)) {
                appSuggestLists.remove(i);
                i--;
            }
        }

        // The second pass keeps the first entry for each package and removes later duplicates, so
        // sources earlier in reFlushAll's order win.
        for (int i = 0; i < appSuggestLists.size() - 1; i++) {
            for (int j = i + 1; j < appSuggestLists.size(); j++) {
                if (appSuggestLists.get(i).packageName.equals(appSuggestLists.get(j).packageName)) {
                    appSuggestLists.remove(j);
                    j--;
                }
            }
        }

        // Returns the list itself or a subList view of it, not a copy; 10 entries with num 4 give
        // entries 0 to 3.
        if (num > appSuggestLists.size()) {
            return appSuggestLists;
        }
        return appSuggestLists.subList(0, num);
    }

    /**
     * 列表顺序：NewInstall --> recommend --> recentTask --> default --> push
     * NewInstall类型最多4个，recentTask（最近任务类型）最多6个
     */
    public void reFlushAll() {
        // reFlushRecentTaskList inserts at newInstallList.size() + smartRecommenList.size(), so
        // both blocks must already be at the front when it runs.
        appSuggestLists.clear();
        appSuggestLists.addAll(newInstallList);
        NLog.d(TAG, "AppSuggestManager.newInstallList = %s", Arrays.toString(newInstallList.toArray()));

        appSuggestLists.addAll(smartRecommenList);
        reFlushRecentTaskList();
        // Defaults are appended only for packages not yet listed. Push entries follow without a
        // check, and any duplicates are removed later by getAppSuggestLists.
        addDefaultList();

        appSuggestLists.addAll(pushList);
    }


    /**
     * 更新新安装列表，最多保留4个，已存在的应用不重复添加
     */
    public void reFlushNewInstallList(boolean isAdd, AppSuggest suggest) {
        if (suggest == null) return;
        String key = SP_APP_UPDATE_TIME + suggest.packageName;
        // Removal deletes the stored time and the first matching entry from both the shown list
        // and newInstallList.
        if (!isAdd) {
            SPUtils.getInstance(mContext).delete(key);
            for (int j = 0; j < appSuggestLists.size(); j++) {
                if (appSuggestLists.get(j).packageName.equals(suggest.packageName)) {
                    appSuggestLists.remove(j);
                    break;
                }
            }
            for (int j = 0; j < newInstallList.size(); j++) {
                if (newInstallList.get(j).packageName.equals(suggest.packageName)) {
                    newInstallList.remove(j);
                    break;
                }
            }
            return;
        }

        // A package already in newInstallList is ignored and keeps its original stored time.
        for (int i = 0; i < newInstallList.size(); i++) {
            if (suggest.packageName.equals(newInstallList.get(i).packageName)) {
                return;
            }
        }
        // The new-install block is taken out of the shown list and put back at the front after the
        // update. AppSuggest does not override equals, so removeAll matches these exact objects.
        appSuggestLists.removeAll(newInstallList);

        // With four entries, the one at index 0 is dropped: [w,x,y,z] plus e becomes [e,x,y,z].
        if (newInstallList.size() >= NEW_INSTALL_NUM) {
            newInstallList = new ArrayList<>(newInstallList.subList(1, NEW_INSTALL_NUM));
        }
        newInstallList.add(0, suggest);
        appSuggestLists.addAll(0, newInstallList);
        // The stored time is what checkNewInstallListOverTime later compares against the clock.
        SPUtils.getInstance(mContext).put(key, suggest.appUpdateTime);

    }


    /**
     * 重新生成recentTask列表，如果APP已经显示在推荐列表，则不显示
     */
    public void reFlushRecentTaskList() {
        // The previous recent tasks are removed by identity before new ones are fetched.
        appSuggestLists.removeAll(recentTaskList);
        recentTaskList = AppSuggestUtils.getRecentTasks(mContext, RECENT_NUM);
        if (recentTaskList.size() > 0) {
            // Drops any task whose package already appears in appSuggestLists; i-- keeps the index
            // on the next task after a removal.
            for (int i = 0; i < recentTaskList.size(); i++) {
                for (AppSuggest suggest : appSuggestLists) {
                    if (suggest.packageName.equals(recentTaskList.get(i).packageName)) {
                        recentTaskList.remove(i);
                        i--;
                        break;
                    }
                }
            }
        }
        // The trim keeps a longer result from getRecentTasks to six entries, as a subList view.
        if (recentTaskList.size() > RECENT_NUM) {
            recentTaskList = recentTaskList.subList(0, RECENT_NUM);
        }
        appSuggestLists.addAll(newInstallList.size() + smartRecommenList.size(), recentTaskList);
        NLog.d(TAG, "AppSuggestManager.recentTaskList = %s", Arrays.toString(recentTaskList.toArray()));
    }


    /**
     * 检测new install列表中的APP是否超时，超过MAX_INSTALL_TIME分钟，则删除之
     */
    public void checkNewInstallListOverTime() {
        // Reads every stored preference whose key contains the prefix, and casts each value to the
        // long that reFlushNewInstallList stores.
        Map<String, Object> map = SPUtils.getInstance(mContext).getAll();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            if (key.contains(SP_APP_UPDATE_TIME)) {
                long time = (long) entry.getValue();
                // Elapsed minutes: an install 100 minutes ago gives 100, which is above 90, so
                // that package is removed.
                long maxTime = (System.currentTimeMillis() - time) / 1000 / 60;
                if (maxTime > MAX_INSTALL_TIME) {
                    for (int i = 0; i < newInstallList.size(); i++) {
                        if (key.equals(SP_APP_UPDATE_TIME + newInstallList.get(i).packageName)) {
                            reFlushNewInstallList(false, newInstallList.get(i));
                        }
                    }
                }
            }
        }
    }


    private void sendReflushBraodcast() {
        Intent intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
        mContext.sendBroadcast(intent);
    }

    public void reFlushInstalledlist() {
        // newInstallList starts empty, so the loop rebuilds it from the package manager.
        newInstallList.clear();
        PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfoList) {
            // Packages under these prefixes are never offered as new installs.
            if(packageInfo.packageName.startsWith("com.android")||packageInfo.packageName.startsWith("com.dalrira")
                    ||packageInfo.packageName.startsWith("com.google")||packageInfo.packageName.startsWith("android")||packageInfo.packageName.startsWith("plugin")){
                continue;
            }else if((System.currentTimeMillis() - packageInfo.lastUpdateTime)/1000/60<MAX_INSTALL_TIME){
                AppSuggest appSuggest =new AppSuggest();
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                appSuggest.title=applicationInfo.loadLabel(packageManager).toString();
                appSuggest.icon=applicationInfo.loadIcon(packageManager);
                appSuggest.appUpdateTime = packageInfo.lastUpdateTime;
                Intent intent=packageManager.getLaunchIntentForPackage(packageInfo.packageName);
                appSuggest.packageName=packageInfo.packageName;
                appSuggest.intent=intent;
                appSuggest.id=-1;
                // Each app goes through reFlushNewInstallList, so the cap of four and the front
                // placement in appSuggestLists apply to it.
                reFlushNewInstallList(true,appSuggest);
            }
        }

    }

    @NonNull
    private List<AppSuggest> getDefaultList() {
        List<AppSuggest> list = new ArrayList<>();
        for (String pkg : DEFAULT_PACKAGE) {
            AppSuggest appSuggest = AppSuggestUtils.getAppSuggestFromPackageManager(mContext, pkg);
            // Only packages that resolve with an icon, a title and an intent are offered; the
            // others are left out.
            if (appSuggest != null && appSuggest.icon != null && appSuggest.title != null && appSuggest.intent != null) {
                list.add(appSuggest);
            }
        }
        NLog.d(TAG, "AppSuggestManager.defaultList = %s", Arrays.toString(list.toArray()));
        return list;
    }

    private void addDefaultList() {
        NLog.d(TAG, "#addDefaultList");
        List<AppSuggest> defaltList = getDefaultList();
        for (int i = 0; i < defaltList.size(); i++) {
            AppSuggest suggest = defaltList.get(i);
            if(suggest != null) {
                boolean contain = false;
                // A default is added only if no listed entry has the same package name.
                for (int j = 0; j<appSuggestLists.size(); j++) {
                    if(suggest.packageName.equals(appSuggestLists.get(j).packageName)) {
                        contain = true;
                        break;
                    }
                }
                if (!contain) {
                    appSuggestLists.add(suggest);
                    NLog.d(TAG, "#addDefaultList add suggest: %s", suggest.toString());
                }
            }
        }
    }
}
