/*
 * Turns ad-position configuration into rows of the config table at Values.TABLE_CONFIG_URI through
 * the ContentResolver; the configuration arrives either as a JSON table (rows plus a shared
 * attribute-name array) or as a Bundle array. Each entry becomes one ContentValues holding the
 * insert position, position SDK, exchange flag and is_activity taken from the input, while the
 * label rate and label SDK columns are always written with fixed defaults. After a loop that
 * finishes without throwing, the af_ad_icon_enable and af_ad_float_enable preferences are set to
 * false. Whether or not it throws, ConfigCenter.sendConfigUpdate runs in finally.
 */
package com.dalrira.magazine.network.config.ad;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.network.config.ConfigCenter;
import com.dalrira.magazine.network.config.parser.IConfigParser;
import com.dalrira.magazine.network.config.parser.ParserUtils;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.Values;

import org.json.JSONArray;

public class AdPosConfigHelper implements IConfigParser {
    private static final String TAG = "AdPosConfigHelper";

    private static final String KEY_IS_ACTIVITY = "is_activity";
    private static final String DEF_IS_ACTIVITY = "0";

    private static final String KEY_EXCHANGE_ENABLE = "exchange_enable";
    private static final int DEF_EXCHANGE_ENABLE = 0;

    /**
     * Label rate and label SDK are never read from input; both parse paths store these constants,
     * so every row written gets label_adv_rate 1000 and an empty label_adv_sdk.
     */
    private static final String KEY_LABEL_ADV_RATE = "label_adv_rate";
    private static final int DEF_LABEL_ADV_RATE = 1000;

    private static final String KEY_LABEL_ADV_SDK = "label_adv_sdk";
    private static final String DEF_LABEL_ADV_SDK = "";

    private static final String KEY_ADV_POSITION_SDK = "adv_position_sdk";
    private static final String KEY_ADV_INSERT_POSITION = "adv_insert_position";

    /**
     * Each row of value is a JSONArray whose fields are located by name through attr; operation is
     * not used. Unlike the Bundle overload, the table is not cleared first, so each row is an
     * incremental insert or delete.
     */
    @Override
    public void parse(Context context, @NonNull JSONArray value, @NonNull JSONArray attr, String operation) {
        if (context == null) {
            return;
        }
        int valueLen = value.length();
        NLog.v(TAG, "parse length: %d, attr: %s, value: %s", valueLen, attr, value);

        // 解析JSON所有数据表项
        ContentResolver cr = context.getContentResolver();
        try {
            String attrName;
            JSONArray attrValue;
            String isActivity;
            JSONArray apiInfo;
            // One ContentValues is reused for every row and cleared at the top of each iteration,
            // so columns from the previous row never carry into the next insert.
            ContentValues values = new ContentValues();
            for (int i = 0; i < valueLen; i++) {
                // An element that is not a JSONArray throws ClassCastException, which ends the
                // loop and skips the remaining rows and the preference writes, but the finally
                // block still notifies.
                apiInfo = (JSONArray) value.get(i);
                values.clear();
                NLog.d(TAG, "parseConfig apiInfo= %s", apiInfo.toString());

                attrValue = apiInfo;

                attrName = KEY_ADV_INSERT_POSITION;
                values.put(KEY_ADV_INSERT_POSITION,
                        ParserUtils.getValue(attrValue, attr, attrName, "-1000"));

                attrName = KEY_ADV_POSITION_SDK;
                values.put(KEY_ADV_POSITION_SDK,
                        ParserUtils.getValue(attrValue, attr, attrName, "-1000"));

                // Label配置缺省，外部不做更新
                values.put(KEY_LABEL_ADV_RATE, DEF_LABEL_ADV_RATE);
                values.put(KEY_LABEL_ADV_SDK, DEF_LABEL_ADV_SDK);

                // 配置更新
                attrName = KEY_EXCHANGE_ENABLE;
                int exchangeEnable = ParserUtils.getIntValue(attrValue, attr, attrName, DEF_EXCHANGE_ENABLE);
                values.put(KEY_EXCHANGE_ENABLE, exchangeEnable);

                attrName = KEY_IS_ACTIVITY;
                isActivity = ParserUtils.getValue(attrValue, attr, attrName, DEF_IS_ACTIVITY);
                values.put(KEY_IS_ACTIVITY, isActivity);

                NLog.d(TAG, "parseConfig values = %s", values.toString());
                // An _instruct of 2 marks a deletion: every row whose is_activity equals this
                // row's value is removed, and the values built above go unused; any other value,
                // including the default 0, inserts.
                int instruct = ParserUtils.getIntValue(attrValue, attr, "_instruct", 0);
                if (2 == instruct) { // 删除配置
                    cr.delete(Values.TABLE_CONFIG_URI, "is_activity=?", new String[]{isActivity});
                } else {
                    cr.insert(Values.TABLE_CONFIG_URI, values);
                }
            }

            // Reached only when every row was processed without an exception.
            Prefs.putBoolean(context, "af_ad_icon_enable", false);
            Prefs.putBoolean(context, "af_ad_float_enable", false);
        } catch (Exception e) {
            e.printStackTrace();
            NLog.w(TAG, "parseConfig exception: " + e);
        } finally {
            // 通知配置更新
            ConfigCenter.sendConfigUpdate(context);
        }
    }

