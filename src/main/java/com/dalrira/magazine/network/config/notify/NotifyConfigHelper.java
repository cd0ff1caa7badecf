/*
 * Stores per-ad notification limits in Prefs, keyed by the ad_id concatenated with a field name,
 * from either a Bundle array or a JSON table whose columns are named by an attribute array. For
 * each entry with a usable ad_id, five values are written: frequency, interval, cycle_time,
 * max_exposure and max_click, each replaced by a fixed default (5, 2.0, 24.0, 3, 1) when absent or
 * invalid. Both overloads remove the "0frequency" key first when the input is non-empty and catch
 * exceptions with a warning log; no update notification is sent.
 */
package com.dalrira.magazine.network.config.notify;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.network.config.parser.ParserUtils;
import com.dalrira.magazine.utils.NLog;

import org.json.JSONArray;

public class NotifyConfigHelper {
    private static final String TAG = "NotifyConfigHelper";

    /**
     * Every element must be a Bundle holding the fields as strings, with "-999" as the default for
     * a missing key. A non-Bundle element or a non-numeric string throws, and the outer catch then
     * abandons all remaining entries, leaving the prefs already written for earlier entries.
     */
    public static void parse(Context context, Parcelable[] valueArray) {
        if (context == null) {
            return;
        }

        int valueLen = valueArray.length;
        NLog.v(TAG, "parse valueArray.length = " + valueLen);
        try {
            // Only the "0frequency" key is cleared; keys written for other ad_ids stay until a
            // later entry with the same ad_id overwrites them.
            if (valueLen > 0) {
                // 更新前删除默认ad_id的频次缓存
                Prefs.remove(context, "0frequency");
            }

            int adId;
            int adFrequency;
            float adInterval;
            float adCycleTime;
            int maxExposure;
            int maxClick;
            for (Parcelable ele : valueArray) {
                Bundle bundle = (Bundle) ele;
                adId = Integer.parseInt(bundle.getString("ad_id", "-999"));
                NLog.v(TAG, "parse adId = " + adId);
                // An entry without ad_id is skipped, and so is one whose ad_id is literally -999,
                // since it equals the default.
                if (adId == -999) {
                    continue;
                }

                adFrequency = Integer.parseInt(bundle.getString("frequency", "-999"));
                NLog.v(TAG, "parse adFrequency = " + adFrequency);
                // Frequency keeps any value other than -999, so 0 or a negative count is stored as
                // given: "0" for ad_id 7 saves 0 under "7frequency". The remaining fields fall
                // back to their defaults unless strictly positive.
                if (adFrequency != -999) {
                    Prefs.putInt(context, adId + "frequency", adFrequency);
                } else { // 防止某个ad_id下漏掉发ad_frequency字段
                    Prefs.putInt(context, adId + "frequency", 5);
                }

                adInterval = Float.parseFloat(bundle.getString("interval", "-999"));
                NLog.v(TAG, "parse adInterval = " + adInterval);
                // Interval and cycle_time are parsed as floats; "1.5" stores 1.5, while "0", "-3"
                // or a missing key stores the default (2.0 here).
                if (adInterval > 0) {
                    Prefs.putFloat(context, adId + "interval", adInterval);
                } else {
                    Prefs.putFloat(context, adId + "interval", 2.0F);
                }

                adCycleTime = Float.parseFloat(bundle.getString("cycle_time", "-999"));
                NLog.v(TAG, "parse adCycleTime = " + adCycleTime);
                if (adCycleTime > 0) {
                    Prefs.putFloat(context, adId + "cycle_time", adCycleTime);
                } else {
                    Prefs.putFloat(context, adId + "cycle_time", 24.0F);
                }

                maxExposure = Integer.parseInt(bundle.getString("max_exposure", "-999"));
                NLog.v(TAG, "parse maxExposure = " + maxExposure);
                if (maxExposure > 0) {
                    Prefs.putInt(context, adId + "max_exposure", maxExposure);
                } else {
                    Prefs.putInt(context, adId + "max_exposure", 3);
                }

                maxClick = Integer.parseInt(bundle.getString("max_click", "-999"));
                NLog.v(TAG, "parse maxClick = " + maxClick);
                if (maxClick > 0) {
                    Prefs.putInt(context, adId + "max_click", maxClick);
                } else {
                    Prefs.putInt(context, adId + "max_click", 1);
                }
            }
        } catch (Exception e) {
            NLog.w(TAG, "parse exception: " + e);
        }
    }

