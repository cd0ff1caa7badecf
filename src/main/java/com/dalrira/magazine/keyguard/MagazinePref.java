/*
 * Static helpers that read, write and remove typed values in the preference store named by
 * SHARED_NAME through DPreference. Every call builds a new DPreference for that name, so nothing
 * is cached between calls and callers need no instance.
 */
package com.dalrira.magazine.keyguard;

import android.content.Context;

import com.dalrira.magazine.dpreference.DPreference;

public class MagazinePref {
    public static final String LAST_UPDATE_TIME = "last_update_time";

    public static final String SHARED_NAME = "keyguard_magazine";

    /**
     * Private so the class is used only through its static methods.
     */
    private MagazinePref() {

    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getDPreference(context).getPrefBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getDPreference(context).setPrefBoolean(key, value);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getDPreference(context).getPrefInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getDPreference(context).setPrefInt(key, value);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getDPreference(context).getPrefLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getDPreference(context).setPrefLong(key, value);
    }

    public static String getString(Context context, String key, String defValue) {
        return getDPreference(context).getPrefString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getDPreference(context).setPrefString(key, value);
    }

    public static void remove(Context context, String key) {
        getDPreference(context).removePreference(key);
    }

    /**
     * A fresh wrapper is built for each call rather than kept in a field.
     */
    private static DPreference getDPreference(Context context) {
        return new DPreference(context, SHARED_NAME);
    }
}
