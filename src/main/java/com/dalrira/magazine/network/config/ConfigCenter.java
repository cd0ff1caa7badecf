/*
 * Fetches configuration tables from a remote config server and hands each table's rows to the
 * helper that stores or applies them. Public request methods choose a table name, plus an app name
 * and version, and all of them funnel into the four-argument getConfigCenterData. That method
 * throttles each table, collects device and channel parameters, and queues a synchronous
 * AppConf.getAppConfSync call. A successful reply's "list" object is split into data and attribute
 * arrays, which parseData dispatches by table name, and the reply's "time" is stored in Prefs so
 * later requests can ask only for changes. The singleton's throttle map and the type-list callback
 * are state shared across calls, while an older path registers a ConfigManager listener built by
 * buildRequest.
 */
package com.dalrira.magazine.network.config;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.serversdk.AppConf;
import com.dalrira.configcenter.proxy.RequestInfo;
import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.clickarea.Scale;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.lock.clean.CleanListDataManager;
import com.dalrira.magazine.network.BaseProtocol;
import com.dalrira.magazine.network.config.abroad.AbroadConfigHelper;
import com.dalrira.magazine.network.config.notify.NotifyConfigHelper;
import com.dalrira.magazine.network.config.parser.ParseHelper;
import com.dalrira.magazine.network.config.pull.PullListConfigHelper;
import com.dalrira.magazine.network.config.subscribe.SubsConfigHelper;
import com.dalrira.magazine.network.config.sw.SwitchConfigHelper;
import com.dalrira.magazine.network.config.sys.SysConfigHelper;
import com.dalrira.magazine.utils.MobileDataWarning;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ParamHoler;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.UserID;
import com.dalrira.proxysdk.custom.ConfigManager;
import com.dalrira.configcenter.proxy.ConfigStateListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All Sync_server config data request tasks are executed in a single thread (ThreadPoolUtil#executeBySingle)
 * and each api may be requested at most once every 200 minutes.
 *
 * use to request config from magazine sync_server
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ConfigCenter {
    private static final String TAG = "ConfigCenter";
    /**
     * Table name for the main config; a request for this table also records "last_time_request" in
     * Prefs before the network call.
     */
    public static final String CONFIG = "config_reaper";
    private static final String TYPE_LIST = "typelist";
    private static final String ABROAD_CONFIG = "abroad_config";
    private static final String NOTIFICATION_CONFIG = "notification_config";
    private static final String SYS_CONFIG = "sys_config";
    private static final String TABLE_PULL_LIST = "pull_list";
    private static final String TABLE_SWITCH = "switch";
    public static final String TABLE_AD_CONFIG = "ad_config";
    private static final String TABLE_AD_CONFIG_AB = "ad_config_abroad";
    private static final String API_NAME = "magazine";
    private static final String API_VERSION = "v2.1.0";
    private static final String API_NAME_PICTORIAL = "Pictorial";
    private static final String API_VERSION_PICTORIAL = "1.0.0";
    /**
     * JSON handed to a new AppConf on every request; it sets the resource path the server calls
     * use.
     */
    private static final String SERVER_CONF = "{'resourceUrl':'api/list/'}";
    private static final String ATTR_MODE = "mode";

    /**** Server config attribute _instruct ******/
    public static final String ATTR_INSTRUCT = "_instruct";
    /**** Server config attribute _id ******/
    public static final String ATTR_ID = "_id";

    /**** 0:insert 1:update 2:delete ******/
    public static final int VALUE_INSTRUCT_INSERT = 0;
    public static final int VALUE_INSTRUCT_UPDATE = 1;
    public static final int VALUE_INSTRUCT_DELETE = 2;
    public static final String CONFIG_DB_ORIGIN_ID = "origin_id";

    public static final String VALUE_MODE_INCREMENT = "increment"; // Server side modify mode
    public static final String VALUE_MODE_ALL = "all"; // Server side modify mode

    /**
     * Context captured by the first getInstance call and passed to every helper and Prefs access
     * for the singleton's lifetime.
     */
    private Context mContext;
    /**
     * Only read by the log line in requestSubsTypeConfig.
     */
    @Deprecated
    private boolean mRegistered = false;
    /**
     * Becomes true once type-list data reaches SubsConfigHelper; registerConfigListenerIfNeed
     * checks it to skip registering again.
     */
    @Deprecated
    private boolean mIsRegisteredSuccess = false;
    /**
     * Set by requestSubsTypeConfig and passed to SubsConfigHelper when type-list data arrives; a
     * later call replaces the earlier callback.
     */
    private BaseProtocol.OnCompleteCallback mOnCompleteCallback;
    /**
     * Maps a table name (any table, not only ad tables) to the millisecond time of its last
     * accepted request; a missing entry is read as 0, so the first request for a table always
     * passes the throttle.
     */
    private Map<String, Long> mRequestAdConfigTimeMap = new HashMap<String, Long>();

    private static ConfigCenter sInstance;

    private ConfigCenter(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates the instance; the context of the first caller is kept and contexts given
     * later are ignored.
     */
    public static ConfigCenter getInstance(Context context) {
        if (sInstance == null)
            sInstance = new ConfigCenter(context);
        return sInstance;
    }

    /**
     * Builds the listener-style request: every table asks for mode "all" from time "0" and shares
     * one parameter Bundle of channel, country, IMEI and device.
     */
    private RequestInfo buildRequest() {
        RequestInfo request = new RequestInfo();
        request.setAppName(API_NAME);
        request.setVersion(API_VERSION);
        request.setInstantRequest(true);
        request.setSyncAllData(true);

        Bundle params = new Bundle();
        params.putString("mode", "all");
        params.putString("time", "0");
        params.putString("channel", Settings.getChanel());

        String country = ParamHoler.getInstance().getCountryCode(mContext);
        params.putString("country", country);
        params.putString("imei", UserID.getIMEI(mContext));
        params.putString("product", UserID.brand + "/" + UserID.model);
        params.putString("model", UserID.model);
        NLog.d(TAG, "product is  " + (UserID.brand + "/" + UserID.model));
        NLog.d(TAG, "CountryCode is  " + country);

        String[] api;
        // Abroad builds add the abroad config and abroad ad tables; domestic builds instead add
        // clickArea and the two clean lists.
        if (Helper.isAbroad()) {
            api = new String[]{CONFIG, TYPE_LIST, ABROAD_CONFIG, NOTIFICATION_CONFIG, TABLE_SWITCH, TABLE_PULL_LIST, TABLE_AD_CONFIG, TABLE_AD_CONFIG_AB};
        } else {
            api = new String[]{CONFIG, TYPE_LIST, NOTIFICATION_CONFIG, TABLE_SWITCH, TABLE_PULL_LIST, "clickArea", "pm_clean_white_list", "competition_black_list", TABLE_AD_CONFIG};
        }

        // The same params Bundle instance is attached as the filter of each table.
        for (String sub : api) {
            request.setApiFilters(sub, params);
        }

        return request;
    }

    @Deprecated
    public void registerConfigListener() {
        // When network use is not allowed, nothing registers and mRegistered keeps its old value.
        boolean isAllow = MobileDataWarning.getInstance(mContext).allowUseNetWork();
        if (!isAllow) {
            return;
        }
        ConfigManager.getInstance(mContext).register(buildRequest(), mListener);
        mRegistered = true;
        NLog.d(TAG, "registerConfigListener");
    }

    @Deprecated
    private ConfigStateListener mListener = new ConfigStateListener() {

        @Override
        public void onConfigChanged(Bundle arg0) {
            NLog.d(TAG, "onConfigChanged" + arg0);
        }

    };

    /**
     * Reverses registerConfigListener with the same listener instance and clears mRegistered.
     */
    private void unRegisterConfigListener() {
        ConfigManager.getInstance(mContext).unregister(mListener);
        mRegistered = false;
        NLog.d(TAG, "unRegisterConfigListener");
    }

    /**
     * Starts config polling when network use is allowed.
     */
    public void request() {
        // Without network permission no polling is scheduled; otherwise SysConfigHelper schedules
        // it with the value from getRandom(2, 4).
        boolean allow = MobileDataWarning.getInstance(mContext).allowUseNetWork();
        if (!allow) {
            NLog.d(TAG, "request no allowUseNetWork");
            return;
        }
        NLog.d(TAG, "request");
        SysConfigHelper.polling(mContext, SysConfigHelper.getRandom(2, 4));
    }

    public void requestSubsTypeConfig(BaseProtocol.OnCompleteCallback callback) {
        NLog.d(TAG, "requestSubsTypeConfig mRegistered:" + mRegistered);
        // The callback is stored before the request so parseData can pass it on; if the throttle
        // rejects the request, this method never invokes it.
        mOnCompleteCallback = callback;
        getConfigCenterData(TYPE_LIST);
    }

    /**
     * @deprecated please use other parseData(JSONArray data, JSONArray attr, String api, String mode)
     */
    @Deprecated
    private void parseData(Bundle arg0) {
        // Walks every key of the bundle, and each recognized table name selects its own handler.
        Iterator iter = arg0.keySet().iterator();

        while (iter.hasNext()) {
            String key = (String) iter.next();
            NLog.v(TAG, "parseData key is %s, value:%s", key, arg0.get(key));
            if (TYPE_LIST.equals(key)) {
                // Abroad, a type-list key returns from the whole method, so keys not yet visited
                // in this bundle are not handled.
                if (Helper.isAbroad()) {
                    return;
                }
                Bundle parseContent = (Bundle) arg0.getParcelable(key);

                if (parseContent != null) {
                    String mode = parseContent.getString("mode");
                    NLog.d(TAG, "parseData mode = " + mode);
                    // Type-list rows are read from the "data" parcelable array; if it is absent,
                    // nothing is parsed and mIsRegisteredSuccess stays unchanged.
                    Parcelable[] array = parseContent.getParcelableArray("data");
                    if (array != null) {
                        mIsRegisteredSuccess = true;
                        SubsConfigHelper.parse(mContext, array, mOnCompleteCallback);
                    }
                } else {
                    NLog.v(TAG, "parseData parse content is null");
                }
            } else if (CONFIG.equals(key)) {
                // The three ad and config tables go through parsers looked up by table name in
                // ParseHelper, each receiving the raw nested Bundle.
                Bundle parseContent = (Bundle) arg0.getParcelable(key);
                ParseHelper.getInstance().getParser(CONFIG).parse(mContext, parseContent);
            } else if (TABLE_AD_CONFIG.equals(key)) {
                Bundle parseContent = (Bundle) arg0.getParcelable(key);
                ParseHelper.getInstance().getParser(TABLE_AD_CONFIG).parse(mContext, parseContent);
            } else if (TABLE_AD_CONFIG_AB.equals(key)) {
                Bundle parseContent = (Bundle) arg0.getParcelable(key);
                ParseHelper.getInstance().getParser(TABLE_AD_CONFIG_AB).parse(mContext, parseContent);
            } else if (ABROAD_CONFIG.equals(key)) {
                Bundle parseContent = (Bundle) arg0.getParcelable(key);
                if (parseContent != null) {
                    String mode = parseContent.getString("mode");
                    NLog.d(TAG, "mode = " + mode);
                    Parcelable[] array = parseContent.getParcelableArray("data");
                    if (array != null) {
                        AbroadConfigHelper.parse(mContext, array);
                    }
                } else {
                    NLog.v(TAG, "parseData parseConfig content is null");
                }
            } else if (NOTIFICATION_CONFIG.equals(key)) {
                Bundle parseContent = (Bundle) arg0.getParcelable(key);
                if (parseContent != null) {
                    String mode = parseContent.getString("mode");
                    NLog.d(TAG, "mode = " + mode);
                    Parcelable[] array = parseContent.getParcelableArray("data");
                    if (array != null) {
                        NotifyConfigHelper.parse(mContext, array);
                    }
                } else {
                    NLog.v(TAG, "parseData parseConfig content is null");
                }
            } else if (TABLE_SWITCH.equals(key)) {
                Bundle parseContent = (Bundle) arg0.getParcelable(key);
                SwitchConfigHelper.parseSwitchData(mContext, parseContent);
            } else if (TABLE_PULL_LIST.equals(key)) {
                Bundle parseContent = (Bundle) arg0.getParcelable(key);
                PullListConfigHelper.parseListData(mContext, parseContent);
            } else if ("clickArea".equals(key)) {
                // clickArea is handed the outer bundle and its key rather than the nested Bundle,
                // so Scale.handle does its own lookup.
                Scale.handle(mContext, arg0, key);
            } else if ("pm_clean_white_list".equals(key)) {
                CleanListDataManager.getInstance().updateWhiteList(mContext, (Bundle) arg0.getParcelable(key));
            } else if ("competition_black_list".equals(key)) {
                CleanListDataManager.getInstance().updateBlackList(mContext, (Bundle) arg0.getParcelable(key));
            }
        }
    }

    /**
     * Broadcasts the settings-update action only to the com.android.systemui package, with the
     * "congfig_changed" extra set to "changed".
     */
    public static void sendConfigUpdate(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.dalrira.magazine.api.action.UPDATE_SETTINGS");
        intent.putExtra("congfig_changed", "changed");
        intent.setPackage("com.android.systemui");
        context.sendBroadcast(intent);
    }

    /**
     * Short form: main app name and version, with incremental mode on.
     */
    private void getConfigCenterData(String apiList) {
        getConfigCenterData(apiList, true);
    }

    private void getConfigCenterData(String apiList, boolean isModeIncrement) {
        getConfigCenterData(apiList, API_NAME, API_VERSION, isModeIncrement);
    }

    /**
     * The two clean lists are requested under the Pictorial app name and version instead of the
     * main ones.
     */
    private void getPictorialConfigData(String apiList) {
        getConfigCenterData(apiList, API_NAME_PICTORIAL, API_VERSION_PICTORIAL, true);
    }

    /**
     * Throttles, then queues the network request; every public request path ends here.
     */
    private void getConfigCenterData(final String apiList, String apiName, String version, final boolean isModeIncrement) {
        NLog.d(TAG, "apiList: %s, apiName: %s, apiVersion:%s", apiList, apiName, version);
        final long now = System.currentTimeMillis();
        Long temp = mRequestAdConfigTimeMap.get(apiList);
        final long last = temp == null ? 0 : temp;
        // minutes since the last request of this api
        final int requestInterval = (int) ((now - last) / 60 / 1000);
        if (200 > requestInterval) {
            NLog.w(TAG, "request time too little, api:%s, time:%d, last:%d, curr:%d", apiList, requestInterval, last, now);
            return;
        }
        // The time is recorded before the task runs, so a request that later fails still blocks
        // that table for the next 200 minutes.
        mRequestAdConfigTimeMap.put(apiList, now);
        final String name = apiName;
        final String serverVersion = version;

        // Tasks go to the single-thread executor, so requests from requestAllTable run one after
        // another in call order.
        ThreadPoolUtil.executeBySingle(new Runnable() {
            @Override
            public void run() {
                if (CONFIG.equals(apiList)) {
                    Prefs.putLong(mContext, "last_time_request", System.currentTimeMillis());
                    NLog.d(TAG, "request ad config data");
                }
                try {
                    AppConf appConf = new AppConf(SERVER_CONF);
                    Map<String, String> reqParams = new HashMap<>();
                    String channel = Settings.getChanel();
                    String country = ParamHoler.getInstance().getCountryCode(mContext);
                    String imei = UserID.getIMEI(mContext);

                    // Empty channel, country or IMEI values are left out of the parameters, while
                    // product and model are always sent.
                    if (!TextUtils.isEmpty(channel)) {
                        reqParams.put("channel", channel);
                    }
                    if (!TextUtils.isEmpty(country)) {
                        reqParams.put("country", country);
                    }
                    if (!TextUtils.isEmpty(imei)) {
                        reqParams.put("imei", imei);
                    }
                    reqParams.put("product", UserID.brand + "/" + UserID.model);
                    reqParams.put("model", UserID.model);

                    // The stored time is kept per table, e.g. "pull_list_config_last_modify_time";
                    // with incremental mode off, an empty time is sent instead, though the reply's
                    // time is still saved below.
                    String configLastModifyKey = apiList + "_config_last_modify_time";
                    String configLastModifyTime = isModeIncrement ? Prefs.getString(mContext, configLastModifyKey, "") : "";
                    NLog.d(TAG, "configLastModifyTime = " + configLastModifyTime);

                    // Blocking server call, which is why it runs on the worker thread; a null
                    // reply ends the task with nothing parsed.
                    JSONObject ret = appConf.getAppConfSync(name, serverVersion, apiList, configLastModifyTime, reqParams);
                    NLog.d(TAG, "getAppConfSync api : %s, object: %s", apiList, ret);
                    if (ret == null) {
                        NLog.w(TAG, "JSONObject ret == null");
                        return;
                    }
                    // A missing "result" field throws, and the catch below swallows it.
                    boolean result = ret.getBoolean("result");
                    int error = ret.optInt("error");

                    NLog.d(TAG, apiList + " result = " + result + " error = " + error);

                    if (result) {
                        // "list" arrives as a JSON string and is parsed again; both its "data" and
                        // "attribute" arrays must be present or getJSONArray throws.
                        String data = ret.getString("list");
                        JSONObject jsonList = new JSONObject(data);

                        JSONArray array_value = jsonList.getJSONArray("data");
                        JSONArray array_attribute = jsonList.getJSONArray("attribute");
                        if (array_value != null && array_attribute != null) {
                            String mode = jsonList.optString("mode");
                            // Rows are parsed before the new time is stored, so an exception
                            // during parsing leaves the old time and the next request asks from it
                            // again.
                            parseData(array_value, array_attribute, apiList, mode);
                            String lastTime = jsonList.optString("time");
                            if (!TextUtils.isEmpty(lastTime)) {
                                NLog.d(TAG, "getDataSync: lastModifyTime = " + lastTime);
                                Prefs.putString(mContext, configLastModifyKey, lastTime);
                            }
                        }
                    }
                } catch (Throwable e) {
                    NLog.e(TAG, "getConfigCenterData Exception:" + e);
                }
            }
        });
    }

    /**
     * Dispatches parsed JSON rows by table name; sys_config is handled only on this path, and
     * unknown names are ignored.
     */
    private void parseData(JSONArray data, JSONArray attr, String api, String mode) {
        NLog.d(TAG, "parseData apiList: %s, data: %s, attr: %s", api, data, attr);
        if (TYPE_LIST.equals(api)) {
            // Abroad, type-list rows are dropped, so the callback is not passed on and
            // mIsRegisteredSuccess stays false.
            if (Helper.isAbroad()) {
                return;
            }
            mIsRegisteredSuccess = true;
            SubsConfigHelper.parse(mContext, data, attr, mode, mOnCompleteCallback);
        } else if (CONFIG.equals(api)) {
            ParseHelper.getInstance().getParser(CONFIG).parse(mContext, data, attr, mode);
        } else if (TABLE_AD_CONFIG.equals(api)) {
            ParseHelper.getInstance().getParser(TABLE_AD_CONFIG).parse(mContext, data, attr, mode);
        } else if (TABLE_AD_CONFIG_AB.equals(api)) {
            ParseHelper.getInstance().getParser(TABLE_AD_CONFIG_AB).parse(mContext, data, attr, mode);
        } else if (ABROAD_CONFIG.equals(api)) {
            AbroadConfigHelper.parse(mContext, data, attr);
        } else if (NOTIFICATION_CONFIG.equals(api)) {
            NotifyConfigHelper.parse(mContext, data, attr, mode);
        } else if (SYS_CONFIG.equals(api)) {
            SysConfigHelper.parse(mContext, data, attr);
        } else if (TABLE_SWITCH.equals(api)) {
            // Switch and pull-list helpers take the attribute array first, the reverse of the
            // other helpers' argument order.
            SwitchConfigHelper.parseSwitchData(mContext, attr, data);
        } else if (TABLE_PULL_LIST.equals(api)) {
            PullListConfigHelper.parseListData(mContext, attr, data);
        } else if ("clickArea".equals(api)) {
            Scale.handle(mContext, data, attr);
        } else if ("pm_clean_white_list".equals(api)) {
            CleanListDataManager.getInstance().updateWhiteList(mContext, attr, data, mode);
        } else if ("competition_black_list".equals(api)) {
            CleanListDataManager.getInstance().updateBlackList(mContext, attr, data, mode);
        }
    }

    /**
     * Registers the old listener only while no type-list data has been parsed in this process.
     */
    public void registerConfigListenerIfNeed() {
        if (mIsRegisteredSuccess) {
            return;
        }
        registerConfigListener();
    }

    /**
     * Asks the server for a table with the given time; if the first reply is null it asks once
     * more.
     */
    private boolean shouldDoAllSync(AppConf appConf, String target, String configLastModifyTime, Map<String, String> reqParams) {
        JSONObject ret;
        try {
            ret = appConf.getAppConfSync(API_NAME, API_VERSION, target, configLastModifyTime, reqParams);
            if (ret == null) {
                ret = appConf.getAppConfSync(API_NAME, API_VERSION, target, configLastModifyTime, reqParams);
            }
            boolean result = ret.getBoolean("result");
            int error = ret.optInt("error");
            NLog.d(TAG, "shouldDoAllSync: api = " + target + ", time = " + configLastModifyTime +", result = " + result + ", error = " + error);
            // Returns false only when the reply has result false and error 1004; any exception, or
            // any other reply, gives true.
            if (!result && error == 1004) {
                return false;
            }
        } catch (Throwable e) {
            NLog.d(TAG, "shouldDoAllSync: ", e);
        }
        return true;
    }

    /**
     * Requests the clickArea table under the normal throttle.
     */
    public void requestCA() {
        NLog.d(TAG, "CA:push:requestCA");
        getConfigCenterData("clickArea");
    }

    /**
     * Queues most tables at once, each throttled on its own; the pull list and abroad ad table are
     * not requested here, and the abroad config only on abroad builds.
     */
    public void requestAllTable() {
        NLog.d(TAG, "#requestAllTable");
        getConfigCenterData(TYPE_LIST);
        getConfigCenterData(CONFIG);
        if (Helper.isAbroad()) {
            getConfigCenterData(ABROAD_CONFIG);
        }
        getConfigCenterData(NOTIFICATION_CONFIG);
        getConfigCenterData(SYS_CONFIG);
        getConfigCenterData(TABLE_SWITCH);
        getConfigCenterData("clickArea");
        getPictorialConfigData("pm_clean_white_list");
        getPictorialConfigData("competition_black_list");
        getConfigCenterData(TABLE_AD_CONFIG);
    }

    public void requestADPosition() {
        NLog.d(TAG, "requestADPosition");
        // Same call as the short form for CONFIG, so it shares that table's throttle entry and
        // stored time.
        getConfigCenterData(CONFIG, API_NAME, API_VERSION, true);
    }

    public void requestPullList() {
        NLog.d(TAG, "#requestPullList");
        // Pull list is always requested with an empty time rather than the stored increment time.
        getConfigCenterData(TABLE_PULL_LIST, false);
    }

    public void requestConfigCenter(String api) {
        NLog.d(TAG, "#requestConfigCenter table: %s", api);
        // Clean-list tables are sent under the Pictorial app name; any other name uses the main
        // app name in incremental mode.
        if ("pm_clean_white_list".equals(api) || "competition_black_list".equals(api)) {
            getPictorialConfigData(api);
        } else {
            getConfigCenterData(api);
        }
    }
}