    /**
     * JSON variant: each element of valueArray is a row JSONArray and attrArray holds the column
     * names, so a field's position comes from getAttrIndex and is read from the row; opType is not
     * used. Unlike the Bundle path, each field is parsed in its own try block, so one bad field
     * falls back to its default instead of ending the batch.
     */
    public static void parse(Context context, JSONArray valueArray, JSONArray attrArray, String opType) {
        if (context == null) {
            return;
        }
        int valueLen = valueArray.length();
        NLog.v(TAG, "parse valueArray.length = %d", valueLen);

        try {
            JSONArray value;
            int adId;
            int adFrequency;
            float adInterval;
            float adCycleTime;
            int maxExposure;
            int maxClick;

            // 更新前删除默认ad_id的频次缓存
            if (valueLen > 0) {
                Prefs.remove(context, "0frequency");
            }
            for (int i = 0; i < valueLen; i++) {
                // A row element that is not a JSONArray throws ClassCastException outside the
                // per-field try blocks, stopping the whole loop.
                value = (JSONArray) valueArray.get(i);
                // If attrArray has no ad_id column, every row is skipped and nothing is written,
                // although "0frequency" has already been removed.
                if (ParserUtils.getAttrIndex(attrArray, "ad_id") < 0) {
                    continue;
                }
                // 解析 adId
                try {
                    // The cell is converted with toString before parsing, so numeric and string
                    // JSON cells both work; a cell that is missing or not an integer, such as
                    // "abc", becomes -999 and the row is skipped.
                    adId = Integer.parseInt(value.get(
                            ParserUtils.getAttrIndex(attrArray, "ad_id")).toString());
                    NLog.v(TAG, "adId is " + adId);
                } catch (Exception e) {
                    adId = -999;
                    NLog.v(TAG, "adId Exception " + e);
                }
                if (adId == -999) {
                    continue;
                }

                // 解析 adFrequency
                if (ParserUtils.getAttrIndex(attrArray, "frequency") >= 0) {
                    try {
                        adFrequency = Integer.parseInt(value.get(
                                ParserUtils.getAttrIndex(attrArray, "frequency")).toString());
                        NLog.v(TAG, "adFrequency is " + adFrequency);
                    } catch (Exception e) {
                        // A failed frequency parse maps to -999 and so to the default 5, the same
                        // result as the missing-column branch.
                        adFrequency = -999;
                        NLog.v(TAG, "adFrequency Exception " + e);
                    }
                    if (adFrequency != -999) {
                        Prefs.putInt(context, adId + "frequency", adFrequency);
                    } else { // 防止某个ad_id下漏掉发ad_frequency字段
                        Prefs.putInt(context, adId + "frequency", 5);
                    }
                } else {
                    Prefs.putInt(context, adId + "frequency", 5);
                }

                // 解析 adInterval
                if (ParserUtils.getAttrIndex(attrArray, "interval") >= 0) {
                    try {
                        adInterval = Float.parseFloat(value.get(
                                ParserUtils.getAttrIndex(attrArray, "interval")).toString());
                        NLog.v(TAG, "adInterval is " + adInterval);
                    } catch (Exception e) {
                        // Parse failures map to 0, so the positive check below substitutes the
                        // default 2.0; the cycle_time, max_exposure and max_click blocks follow
                        // the same pattern.
                        adInterval = 0;
                        NLog.v(TAG, "adInterval Exception " + e);
                    }
                    if (adInterval > 0) {
                        Prefs.putFloat(context, adId + "interval", adInterval);
                    } else {
                        Prefs.putFloat(context, adId + "interval", 2.0F);
                    }
                } else {
                    Prefs.putFloat(context, adId + "interval", 2.0F);
                }

                // 解析 adCycleTime
                if (ParserUtils.getAttrIndex(attrArray, "cycle_time") >= 0) {
                    try {
                        adCycleTime = Float.parseFloat(value.get(
                                ParserUtils.getAttrIndex(attrArray, "cycle_time")).toString());
                        NLog.v(TAG, "adCycleTime is " + adCycleTime);
                    } catch (Exception e) {
                        adCycleTime = 0;
                        NLog.v(TAG, "adCycleTime Exception " + e);
                    }
                    if (adCycleTime > 0) {
                        Prefs.putFloat(context, adId + "cycle_time", adCycleTime);
                    } else {
                        Prefs.putFloat(context, adId + "cycle_time", 24.0F);
                    }
                } else {
                    Prefs.putFloat(context, adId + "cycle_time", 24.0F);
                }

                // 解析 maxExposure
                if (ParserUtils.getAttrIndex(attrArray, "max_exposure") >= 0) {
                    try {
                        maxExposure = Integer.parseInt(value.get(
                                ParserUtils.getAttrIndex(attrArray, "max_exposure")).toString());
                        NLog.v(TAG, "maxExposure is " + maxExposure);
                    } catch (Exception e) {
                        maxExposure = 0;
                        NLog.v(TAG, "maxExposure Exception " + e);
                    }
                    if (maxExposure > 0) {
                        Prefs.putInt(context, adId + "max_exposure", maxExposure);
                    } else {
                        Prefs.putInt(context, adId + "max_exposure", 3);
                    }
                } else {
                    Prefs.putInt(context, adId + "max_exposure", 3);
                }

                // 解析 maxClick
                if (ParserUtils.getAttrIndex(attrArray, "max_click") >= 0) {
                    try {
                        maxClick = Integer.parseInt(value.get(
                                ParserUtils.getAttrIndex(attrArray, "max_click")).toString());
                        NLog.v(TAG, "maxClick is " + maxClick);
                    } catch (Exception e) {
                        maxClick = 0;
                        NLog.v(TAG, "maxClick Exception " + e);
                    }
                    if (maxClick > 0) {
                        Prefs.putInt(context, adId + "max_click", maxClick);
                    } else {
                        Prefs.putInt(context, adId + "max_click", 1);
                    }
                } else {
                    Prefs.putInt(context, adId + "max_click", 1);
                }
            }
        } catch (Exception e) {
            NLog.w(TAG, "parse exception: " + e);
        }
    }
}