    /**
     * Full-replacement path: the Bundle carries a Parcelable array under "data", and a missing or
     * empty array returns before the table is touched and without sending an update notification.
     */
    @Override
    public void parse(Context context, Bundle value) {
        if (context == null) {
            return;
        }
        Parcelable[] valueArray = value.getParcelableArray("data");
        if (valueArray == null || valueArray.length == 0) {
            NLog.w(TAG, "data array is missing or empty!");
            return;
        }

        NLog.d(TAG, "parseConfig Parcelable valueArray.length = %d", valueArray.length);

        // 解析所有数据表项
        ContentResolver cr = context.getContentResolver();
        // All existing config rows are deleted before inserting, so the table ends up holding just
        // this call's Bundle entries; if an insert later throws, the rows inserted so far remain.
        try {
            // 更新前删除旧缓存
            cr.delete(Values.TABLE_CONFIG_URI, null, null);

            String isActivity;
            ContentValues values = new ContentValues();
            for (Parcelable p : valueArray) {
                // Entries that are not Bundles are logged and skipped rather than aborting the
                // batch.
                if (p instanceof Bundle) {
                    Bundle apiInfo = (Bundle) p;
                    NLog.d(TAG, "parseConfig apiInfo= %s", apiInfo);

                    isActivity = ParserUtils.getString(apiInfo, KEY_IS_ACTIVITY, DEF_IS_ACTIVITY);
                    // A present but empty is_activity is also normalised to "0", matching the
                    // default used for an absent key.
                    if (TextUtils.isEmpty(isActivity)) { // 兼容未下发is_activity字段
                        isActivity = DEF_IS_ACTIVITY;
                    }

                    values.clear();
                    values.put(KEY_ADV_INSERT_POSITION,
                            ParserUtils.getString(apiInfo, KEY_ADV_INSERT_POSITION, "-1000"));
                    values.put(KEY_ADV_POSITION_SDK,
                            ParserUtils.getString(apiInfo, KEY_ADV_POSITION_SDK, "-1000"));

                    // Label配置缺省，外部不做更新
                    values.put(KEY_LABEL_ADV_RATE, DEF_LABEL_ADV_RATE);
                    values.put(KEY_LABEL_ADV_SDK, DEF_LABEL_ADV_SDK);

                    // 配置更新
                    values.put(KEY_EXCHANGE_ENABLE,
                            ParserUtils.getInt(apiInfo, KEY_EXCHANGE_ENABLE, DEF_EXCHANGE_ENABLE));
                    values.put(KEY_IS_ACTIVITY, isActivity);
                    cr.insert(Values.TABLE_CONFIG_URI, values);
                } else {
                    NLog.d(TAG, "value not bundle");
                }
            }

            Prefs.putBoolean(context, "af_ad_icon_enable", false);
            Prefs.putBoolean(context, "af_ad_float_enable", false);
        } catch (Exception e) {
            NLog.w(TAG, "parseConfig exception: %s", e);
        } finally {
            // 通知配置更新
            ConfigCenter.sendConfigUpdate(context);
        }
    }
}
