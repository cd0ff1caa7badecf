/*
 * Stores ad settings from the config center in preferences, and its static getters read them back
 * for ad placements. The settings arrive either as JSON rows with a column header or as a Bundle.
 * Both parse paths turn the payload into SwitchEntry name/value pairs via SwitchConfigHelper, and
 * handleData dispatches each pair by name. Detail banner and fixed page values are split into an
 * id and an interval and written to Prefs; the native and category entries, and any other name, go
 * verbatim to AdPrefs. An empty value is stored as AdDefault.CLOSE, which the getters report as
 * null or 0. When a fixed page entry is present, one broadcast follows the loop.
 */
package com.dalrira.magazine.network.config.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.network.config.parser.IConfigParser;
import com.dalrira.magazine.network.config.sw.SwitchConfigHelper;
import com.dalrira.magazine.network.config.sw.SwitchEntry;
import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.sp.AdPrefs;

import java.util.List;

import org.json.JSONArray;

public class AdConfigHelper implements IConfigParser {
    
    private static final String TAG = "AdConfigHelper";
    
    /**
     * Keys in Prefs for the split values; the fixed page keys get SUFFIX_IS_ACTIVITY appended for
     * the activity variant.
     */
    private static final String PREF_FIXED_PAGE_AD_ID = "pref_fixed_page_ad_id";
    private static final String PREF_DETAIL_BANNER_AD_ID = "pref_detail_banner_ad_id";
    private static final String PREF_FIXED_PAGE_AD_INTERVAL = "pref_fixed_page_ad_interval";
    private static final String PREF_DETAIL_BANNER_AD_INTERVAL = "pref_detail_banner_ad_interval";
    
    private static final String SUFFIX_IS_ACTIVITY = "_act";
    
    /************************************************
     * 广告配置项的名称
     ************************************************/
    static final String ATTR_NATIVE_DETAIL_AD = "native_detail_ad";
    static final String ATTR_NATIVE_DETAIL_IMAGE_AD = "native_detail_image_ad";
    static final String ATTR_CATEGORY_LIST_AD = "category_list_ad";
    
    /**
     * Config names whose values are underscore-joined parts: "id_interval" for the detail banner,
     * "id_interval_flag" for the fixed page.
     */
    private static final String DETAIL_BANNER_AD_ID = "detail_banner_ad_id";
    private static final String FIXED_PAGE_AD_ID = "fixed_page_ad_id";
    
    
    /**
     * Minimum part counts after splitting on "_"; parts beyond these are ignored.
     */
    private static final int DETAIL_BANNER_AD_ID_LENGTH = 2;
    private static final int FIXED_PAGE_AD_ID_LENGTH = 3;
    
    /**
     * A third fixed page part equal to this selects the plain, non-activity keys.
     */
    private static final String DEFAULT_NOT_ACTIVITY_VALUE = "0";

    @Override
    public void parse(Context context, @NonNull JSONArray valueArray, @NonNull JSONArray valueItem, String type) {
        NLog.d(TAG, "#parse json value: %s", valueArray);
        // SwitchConfigHelper pairs the column names in valueItem with each row of valueArray to
        // build name/value entries.
        List<SwitchEntry> entryList = SwitchConfigHelper.parseData(valueItem, valueArray);
        if (context == null) {
            return;
        }
        handleData(context, entryList);
    }
    
    @Override
    public void parse(Context context, Bundle bundle) {
        NLog.d(TAG, "#parse bundle");
        if (context == null) {
            return;
        }
        List<SwitchEntry> entryList = SwitchConfigHelper.parseData(bundle);
        handleData(context, entryList);
    }
    
    private void handleData(@NonNull final Context context, @Nullable final List<SwitchEntry> entryList) {
        NLog.d(TAG, "#handleData: %s", entryList);
        if (entryList == null) {
            NLog.d(TAG, "parse data is null");
            return;
        }
        // Set inside the loop so that several fixed page entries still cause only one broadcast,
        // sent after all values are written.
        boolean isUpdateFixedPage = false;
        for (SwitchEntry data : entryList) {
            if (data == null) {
                return;
            }
            final String key = data.getName();
            switch (key) {
                case DETAIL_BANNER_AD_ID:
                    handleDetailBannerAd(context, data.getValue());
                    break;
                case FIXED_PAGE_AD_ID:
                    handleFixedPageAd(context, data.getValue());
                    isUpdateFixedPage = true;
                    break;
                case ATTR_CATEGORY_LIST_AD:
                case ATTR_NATIVE_DETAIL_AD:
                case ATTR_NATIVE_DETAIL_IMAGE_AD:
                    handleNativeDetailAd(context, key, data.getValue());
                    break;
                // Any other name is written to AdPrefs under that same name, with an empty value
                // turned into CLOSE.
                default:
                    save(context, key, data.getValue());
                    break;
            }
        }
        if (isUpdateFixedPage) {
            sendBroadcastUpdateFixedPageAd(context);
        }
    }
    
