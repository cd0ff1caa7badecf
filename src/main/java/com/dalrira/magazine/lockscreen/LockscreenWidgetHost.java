/*
 * Keeps the lockscreen's ordered widgets and ad widgets in step with stored spec strings and
 * locally stored ad JSON. The constructor sets up the ad manager, starts background refreshes,
 * registers a receiver for the two update broadcasts, and then loads both sets once. Widget specs
 * come from the "lockscreen" DPreference or from defaults, are filtered in loadWidgets, built by
 * the WidgetFactory and kept in mWidgetSpecs and mWidgets. Ad beans go into mReaperAdData and
 * mWidgetAds, and getWidgets merges them by each bean's pos. Only the first registered callback
 * hears of changes, and destroy must run to release widgets and unregister the receiver.
 */
package com.dalrira.magazine.lockscreen;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrira.magazine.R;
import com.dalrira.magazine.been.ReaperAd;
import com.dalrira.magazine.cards.Reaper.ReaperApiManager;
import com.dalrira.magazine.cards.Reaper.ReaperHelper;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.lockscreen.cardpage.WidgetFactory;
import com.dalrira.magazine.lockscreen.cardpage.WidgetFactoryImpl;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.DownloadServiceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LockscreenWidgetHost implements LockscreenHost {
    private static final String TAG = "Wgt.LockscreenWidgetHost";

    private static final boolean DEBUG = true;
    private static final String OLD_PACKAGE = "com.dalrira.magazine";

    private final Context mContext;
    /**
     * Keyed by spec string; insertion order is the display order that getWidgets starts from.
     */
    private final LinkedHashMap<String, LockscreenWidget> mWidgets =
            new LinkedHashMap<String, LockscreenWidget>();
    /**
     * Holds the last applied spec list, possibly ending in a null entry, and may include specs
     * that produced no widget; loadWidgets compares against it to skip rebuilds.
     */
    protected final ArrayList<String> mWidgetSpecs = new ArrayList<String>();
    private final List<Callback> mCallbacks = new ArrayList<Callback>();
    private final WidgetHostService mServices;
    private final WidgetFactory mWidgetFactory;
    private ActivityStarter mActivityStarter;
    private PackageManager mPackageManager;

    private int mCurrentUser;

    /**
     * Ad beans and their widgets keyed by bean pos; beans sharing a pos leave mWidgetAds smaller
     * than mReaperAdData, and getWidgets then adds no ads at all.
     */
    private List<ReaperAd.DataBean> mReaperAdData = new ArrayList<>();
    private HashMap<Integer, LockscreenWidget> mWidgetAds = new HashMap<>();

    private static final String WIDGET_START = "custom(";
    public static final String WIDGET_SETTING = "lockscreen_widgets";

    /**
     * action_card_update re-reads specs from preferences, and action_reaper_update re-parses the
     * stored ad JSON.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "broadcastReceiver.onReceive action = " + intent.getAction());
            if (TextUtils.equals("action_card_update", intent.getAction())) {
                loadWidgets();
            } else if (TextUtils.equals("action_reaper_update", intent.getAction())) {
                loadAdSp();
            }
        }
    };

    public interface ActivityStarter {
        void startRunnableDismissingKeyguard(Runnable runnable);
    }

    public LockscreenWidgetHost(Context context, ActivityStarter activityStarter) {
        mContext = context;
        mActivityStarter = activityStarter;
        mServices = new WidgetHostService(this, ThreadPoolUtil.BG_LOOPER);
        mWidgetFactory = new WidgetFactoryImpl(this, ThreadPoolUtil.executorService);
        mPackageManager = context.getPackageManager();

        // Retry once if the first initialization fails
        try {
            initReaper();
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                initReaper();
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }

        // The loads at the end of the constructor read what is already stored; refreshed data
        // reaches this host through the two broadcasts the receiver handles.
        startUpdateWebWidgets();
        startUpdateReaperData();
        registerWebUpdateReciever();
        loadWidgets();
        loadAdSp();
    }

    /**
     * The stored consent flag defaults to true when unset and is pushed to the manager only when
     * it differs from the manager's current value.
     */
    private void initReaper() {
        ReaperApiManager.getInstance().initReaper(mContext);
        boolean GDPRConsent = new DPreference(mContext, "lockscreen")
                .getPrefBoolean("personal_ad_recommendation", true);
        if (GDPRConsent != ReaperApiManager.getInstance().isGDPRConsent()) {
            ReaperApiManager.getInstance().updateGDPRConsent(GDPRConsent);
        }
    }
    private void startUpdateWebWidgets() {
        DownloadServiceUtil.startUpdateWebWidgets(mContext);
    }

    private void startUpdateReaperData() {
        DownloadServiceUtil.startUpdateReaperData(mContext);
    }

    private void registerWebUpdateReciever() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_card_update");
        intentFilter.addAction("action_reaper_update");
        mContext.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Each widget is destroyed before the maps are cleared; unregisterReceiver throws
     * IllegalArgumentException if the receiver is not registered, so this runs once per instance.
     */
    public void destroy() {
        for (LockscreenWidget w : mWidgets.values()) {
            w.destroy();
        }

        mServices.destroy();
        mWidgets.clear();
        mWidgetSpecs.clear();
        mCallbacks.clear();
        mReaperAdData.clear();
        mWidgetAds.clear();
        mContext.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    @Override
    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public Collection<LockscreenWidget> getWidgets() {

        // Widgets of disabled or missing packages are filtered out on each call, without touching
        // mWidgets.
        Map<String, LockscreenWidget> lockscreenWidgetMap = clearDisabledWidget(mWidgets);
        List<LockscreenWidget> lockscreenWidgets = new ArrayList<>(lockscreenWidgetMap.values());
        // widgetsTemp keeps the unmodified order so that a bean's pos always refers to the
        // original k-th widget, however many ads were already inserted.
        List<LockscreenWidget> widgetsTemp = new ArrayList<>(lockscreenWidgetMap.values());

        Log.d(TAG, "getWidgets pre lockscreenWidgets = " + lockscreenWidgets);
        if (mWidgetAds != null && mReaperAdData != null && mReaperAdData.size() == mWidgetAds.size()) {
            for (ReaperAd.DataBean bean : mReaperAdData) { //AD view
                // A pos past the widget count, or pos_type 3, appends the ad at the end; with
                // three widgets a pos of 5 lands last.
                if (lockscreenWidgetMap.size() < bean.pos || bean.pos_type == 3) {
                    lockscreenWidgets.add(mWidgetAds.get(bean.pos)); //广告时直接add
                } else if (bean.pos != 0) {
                    for (int i = 0; i <= lockscreenWidgets.size(); i++) {
                        if (widgetsTemp.get(bean.pos - 1) == lockscreenWidgets.get(i)) { //后面非searchbar的view
                            lockscreenWidgets.add(i + 1, mWidgetAds.get(bean.pos)); //自己是0，需插入+1
                            break;
                        }
                    }
                } else {
                    lockscreenWidgets.add(0, mWidgetAds.get(bean.pos)); //自己是0
                }
            }
        }
        widgetsTemp.clear();
        Log.d(TAG, "getWidgets lockscreenWidgets = " + lockscreenWidgets);
        return lockscreenWidgets;
    }

    @Override
    public void startRunnableDismissingKeyguard(Runnable runnable) {
        // Without a starter the runnable is only logged and never run.
        if (mActivityStarter != null) mActivityStarter.startRunnableDismissingKeyguard(runnable);
        else Log.d(TAG, "mActivityStarter is null ");
    }

    public void setActivityStarter(ActivityStarter activityStarter) {
        mActivityStarter = activityStarter;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public WidgetHostService getWidgetHostServices() {
        return mServices;
    }

    @Override
    public void warn(String message, Throwable t) {
    }

    @Override
    public int indexOf(String spec) {
        return mWidgetSpecs.indexOf(spec);
    }

    private void loadWidgets() {
        List<String> spec = loadWidgetsSpecs();
        loadWidgets(spec);
    }

    /**
     * Mutates the given list in place with remove and add, so it must be modifiable; spec strings
     * look like "custom(<package>/<component>" and are split on "/".
     */
    public void loadWidgets(List<String> bundle) {

        if (DEBUG) Log.d(TAG, "Recreating widgets");

        List<String> specs = bundle;
        int count = 0;
        boolean hasunlockcalendar = false;
        // First pass drops nulls and entries without a "/", counts calendar-like first parts (the
        // count rises before the length check) and notes whether com.android.calendar is
        // installed.
        for (int i = 0; i < specs.size(); i++){
            if (specs.get(i) == null) {
                specs.remove(i);
                i--;
                continue;
            }
            String[] widgets = specs.get(i).split("/");
            if(widgets[0].contains("calendar")){
                count ++;
                String pkg = widgets[0].substring("custom(".length());
                if(("com.android.calendar".equals(pkg))
                        && CommonUtil.isPackageExist(mPackageManager, pkg)){
                    hasunlockcalendar = true;
                }
            }
            if(widgets.length < 2){
                specs.remove(i);
                i--;
                continue;
            }else{
				// Specs for this app's own package get a leading-dot component expanded to a full
				// class name, and the rewritten spec takes the same index.
				if (widgets[0].endsWith("com.dalrira.magazine")) {
					String component = widgets[1];
					if (component.startsWith(".")) {
						component = "com.dalrira.magazine" + component;
					}
					String replace = widgets[0].replace("com.dalrira.magazine", "com.dalrira.magazine");
					specs.remove(i);
					specs.add(i, replace + "/" + component);
				}
            }
        }
        // Second pass drops custom specs whose package is not installed; when any calendar spec
        // was seen, it thins calendar specs according to the remote view permission.
        boolean flag_permission = WidgetSystemPermissionHelper.getINSTANCE().checkRemoteViewPermission(mContext);
        int num = 0;
        for (int i = 0; i < specs.size(); i++){
            String[] widgets = specs.get(i).split("/");
            if (widgets.length > 0 && widgets[0].startsWith(WIDGET_START)) {
                String pkg = widgets[0].substring(WIDGET_START.length());
                if(!CommonUtil.isPackageExist(mPackageManager, pkg)){
                    Log.d(TAG, "loadWidgets " + pkg + " not exist");
                    specs.remove(i);
                    i -- ;
                } else {
                    // Non-calendar specs, and every spec when no calendar was counted, stay as
                    // they are.
                    if(count < 1 || !pkg.contains("calendar")){
                        continue;
                    }
                    // Keep only one calendar widget
                    if (flag_permission) {
                        // With the permission only com.schedule.calendar survives among calendar
                        // specs.
                        if(!"com.schedule.calendar".equals(pkg)){
                            specs.remove(i);
                            i --;
                        } else {
                            if(!CommonUtil.isPackageExist(mPackageManager, pkg)){
                                specs.remove(i);
                                i --;
                            }
                        }
                    } else {
                        // Without the permission the system calendar wins if installed; otherwise
                        // only the first installed calendar is kept, e.g. two calendar specs keep
                        // the first (num becomes 1) and drop the second.
                        if(hasunlockcalendar) {
                            if(!"com.android.calendar".equals(pkg)){
                                specs.remove(i);
                                i--;
                            }
                        } else {
                            if(!(num == 0 && CommonUtil.isPackageExist(mPackageManager, pkg))) {
                                specs.remove(i);
                                i--;
                            } else {
                                num ++;
                            }
                        }
                    }
                }
            }
        }
        // num only grows in the no-permission branch, so with the permission and an installed
        // system calendar a null spec is appended, which then goes through createWidget like any
        // other spec.
        boolean hasCalendar = WidgetSystemPermissionHelper.getINSTANCE().checkRemoteViewPermission(mContext);
        if(hasCalendar && hasunlockcalendar && num == 0){
            specs.add(null);
        }
        // Short-circuit if the the refit of views is not needed.
        if (specs.equals(mWidgetSpecs)) {
            // An unchanged list means no widget is rebuilt and no callback fires.
            return;
        }

        // Widgets whose spec vanished are destroyed before any new ones are built.
        ArrayList<LockscreenWidget> ended = new ArrayList<LockscreenWidget>();
        for (Map.Entry<String, LockscreenWidget> tile : mWidgets.entrySet()) {
            if (!specs.contains(tile.getKey())) {
                ended.add(tile.getValue());
            }
        }

        for (LockscreenWidget tile : ended) {
            tile.destroy();
        }

        LinkedHashMap<String, LockscreenWidget> widgets =
                new LinkedHashMap<String, LockscreenWidget>();
        for (String spec : specs) {
            LockscreenWidget w = mWidgets.get(spec);
            // CustomWidget instances are always rebuilt even when their spec is unchanged; a
            // failed, null or unavailable result is left out of the map while its spec stays in
            // mWidgetSpecs.
            if (w == null || w instanceof CustomWidget) {
                if (DEBUG) Log.d(TAG, "Creating widget: " + spec);
                try {
                    if (w != null) w.destroy();
                    w = createWidget(spec);

                    if (w != null) {
                        if (!w.isAvailable()) {
                            w.destroy();
                            continue;
                        }
                        w.setWidgetSpec(spec);
                        widgets.put(spec, w);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, "Error creating tile for spec: " + spec, t);
                }
            } else {
                // Other cached widgets are reused if still available, after their old callbacks
                // are removed.
                if (w.isAvailable()) {
                    if (DEBUG) Log.d(TAG, "Adding " + w);
                    w.removeCallbacks();
                    widgets.put(spec, w);
                } else {
                    w.destroy();
                }
            }
        }

        // Shared state is replaced only after every widget is built, so an exception above leaves
        // the previous set intact.
        mWidgetSpecs.clear();
        mWidgetSpecs.addAll(specs);
        mWidgets.clear();
        mWidgets.putAll(widgets);

        if (mCallbacks.size() > 0) {
            mCallbacks.get(0).onWidgetsChanged();
        }
    }

    @Override
    public void removeWidget(String spec) {
        // Starts from the applied specs, drops only the first match, saves and rebuilds at once.
        List<String> specs = new ArrayList<String>(mWidgetSpecs);
        specs.remove(spec);

        DPreference config = new DPreference(mContext,
                "lockscreen");
        if (DEBUG) Log.d(TAG, "removeWidget specs:" + specs);
        config.setPrefString(WIDGET_SETTING,
                TextUtils.join(",", specs));

        loadWidgets(specs);
    }

    public void addWidget(String spec) {
        // Starts from the saved preference, not the applied list, and appends at the end; an
        // existing spec is ignored.
        List<String> specs = loadWidgetsSpecs();
        if (specs.contains(spec)) return;

        specs.add(spec);
        if (DEBUG) Log.d(TAG, "addWidget widgetSpecs:" + specs);

        DPreference config = new DPreference(mContext,
                "lockscreen");
        config.setPrefString(WIDGET_SETTING,
                TextUtils.join(",", specs));

        loadWidgets(specs);
    }

    /**
     * The new component goes to the front; changeWidgets only saves the list, so mWidgets changes
     * on a later loadWidgets.
     */
    public void addWidget(ComponentName component) {
        List<String> newSpecs = new ArrayList(mWidgetSpecs);

        newSpecs.add(0, CustomWidget.toSpec(component));

        changeWidgets(mWidgetSpecs, newSpecs);
    }

    public void removeWidget(ComponentName component) {
        List<String> newSpecs = new ArrayList(mWidgetSpecs);

        newSpecs.remove(CustomWidget.toSpec(component));

        changeWidgets(mWidgetSpecs, newSpecs);
    }

    /**
     * Each custom spec in the old list that is missing from the new one gets a lifecycle manager
     * run through stop, removal, not-added marking and unbind in that order; the new list is then
     * saved as comma-separated text.
     */
    public void changeWidgets(List<String> removeSpecs, List<String> addSpecs) {

        int startSize = removeSpecs.size();
        int endSize = addSpecs.size();

        for (int i = 0; i < startSize; i++) {
            String spec = removeSpecs.get(i);
            if (spec == null || !spec.startsWith(WIDGET_START)) continue;
            if (addSpecs.contains(spec)) continue;
            ComponentName component = CustomWidget.getComponentFromSpec(spec);
            Intent intent = new Intent().setComponent(component);
            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one.
            WidgetLifecycleManager lifeManager =
                    new WidgetLifecycleManager(new Handler(), mContext, mServices, intent);

            lifeManager.onStopListening();
            lifeManager.onWidgetRemoved();
            WidgetLifecycleManager.setWidgetAdded(mContext, component, false);
            lifeManager.flushMessagesAndUnbind();
        }
        Log.d(TAG, "saveCurrentWidgets " + addSpecs);
        new DPreference(mContext, "lockscreen")
                .setPrefString(WIDGET_SETTING, TextUtils.join(",", addSpecs));
    }

    /**
     * A null result means the factory has no widget for the spec; loadWidgets then skips it.
     */
    public LockscreenWidget createWidget(String spec) {
        LockscreenWidget widget = mWidgetFactory.createWidget(spec);
        if (widget != null) {
            return widget;
        } else {
            return null;
        }
    }

    public LockscreenWidgetView createWidgetView(LockscreenWidget cached) {
        LockscreenWidgetView widget = mWidgetFactory.createWidgetView(cached);
        if (widget != null) {
            return widget;
        }
        return null;
    }

    protected List<String> loadWidgetsSpecs() {
        DPreference mPref = new DPreference(mContext, "lockscreen");
        // A null default lets loadWidgetSpecs tell "never saved" apart from a saved empty list.
        String defaultWidget = null;
        final String settingValue = mPref.getPrefString(WIDGET_SETTING, defaultWidget);
        return loadWidgetSpecs(mContext, settingValue);
    }

    /**
     * Precedence for the list is the saved setting, then the custom preference, then the resource
     * string; the default list itself comes from the custom preference or the resource.
     */
    protected synchronized List<String> loadWidgetSpecs(Context context, String settingValue) {
        final Resources res = context.getResources();
        String defaultTileList = Utils.getInstance(context).getCustomPrefrence("lockscreen_widgets_default");
        if (TextUtils.isEmpty(defaultTileList)) {
            defaultTileList = res.getString(R.string.lockscreen_widgets_default);
        }
        if (!TextUtils.isEmpty(defaultTileList))
            defaultTileList = defaultTileList.trim();

        Log.d(TAG, "defaultTileList1: " + defaultTileList);
        final String setting;
        if (settingValue == null) {
            String customValue = Utils.getInstance(context).getCustomPrefrence("lockscreen_widgets");
            setting = TextUtils.isEmpty(customValue) ? res.getString(R.string.lockscreen_widgets) : customValue;
            if (DEBUG) Log.d(TAG, "Loaded widget specs from config: " + setting);
        } else {
            setting = settingValue;
            if (DEBUG) Log.d(TAG, "Loaded widget specs from setting: " + setting);
        }

        final ArrayList<String> tiles = new ArrayList<String>();
        final String[] tilesArray = setting.split(",");
        boolean addedDefault = false;
        // Blank tokens are skipped and "default" expands only once: "a, default ,b,default" with
        // default "x,y" gives [a,x,y,b]; expanded entries are not trimmed.
        for (int i = 0; i < tilesArray.length; i++) {
            String tile = tilesArray[i].trim();
            if (tile.isEmpty()) continue;
            if (tile.equals("default")) {

                if (!addedDefault) {
                    tiles.addAll(Arrays.asList(defaultTileList.split(",")));
                    addedDefault = true;
                }
            } else {
                tiles.add(tile);
            }
        }
        return tiles;
    }

    private void loadAdSp() {
        List<ReaperAd.DataBean> adLists = getAdData();
        // Gson returns null for empty or missing JSON, so nothing changes then; an equal list also
        // skips the rebuild.
        if (adLists == null || mReaperAdData.equals(adLists)){
            return;
        }
        Log.d(TAG, "loadAdSp reaperAds = " + adLists);
        // Ad widgets already built for a pos are reused and only new positions get a factory
        // widget; positions no longer present are dropped.
        Map<Integer, LockscreenWidget> temp = new HashMap<>(mWidgetAds);
        mReaperAdData.clear();
        mWidgetAds.clear();
        mReaperAdData.addAll(adLists);
        if (mReaperAdData.size() > 0) {
            for (ReaperAd.DataBean bean : mReaperAdData) {
                if (temp.get(bean.pos) != null){
                    mWidgetAds.put(bean.pos, temp.get(bean.pos));
                } else{
                    mWidgetAds.put(bean.pos, mWidgetFactory.createWidget(bean));
                }
            }
        }
        temp.clear();
        Log.d(TAG, "loadAdSp mWidgetAds = " + mWidgetAds);
        // Notifies only the first callback, as loadWidgets does.
        if (mCallbacks.size() > 0) {
            mCallbacks.get(0).onWidgetsChanged();
        }
    }

    private List<ReaperAd.DataBean> getAdData() {
        String adJson = ReaperHelper.getReaperFromLocation(mContext);
        Log.d(TAG, "adJson = " + adJson);
        Gson gson = new Gson();
        // The TypeToken keeps the generic List element type so Gson builds DataBean objects.
        return gson.fromJson(adJson, new TypeToken<List<ReaperAd.DataBean>>(){}.getType());
    }

    /**
     * Appends without a duplicate check and replaces any widget at the same pos; no callback is
     * fired.
     */
    public void addAdWidget(ReaperAd.DataBean bean) {
        if (bean == null) return;
        mReaperAdData.add(bean);
        mWidgetAds.put(bean.pos, mWidgetFactory.createWidget(bean));
    }

    /**
     * Removes the first equal bean and the widget at its pos.
     */
    public void removeAdWidget(ReaperAd.DataBean bean) {
        if (bean == null) return;
        mReaperAdData.remove(bean);
        mWidgetAds.remove(bean.pos);
    }

    public void updateReaperStatus() {
        Log.d(TAG, "updateReaperStatus()");
        // frequencyIndex cycles 0 to frequency-1: with frequency 3 it goes 0, 1, 2, 0; a frequency
        // of 0 leaves the bean untouched, and all beans are then written back.
        for (ReaperAd.DataBean bean : mReaperAdData) {
            if (bean.frequency != 0) {
                bean.frequencyIndex += 1;
                if (bean.frequencyIndex == bean.frequency) {
                    bean.frequencyIndex = 0;
                }
            }
        }
        ReaperHelper.updateReaper(mContext, mReaperAdData);
    }

    /**
     * clear disable or non-exist widget
     */
    private Map<String, LockscreenWidget> clearDisabledWidget(@NonNull Map<String, LockscreenWidget> map) {
        NLog.d(TAG, "widget size : %d", mWidgets.size());
        // Only custom specs are checked; a package whose enabled state is disabled, or whose
        // lookup throws, for example because it is not installed, is left out of the returned
        // copy.
        Map<String, LockscreenWidget> result = new LinkedHashMap<>();

        for (Map.Entry<String, LockscreenWidget> entry : map.entrySet()) {
            String key = entry.getKey();
            String[] widgets = key.split("/");
            if (widgets.length > 0 && widgets[0].startsWith(WIDGET_START)) {
                String pkg = widgets[0].substring(WIDGET_START.length());
                try {
                    int settingEnabled = mPackageManager.getApplicationEnabledSetting(pkg);
                    if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED == settingEnabled) {
                        NLog.d(TAG, "pkg %s state is disable", pkg);
                        continue;
                    }
                } catch (Exception e) {
                    NLog.printStackTrace(e);
                    continue;
                }
            }

            result.put(entry.getKey(), entry.getValue());
        }

        NLog.d(TAG, "widget map size %s", result.size());
        return result;
    }

}
