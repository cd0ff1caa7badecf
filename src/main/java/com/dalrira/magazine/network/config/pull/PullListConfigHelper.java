/*
 * Collects config names from server data or from a Bundle, then asks ConfigCenter to request each
 * one. Both parseListData overloads build a name list with the matching parseData and pass it to
 * handleData. handleData does nothing for a null list; otherwise it makes one requestConfigCenter
 * call per name, in list order.
 */
package com.dalrira.magazine.network.config.pull;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dalrira.magazine.network.config.ConfigCenter;
import com.dalrira.magazine.network.config.parser.ParserUtils;
import com.dalrira.magazine.utils.NLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/*<p>Class: PullListConfigHelper</p>
 * <p>Project: magazine</p>
 * <p>Description: 拉取列表配置解析帮助类，对解析出的每个 name 请求配置中心。</p>
 * <br/> 数据格式
 * <p>attribute:
 *  <blockquote>“name”：String，多个以逗号分隔
 * </p>
 */
public class PullListConfigHelper {

    private static final String TAG         = "PullListConfigHelper";
    private static final String FIELD_NAME  = "name";

    /*************************************************
     * 描述 : parse data from network. <p>解析网络数据</p>
     *************************************************/
    public static void parseListData(Context context, JSONArray attrArray, JSONArray valueArray) {
        NLog.d(TAG, "#parseListData");

        List<String> list = parseData(attrArray, valueArray);

        handleData(context, list);
    }

    /***************************************
     * 函数说明: 从 Bundle 中解析 name 字段
     ***************************************/
    public static void parseListData(Context context, Bundle bundle) {

        NLog.d(TAG, "#parseListData bundle");

        List<String> list = parseData(bundle);

        handleData(context, list);
    }

    private static void handleData(Context context, List<String> list) {
        NLog.d(TAG, "entries: %s", list);
        if (list == null) {
            return;
        }
        for (String item : list) {
            ConfigCenter.getInstance(context).requestConfigCenter(item);
        }
    }

    /**
     * 按 attr 中 name 的下标从每行数据中取出 name，去重后返回
     */
    private static List<String> parseData(JSONArray attr, JSONArray value) {

        List<String> list = null;

        // A null attr or value returns null, so handleData makes no requests.
        if (null == attr || attr.length() < 0 || null == value) {
            NLog.w(TAG, "params is missing!");
            return list;
        }

        NLog.d(TAG, "parse:attr: %s\n value: %s", attr.toString(), value.toString());

        // From here on the list exists, so each later early exit returns the names gathered so far
        // instead of null.
        list = new ArrayList<>();

        try {

            int attrNameIndex = ParserUtils.getAttrIndex(attr, FIELD_NAME);

            if (attrNameIndex < 0) {
                NLog.w(TAG, "parse:attr list can not find!");
                return list;
            }

            int rows = value.length();

            for (int i = 0; i < rows; i++) {
                // A row that is not a JSONArray throws ClassCastException. The catch below handles
                // it, which stops the loop but keeps the earlier names.
                JSONArray childArray = (JSONArray) value.get(i);

                // A row whose length differs from attr ends the whole parse, not just that row.
                // Names from earlier rows are still returned.
                if (null == childArray || childArray.length() != attr.length()) {
                    NLog.w(TAG, "data format error index: %d", attrNameIndex);
                    return list;
                }

                Object name = childArray.get(attrNameIndex);
                if (name instanceof String && name != null) {
                    NLog.d(TAG, "name: %s", name);
                    if (!TextUtils.isEmpty((CharSequence) name)) {
                        // Comma lists are split without trimming. "a,b,,a" adds a and b once each
                        // and drops the empty piece, while "a, b" adds " b" with its leading
                        // space.
                        if (((String) name).contains(",")) {
                            String[] dates = ((String) name).split(",");
                            for (String date : dates) {
                                if (!TextUtils.isEmpty(date) && !list.contains(date)) {
                                    list.add(date);
                                }
                            }
                        } else {
                            // Duplicates are dropped across all rows, so each name is requested
                            // once.
                            if (!list.contains(name)) {
                                list.add((String) name);
                            }
                        }
                    }
                }

            }


        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

        NLog.d(TAG, "parse cloud data : %s", list);

        return list;
    }

    @Nullable
    private static List<String> parseData(Bundle bundle) {
        // Expects a Parcelable array under "data" whose Bundle elements carry a name. Other
        // element types and empty names are skipped. Unlike the JSON path, duplicates are kept, so
        // a repeated name is requested again.
        Parcelable[] data = bundle.getParcelableArray("data");
        if (data == null || data.length == 0) {
            NLog.w(TAG, "data array is missing or empty!");
            return null;
        }

        NLog.d(TAG, "parse:length = %d ", data.length);

        List<String> list = new ArrayList<>();

        for (Parcelable elem : data) {
            if (elem instanceof Bundle) {
                String name = ((Bundle) elem).getString(FIELD_NAME, "");
                if (!TextUtils.isEmpty(name)) {
                    list.add(name);
                }
            }
        }

        NLog.d(TAG, "parse end data: %s", list);

        return list;
    }

}
