/*
 * Static helpers that read config values by name. A JSON attribute array names the columns, and a
 * row array is read at the same index. The Bundle variants read string extras and parse integers.
 * Every reader falls back to the given default when the value is absent or unreadable.
 */
package com.dalrira.magazine.network.config.parser;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dalrira.magazine.utils.NLog;

import java.util.Objects;

import org.json.JSONArray;

/*<p>Class: ParserUtils</p>
 * <p>Project: magazine</p>
 * <p>Description: Parser解析工具类</p>
 */
public class ParserUtils {

    private static final String TAG = "ParserUtils";

    public static String getValue(JSONArray array, JSONArray attr, String key, String defValue) {
        String value = defValue;
        try {
            int i;
            String str;
            // Example: attr ["name","id"], row ["a","7"] and key "id" give index 1 and return "7".
            // A missing key, empty text, or an index past the row's end (the exception is caught
            // and logged) returns defValue.
            if (0 <= (i = getAttrIndex(attr, key)) && !TextUtils.isEmpty(str = array.get(i).toString())) {
                value = str;
            }
        } catch (Exception e) {
            NLog.e(TAG, e);
        }

        return value;
    }

    public static int getIntValue(JSONArray array, JSONArray attr, String key, int defValue) {
        // The default is passed in as text, so a missing key parses back to defValue. Non-numeric
        // text such as "abc" also ends at defValue.
        String valueStr = getValue(array, attr, key, String.valueOf(defValue));
        int value = defValue;
        try {
            value = Integer.parseInt(valueStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static int getInt(@NonNull Bundle bundle, String key, int defValue) {
        // Text under the key that is not a number, such as "x", is caught by parseInt and gives
        // defValue.
        String value = getString(bundle, key, String.valueOf(defValue));
        int valueInt = defValue;
        try {
            valueInt = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return valueInt;
    }

    public static String getString(@NonNull Bundle bundle, String key, String defValue) {
        return bundle.getString(key, defValue);
    }


    /*************************************************
     * 描述 : get attribute name index. 获取属性对应下标,
     * 找不到时返回 -1
     *************************************************/
    public static int getAttrIndex(@NonNull JSONArray array, String str) throws Exception {
        int index = -1;

        int length;

        if ((length = array.length()) <= 0) {
            NLog.w(TAG, "getAttrIndex:array is missing!");
            return index;
        }

        NLog.d(TAG, "getAttrIndex:array = %s ", array.toString());

        for (int val = 0; val < length; val++) {
            // A match needs an element equal to str, so a numeric 5 never matches the key "5". The
            // first match wins, and an empty array returns -1 early.
            if (Objects.equals(array.get(val), str)) {
                index = val;
                break;
            }
        }

        NLog.d(TAG, "getAttrIndex index: %d", index);

        return index;
    }


}