    /**
     * For example, "100_3" stores id "100" and interval 3. An empty value closes both. A value
     * with fewer than two parts is only logged, and the stored values stay as they were.
     */
    private void handleDetailBannerAd(@NonNull final Context context, final String dataValue) {
        if (TextUtils.isEmpty(dataValue)) {
            NLog.d(TAG, "#handleDetailBannerAd: is empty");
            closeDetailBannerAd(context);
            return;
        }
        final String sp = "_";
        final String[] dataValueList = dataValue.split(sp);
        if (dataValueList.length >= DETAIL_BANNER_AD_ID_LENGTH) {
            final String value = dataValueList[0];
            final String value2 = dataValueList[1];
            setDetailBannerAdId(context, value);
            // A non-numeric interval is logged and skipped, while the id written just before it
            // stays saved.
            setDetailBannerAdInterval(context, value2);
            NLog.d(TAG, "value id: %s, interval:%s", value, value2);
        } else {
            NLog.d(TAG, "data format error, value:%s", dataValue);
        }
    }
    
    private void closeDetailBannerAd(@NonNull final Context context) {
        NLog.d(TAG, "#closeDetailBannerAd");
        setDetailBannerAdId(context, AdDefault.CLOSE);
        setDetailBannerAdInterval(context, AdDefault.CLOSE);
    }
    
    /**
     * For example, "100_3_1" stores id "100" and interval 3 under the activity keys, while
     * "100_3_0" uses the plain keys. A value with fewer than three parts is only logged. One value
     * updates only one variant, so the other keeps its earlier setting.
     */
    private void handleFixedPageAd(@NonNull final Context context, final String dataValue) {
        if (TextUtils.isEmpty(dataValue)) {
            NLog.d(TAG, "#handleFixedPageAd: is empty");
            closeFixedPageAd(context);
            return;
        }
        final String sp = "_";
        final String[] dataValueList = dataValue.split(sp);
        if (dataValueList.length >= FIXED_PAGE_AD_ID_LENGTH) {
            final String value = dataValueList[0];
            final String value2 = dataValueList[1];
            final String value3 = dataValueList[2];
            // Any third part other than "0" or empty counts as activity, e.g. "1" or "2".
            final boolean isActivity = !TextUtils.isEmpty(value3) && !DEFAULT_NOT_ACTIVITY_VALUE.equals(value3);
            
            setFixedPageAdId(context, value, isActivity);
            setFixedPageAdInterval(context, value2, isActivity);
            NLog.d(TAG, "value id: %s, interval:%s, isAct: %s", value, value2, isActivity);
        } else {
            NLog.d(TAG, "data format error, value:%s", dataValue);
        }
    }
    
    /**
     * An empty value carries no flag to pick a variant, so both the activity and plain keys are
     * closed.
     */
    private void closeFixedPageAd(@NonNull final Context context) {
        NLog.d(TAG, "#closeFixedPageAd");
        setFixedPageAdId(context, AdDefault.CLOSE, true);
        setFixedPageAdId(context, AdDefault.CLOSE, false);
        setFixedPageAdInterval(context, AdDefault.CLOSE, true);
        setFixedPageAdInterval(context, AdDefault.CLOSE, false);
    }

    /**
     * Writing CLOSE instead of skipping means an empty config value overrides the defaults the
     * getters would otherwise fall back to.
     */
    private void save(@NonNull final Context context, final String key, final String value) {
        if (TextUtils.isEmpty(value)) {
            NLog.d(TAG, "#save key:%s is empty", key);
            AdPrefs.get().putString(context, key, AdDefault.CLOSE);
            return;
        }
        AdPrefs.get().putString(context, key, value);
    }
    
    private void handleNativeDetailAd(@NonNull final Context context, final String key, final String value) {
        NLog.d(TAG, "#handleNativeDetailAd");
        save(context, key, value);
    }
    
    /**
     * Id and interval values live in Prefs, while the verbatim entries live in AdPrefs; each
     * getter reads from the matching store.
     */
    private void setDetailBannerAdId(@NonNull Context context, String adId) {
        Prefs.putString(context, PREF_DETAIL_BANNER_AD_ID, adId);
    }
    
    /**
     * On close, CLOSE is passed here and parses to the int -1000. isClose compares String.valueOf
     * of that int, so it matches and the getter returns 0.
     */
    private void setDetailBannerAdInterval(@NonNull Context context, final String value) {
        try {
            int interval = Integer.parseInt(value);
            Prefs.putInt(context, PREF_DETAIL_BANNER_AD_INTERVAL, interval);
        } catch (Exception e) {
            NLog.d(TAG, "#setDetailBannerAdInterval exception: %s", e);
        }
    }
    
