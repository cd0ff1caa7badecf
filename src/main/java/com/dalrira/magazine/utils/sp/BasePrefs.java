/*
 * Typed get and put helpers over DPreference, keyed by name within the file that fileName returns.
 * Each call builds a fresh DPreference for the given Context, so no handle is kept between calls.
 * A subclass moves to a separate file just by overriding fileName.
 */
package com.dalrira.magazine.utils.sp;

import android.content.Context;

import com.dalrira.magazine.dpreference.DPreference;

public class BasePrefs {
    private static final String DEFAULT_SP_FILE_NAME = "com.dalrira.magazine";
    /**
     * boolean
     */
    public boolean getBoolean(Context context, String name, boolean defaultValue) {
        return getDPreference(context).getPrefBoolean(name, defaultValue);
    }

    /**
     * Stores defaultValue itself under name, so here it is the value written, not a fallback; the
     * other put methods behave the same way.
     */
    public void putBoolean(Context context, String name, boolean defaultValue) {
        getDPreference(context).setPrefBoolean(name, defaultValue);
    }

    /**
     * int
     */
    public int getInt(Context context, String name, int defaultValue) {
        return getDPreference(context).getPrefInt(name, defaultValue);
    }

    public void putInt(Context context, String name, int defaultValue) {
        getDPreference(context).setPrefInt(name, defaultValue);
    }

    /**
     * long
     */
    public long getLong(Context context, String name, long defaultValue) {
        return getDPreference(context).getPrefLong(name, defaultValue);
    }

    public void putLong(Context context, String name, long defaultValue) {
        getDPreference(context).setPrefLong(name, defaultValue);
    }

    /**
     * String
     */
    public String getString(Context context, String name, String defaultValue) {
        return getDPreference(context).getPrefString(name, defaultValue);
    }

    public void putString(Context context, String name, String defaultValue) {
        getDPreference(context).setPrefString(name, defaultValue);
    }

    /**
     * float
     */
    public float getFloat(Context context, String name, float defaultValue) {
        return getDPreference(context).getPrefFloat(name, defaultValue);
    }

    public void putFloat(Context context, String name, float defaultValue) {
        getDPreference(context).setPrefFloat(name, defaultValue);
    }

    /**
     * Deletes the entry for name, after which the getters return whatever default they are given.
     */
    public void remove(Context context, String name) {
        getDPreference(context).removePreference(name);
    }

    /**
     * Called on every access, so a subclass override of fileName applies to each read and write.
     */
    private DPreference getDPreference(Context context) {
        return new DPreference(context, fileName());
    }

    /**
     * Default file name, which subclasses such as AdPrefs override to keep their keys apart from
     * this shared file.
     */
    protected String fileName() {
        return DEFAULT_SP_FILE_NAME;
    }
}
