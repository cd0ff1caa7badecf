/*
 * Runs one job per start intent, chosen by the intent's action: daily active-user reporting,
 * reporting a failed magazine load, fetching the service domain, first-run switch setup and
 * lockscreen re-initialisation. onCreate starts a dedicated HandlerThread, onStartCommand posts
 * each request to it so jobs run one at a time off the main thread, and onDestroy quits its
 * looper. Reports go out through ReportUtils and EventReporter, and state lives in MagazinePref,
 * Prefs and DPreference.
 */
package com.dalrira.magazine.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.abroad.DomainsBean;
import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.activity.news.model.LockScreenNewsHelper;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.keyguard.MagazinePref;
import com.dalrira.magazine.network.http.OkHttpManager;
import com.dalrira.magazine.network.http.OkHttpResultCallback;
import com.dalrira.magazine.network.report.Event;
import com.dalrira.magazine.network.report.EventReporter;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.IOUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MobileDataWarning;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.SharePreference;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.TimeManager;
import com.dalrira.magazine.utils.Utils;
import com.dalrira.magazine.utils.Values;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AlarmService extends Service {
    private static final String TAG = "AlarmService" ;
    /**
     * Actions recognised by onStartCommand; any other action, or a null intent, does nothing.
     */
    public static final String ACTION_ACTIVE = "active";
    public static final String ACTION_LOAD_MAGAZINE = "load_magazine";
    public static final String ACTION_RELOAD = "reload";
    public static final String ACTION_DOMAIN_ROUTE = "domain_route";
    public static final String ACTION_NOVICE_PROTECT = "novice_protect";
    private Context mContext;
    private Handler mServiceHandler;
    /**
     * Looper of the worker thread, quit in onDestroy so the thread ends with the service.
     */
    private volatile Looper mServiceLooper;
    /**
     * Last reporting day, reloaded from MagazinePref on every activeShowEvent call.
     */
    private String mLastUpdateTime;
    /**
     * Whether first-run setup has already run, reloaded on every setNoviceProtect call.
     */
    private boolean mLastNovice ;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // The looper is taken straight away, so newHandlerThread must return a thread that is
        // already started.
        HandlerThread thread = ThreadPoolUtil.newHandlerThread("AlarmService");
        mServiceLooper = thread.getLooper();
        mServiceHandler = new Handler(mServiceLooper);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Posting runs every action on the one worker thread, so jobs never overlap and the main
        // thread is not blocked.
        mServiceHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != intent) {
                    String action = intent.getAction();
                    if (ACTION_LOAD_MAGAZINE.equals(action)) {
                        loadMagazineEvent();
                    } else if (ACTION_ACTIVE.equals(action)) {
                        activeShowEvent();
                    } else if (ACTION_DOMAIN_ROUTE.equals(action)) {
                        requestDomain(mContext);
                    } else if (ACTION_NOVICE_PROTECT.equals(action)) {
                        setNoviceProtect() ;
                    } else if (ACTION_RELOAD.equals(action)){
                        MagazineLockscreenKeeper.initMgzLockscreenIfNeed(mContext) ;
                    }
                }
            }
        });
        // Returns the base class's default start mode; the work itself is already queued.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mServiceLooper.quit();
    }

    /**
     * Gives wallpaper when switch_screen_on is 1 in the shared DPreference store, and magazine
     * otherwise, including when the store is missing or reading it throws.
     */
    private String getShowNextType() {
        try {
            if (!DPreference.inspectExist(mContext)) {
                return "magazine";
            }
            DPreference preference = new DPreference(mContext, "com.dalrira.magazine_preferences");
            int switchState = preference.getPrefInt("switch_screen_on", 0);
            return switchState == 1 ? "wallpaper" : "magazine";
        } catch (Exception e) {
            return "magazine";
        }
    }

    /**
     * <p> Report user active event every day </p>
     */
    private void activeShowEvent() {
        mLastUpdateTime = MagazinePref.getString(mContext, "last_update_day", "");
        // Runs at most once per day: the stored day is compared with today's, and today is written
        // back only after the active report is sent, so a throw before that point leaves the next
        // call free to retry.
        if (!mLastUpdateTime.equals(TimeManager.timestamptodate())) {
            HashMap<String, String> params = new HashMap<>(6);
            params.put("on_off_state", Utils.isMagazineOn(mContext) ? "on" : "off");
            // Version names of the system UI and the theme package go into the report; a null
            // theme package name gives an empty string.
            params.put("systemui_versionname", CommonUtil.getPackageVersionName(mContext.getPackageManager(), "com.android.systemui"));
            String maghemePkgName = MagazineLockscreenKeeper.getThemePackageName(mContext);
            params.put("theme_app_versionname", maghemePkgName != null ? CommonUtil.getPackageVersionName(mContext.getPackageManager(), maghemePkgName) : "");
            params.put("zone0_zone1_lang_country", Utils.getInstance(mContext).getZoneLangCountry());
            params.put("switch_screen_on", getShowNextType());
            params.put("news_on_off_state", LockScreenNewsHelper.get(mContext).isOpen(mContext) ? "on" : "off");
            ReportUtils.getInstance(mContext).onEvent("active", params);
            MagazinePref.putString(mContext, "last_update_day", TimeManager.timestamptodate());
            // AD_on_off reports the show_recommendation flag, which is on by default.
            if (SharePreference.getInstance(mContext).readBoolean("show_recommendation", true)) {
                EventReporter.report(mContext, new Event.Builder("AD_on_off")
                        .addAttrs("state", "on").build());
            } else {
                EventReporter.report(mContext, new Event.Builder("AD_on_off")
                        .addAttrs("state", "off").build());
            }

            reportAdConfig();
        }
    }

    /**
     * Reports when ad configs for activity and non-activity positions are not both present.
     */
    private void reportAdConfig() {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(Values.TABLE_CONFIG_URI, null, null, null, null);
            if (cursor != null) {
                // Rows are walked from the first; on an empty cursor isAfterLast is true at once,
                // so both flags below end false and the diagnostic event is sent.
                cursor.moveToFirst();
                // Keyed by is_activity, so it holds at most two entries and keeps only the last
                // valid row of each kind.
                Map<Boolean, String> adConfig = new HashMap<Boolean, String>(2);
                while (!cursor.isAfterLast()) {
                    String adType = cursor.getString(cursor.getColumnIndexOrThrow("adv_insert_position"));
                    boolean isActAd = cursor.getInt(cursor.getColumnIndexOrThrow("is_activity")) == 1;
                    if (!TextUtils.isEmpty(adType)) {
                        // Spaces are stripped and full-width commas normalised before splitting,
                        // but the raw adType string is what gets stored.
                        String[] adArray = adType.replace(" ", "").replace("，", ",").split(",");
                        // A value of exactly none is treated as having no ad configuration.
                        if (!"none".equals(adType) && adArray.length > 0 ) {
                            adConfig.put(isActAd, adType);
                            NLog.d(TAG, "is ad config: %s", adType);
                        } else {
                            NLog.w(TAG, "not ad config: %s", adType);
                        }
                    }
                    cursor.moveToNext();
                }

                boolean hasActAd = !TextUtils.isEmpty(adConfig.get(true));
                boolean hasNotActAd = !TextUtils.isEmpty(adConfig.get(false));
                if (hasActAd && hasNotActAd) {
                    NLog.d(TAG, "exist ad config");
                } else {
                    NLog.w(TAG, "not exist ad config actAd:%b, notActAd:%b", hasActAd, hasNotActAd);
                    // Diagnostics for ad_config_not_exist: the config's last-modified time, the
                    // day of the last request, whether mobile data may be used, and the phone
                    // channel.
                    String allowUseMobileNetwork = "" + MobileDataWarning.getInstance(getApplicationContext()).allowUseMobileData();
                    String lastTime = Prefs.getString(mContext, "config_reaper_config_last_modify_time", "");
                    long last_time_request = Prefs.getLong(mContext, "last_time_request", 0);
                    // A missing last_time_request defaults to 0, the epoch, and is formatted as
                    // yyyy-MM-dd in the device's default locale.
                    String lastTimeRequest = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(last_time_request));
                    EventReporter.report(mContext,
                            new Event.Builder("ad_config_not_exist")
                                    .addAttrs("last_time", lastTime)
                                    .addAttrs("last_time_request", lastTimeRequest)
                                    .addAttrs("allow_mobile_data", allowUseMobileNetwork)
                                    .addAttrs("phone_channel", Settings.getChanel()).build());
                }
            }
        } catch (Exception e) {
            NLog.w(TAG , "report ad config" , e);
        } finally {
            // The cursor is closed even when a column lookup throws.
            IOUtil.closeQuietly(cursor);
        }
    }

    /**
     * <p> Report magazine loading failure event.</p>
     */
    private void loadMagazineEvent() {
        DPreference dPreference = new DPreference(mContext, "com.dalrira.magazine_preferences");
        // A missing magazine_lockscreen_loaded value also reads as 0, so it too triggers the
        // failure report.
        boolean lockscreenResult = dPreference.getPrefInt("magazine_lockscreen_loaded", 0) == 0;
        if (lockscreenResult) {
            HashMap<String, String> params = new HashMap<>();
            params.put("failed", "");
            ReportUtils.getInstance(mContext).onEvent("magazine_loaded", params);
        }
    }


    public void requestDomain(final Context context) {
        // The channel system property is the match key; a null result becomes an empty string.
        String channel = SystemProperties.get("ro.vendor.channel.number");
        StringBuffer sb = new StringBuffer();
        sb.append("https://ddns.example").append("/saf")
                .append("/service-domain").append("/queryByMatchRule");
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("matchType","channel");
        if(channel == null){
            channel = "";
        }
        map.put("matchKey",channel);
        map.put("app","magazine");
        map.put("abroad",Helper.isAbroad() ? "1" : "0");
        map.put("pkg", "com.dalrira.magazine");
        // The request is queued asynchronously, and the response is handled on the thread pool
        // rather than on the callback's thread.
        OkHttpManager.getInstance().equeueRequest(0, sb.toString(), map, new OkHttpResultCallback<DomainsBean>() {
            @Override
            public void onSuccess(final DomainsBean result) {
                Log.d(TAG, "domains=" + (result!=null?result.toString():""));
                ThreadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only a successful response carrying a domain list is used.
                            if (result != null && result.succ && result.domain != null) {

                                for (int i = 0; i < result.domain.size(); i++) {
                                    if (result.domain.get(i).serviceName.equals("magazine")) {
                                        if (result.domain.get(i).domain != null) {
                                            DPreference dp = new DPreference(mContext, "com.dalrira.magazine_preferences");
                                            dp.setPrefString("domain_url", "https://"+result.domain.get(i).domain+"/");
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "requestDomain error");
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                Log.d(TAG, error);
            }
        });
    }

    private void setNoviceProtect() {
        // at_closed equal to 1 means setup has already run, so the method returns early and later
        // calls change nothing.
        mLastNovice = MagazinePref.getInt(mContext, "at_closed", 0) == 1 ;
        boolean defaultClose = Utils.getInstance(mContext).isCustomPrefrence("pref_magazine_switch_default_close");
        Log.d(TAG, "hasGrownUp:" + true);
        if (mLastNovice) {
            return;
        }

        // Only a system app whose default-close preference is off turns the magazine on; at_closed
        // is set either way, so this block runs once.
        if (Utils.isSystemApp(mContext) && !defaultClose) {
            Utils.setMagazineOn(mContext, true);
        }

        MagazinePref.putInt(mContext, "at_closed", 1);
    }

}
