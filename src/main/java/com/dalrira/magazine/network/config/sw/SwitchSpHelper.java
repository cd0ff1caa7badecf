/*
 * Stores cloud config values in Prefs and notifies listeners only when a value actually changes.
 * Switch values arrive as numbers of at least 10: the raw number is kept under key plus "_ext" for
 * change detection and reporting, and its last digit is kept under the plain key as the effective
 * state. Plain ints and raw strings have their own put paths, which compare against the stored
 * value before writing. The getters turn stored ints into booleans, where 0 is off, a positive
 * value is on and a missing value, -1, falls back to the caller's default.
 */
package com.dalrira.magazine.network.config.sw;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.utils.NLog;

import java.util.Objects;

public class SwitchSpHelper {

    private static final String TAG = "SwitchSpHelper";

    /**
     * Suffix of the key that holds the unreduced switch value, which is used for change detection
     * and for getValue.
     */
    private static final String TAG_EXTENDED = "_ext";
    // sp值
    private static final int VALUE_ZERO = 0;
    private static final int VALUE_ONE = 1;

    /**
     * default string value when the key is not found
     */
    private static final String VALUE_ONE_MINUS = "-1";
    /**
     * Marks both a missing pref and an unparsable input, so the two cannot be told apart.
     */
    private static final int DEFAULT_SWITCH = -1; //默认开关

    // 开关分界点值
    private static final int CONFIG_SWITCH_VALUE_MIN = 10;

    private static final boolean DEFAULT_TRUE = true;
    private static final boolean DEFAULT_FALSE = false;


    /**
     * 针对含有开关但是需要处理成int型的开关数据存储在sp中
     *
     * @param context context
     * @param key     the key
     * @param value   the value
     */
    static void putSwitchData(Context context, String key, String value) {
        putSwitchData(context, key, value, new SwitchSpUpdateListenerWrapper());
    }

    /**
     * Values below 10, including unparsable ones (-1), are logged and ignored, so an old state is
     * never cleared by bad input.
     */
    static void putSwitchData(Context context, String key, String value,
                              @Nullable OnSpUpdateListener listener) {
        if (context == null) {
            return;
        }
        int switchValue = parseInt(value);
        if (switchValue >= CONFIG_SWITCH_VALUE_MIN) {
            int oldValue = Prefs.getInt(context, key + TAG_EXTENDED, DEFAULT_SWITCH);
            NLog.d(TAG, "#putSwitchData key: %s, switch: %d, oldValue: %d", key, switchValue, oldValue);
            // Change detection uses the raw value, so "11" and "21" both give digit 1, yet the
            // second still counts as an update and notifies.
            if (switchValue != oldValue) {
                // For example, 21 stores 21 under key_ext and 1 under key.
                int s = switchValue % CONFIG_SWITCH_VALUE_MIN;
                Prefs.putInt(context, key + TAG_EXTENDED, switchValue);
                Prefs.putInt(context, key, s);

                if (listener != null) {
                    // The listener gets the digit as switchValue and the raw number as realValue.
                    listener.update(context, key, s, switchValue);
                }
            }
        } else {
            NLog.d(TAG, "#putSwitchData key: %s, error value: %d", key, switchValue);
        }
    }


    /**
     * 针对特殊值沒有开关属性的数据直接取其数字
     */
    static void putValue(Context context, String key, String value) {
        putValue(context, key, value, new SwitchSpUpdateListenerWrapper());
    }

    /**
     * Used for numeric settings with no switch encoding; the whole parsed number is stored.
     */
    static void putValue(Context context, String key, String value,
                         @Nullable OnSpUpdateListener listener) {
        if (context == null) {
            return;
        }
        int intValue = parseInt(value);
        putInt(context, key, intValue, listener);
    }

    /**
     * 就开关值是否变化进行通知
     */
    static void put(Context context, String key, String value, @Nullable OnSpListener l) {
        if (context == null) {
            NLog.w(TAG, "context is null");
            return;
        }

        // The comparison is on strings, and an absent key reads as "-1", so a cloud value of "-1"
        // is never written for a new key.
        String old = getSpValue(context, key);
        if (Objects.equals(value, old)) {
            NLog.d(TAG, "value is not modified");
            return;
        }
        Prefs.putString(context, key, value);
        if (l != null) {
            l.update(context, key, value, old);
        }
    }


    /**
     * 需要调用方来控制开关值变化的通知
     */
    private static void putInt(@NonNull Context context, String key, int switchValue,
                               @Nullable OnSpUpdateListener listener) {
        // Equal values are skipped, so repeated configs do not renotify.
        if (switchValue == getInt(context, key)) {
            return;
        }

        Prefs.putInt(context, key, switchValue);
        if (listener != null) {
            // Plain ints have no separate raw form, so the same number is passed as both
            // switchValue and realValue.
            listener.update(context, key, switchValue, switchValue);
        }
        NLog.d(TAG, "key:%s, value:%s", key, switchValue);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        // A missing key reads as -1, which falls through to defaultValue below.
        int i = getInt(context, key);
        if (i == VALUE_ZERO) {
            return DEFAULT_FALSE;
        }
        return i > VALUE_ZERO ? DEFAULT_TRUE : defaultValue;
    }

    /**
     * get the original config value stored under key + "_ext" as a string.
     * <p>
     * not_found: return -1
     */
    public static String getValue(@NonNull Context context, String key) {
        // Reads the raw value, not the reduced digit, as text such as "21", or "-1" when absent.
        return getCutValue(context, key + TAG_EXTENDED);
    }

    /**
     * 读取 key 对应的 int 值并转为字符串, 不存在时返回 -1
     */
    public static String getCutValue(@NonNull Context context, String key) {
        return String.valueOf(Prefs.getInt(context, key, DEFAULT_SWITCH));
    }

    static int getInt(Context context, String key) {
        return getInt(context, key, DEFAULT_SWITCH);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return Prefs.getInt(context, key, defaultValue);
    }


    private static String getSpValue(@NonNull Context context, String key) {
        return getSpValue(context, key, VALUE_ONE_MINUS);
    }

    private static String getSpValue(@NonNull Context context, String key, String defaultValue) {
        return Prefs.getString(context, key, defaultValue);
    }

    /**
     * Null, empty or non-numeric input gives -1, which putSwitchData rejects as below the
     * threshold.
     */
    private static int parseInt(String data) {
        int res = DEFAULT_SWITCH;

        if (TextUtils.isEmpty(data)) {
            return res;
        }

        try {
            res = Integer.parseInt(data);
        } catch (Exception e) {
            NLog.printStackTrace(e);
            res = DEFAULT_SWITCH;
        }
        return res;
    }


    /**
     * switchValue is the stored effective value and realValue is the raw input; putInt passes the
     * same number for both.
     */
    interface OnSpUpdateListener {
        void update(@NonNull Context context, String key, int switchValue, int realValue);
    }

    /**
     * old is "-1" when the key had no previous string.
     */
    interface OnSpListener {
        void update(@NonNull Context context, String key, String update, String old);
    }
}
