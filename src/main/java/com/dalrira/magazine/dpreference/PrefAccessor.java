package com.dalrira.magazine.dpreference;

import android.content.Context;

/**
 * One-call access to a value of the preferences file {@code name}, shared across processes
 * through DPreference.
 */
public class PrefAccessor {

    private PrefAccessor() {
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
        return new DPreference(context, name).getPrefBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String name, String key, boolean value) {
        new DPreference(context, name).setPrefBoolean(key, value);
    }

    public static int getInt(Context context, String name, String key, int defValue) {
        return new DPreference(context, name).getPrefInt(key, defValue);
    }

    public static void setInt(Context context, String name, String key, int value) {
        new DPreference(context, name).setPrefInt(key, value);
    }

    public static long getLong(Context context, String name, String key, long defValue) {
        return new DPreference(context, name).getPrefLong(key, defValue);
    }

    public static void setLong(Context context, String name, String key, long value) {
        new DPreference(context, name).setPrefLong(key, value);
    }

    public static String getString(Context context, String name, String key, String defValue) {
        return new DPreference(context, name).getPrefString(key, defValue);
    }

    public static void setString(Context context, String name, String key, String value) {
        new DPreference(context, name).setPrefString(key, value);
    }
}