    private void setFixedPageAdId(@NonNull Context context, String adId, boolean isActivity) {
        String configName = formatFixedPageAdIdKey(isActivity);
        Prefs.putString(context, configName, adId);
    }
    
    private void setFixedPageAdInterval(@NonNull Context context, final String value, boolean isActivity) {
        try {
            int interval = Integer.parseInt(value);
            String configName = formatFixedPageAdIntervalKey(isActivity);
            Prefs.putInt(context, configName, interval);
        } catch (Exception e) {
            NLog.d(TAG, "#setFixedPageAdInterval exception: %s", e);
        }
    }

    /**
     * 通知更新定点广告配置
     * @param context context
     */
    private static void sendBroadcastUpdateFixedPageAd(Context context) {
        // The intent carries only an action with no extras, so receivers get no values from it and
        // can read them through the getters.
        NLog.d(TAG, "#sendBroadcastUpdateFixedPageAd");
        Intent intent = new Intent();
        intent.setAction("com.dalrira.magazine.api.action.UPDATE_FIXED_PAGE_AD_CONFIG");
        ContextHelper.sendBroadcastAsUser(context, intent);
    }

    /****************************************************
     * 获取配置项
     ****************************************************/
    
    @Nullable
    public static String getDetailBannerAdId(final Context context) {
        // Falls back to AdDefault.ID_DETAIL_BANNER when nothing is stored. Returns null for a null
        // context or a stored CLOSE.
        if (context == null) {
            return null;
        }
        String result = Prefs.getString(context, PREF_DETAIL_BANNER_AD_ID, AdDefault.ID_DETAIL_BANNER);
        if (AdDefault.isClose(result)) {
            result = null;
        }
        NLog.d(TAG, "ad_config detail banner id %s", result);
        return result;
    }
    
    /**
     * Same pattern for the interval, with 0 standing for a null context or a closed ad.
     */
    public static int getDetailBannerAdInterval(final Context context) {
        if (context == null) {
            return 0;
        }
        int result = Prefs.getInt(context, PREF_DETAIL_BANNER_AD_INTERVAL, AdDefault.INTERVAL_DETAIL_BANNER);
        if (AdDefault.isClose(result)) {
            result = 0;
        }
        NLog.d(TAG, "ad_config detail banner interval %d", result);
        return result;
    }
    
    /** 获取广告id, 默认非活动状态*/
    @Nullable
    public static String getFixedPageAdId(final Context context) {
        return getFixedPageAdId(context, false);
    }

    /** 获取广告间隔时间, 默认非活动状态*/
    public static int getFixedPageAdInterval(final Context context) {
        return getFixedPageAdInterval(context, false);
    }

    /**
     * The activity flag chooses both the key suffix and the default in AdDefault, so the two
     * variants are stored and defaulted independently.
     */
    @Nullable
    public static String getFixedPageAdId(final Context context, boolean isActivity) {
        if (context == null) {
            return null;
        }
        String result = Prefs.getString(context, formatFixedPageAdIdKey(isActivity), AdDefault.fixedPageId(isActivity));
        if (AdDefault.isClose(result)) {
            result = null;
        }
        NLog.d(TAG, "ad_config fixed page id %s", result);
        return result;
    }
    
    public static int getFixedPageAdInterval(final Context context, boolean isActivity) {
        if (context == null) {
            return 0;
        }
        int result = Prefs.getInt(context, formatFixedPageAdIntervalKey(isActivity), AdDefault.fixedPageInterval(isActivity));
        if (AdDefault.isClose(result)) {
            result = 0;
        }
        NLog.d(TAG, "ad_config page interval %d", result);
        return result;
    }
    
    /**
     * 格式化配置名字
     * @param isActivity  是否活动
     * @return 配置名称
     */
    private static String formatFixedPageAdIdKey(boolean isActivity) {
        // For example, true gives "pref_fixed_page_ad_id_act" and false the bare key.
        return isActivity ? PREF_FIXED_PAGE_AD_ID + SUFFIX_IS_ACTIVITY : PREF_FIXED_PAGE_AD_ID;
    }
    
    /**
     * 格式化配置名字
     * @param isActivity  是否活动
     * @return 配置名称
     */
    private static String formatFixedPageAdIntervalKey(boolean isActivity) {
        return isActivity ? PREF_FIXED_PAGE_AD_INTERVAL + SUFFIX_IS_ACTIVITY : PREF_FIXED_PAGE_AD_INTERVAL;
    }
    
}
