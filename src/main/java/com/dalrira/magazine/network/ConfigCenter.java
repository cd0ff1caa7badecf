/*
 * Pulls the magazine app's remote configuration from a config server, writes it into
 * content-provider tables and preferences, and keeps refreshing it on a timer.
 * registerConfigListener (or requestSubsTypeConfig) starts one worker thread per API key through
 * getConfigCenterData. Each thread asks shouldDoAllSync whether a full download is needed, then
 * posts the "data"/"attribute" arrays to the main thread, where parseData hands them to the
 * matching parse method. A Bundle-based path does the same for pushes arriving through mListener.
 * The fields mTimerTask, mOnCompleteCallback, mRegistered and mIsRegisteredSuccess are shared by
 * both paths and by the timer thread, which re-arms itself on every run.
 */
package com.dalrira.magazine.network;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.serversdk.AppConf;
import com.dalrira.configcenter.proxy.ConfigManager;
import com.dalrira.configcenter.proxy.ConfigStateListener;
import com.dalrira.configcenter.proxy.RequestInfo;
import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.abroadmagazine.AbroadMagazineController;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.service.MagazineLockscreenKeeper;
import com.dalrira.magazine.utils.CheckNetwork;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MobileDataWarning;
import com.dalrira.magazine.utils.SharePreference;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.UserID;
import com.dalrira.magazine.utils.Utils;
import com.dalrira.magazine.utils.Values;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends BaseProtocol only for its callback type and complete(); the actual fetching is done with
 * AppConf in getConfigCenterData. Every method here that writes results reads mContext, so the
 * instance must be built with a usable Context before any registration call.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ConfigCenter extends BaseProtocol<String> {
    
    private static final String TAG = "ConfigCenter";

    /**
     * Application name and version sent with every AppConf request, both the full fetch and the
     * shouldDoAllSync probe, so the server answers with this app's configuration set.
     */
    private static final String API_NAME = "magazine";
    private static final String API_VERSION = "v1";
    /**
     * Each of these API keys does three jobs: it names a server request, it routes the response in
     * both parseData overloads, and it prefixes the preference key that stores that API's
     * last-modify time, as in "config_config_last_modify_time".
     */
    private static final String CONFIG = "config";
    private static final String TYPE_LIST = "typelist";
    private static final String ABROAD_CONFIG = "abroad_config";
    private static final String NOTIFICATION_CONFIG = "notification_config";
    private static final String NOTIFICATION_AD_SWITCH = "notification_ad_switch";
    private static final String SYS_CONFIG = "sys_config";
    private static final String HOLIDAY_CONFIG = "holiday_config";

    /**
     * Application context used for preferences, the content resolver, broadcasts and service
     * starts; the timer task checks it for null before doing any work.
     */
    private Context mContext = null;
    /**
     * The single pending refresh task. It is replaced on every scheduleTimerTask call because a
     * java.util.TimerTask cannot be scheduled a second time once it has been scheduled or
     * cancelled.
     */
    private TimerTask mTimerTask;
    /**
     * Set only by requestSubsTypeConfig and never cleared afterwards. Once set, every later
     * type-list outcome (success, empty, exception or failed fetch) is reported through complete()
     * instead of starting the download service.
     */
    private BaseProtocol.OnCompleteCallback mOnCompleteCallback;
    /**
     * True after registerConfigListener has passed its network-permission check.
     * requestSubsTypeConfig uses it to decide between fetching only the type list and doing a full
     * registration.
     */
    private boolean mRegistered = false;
    /**
     * Main-looper handler: the JSON parse results and the fallback failure callback are posted
     * here, so those parse methods and their database and preference writes run on the UI thread.
     */
    private Handler mGetDataHander = new Handler(Looper.getMainLooper());
    /**
     * Set once a type list has been handled on a non-abroad device and never reset;
     * registerConfigListenerIfNeed reads it to skip registering again.
     */
    private boolean mIsRegisteredSuccess = false;
    private static final boolean DEBUG = false;
    /**
     * Configuration string passed to the AppConf constructor; a new AppConf is built from it on
     * every worker thread.
     */
    private static final String SERVER_CONF = "{'resourceUrl':'api/list/'}";

    /**
     * Listener for pushed configuration. A non-null Bundle is parsed on a thread-pool thread
     * rather than the caller's thread, so the Bundle parsers can run at the same time as
     * main-thread JSON parsing.
     */
    private ConfigStateListener mListener = new ConfigStateListener() {

        @Override
        public void onConfigChanged(final Bundle apply) {
            if (apply != null) {
                ThreadPoolUtil.execute(new Runnable(){
                    @Override
                    public void run() {
                        parseData(apply);
                    }
                });
            }
            Log.d(TAG, "onConfigChanged");
        }
    };
    
    public ConfigCenter(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * One Timer, and therefore one background thread, runs all refresh tasks one after another for
     * the life of this object.
     */
    private Timer mTimer = new Timer();
    /**
     * Millisecond units for scheduling: MINUTE is 60,000 and HOUR is 3,600,000, so the default
     * 8-hour interval becomes 28,800,000 ms.
     */
    private final long MINUTE = 60*1000;
    private final long HOUR  =60*MINUTE;
    
    @Override
    public String paserJson(String json) throws Exception {
        return null;
    }

    @Override
    public String get_a() {
        return null;
    }

    @Override
    public String get_c() {
        return null;
    }

    @Override
    public String get_data() {
        return null;
    }

    @Override
    public String getKey() {
        return null;
    }
    
    /**
     * Builds a ConfigManager RequestInfo asking for an immediate full sync. The same filter Bundle
     * is attached to every API key, so each key carries identical channel, country, device id and
     * model filters.
     */
    private RequestInfo buildRequest(){
        RequestInfo reqInfo = new RequestInfo();
        reqInfo.setAppName(API_NAME);
        reqInfo.setVersion(API_VERSION);
        reqInfo.setInstantRequest(true);
        reqInfo.setSyncAllData(true);

        Bundle filter = new Bundle();
        filter.putString("mode", "all");
        // mode "all" with time "0" asks for the full data set instead of changes since a
        // timestamp.
        filter.putString("time", "0");
        filter.putString("channel", Settings.getChanel());
        // Caches the country code in Settings the first time it is needed, so later requests reuse
        // it without looking it up again.
        if (Settings.CountryCode == null) {
            Settings.setCountryCode(Settings.getCountryCode(mContext));
        }
        filter.putString("country", Settings.CountryCode);
        filter.putString("imei", UserID.getIMEI(mContext));
        filter.putString("product", UserID.brand + "/" + UserID.model);
        filter.putString("model", UserID.model);
        Log.d(TAG, "product is  " + UserID.brand + "/" + UserID.model);
        Log.d(TAG, "CountryCode is  " + Settings.CountryCode);
        String[] apis = null;
        // The abroad configuration key is requested only on devices that AbroadMagazineController
        // reports as abroad; domestic devices get the other four keys.
        if (AbroadMagazineController.isAbroad(mContext)) {
            apis = new String[] {CONFIG, TYPE_LIST, ABROAD_CONFIG, NOTIFICATION_CONFIG, NOTIFICATION_AD_SWITCH};
        }else{
            apis = new String[] {CONFIG, TYPE_LIST, NOTIFICATION_CONFIG, NOTIFICATION_AD_SWITCH};
        }
        for (String api : apis) {
            reqInfo.setApiFilters(api, filter);
        }
        return reqInfo;
    }
    
    /**
     * Starts configuration syncing. When network use is not permitted, it returns without
     * scheduling and leaves mRegistered false. When there is no connection, it only arms a retry 2
     * to 4 minutes out. Otherwise it arms the next refresh at sys_interval hours and fires seven
     * parallel fetches, six on domestic devices.
     */
    public void registerConfigListener() {
        // when network disable，register too
        if (!MobileDataWarning.getInstance(mContext).allowUseNetWork()){
            return;
        }
        if (!CheckNetwork.checkNetworkStatus(mContext)) {
            // getRandom(2, 4) yields 2, 3 or 4 minutes; multiplied by MINUTE, 3 becomes 180,000
            // ms.
            int mIntervalTime = getRandom(2, 4);
            Log.d(TAG, "network disable try after " + mIntervalTime);
            scheduleTimerTask(mIntervalTime*MINUTE);
        } else {
            // sys_interval is stored in hours by parseSysConfig and defaults to 8. An interval
            // above about 596 hours exceeds int range, and the narrowing cast clamps it to
            // Integer.MAX_VALUE ms, roughly 24.8 days.
            float mIntervalHour = Prefs.getFloat(mContext, "sys_interval", 8.0f);
            scheduleTimerTask((int) (mIntervalHour*HOUR));
            // Each call starts its own thread, so these fetches run in parallel and their results
            // reach parseData in whatever order the server answers.
            getConfigCenterData(TYPE_LIST);
            getConfigCenterData(CONFIG);
            if (AbroadMagazineController.isAbroad(mContext)){
                getConfigCenterData(ABROAD_CONFIG);
            }
            getConfigCenterData(NOTIFICATION_CONFIG);
            getConfigCenterData(NOTIFICATION_AD_SWITCH);
            getConfigCenterData(SYS_CONFIG);
            getConfigCenterData(HOLIDAY_CONFIG);
        }
        // Marked registered even when only a retry was scheduled, so a later requestSubsTypeConfig
        // fetches the type list directly instead of registering again.
        mRegistered = true;
        Log.d(TAG, "registerConfigListener--------------------");
    }

    /**
     * Detaches mListener from ConfigManager and clears mRegistered, so the next
     * requestSubsTypeConfig performs a full registration.
     */
    private void unRegisterConfigListener() {
        ConfigManager cm = ConfigManager.getInstance(mContext);
        cm.unregister(mListener);
        mRegistered = false;
        Log.d(TAG, "unRegisterConfigListener--------------------");
    }

    /**
     * Stores the callback before any fetch starts so the type-list result can reach it. If network
     * use is not permitted and registration has not yet succeeded, registerConfigListener returns
     * early and no fetch starts, so the callback is not called from here.
     */
    public void requestSubsTypeConfig(BaseProtocol.OnCompleteCallback onComplete) {
        //need register then request
        mOnCompleteCallback = onComplete;
        Log.d(TAG, "requestSubsTypeConfig mRegistered:" + mRegistered);
        if (mRegistered){
            // Only the type list is refetched; the other keys keep their timer-driven schedule.
            getConfigCenterData(TYPE_LIST);
        }else{
            registerConfigListener();
        }
        
    }
    
    /**
     * Handles a pushed Bundle. Each known key maps to a nested Bundle with a "mode" string and a
     * "data" array of row Bundles whose values are strings. Only five keys are recognised here;
     * the sys_config and holiday_config keys are handled only on the JSON path.
     */
    private void parseData(Bundle bundle){
        Set<String> keySet = bundle.keySet();
        Iterator<String> keys = keySet.iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            Log.v(TAG, "parseData key is " + key);
            if (TYPE_LIST.equals(key)) { // 订阅类型列表
                // A key whose nested Bundle is null is only logged; the same holds for a missing
                // "data" array. In neither case is any stored state touched.
                Bundle content = (Bundle) bundle.getParcelable(key);
                if (content != null) {
                    String mode = content.getString("mode");
                    Log.d(TAG, "parseData mode = " + mode);
                    Parcelable[] valueArray = content.getParcelableArray("data");
                    if (valueArray != null) {
                        parseSubsType(valueArray);
                    }
                } else {
                    Log.v(TAG, "parseData parseSubsType content is null");
                }
            } else if (CONFIG.equals(key)) { //系统配置一次性字段
                Bundle content = (Bundle) bundle.getParcelable(key);
                if (content != null) {
                    String mode = content.getString("mode");
                    Log.d(TAG, "mode = " + mode);
                    Parcelable[] valueArray = content.getParcelableArray("data");
                    if(valueArray != null){
                        parseConfig(valueArray);
                    }
                } else {
                    Log.v(TAG, "parseData parseConfig content is null");
                }
            } else if (ABROAD_CONFIG.equals(key)) { //海外杂志配置
                Bundle content = (Bundle) bundle.getParcelable(key);
                if (content != null) {
                    String mode = content.getString("mode");
                    Log.d(TAG, "mode = " + mode);
                    Parcelable[] valueArray = content.getParcelableArray("data");
                    if(valueArray != null){
                        parseAbroadConfig(valueArray);
                    }
                } else {
                    Log.v(TAG, "parseData parseConfig content is null");
                }
            }else if (NOTIFICATION_CONFIG.equals(key)) { //通知栏广告配置
                Bundle content = (Bundle)bundle.getParcelable(key);
                if (content != null) {
                    String mode = content.getString("mode");
                    Log.d(TAG, "mode = " + mode);
                    Parcelable[] valueArray = content.getParcelableArray("data");
                    if(valueArray != null){
                        parseNotificationConfig(valueArray);
                    }
                } else {
                    Log.v(TAG, "parseData parseConfig content is null");
                }
            }else if (NOTIFICATION_AD_SWITCH.equals(key)) {
                Bundle content = (Bundle)bundle.getParcelable(key);
                if (content != null) {
                    String mode = content.getString("mode");
                    Log.d(TAG, "mode = " + mode);
                    Parcelable[] valueArray = content.getParcelableArray("data");
                    if(valueArray != null){
                        parseNotificationAdSwitchConfig(valueArray);
                    }
                } else {
                    Log.v(TAG, "parseData parseConfig content is null");
                }
            }
        }
    }
    
    /**
     * Bundle twin of parseSubsType(JSONArray, JSONArray). It upserts each row into the
     * subscription-type table by type_id, deletes rows and downloaded files for type ids that are
     * no longer listed, then reports through the callback or starts the download service.
     */
    private void parseSubsType(Parcelable[] valueArray) {
        // The triple negation is a single not: the whole method is skipped on abroad devices, and
        // mIsRegisteredSuccess then stays false.
        if (!!!AbroadMagazineController.isAbroad(mContext)){
            // Set before parsing succeeds, so even an empty or failing type list stops
            // registerConfigListenerIfNeed from registering again.
            mIsRegisteredSuccess = true;
            int length = valueArray.length;
            int type_id;
            String type_name;
            int magazine_id;
            String magazine_name;
            String thumb_url;
            String sid_list;
            ContentResolver resolver = mContext.getContentResolver();
            Cursor cursor = null;
            Cursor allTypesCursor = null;
            boolean toUpdate = false;
            try {
                ContentValues values = null;
                String allTypes = "";
                for (int i = 0; i < length; i++) {
                    Bundle apiInfo = (Bundle) valueArray[i];
                    type_id = Integer.parseInt(apiInfo.getString("type_id"));
                    Log.d(TAG, "parseSubsType type_id="+Integer.parseInt(apiInfo.getString("type_id")));
                    // Builds a comma-terminated id list, for example "3,5,7,", which is later
                    // trimmed and used in a NOT IN clause.
                    allTypes += type_id + ",";
                    type_name = apiInfo.getString("type_name");
                    // In this Bundle path the magazine id and name are copied from the type id and
                    // name, unlike the JSON path, which reads separate magazine_id and
                    // magazine_name fields.
                    magazine_id = Integer.parseInt(apiInfo.getString("type_id"));
                    magazine_name = apiInfo.getString("type_name");
                    thumb_url = apiInfo.getString("thumb_url");
                    sid_list = apiInfo.getString("sid_list");
                    values = new ContentValues();
                    values.put("type_id", type_id);
                    values.put("type_name", type_name);
                    values.put("magazine_id", magazine_id);
                    values.put("magazine_name", magazine_name);
                    values.put("thumb_url", thumb_url);
                    values.put("sid_list", sid_list);
                    values.put("update_time", System.currentTimeMillis());
                    // Type 1 is marked chosen on every write; rows with other ids leave is_choose
                    // as the table already holds it.
                    if(1 == type_id) {
                        values.put("is_choose",1);
                    }
                    // Looks up an existing row for this type id. Only its thumbnail URL and local
                    // file path are needed to decide what to write.
                    cursor = resolver.query(Values.TABLE_SS_URI,
                            new String[] {"thumb_url", "url_local"}, "type_id=?",
                            new String[] {type_id + ""}, null);
                    // No matching row means a new type: it is inserted and toUpdate is set so a
                    // download is triggered later.
                    if (cursor == null || cursor.getCount() == 0) {
                        resolver.insert(Values.TABLE_SS_URI, values);
                        toUpdate = true;
                    } else if (cursor.moveToNext()) {
                        String thumb_url_db = cursor.getString(cursor.getColumnIndex("thumb_url"));
                        // Existing row with a different thumbnail URL: the cached image file is
                        // deleted and down_status is reset to 0 so the image is fetched again. A
                        // row whose thumbnail is unchanged is not written at all, so its
                        // update_time stays as it was.
                        if (!thumb_url.equals(thumb_url_db)) {
                            values.put("down_status", 0);
                            String url_local = cursor.getString(cursor.getColumnIndex("url_local"));
                            if (!TextUtils.isEmpty(url_local)) {
                                File file = new File(url_local);
                                file.delete();
                                Log.v(TAG, "parseSubsType delete file: " + url_local);
                            }
                            resolver.update(Values.TABLE_SS_URI, values, "type_id=?",
                                    new String[] {type_id + ""});
                            toUpdate = true;
                        }
                    }
                    // The cursor is closed and nulled on each pass so the finally block does not
                    // close it a second time.
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
                if (!TextUtils.isEmpty(allTypes)) {
                    // Drops the trailing comma, turning "3,5,7," into "3,5,7".
                    allTypes = allTypes.substring(0, allTypes.length() - 1);
                    allTypesCursor = resolver.query(Values.TABLE_SS_URI,
                            new String[] {"url_local"}, "type_id NOT IN (" + allTypes + ")",
                            null, null);
                    // Local files of types missing from the new list are deleted before their rows
                    // go, because the paths are only known from those rows.
                    if (allTypesCursor != null) {
                        while (allTypesCursor.moveToNext()) {
                            String url_local = allTypesCursor.getString(allTypesCursor.getColumnIndex("url_local"));
                            if (!TextUtils.isEmpty(url_local)) {
                                File file = new File(url_local);
                                if (file.exists()) {
                                    file.delete();
                                    Log.d(TAG, "parseSubsType delete file: " + url_local);
                                }
                            }
                        }
                    }
                    resolver.delete(Values.TABLE_SS_URI, "type_id NOT IN (" + allTypes + ")", null);
                    Log.d(TAG, "toUpdate="+toUpdate+" mOnCompleteCallback:"+mOnCompleteCallback);                
                    // A registered callback receives whether anything was inserted or changed.
                    // Without one, the download service is started with down_status 8, and only
                    // when something changed.
                    if (mOnCompleteCallback != null) {
                        complete(mOnCompleteCallback, toUpdate, "");
                    } else if (toUpdate) {
                        Intent intent=new Intent();
                        intent.setComponent(new ComponentName("com.dalrira.magazine", "com.dalrira.magazine.service.DownloadService"));
                        intent.putExtra("down_status", 8);
                        mContext.startService(intent);
                    }
                }else {
                    if (mOnCompleteCallback != null) {
                        complete(mOnCompleteCallback, false, "");
                    }
                }
            } catch (Exception e) {
                if (mOnCompleteCallback != null) {
                    complete(mOnCompleteCallback, false, "");
                }
               Log.w(TAG, "parseSubsType exception: " + e);
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (allTypesCursor != null) {
                    allTypesCursor.close();
                }
            }
        }
    }

    /**
     * Bundle twin of parseConfig(JSONArray, JSONArray). It replaces the config table with one row
     * per entry, saves screen and update settings to preferences, and then applies three switches
     * taken from the last row.
     */
    private void parseConfig(Parcelable[] valueArray) {
        int length = valueArray.length;
        Log.v(TAG, "parseConfig Parcelable valueArray.length = " + length);
        ContentResolver resolver = mContext.getContentResolver();
        // The table is emptied first, so after a successful pass it holds only the rows of this
        // response; an exception after the delete leaves it partly filled.
        try {
            // 删除之前的数据
            resolver.delete(Values.TABLE_CONFIG_URI, null, null);
            int switch_when_screen_off;
            int auto_update_interval;
            int oldValue;
            Integer set_mgz_lockscreen_cc = null;
            Integer show_magazine_switch = null;
            Integer magazine_switch = null;
            for (int i = 0; i < length; i++) {
                Bundle apiInfo = (Bundle) valueArray[i];
                Log.d(TAG, "parseConfig apiInfo=" + apiInfo.toString());
                // Missing fields fall back to the literal defaults given here, while the JSON path
                // stores "" or 0 for a missing field.
                String advInsertPosition = apiInfo.getString("adv_insert_position", "8,16,24,30");
                String advPositionSdk = apiInfo.getString("adv_position_sdk", "haokan,vlife,zooking,haokan");
                int labelAdvRate = Integer.parseInt(apiInfo.getString("label_adv_rate", "1"));
                String labelAdvSdk = apiInfo.getString("label_adv_sdk", "haokan,vlife,zooking");
                int exchange_enable = Integer.parseInt(apiInfo.getString("exchange_enable", "0"));

                ContentValues values = new ContentValues();
                values.put("adv_insert_position", advInsertPosition);
                values.put("adv_position_sdk", advPositionSdk);
                values.put("label_adv_rate", labelAdvRate);
                values.put("label_adv_sdk", labelAdvSdk);
                values.put("exchange_enable", exchange_enable);
                resolver.insert(Values.TABLE_CONFIG_URI, values);
                // -1 means absent or unparseable, and the stored switch_screen_on value is then
                // left unchanged.
                switch_when_screen_off =getIntValue(apiInfo, "switch_screen_on", -1);
                if(switch_when_screen_off != -1){
                    Log.d(TAG, "parseConfig Parcelable switch_when_screen_off:" + switch_when_screen_off);
                    SharePreference.getInstance(mContext).saveInt("switch_screen_on", switch_when_screen_off);
                }
                // Only a positive interval is stored, so a 0, negative or unparseable value keeps
                // the previous one.
                auto_update_interval = getIntValue(apiInfo, "auto_update_interval", 0);
                if(auto_update_interval > 0){
                    Log.d(TAG, "parseConfig Parcelable auto_update_interval:" + auto_update_interval);
                    SharePreference.getInstance(mContext).saveInt("auto_update_interval", auto_update_interval);
                }
                // Unlike the JSON path, these two flags are written on every row, and a row
                // without them resets them to true.
                boolean adIconBDMandatoryEnable = getBooleanValue(apiInfo, "af_ad_icon_enable", true);
                Prefs.putBoolean(mContext, "af_ad_icon_enable", adIconBDMandatoryEnable);
                boolean adFloatBDMandatoryEnable = getBooleanValue(apiInfo, "af_ad_float_enable", true);
                Prefs.putBoolean(mContext, "af_ad_float_enable", adFloatBDMandatoryEnable);
                // Reassigned on every row, so only the last row's values reach the switch handling
                // after the loop.
                set_mgz_lockscreen_cc = getIntValue(apiInfo, "set_mgz_ls_cc", 0);
                show_magazine_switch = getIntValue(apiInfo, "show_magazine_switch", 0);
                magazine_switch = getIntValue(apiInfo, "magazine_switch", 0);
            }
            // The system UI is told about the update after the table rows are written and before
            // the three switches below are applied.
            sendConfigUpdate(mContext);
            /** 
             * 更新设置杂志锁屏的开关，并立即生效
             **/
            if(set_mgz_lockscreen_cc != null && set_mgz_lockscreen_cc != 0){
                // A value of 0 is skipped entirely, so the server cannot set these switches back
                // to 0; a change is only written when it differs from the stored value.
                oldValue = Prefs.getInt(mContext, "set_mgz_ls_cc", 0);
                Log.d(TAG, "parseConfig Parcelable set_mgz_lockscreen_cc:" + set_mgz_lockscreen_cc
                        + " oldValue:" + oldValue);
                if (set_mgz_lockscreen_cc != oldValue) {
                    Prefs.putInt(mContext, "set_mgz_ls_cc", set_mgz_lockscreen_cc);
                    MagazineLockscreenKeeper.setMgzLockscreenIfNeed(mContext);
                }
            }
            // Stored only; unlike the other two switches, this one triggers no further action
            // here.
            if (show_magazine_switch != null && show_magazine_switch != 0) {
                oldValue = Prefs.getInt(mContext, "show_magazine_switch", 0);
                Log.d(TAG, "parseConfig Parcelable show_magazine_switch:" + show_magazine_switch
                        + " oldValue:" + oldValue);
                if (show_magazine_switch != oldValue) {
                    Prefs.putInt(mContext, "show_magazine_switch", show_magazine_switch);
                }
            }
            // Changing magazine_switch also mirrors it into a global system setting: -1 writes 0
            // (off), and any other nonzero value writes 1 (on).
            if (magazine_switch != null && magazine_switch != 0) {
                oldValue = Prefs.getInt(mContext, "magazine_switch", 0);
                Log.d(TAG, "parseConfig Parcelable magazine_switch:" + magazine_switch
                        + " oldValue:" + oldValue);
                if (magazine_switch != oldValue) {
                    Prefs.putInt(mContext, "magazine_switch", magazine_switch);
                    android.provider.Settings.Global.putInt(mContext.getContentResolver(), "switch_screen_magazine", magazine_switch == -1 ? 0
                            : 1);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "parseConfig exception: " + e);
        }
    }
    
    /**
     * Broadcasts a settings-update action limited to the system UI package, so only that package
     * receives it.
     */
    public static void sendConfigUpdate(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.dalrira.magazine.api.action.UPDATE_SETTINGS");
        intent.putExtra("congfig_changed", "changed");
        intent.setPackage("com.android.systemui");
        context.sendBroadcast(intent);
    }
    
    /**
     * Runs one fetch for a single API key on a new thread. When there is no stored last-modify
     * time, or shouldDoAllSync says one is needed, it downloads the full list, posts its parsing
     * to the main thread and stores the server's new time. A type-list request that posts nothing
     * still reports failure to the callback.
     */
    private void getConfigCenterData(final String apiList) {
        new Thread(new Runnable() {
            public void run() {
                    boolean parsePosted = false;
                    try{
                        // A separate AppConf per thread keeps parallel fetches from sharing one
                        // client.
                        AppConf ac = new AppConf(SERVER_CONF);
                        Map<String, String> hashMap = new HashMap<String, String>();
                        String channel = Settings.getChanel();
                        String country = Settings.CountryCode;
                        // The country code is looked up when Settings has none, but unlike
                        // buildRequest it is not stored back into Settings.
                        if (country == null) {
                            country = Settings.getCountryCode(mContext);
                        }
                        String imei = UserID.getIMEI(mContext);
                        // Empty or null channel, country and device id are left out of the request
                        // instead of being sent as empty strings.
                        if (channel != null && !channel.isEmpty()) {
                            hashMap.put("channel", channel);
                        }
                        if (country != null && !country.isEmpty()) {
                            hashMap.put("country", country);
                        }
                        if (imei != null && !imei.isEmpty()) {
                            hashMap.put("imei", imei);
                        }
                        hashMap.put("product", UserID.brand + "/" + UserID.model);
                        hashMap.put("model", UserID.model);
                        final JSONArray data;
                        final JSONArray attribute;
                        JSONObject ret;
                        int error;
                        // For the "typelist" key this is "typelist_config_last_modify_time".
                        String prefConfigLastModifyKey = apiList + "_config_last_modify_time";
                        String configLastModifyTime = Prefs.getString(mContext, prefConfigLastModifyKey, "");
                        Log.d(TAG, "configLastModifyTime = " + configLastModifyTime);
                        // With no stored time, the probe request is skipped and a full download is
                        // made at once; otherwise the probe decides.
                        if (TextUtils.isEmpty(configLastModifyTime)
                                || shouldDoAllSync(ac, apiList, configLastModifyTime, hashMap)) {

                            // An empty time string requests the whole list rather than changes
                            // since a timestamp.
                            ret = ac.getAppConfSync(API_NAME, API_VERSION, apiList, "", hashMap);
                            if (ret == null) {
                                Log.w(TAG, "JSONObject ret == null");
                                return;
                            }
                            // getBoolean throws when "result" is missing; the catch block below
                            // logs it, and the finally block reports failure for the type list.
                            boolean result = ret.getBoolean("result");
                            error = ret.optInt("error");
                            Log.d(TAG, apiList + " result = " + result + " error = " + error);
                            if (result) {
                                // "list" holds a JSON string that is parsed again to get the
                                // "data" rows and the "attribute" column names; getJSONArray
                                // throws when either is missing.
                                String list = ret.getString("list");
                                JSONObject white = new JSONObject(list);
                                data = white.getJSONArray("data");
                                attribute = white.getJSONArray("attribute");
                                if (mGetDataHander != null && data != null && attribute != null) {
                                    // Parsing is posted to the main looper, so it runs after this
                                    // thread stores the new last-modify time below.
                                    mGetDataHander.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            parseData(data, attribute, apiList);
                                        }
                                    });
                                    parsePosted = true;
                                    // The time is stored only after the parse is posted, so a
                                    // response without usable data does not advance it and the
                                    // next run asks for a full list again.
                                    String lastModifyTime = white.optString("time");
                                    if(!TextUtils.isEmpty(lastModifyTime)) {
                                        Log.d(TAG, "getDataSync: lastModifyTime = " + lastModifyTime);
                                        Prefs.putString(mContext, prefConfigLastModifyKey,
                                                lastModifyTime);
                                    }
                                }
                            }
                        }
                    }catch (Exception e) {
                        Log.e(TAG, "getConfigCenterData Exception:" + e);
                    } finally {
                        // Covers an error, a null response, a false result, and the probe saying
                        // no sync is needed: in each of these a type-list caller still receives
                        // complete(false) on the main thread.
                        if (!parsePosted && TYPE_LIST.equals(apiList)) {
                            mGetDataHander.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mOnCompleteCallback != null) {
                                        complete(mOnCompleteCallback, false, "");
                                    }
                                }
                            });
                        }
                    }
            }
        }).start();
    }
    
    /**
     * Routes a downloaded response to its parser by API key. It runs on the main thread, and an
     * unrecognised key is dropped without any action.
     */
    private void parseData(JSONArray data, JSONArray attribute, String apiList) {
        if (TYPE_LIST.equals(apiList)) { // 订阅类型列表
            parseSubsType(data, attribute);
        } else if (CONFIG.equals(apiList)) { //系统配置一次性字段
            parseConfig(data, attribute);
        } else if (ABROAD_CONFIG.equals(apiList)) { //海外杂志配置
            parseAbroadConfig(data, attribute);
        } else if(NOTIFICATION_CONFIG.equals(apiList)) {
            parseNotificationConfig(data,attribute);
        } else if(NOTIFICATION_AD_SWITCH.equals(apiList)) {
            parseNotificationAdSwitchConfig(data,attribute);
        } else if(SYS_CONFIG.equals(apiList)) {
            parseSysConfig(data,attribute);
        } else if(HOLIDAY_CONFIG.equals(apiList)) {
            parseHolidyConfig(data,attribute);
        }
    }


    /**
     * Cancels any pending refresh and prepares a fresh, unscheduled task. Called on its own, it
     * stops the refresh chain until something schedules again.
     */
    public synchronized void resetTimerTask() {
        if (mTimerTask != null) {
            boolean res = mTimerTask.cancel();
            Log.d(TAG, "resetTimerTask " + res);
        }
        setTimerTask();
    }
    
    /**
     * Synchronized together with resetTimerTask, so the task that gets scheduled is the one just
     * created. The delay is in milliseconds.
     */
    private synchronized void scheduleTimerTask(long delay) {
        resetTimerTask();
        mTimer.schedule(mTimerTask, delay);
    }

    /**
     * Each task refetches everything when it runs and then schedules its successor, so the timer
     * keeps a chain with at most one pending task.
     */
    private void setTimerTask() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if(mContext!=null){
                    // When online, all keys are fetched again and the next run is set sys_interval
                    // hours away, reading the value fresh in case parseSysConfig changed it.
                    if (CheckNetwork.checkNetworkStatus(mContext)) {
                        getConfigCenterData(CONFIG);
                        getConfigCenterData(TYPE_LIST);
                        if (AbroadMagazineController.isAbroad(mContext)){
                            getConfigCenterData(ABROAD_CONFIG);
                        }
                        getConfigCenterData(NOTIFICATION_CONFIG);
                        getConfigCenterData(NOTIFICATION_AD_SWITCH);
                        getConfigCenterData(SYS_CONFIG);
                        getConfigCenterData(HOLIDAY_CONFIG);
                        float mIntervalHour = Prefs.getFloat(mContext, "sys_interval", 8.0f);
                        Log.d(TAG, "network disable try again after " + mIntervalHour);
                        int intervalTime = (int) (mIntervalHour*HOUR);
                        scheduleTimerTask(intervalTime);
                    } else {
                        // When offline, a retry is scheduled 5 to 15 minutes later instead of the
                        // full interval.
                        int randomTime = getRandom(5, 15);
                        scheduleTimerTask(randomTime*MINUTE);
                    }
                }
            }
        };
    }
    
    /**
     * Returns a value in [min, max], but not evenly spread, because nextInt(max) is folded with a
     * modulo.
     */
    private static int getRandom(int min, int max) {
        Random random = new Random();
        // For min 2 and max 4, nextInt(4) gives 0 to 3; modulo 3 turns that into 0, 1, 2 or 0, and
        // adding 2 gives 2, 3, 4 or 2. So 2 comes up twice as often as 3 or 4.
        int mRandom = random.nextInt(max) % (max - min + 1) + min; 
        return mRandom;
    }

    /**
     * JSON twin of the Bundle parseSubsType. Each row is a positional array whose columns are
     * named by the attribute array, and fields missing from it default to 0 or "".
     */
    private void parseSubsType(JSONArray valueArray, JSONArray attribute) {
        if (!!!AbroadMagazineController.isAbroad(mContext)){
            mIsRegisteredSuccess = true;
            int length = valueArray.length();
            int type_id;
            String type_name;
            int magazine_id;
            String magazine_name;
            String thumb_url;
            String sid_list;
            ContentResolver resolver = mContext.getContentResolver();
            Cursor cursor = null;
            Cursor allTypesCursor = null;
            boolean toUpdate = false;
            try {
                ContentValues values = null;
                String allTypes = "";
                Log.d(TAG, "parseSubsType length= "+length);
                // The column names are copied into a String array once, so getIndex can map a
                // field name to its column position in each row.
                int attributeSize = attribute.length();
                String[] attributeArray = new String[attributeSize];
                for (int i = 0; i < attributeSize; i++) {
                    attributeArray[i] = attribute.get(i).toString();
                }
                for (int i = 0; i < length; i++) {
                    // For attribute ["type_id","type_name","thumb_url"] and row [3,"News","u"],
                    // getIndex("type_id") is 0, so type_id is 3, while magazine_id has no column
                    // and stays 0.
                    JSONArray apiInfo = (JSONArray) valueArray.get(i);
                    if (getIndex(attributeArray, "type_id") >= 0) {
                        // A type id that is not a number throws here and aborts the batch: rows
                        // already written stay, and complete(false) is reported.
                        type_id = Integer.parseInt(apiInfo.get(getIndex(attributeArray, "type_id")).toString());
                    } else {
                        type_id = 0;
                    }
                    allTypes += type_id + ",";
                    if (getIndex(attributeArray, "type_name") >= 0) {
                        type_name = apiInfo.get(getIndex(attributeArray, "type_name")).toString();
                    } else {
                        type_name = "";
                    }
                    if (getIndex(attributeArray, "magazine_id") >= 0) {
                        magazine_id = Integer.parseInt(apiInfo.get(getIndex(attributeArray, "magazine_id")).toString());
                    } else {
                        magazine_id = 0;
                    }
                    if (getIndex(attributeArray, "magazine_name") >= 0) {
                        magazine_name = apiInfo.get(getIndex(attributeArray, "magazine_name")).toString();
                    } else {
                        magazine_name = "";
                    }
                    if (getIndex(attributeArray, "thumb_url") >= 0) {
                        thumb_url = apiInfo.get(getIndex(attributeArray, "thumb_url")).toString();
                    } else {
                        thumb_url = "";
                    }
                    if (getIndex(attributeArray, "sid_list") >= 0) {
                        sid_list = apiInfo.get(getIndex(attributeArray, "sid_list")).toString();
                    } else {
                        sid_list = "";
                    }
                    values = new ContentValues();
                    values.put("type_id", type_id);
                    values.put("type_name", type_name);
                    values.put("magazine_id", magazine_id);
                    values.put("magazine_name", magazine_name);
                    values.put("thumb_url", thumb_url);
                    values.put("sid_list", sid_list);
                    values.put("update_time", System.currentTimeMillis());
                    if(1 == type_id) {
                        values.put("is_choose",1);
                    }
                    Log.d(TAG, "parseSubsType values = " + values.toString());
                    cursor = resolver.query(Values.TABLE_SS_URI,
                            new String[] {"thumb_url", "url_local"}, "type_id=?",
                            new String[] {type_id + ""}, null);
                    // Same insert-or-refresh rule as the Bundle path: a new type is inserted, and
                    // a changed thumbnail URL clears the cached image and resets down_status.
                    if (cursor == null || cursor.getCount() == 0) {
                        resolver.insert(Values.TABLE_SS_URI, values);
                        toUpdate = true;
                    } else if (cursor.moveToNext()) {
                        String thumb_url_db = cursor.getString(cursor.getColumnIndex("thumb_url"));
                        if (!thumb_url.equals(thumb_url_db)) {
                            values.put("down_status", 0);
                            String url_local = cursor.getString(cursor.getColumnIndex("url_local"));
                            if (!TextUtils.isEmpty(url_local)) {
                                File file = new File(url_local);
                                file.delete();
                                Log.v(TAG, "parseSubsType delete file: " + url_local);
                            }
                            resolver.update(Values.TABLE_SS_URI, values, "type_id=?",
                                    new String[] {type_id + ""});
                            toUpdate = true;
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
                // The list is never empty after at least one row, because each row adds its
                // type_id, which defaults to 0, so stale-row deletion runs whenever the response
                // has rows.
                if (!TextUtils.isEmpty(allTypes)) {
                    allTypes = allTypes.substring(0, allTypes.length() - 1);
                    allTypesCursor = resolver.query(Values.TABLE_SS_URI,
                            new String[] {"url_local"}, "type_id NOT IN (" + allTypes + ")",
                            null, null);
                    if (allTypesCursor != null) {
                        while (allTypesCursor.moveToNext()) {
                            String url_local = allTypesCursor.getString(allTypesCursor.getColumnIndex("url_local"));
                            if (!TextUtils.isEmpty(url_local)) {
                                File file = new File(url_local);
                                if (file.exists()) {
                                    file.delete();
                                    Log.d(TAG, "parseSubsType delete file: " + url_local);
                                }
                            }
                        }
                    }
                    resolver.delete(Values.TABLE_SS_URI, "type_id NOT IN (" + allTypes + ")", null);
                    Log.d(TAG, "toUpdate="+toUpdate+" mOnCompleteCallback:"+mOnCompleteCallback);                
                    // Same reporting as the Bundle path: the callback wins; without one, the
                    // download service starts only when a row changed.
                    if (mOnCompleteCallback != null) {
                        complete(mOnCompleteCallback, toUpdate, "");
                    } else if (toUpdate) {
                        Intent intent=new Intent();
                        intent.setComponent(new ComponentName("com.dalrira.magazine", "com.dalrira.magazine.service.DownloadService"));
                        intent.putExtra("down_status", 8);
                        mContext.startService(intent);
                    }
                }else {
                    if (mOnCompleteCallback != null) {
                        complete(mOnCompleteCallback, false, "");
                    }
                }
            } catch (Exception e) {
                if (mOnCompleteCallback != null) {
                    complete(mOnCompleteCallback, false, "");
                }
               Log.w(TAG, "parseSubsType exception: " + e);
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (allTypesCursor != null) {
                    allTypesCursor.close();
                }
            }
        }
    }

    /**
     * JSON twin of the Bundle parseConfig. The difference: absent columns store "" or 0 and leave
     * the optional preferences untouched, rather than writing the Bundle path's defaults.
     */
    private void parseConfig(JSONArray valueArray, JSONArray attribute) {
        int length = valueArray.length();
        Log.v(TAG, "parseConfig Json valueArray.length = " + length);
        ContentResolver resolver = mContext.getContentResolver();
        try {
            // All earlier config rows are removed before the new ones are inserted.
            resolver.delete(Values.TABLE_CONFIG_URI, null, null);
            
            int attributeSize = attribute.length();
            String[] attributeArray = new String[attributeSize];
            for (int i = 0; i < attributeSize; i++) {
                attributeArray[i] = attribute.get(i).toString();
            }
            int switch_when_screen_off;
            int auto_update_interval;
            Integer set_mgz_lockscreen_cc = null;
            Integer show_magazine_switch = null;
            Integer magazine_switch = null;
            for (int i = 0; i < length; i++) {
                JSONArray apiInfo = (JSONArray) valueArray.get(i);
                Log.d(TAG, "parseConfig apiInfo=" + apiInfo.toString());
                String advInsertPosition;
                String adv_position_sdk;
                String label_adv_sdk;
                int label_adv_rate;
                int exchange_enable;
                // Each field is read only when the attribute list names it; a row too short for
                // that column throws and ends the whole pass in the catch block.
                if (getIndex(attributeArray, "adv_insert_position") >= 0) {
                    advInsertPosition = apiInfo.get(getIndex(attributeArray, "adv_insert_position"))
                        .toString();
                } else {
                    advInsertPosition = "";
                }
                if (getIndex(attributeArray, "adv_position_sdk") >= 0) {
                    adv_position_sdk = apiInfo.get(getIndex(attributeArray, "adv_position_sdk"))
                        .toString();
                } else {
                    adv_position_sdk = "";
                }

                if (getIndex(attributeArray, "label_adv_rate") >= 0) {
                    label_adv_rate = Integer.parseInt(apiInfo.get(
                            getIndex(attributeArray, "label_adv_rate")).toString());
                } else {
                    label_adv_rate = 0;
                }

                if (getIndex(attributeArray, "label_adv_sdk") >= 0) {
                    label_adv_sdk = apiInfo.get(getIndex(attributeArray, "label_adv_sdk"))
                        .toString();
                } else {
                    label_adv_sdk = "";
                }

                if (getIndex(attributeArray, "exchange_enable") >= 0) {
                    exchange_enable = Integer.parseInt(apiInfo.get(getIndex(attributeArray, "exchange_enable")).toString());
                } else {
                    exchange_enable = 0;
                }

                ContentValues values = new ContentValues();
                values.put("adv_insert_position", advInsertPosition);
                values.put("adv_position_sdk", adv_position_sdk);
                values.put("label_adv_rate", label_adv_rate);
                values.put("label_adv_sdk", label_adv_sdk);
                values.put("exchange_enable", exchange_enable);
                Log.d(TAG, "parseConfig values = " + values.toString());
                resolver.insert(Values.TABLE_CONFIG_URI, values);
                // Starts at -1 on each row, so a row without the column does not reuse the
                // previous row's value.
                switch_when_screen_off = -1;
                if (getIndex(attributeArray, "switch_screen_on") >= 0) {
                    switch_when_screen_off = getIntValue(attributeArray ,apiInfo,
                        "switch_screen_on", -1);
                }
                if(switch_when_screen_off != -1){
                    Log.d(TAG, "parseConfig Json switch_when_screen_off:" + switch_when_screen_off);
                    SharePreference.getInstance(mContext).saveInt("switch_screen_on", switch_when_screen_off);
                }
                auto_update_interval =  0;
                if (getIndex(attributeArray, "auto_update_interval") >= 0) {
                    auto_update_interval = getIntValue(attributeArray, apiInfo, "auto_update_interval", 0);
                }
                if(auto_update_interval > 0){
                    Log.d(TAG, "parseConfig Json auto_update_interval:" + auto_update_interval);
                    SharePreference.getInstance(mContext).saveInt("auto_update_interval", auto_update_interval);
                }
                // Written only when the column exists, so a missing column keeps the stored flag.
                // The value is true only for the text "true" in any letter case.
                if (getIndex(attributeArray, "af_ad_icon_enable") >= 0) {
                    boolean value = getBooleanValue(attributeArray, apiInfo, "af_ad_icon_enable", true);
                    Prefs.putBoolean(mContext, "af_ad_icon_enable", value);
                }
                if (getIndex(attributeArray, "af_ad_float_enable") >= 0) {
                    boolean value = getBooleanValue(attributeArray, apiInfo, "af_ad_float_enable", true);
                    Prefs.putBoolean(mContext, "af_ad_float_enable", value);
                }

                // Reassigned only by rows that carry the column; the last such row's value is what
                // gets applied below.
                if (getIndex(attributeArray, "set_mgz_ls_cc") >= 0) {
                    set_mgz_lockscreen_cc = getIntValue(attributeArray, apiInfo, "set_mgz_ls_cc", 0);
                }

                if (getIndex(attributeArray, "show_magazine_switch") >= 0) {
                    show_magazine_switch = getIntValue(attributeArray, apiInfo,
                        "show_magazine_switch", 0);
                }

                if (getIndex(attributeArray, "magazine_switch") >= 0) {
                    magazine_switch = getIntValue(attributeArray, apiInfo, "magazine_switch", 0);
                }
            }
            sendConfigUpdate(mContext);
            /** 
             * 更新设置杂志锁屏的开关，并立即生效
             **/
            int oldValue;
            // Same rule as the Bundle path: 0 or absent values are ignored, and only changed
            // values are stored.
            if (set_mgz_lockscreen_cc != null && set_mgz_lockscreen_cc != 0) {
                oldValue = Prefs.getInt(mContext, "set_mgz_ls_cc", 0);
                Log.d(TAG, "parseConfig Json set_mgz_lockscreen_cc:" + set_mgz_lockscreen_cc
                        + " oldValue:" + oldValue);
                if (set_mgz_lockscreen_cc != oldValue) {
                    Prefs.putInt(mContext, "set_mgz_ls_cc", set_mgz_lockscreen_cc);
                    MagazineLockscreenKeeper.setMgzLockscreenIfNeed(mContext);
                }
            }
            
            if (show_magazine_switch != null && show_magazine_switch != 0) {
                oldValue = Prefs.getInt(mContext, "show_magazine_switch", 0);
                Log.d(TAG, "parseConfig Json show_magazine_switch:" + show_magazine_switch
                        + " oldValue:" + oldValue);
                if (show_magazine_switch != oldValue) {
                    Prefs.putInt(mContext, "show_magazine_switch", show_magazine_switch);
                }
            }
            if (magazine_switch != null && magazine_switch != 0) {
                oldValue = Prefs.getInt(mContext, "magazine_switch", 0);
                Log.d(TAG, "parseConfig Json magazine_switch:" + magazine_switch
                        + " oldValue:" + oldValue);
                if (magazine_switch != oldValue) {
                    Prefs.putInt(mContext, "magazine_switch", magazine_switch);
                    // -1 turns the magazine off and any other nonzero value turns it on, through
                    // Utils.setMagazineOn instead of the global setting the Bundle path writes.
                    Utils.setMagazineOn(mContext, magazine_switch == -1 ? false : true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "parseConfig exception: " + e);
        }
    }

    /**
     * Reads a string and parses it as an int. A missing, empty or non-numeric value returns
     * defaultValue; for example "12" gives 12 and "abc" gives the default.
     */
    private int getIntValue(Bundle apiInfo, String key, int defaultValue) {
        int value = defaultValue;
        try {
            String s = apiInfo.getString(key);
            if (!TextUtils.isEmpty(s)) {
                value = Integer.parseInt(s);
            }
        } catch (Exception e) {
            Log.d(TAG, "getIntValue: ", e);
        }
        return value;
    }

    /**
     * Resolves the column by name. An absent column, a row too short for it, or non-numeric text
     * all return defaultValue.
     */
    private int getIntValue(String[] attributeArray, JSONArray apiInfo, String key, int defaultValue) {
        int value = defaultValue;
        int index = getIndex(attributeArray, key);
        if (index >= 0) {
            try {
                String s = apiInfo.get(index).toString();
                if (!TextUtils.isEmpty(s)) {
                    value = Integer.parseInt(s);
                }
            } catch (Exception e) {
                Log.d(TAG, "getIntValue: ", e);
            }
        }
        return value;
    }

    /**
     * Any non-empty text other than "true" in any letter case gives false, so "1" or "yes" turns a
     * flag off; only an empty or missing value keeps defaultValue.
     */
    private boolean getBooleanValue(Bundle apiInfo, String key, boolean defaultValue) {
        boolean value = defaultValue;
        try {
            String s = apiInfo.getString(key);
            if (!TextUtils.isEmpty(s)) {
                value = Boolean.parseBoolean(s);
            }
        } catch (Exception e) {
            Log.d(TAG, "getBooleanValue: ", e);
        }
        return value;
    }

    /**
     * Column-based version of getBooleanValue with the same parsing rule; an absent column or a
     * short row returns defaultValue.
     */
    private boolean getBooleanValue(String[] attributeArray, JSONArray apiInfo, String key, boolean defaultValue) {
        boolean value = defaultValue;
        int index = getIndex(attributeArray, key);
        if (index >= 0) {
            try {
                String s = apiInfo.get(index).toString();
                if (!TextUtils.isEmpty(s)) {
                    value = Boolean.parseBoolean(s);
                }
            } catch (Exception e) {
                Log.d(TAG, "getBooleanValue: ", e);
            }
        }
        return value;
    }

    /**
     * Linear search that returns the first position whose name equals key, or -1 when none does. A
     * duplicate column name always resolves to its first occurrence.
     */
    private int getIndex(String[] attributeArray, String key) {
        int i = 0;
        for (String str : attributeArray) {
            if (key.equals(str)) {
                return i;
            }
            i++;
        }
        return -1;
    }
    
    /**
     * Registers only until a type list has been handled. Abroad devices never set the flag, so on
     * them every call registers again.
     */
    public void registerConfigListenerIfNeed() {
        if (!mIsRegisteredSuccess) {
            registerConfigListener();
        }
    }

    /**
     * Reads magazine type and channel code from each row. -999 marks a field as absent, and a
     * non-numeric magazine_type throws and skips all remaining rows.
     */
    private void parseAbroadConfig(Parcelable[] valueArray) {
        int length = valueArray.length;
        Log.v(TAG, "parseAbroadConfig valueArray.length = " + length);
        try {
            for (int i = 0; i < length; i++) {
                Bundle apiInfo = (Bundle) valueArray[i];
                // The magazine type is applied only on abroad devices, followed by a scheme
                // refresh.
                int magazineType = Integer.parseInt(apiInfo.getString("magazine_type", "-999"));
                Log.v(TAG, "parseAbroadConfig magazine_type = " + magazineType);
                if (magazineType != -999) {
                    if (AbroadMagazineController.isAbroad(mContext)){
                        AbroadMagazineController.getInstance(mContext).setAbroadMagazine(mContext, magazineType);
                        AbroadMagazineController.getInstance(mContext).updateScheme();
                    }                    
                }
                // The channel code is stored whenever present, on abroad and domestic devices
                // alike.
                String channelCode = apiInfo.getString("channel_code", "-999");
                Log.v(TAG, "parseAbroadConfig magazine_type = " + magazineType);
                if (null != channelCode && !channelCode.isEmpty() && !channelCode.equals("-999")) {
                    AbroadMagazineController.getInstance(mContext).setChannelCode(mContext, channelCode);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "parseAbroadConfig exception: " + e);
        }
    }
    
    /**
     * JSON twin of parseAbroadConfig. Each field has its own try block, so a bad value skips only
     * that field rather than the rest of the rows.
     */
    private void parseAbroadConfig(JSONArray valueArray, JSONArray attribute) {
        int length = valueArray.length();
        Log.v(TAG, "parseConfig valueArray.length = " + length);
        try {
            int attributeSize = attribute.length();
            String[] attributeArray = new String[attributeSize];
            for (int i = 0; i < attributeSize; i++) {
                attributeArray[i] = attribute.get(i).toString();
            }
            for (int i = 0; i < length; i++) {
                JSONArray apiInfo = (JSONArray) valueArray.get(i);
                Log.d(TAG, "parseAbroadConfig apiInfo=" + apiInfo.toString());
                if (getIndex(attributeArray, "magazine_type") >= 0) {
                    try {
                        int magazine_type = Integer.parseInt(apiInfo.get(getIndex(attributeArray, "magazine_type")).toString());
                        Log.v(TAG, "magazine_type is " + magazine_type);
                        if (AbroadMagazineController.isAbroad(mContext)){
                            AbroadMagazineController.getInstance(mContext).setAbroadMagazine(mContext, magazine_type);
                            AbroadMagazineController.getInstance(mContext).updateScheme();
                        }
                    } catch (Exception e) {
                        Log.v(TAG, "magazine_type Exception " + e);
                    }
                }
                if(getIndex(attributeArray, "channel_code") >= 0) {
                    try {
                        String channel_code = apiInfo.get(getIndex(attributeArray, "channel_code")).toString();
                        if (null != channel_code && !channel_code.isEmpty()) {
                            AbroadMagazineController.getInstance(mContext).setChannelCode(mContext, channel_code);
                        }
                    } catch (Exception e) {
                        Log.v(TAG, "CHANNEL_CODE Exception " + e);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "parseAbroadConfig exception: " + e);
        }
    }
    
    /**
     * Stores per-ad notification limits under keys made of the ad id and a field name, for example
     * "12frequency" for ad 12. Each missing or out-of-range value falls back to a fixed default.
     */
    private void parseNotificationConfig(Parcelable[] valueArray){
        int length = valueArray.length;
        Log.v(TAG, "parseNotificationConfig valueArray.length = " + length);
        try {
            if (length > 0){
                // Any non-empty response removes the entry stored under ad id 0 before the new
                // rows are written.
                Prefs.remove(mContext, "0" + "frequency");
            }
            for (int i = 0; i < length; i++) {
                Bundle apiInfo = (Bundle) valueArray[i];
                // A row without ad_id is skipped; a non-numeric ad_id or limit throws and ends the
                // pass, leaving the earlier rows written.
                int adId = Integer.parseInt(apiInfo.getString("ad_id", "-999"));
                Log.v(ConfigCenter.TAG, "parseNotificationConfig adId = " + adId);
                if (adId != -999) {
                    // frequency accepts any number except -999, including 0 or negatives, and
                    // falls back to 5 only when absent; the other limits must be positive.
                    int adFrequency = Integer.parseInt(apiInfo.getString("frequency", "-999"));
                    if (adFrequency != -999){
                        Prefs.putInt(mContext, adId + "frequency", adFrequency);    
                    }else {
                        Prefs.putInt(mContext, adId + "frequency", 5);
                    }
                    
                    // Example: interval "0.5" is stored as 0.5, while "0" or an absent value
                    // stores 2. cycle_time falls back to 24, max_exposure to 3 and max_click to 1.
                    float adInterval = Float.parseFloat(apiInfo.getString("interval", "-999"));
                    if (adInterval > 0){
                        Prefs.putFloat(mContext, adId + "interval", adInterval);    
                    }else {
                        Prefs.putFloat(mContext, adId + "interval", 2);
                    }
                    
                    float adCycleTime = Float.parseFloat(apiInfo.getString("cycle_time", "-999"));
                    if (adCycleTime > 0){
                        Prefs.putFloat(mContext, adId + "cycle_time", adCycleTime);    
                    }else {
                        Prefs.putFloat(mContext, adId + "cycle_time", 24);
                    }
                    
                    int maxExposure = Integer.parseInt(apiInfo.getString("max_exposure", "-999"));
                    if (maxExposure > 0){
                        Prefs.putInt(mContext, adId + "max_exposure", maxExposure);    
                    }else {
                        Prefs.putInt(mContext, adId + "max_exposure", 3);
                    }
                    
                    int maxClick = Integer.parseInt(apiInfo.getString("max_click", "-999"));
                    if (maxClick > 0){
                        Prefs.putInt(mContext, adId + "max_click", maxClick);    
                    }else {
                        Prefs.putInt(mContext, adId + "max_click", 1);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "parseNotificationConfig exception: " + e);
        }
    }
    
    /**
     * JSON twin of parseNotificationConfig. Each field is parsed in its own try block, so a
     * malformed value takes the default instead of aborting the remaining ads.
     */
    private void parseNotificationConfig(JSONArray valueArray, JSONArray attribute) {
        int length = valueArray.length();
        Log.v(TAG, "parseNotificationConfig valueArray.length = " + length);
        try {
            int attributeSize = attribute.length();
            String[] attributeArray = new String[attributeSize];
            for (int i = 0; i < attributeSize; i++) {
                attributeArray[i] = attribute.get(i).toString();
            }
            if (length > 0){
                Prefs.remove(mContext, "0" + "frequency");
            }
            for (int i = 0; i < length; i++) {
                JSONArray apiInfo = (JSONArray) valueArray.get(i);
                // Rows are skipped entirely unless the response has an ad_id column and the value
                // parses to something other than -999.
                if (getIndex(attributeArray, "ad_id") >= 0){
                    int adId = -999;
                    try{
                        adId = Integer.parseInt(apiInfo.get(getIndex(attributeArray,"ad_id")).toString());
                    }catch(Exception e){
                        Log.v(TAG, "adId Exception " + e);
                    }
                    if (adId != -999){
                        if (getIndex(attributeArray, "frequency") >= 0){
                            int adFrequency = -999;
                            try{
                                adFrequency = Integer.parseInt(apiInfo.get(getIndex(attributeArray,"frequency")).toString());                                
                            }catch(Exception e){
                                Log.v(TAG, "adFrequency Exception " + e);
                            }
                            if (adFrequency != -999){
                                Prefs.putInt(mContext, adId + "frequency", adFrequency);    
                            }else {
                                Prefs.putInt(mContext, adId + "frequency", 5);
                            }
                        }else {
                            Prefs.putInt(mContext, adId + "frequency", 5);
                        }
                        
                        if (getIndex(attributeArray, "interval") >= 0){
                            float adInterval = 0;
                            try{
                                adInterval = Float.parseFloat(apiInfo.get(getIndex(attributeArray,"interval")).toString());                                
                            }catch(Exception e){
                                Log.v(TAG, "adInterval Exception " + e);
                            }
                            if (adInterval > 0){
                                Prefs.putFloat(mContext, adId + "interval", adInterval);    
                            }else {
                                Prefs.putFloat(mContext, adId + "interval", 2);
                            }
                        }else {
                            Prefs.putFloat(mContext, adId + "interval", 2);
                        }
                        
                        if (getIndex(attributeArray, "cycle_time") >= 0){
                            float adCycleTime = 0;
                            try{
                                adCycleTime = Float.parseFloat(apiInfo.get(getIndex(attributeArray,"cycle_time")).toString());
                            }catch(Exception e){
                                Log.v(TAG, "adCycleTime Exception " + e);
                            }
                            if (adCycleTime > 0){
                                Prefs.putFloat(mContext, adId + "cycle_time", adCycleTime);    
                            }else {
                                Prefs.putFloat(mContext, adId + "cycle_time", 24);
                            }
                        }else {
                            Prefs.putFloat(mContext, adId + "cycle_time", 24);
                        }
                        
                        if (getIndex(attributeArray, "max_exposure") >= 0){
                            int maxExposure = 0;
                            try {
                                maxExposure = Integer.parseInt(apiInfo.get(getIndex(attributeArray, "max_exposure")).toString());
                            }catch(Exception e){
                                Log.v(TAG, "maxExposure Exception " + e);
                            }
                            if (maxExposure > 0){
                                Prefs.putInt(mContext, adId + "max_exposure", maxExposure);    
                            }else {
                                Prefs.putInt(mContext, adId + "max_exposure", 3);
                            }
                        }else {
                            Prefs.putInt(mContext, adId + "max_exposure", 3);
                        }
                        
                        if (getIndex(attributeArray, "max_click") >= 0){
                            int maxClick = 0;
                            try{
                                maxClick = Integer.parseInt(apiInfo.get(getIndex(attributeArray,"max_click")).toString());
                            }catch(Exception e){
                                Log.v(TAG, "maxClick Exception " + e);
                            }
                            if (maxClick > 0){
                                Prefs.putInt(mContext, adId + "max_click", maxClick);    
                            }else {
                                Prefs.putInt(mContext, adId + "max_click", 1);
                            }
                        }else {
                            Prefs.putInt(mContext, adId + "max_click", 1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "parseAbroadConfig exception: " + e);
        }
    }
    
    /**
     * Records the notification ad switch. An empty response clears it and deletes its icon file.
     * Otherwise each row that has both a name and an icon URL stores its settings under the name
     * as prefix, and the last such row becomes the current switch_name.
     */
    private void parseNotificationAdSwitchConfig(Parcelable[] valueArray) {
        int length = valueArray.length;
        Log.v(ConfigCenter.TAG, "parseNotificationAdSwitchConfig valueArray.length = " + length);
        // Icon files are named by the URL's hashCode plus ".png", so the old URL is needed to find
        // the file. Here the cleared values are written to unprefixed keys, while the prefixed
        // per-switch entries are left in place.
        if (length == 0) {
            String oldSwitchName = Prefs.getString(mContext, "switch_name", "");
            if (!TextUtils.isEmpty(oldSwitchName)) {
                String oldIconUrl = Prefs.getString(mContext, oldSwitchName + "icon_url", "");
                if (!TextUtils.isEmpty(oldIconUrl)) {
                    com.dalrira.magazine.keyguard.Utils.deleteImage(com.dalrira.magazine.keyguard.Utils.getImagePath(mContext),
                            oldIconUrl.hashCode() + ".png");
                }
            }
            Prefs.putString(mContext, "switch_name", "");
            Prefs.putBoolean(mContext, "default_value", false);
            Prefs.putString(mContext, "icon_url", "");
            Prefs.putBoolean(mContext, "enable", false);
            return;
        }
        try {
            for (int i = 0; i < length; i++) {
                Bundle apiInfo = (Bundle) valueArray[i];
                String switchName = apiInfo.getString("switch_name", "");
                if (!TextUtils.isEmpty(switchName)) {
                    String  iconUrl = apiInfo.getString("icon_url", "");
                    if (!TextUtils.isEmpty(iconUrl)) {
                        String oldSwitchName = Prefs.getString(mContext, "switch_name", "");
                        if (!TextUtils.isEmpty(oldSwitchName)) {
                            String oldIconUrl = Prefs.getString(mContext, oldSwitchName + "icon_url", "");
                            // The old icon file is deleted only when the URL changed, so an
                            // unchanged icon keeps its cached file.
                            if (!TextUtils.isEmpty(oldIconUrl) && !oldIconUrl.equals(iconUrl)) {
                                com.dalrira.magazine.keyguard.Utils.deleteImage(com.dalrira.magazine.keyguard.Utils.getImagePath(mContext),
                                        oldIconUrl.hashCode() + ".png");
                            }
                        }
                        // A missing default_value or enable gives false here, while the JSON path
                        // treats a missing field as true. This path does not download the icon.
                        boolean defaultValue = Boolean.parseBoolean(apiInfo.getString("default_value"));
                        Prefs.putBoolean(mContext, switchName + "default_value", defaultValue);
                        boolean enable = Boolean.parseBoolean(apiInfo.getString("enable"));
                        Prefs.putBoolean(mContext, switchName + "enable", enable);
                        Prefs.putString(mContext, "switch_name", switchName);
                        Prefs.putString(mContext, switchName + "icon_url", iconUrl);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "parseNotificationConfig exception: " + e);
        }
    }

    /**
     * JSON twin of parseNotificationAdSwitchConfig. It uses the same clear-on-empty and
     * last-row-wins rules, and also downloads the new icon.
     */
    private void parseNotificationAdSwitchConfig(JSONArray valueArray, JSONArray attribute) {
        int length = valueArray.length();
        Log.v(ConfigCenter.TAG, "parseNotificationAdSwitchConfig valueArray.length = " + length);
        if (length == 0) {
            String oldSwitchName = Prefs.getString(mContext, "switch_name", "");
            if (!TextUtils.isEmpty(oldSwitchName)) {
                String oldIconUrl = Prefs.getString(mContext, oldSwitchName + "icon_url", "");
                if (!TextUtils.isEmpty(oldIconUrl)) {
                    com.dalrira.magazine.keyguard.Utils.deleteImage(com.dalrira.magazine.keyguard.Utils.getImagePath(mContext),
                            oldIconUrl.hashCode() + ".png");
                }
            }
            Prefs.putString(mContext, "switch_name", "");
            Prefs.putBoolean(mContext, "default_value", false);
            Prefs.putString(mContext, "icon_url", "");
            Prefs.putBoolean(mContext, "enable", false);
        } else {
            try {
                int attributeSize = attribute.length();
                String[] attributeArray = new String[attributeSize];
                for (int i = 0; i < attributeSize; i++) {
                    attributeArray[i] = attribute.get(i).toString();
                }
                for (int i = 0; i < length; i++) {
                    JSONArray apiInfo = (JSONArray) valueArray.get(i);
                    if (getIndex(attributeArray, "switch_name") >= 0) {
                        String switchName = null;
                        try {
                            switchName = apiInfo.get(getIndex(attributeArray, "switch_name")).toString();
                        } catch (Exception e) {
                            Log.v(ConfigCenter.TAG, "switch_name Exception " + e);
                        }
                        if (!TextUtils.isEmpty(switchName)) {
                            String iconUrl = null;
                            try {
                                // With no icon_url column, getIndex returns -1 and get(-1) throws,
                                // so iconUrl stays null and the row is skipped.
                                iconUrl = apiInfo.get(getIndex(attributeArray, "icon_url")).toString();
                            } catch (Exception e) {
                                Log.v(ConfigCenter.TAG, "switch_name Exception " + e);
                            }
                            if (!TextUtils.isEmpty(iconUrl)) {
                                // Missing or unreadable default_value and enable columns leave
                                // these at true.
                                boolean defaultValue = true;
                                try {
                                    defaultValue = Boolean.parseBoolean(apiInfo.get(getIndex(
                                            attributeArray, "default_value")).toString());
                                } catch (Exception e) {
                                    // missing field keeps the default
                                }
                                boolean enable = true;
                                try {
                                    enable = Boolean.parseBoolean(apiInfo.get(getIndex(attributeArray,
                                            "enable")).toString());
                                } catch (Exception e) {
                                    // missing field keeps the default
                                }
                                String oldSwitchName = Prefs.getString(mContext, "switch_name", "");
                                if (!TextUtils.isEmpty(oldSwitchName)) {
                                    String oldIconUrl = Prefs.getString(mContext, oldSwitchName + "icon_url", "");
                                    if (!TextUtils.isEmpty(oldIconUrl) && !oldIconUrl.equals(iconUrl)) {
                                        com.dalrira.magazine.keyguard.Utils.deleteImage(com.dalrira.magazine.keyguard.Utils.getImagePath(mContext),
                                                oldIconUrl.hashCode() + ".png");
                                    }
                                }
                                Prefs.putString(mContext, "switch_name", switchName);
                                Prefs.putBoolean(mContext, switchName + "default_value", defaultValue);
                                Prefs.putBoolean(mContext, switchName + "enable", enable);
                                Prefs.putString(mContext, switchName + "icon_url", iconUrl);
                                // The image is downloaded on every sync, even when the URL did not
                                // change.
                                com.dalrira.magazine.keyguard.Utils.downloadAndSaveImage(mContext, iconUrl);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "parseAbroadConfig exception: " + e);
            }
        }
    }
    
    /**
     * Stores a positive sys_interval (hours) and re-arms the refresh timer right away, cancelling
     * the pending task. For example, 6 hours becomes 21,600,000 ms. Zero, negative or unparseable
     * values change nothing.
     */
    private void parseSysConfig(JSONArray valueArray, JSONArray attribute) {
        int length = valueArray.length();
        Log.v(TAG, "parseSysConfig valueArray.length = " + length);
        try {
            int attributeSize = attribute.length();
            String[] attributeArray = new String[attributeSize];
            for (int i = 0; i < attributeSize; i++) {
                attributeArray[i] = attribute.get(i).toString();
            }
            for (int i = 0; i < length; i++) {
                JSONArray apiInfo = (JSONArray) valueArray.get(i);
                if(getIndex(attributeArray, "sys_interval") >= 0) {
                    try {
                        float intervalTime = Float.parseFloat(apiInfo.get(getIndex(attributeArray, "sys_interval")).toString());
                        Log.v(TAG, "intervalTime is " + intervalTime);
                        if (intervalTime  > 0 ){
                            Prefs.putFloat(mContext, "sys_interval" , intervalTime);
                            // Read back from preferences, so the schedule uses exactly what was
                            // just stored.
                            float mIntervalHour = Prefs.getFloat(mContext, "sys_interval", 8.0f);
                            scheduleTimerTask((int) (mIntervalHour * HOUR));
                        }
                    } catch (Exception e) {
                        try {
                            Log.v(TAG, "intervalTime Exception " + e);
                        } catch (Exception e1) {
                            Log.v(TAG, "parseSysConfig Exception " + e1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "parseSysConfig exception: " + e);
        }
    }
    
    /**
     * Sends a probe with the stored last-modify time, retrying once when the reply is null. Only a
     * reply with result false and error 1004 returns false; any other reply, a second null, or an
     * exception returns true and triggers a full download.
     */
    private boolean shouldDoAllSync(AppConf ac, String api, String time, Map<String, String> hashMap) {
        try {
            JSONObject jsonObject = ac.getAppConfSync(API_NAME, API_VERSION, api, time, hashMap);
            if (jsonObject == null) {
                jsonObject = ac.getAppConfSync(API_NAME, API_VERSION, api, time, hashMap);
            }
            boolean result = jsonObject.getBoolean("result");
            int error = jsonObject.optInt("error");
            Log.d(TAG, "shouldDoAllSync: api = " + api + ", time = " +
                    time + ", result = " + result + ", error = " + error);
            // a failed result with error 1004 means no full sync is needed
            if (!result && error == 1004) {
                return false;
            }
        } catch (Throwable t) {
            Log.d(TAG, "shouldDoAllSync: ", t);
        }
        return true;
    }

    /**
     * Stores holiday icon entries keyed by their numeric type, such as "2icon_url". An empty
     * response clears the entries for types 1 and 2 only; an entry for type 3 is kept.
     */
    private void parseHolidyConfig(JSONArray valueArray, JSONArray attribute){
        int length = valueArray.length();
        Log.v(TAG, "parseHolidyConfig valueArray.length = " + length);
        if (length == 0) {
            deleteHolidayImage(2);
            deleteHolidayImage(1);
        } else {
            try {
                int attributeSize = attribute.length();
                String[] attributeArray = new String[attributeSize];
                for (int i = 0; i < attributeSize; i++) {
                    attributeArray[i] = attribute.get(i).toString();
                }
                for (int i = 0; i < length; i++) {
                    JSONArray apiInfo = (JSONArray) valueArray.get(i);
                    // Rows without a type column, with a non-numeric type, or without an icon URL
                    // are skipped and leave the earlier stored values unchanged.
                    int type = -1;
                    if (getIndex(attributeArray, "type") >= 0){
                        try{
                           type  = Integer.parseInt(apiInfo.get(getIndex(attributeArray,"type")).toString());
                        }catch(Exception e){
                            Log.v(TAG, "type Exception " + e);
                        }
                        if (type != -1){
                            String iconUrl = null;
                            try {
                                iconUrl = apiInfo.get(getIndex(attributeArray, "icon_url")).toString();
                            } catch (Exception e){
                                Log.v(TAG, "iconUrl Exception " + e);
                            }
                            if (!TextUtils.isEmpty(iconUrl)){
                                // Missing optional columns leave their defaults: show_right_icon
                                // true, limits 0, times 0, and click_url null.
                                boolean showRightIcon = true;
                                try {
                                    showRightIcon = Boolean.parseBoolean(apiInfo.get(getIndex(attributeArray, "show_right_icon")).toString());
                                } catch (Exception e){
                                    Log.v(TAG, "showRightIcon Exceptionis:" + e);
                                }

                                int maxExposure = 0;
                                try {
                                    maxExposure = Integer.parseInt(apiInfo.get(getIndex(attributeArray, "max_exposure")).toString());
                                } catch (Exception e){
                                    Log.v(TAG, "maxExposure Exception " + e);
                                }

                                int maxClick = 0;
                                try {
                                    maxClick = Integer.parseInt(apiInfo.get(getIndex(attributeArray, "max_click")).toString());
                                } catch (Exception e){
                                    Log.v(TAG, "maxClick Exception " + e);
                                }
                                
                                String clickUrl = null;
                                try {
                                    clickUrl = apiInfo.get(getIndex(attributeArray, "click_url")).toString();
                                } catch (Exception e){
                                    Log.v(TAG, "clickUrl Exception " + e);
                                }
                                
                                long startTime = 0;
                                try {
                                    startTime = Long.parseLong(apiInfo.get(getIndex(attributeArray, "start_time")).toString());
                                } catch (Exception e){
                                    Log.v(TAG, "startTime Exception " + e);
                                }
                                
                                long endTime = 0;
                                try {
                                    endTime = Long.parseLong(apiInfo.get(getIndex(attributeArray, "end_time")).toString());
                                } catch (Exception e){
                                    Log.v(TAG, "startTime Exception " + e);
                                }

                                // The previous icon file is removed only when the URL for this
                                // type changed.
                                String oldIconUrl = Prefs.getString(mContext, type + "icon_url", "");
                                if (!TextUtils.isEmpty(oldIconUrl) && !oldIconUrl.equals(iconUrl)) {
                                    com.dalrira.magazine.keyguard.Utils.deleteImage(com.dalrira.magazine.keyguard.Utils.getImagePath(mContext),
                                            oldIconUrl.hashCode() + ".png");
                                }
                                // Only type 3 carries a large picture URL, and it is stored as ""
                                // when absent so an old value does not linger.
                                if (type == 3) {
                                    String bigPictureUrl = null;
                                    try {
                                        bigPictureUrl = apiInfo.get(getIndex(attributeArray, "big_picture_url")).toString();
                                    } catch (Exception e){
                                        Log.v(TAG, "bigPictureUrl Exception " + e);
                                    }
                                    if (!TextUtils.isEmpty(bigPictureUrl)) {
                                        Prefs.putString(mContext, type + "big_picture_url", bigPictureUrl);
                                    } else {
                                        Prefs.putString(mContext, type + "big_picture_url", "");
                                    }
                                }
                                Prefs.putString(mContext, type + "icon_url", iconUrl);
                                Prefs.putString(mContext, type + "click_url", clickUrl);
                                Prefs.putLong(mContext, type + "end_time", endTime);
                                Prefs.putLong(mContext, type + "start_time", startTime);
                                Prefs.putInt(mContext, type + "max_click", maxClick);
                                Prefs.putInt(mContext, type + "max_exposure", maxExposure);
                                Prefs.putBoolean(mContext, type + "show_right_icon", showRightIcon);
                                // The exposure and click counters restart at 0 on every sync of a
                                // valid row, even when nothing else changed.
                                Prefs.putInt(mContext, type + "exposure_times", 0);
                                Prefs.putInt(mContext, type + "click_times", 0);
                                com.dalrira.magazine.keyguard.Utils.downloadAndSaveImage(mContext, iconUrl);
                            }
                        }
                    }
                }
            } catch(Exception e) {
                Log.w(TAG, "parseHolidyConfig exception: " + e);
            }
        }
    }

    /**
     * Clears one holiday type, but only when it still has a stored icon URL. In that case the icon
     * file is deleted, icon_url is blanked and the other per-type keys are removed. Without an
     * icon URL the other keys are left as they are.
     */
    private void deleteHolidayImage(int type) {
        String oldIconUrl = Prefs.getString(mContext, type + "icon_url", "");
        if (!TextUtils.isEmpty(oldIconUrl)) {
            com.dalrira.magazine.keyguard.Utils.deleteImage(com.dalrira.magazine.keyguard.Utils.getImagePath(mContext),
                    oldIconUrl.hashCode() + ".png");
            Prefs.putString(mContext, type + "icon_url", "");
            Prefs.remove(mContext, type + "click_url");
            Prefs.remove(mContext, type + "end_time");
            Prefs.remove(mContext, type + "start_time");
            Prefs.remove(mContext, type + "max_click");
            Prefs.remove(mContext, type + "max_exposure");
            Prefs.remove(mContext, type + "show_right_icon");
            Prefs.remove(mContext, type + "exposure_times");
            Prefs.remove(mContext, type + "click_times");
        }
    }

}
