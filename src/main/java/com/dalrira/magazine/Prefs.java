/*
 * Gives the app one static, Context-keyed entry point for typed preferences, so callers never hold
 * a preference object. String sets are kept in a separate framework file from the other types, so
 * a key should be read back through the same family of methods that wrote it.
 */
package com.dalrira.magazine;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrira.magazine.dpreference.DPreference;

import java.util.Set;

/**
 * Static preference access. Every type except string sets goes through a new DPreference on the
 * file com.dalrira.magazine on each call.
 */
public class Prefs {
    /**
     * Private constructor, because the class holds only static helpers.
     */
    private Prefs() {
    }

    // for boolean
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getDPreference(context).getPrefBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean flag) {
        getDPreference(context).setPrefBoolean(key, flag);
    }

    // for int
    public static int getInt(Context context, String key, int defaultValue) {
        return getDPreference(context).getPrefInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        getDPreference(context).setPrefInt(key, value);
    }


    // for long
    public static long getLong(Context context, String key, long defaultValue) {
        return getDPreference(context).getPrefLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        getDPreference(context).setPrefLong(key, value);
    }

    // for string
    public static String getString(Context context, String key, String defaultValue) {
        return getDPreference(context).getPrefString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        getDPreference(context).setPrefString(key, value);
    }

    // for float
    public static float getFloat(Context context, String key, float defaultValue) {
        return getDPreference(context).getPrefFloat(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        getDPreference(context).setPrefFloat(key, value);
    }

    // for set
    public static void putStringSet(Context context, String key, Set<String> values) {
        get(context).edit().putStringSet(key, values).apply();
    }

    /**
     * Returns null when the key is absent. Under the SharedPreferences contract the returned set
     * must not be modified. putStringSet stores with apply(), which updates memory at once and
     * writes to disk asynchronously.
     */
    public static Set<String> getStringSet(Context context, String key) {
        return get(context).getStringSet(key, null);
    }

    // others
    public static void remove(Context context, String key){
        getDPreference(context).removePreference(key);
    }

    // 获取 System_SharedPreference
    private static SharedPreferences get(Context context) {
        // The framework SharedPreferences file named after the package, opened in private mode;
        // only the string-set methods use it.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    // 获取 App_SharedPreference
    private static DPreference getDPreference(Context context) {
        return new DPreference(context, "com.dalrira.magazine");
    }
}
