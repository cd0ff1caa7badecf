/*
 * Wraps one private SharedPreferences file as a lazily created singleton that reads and writes
 * String, Integer, Long, Float and Boolean values. The get and put methods choose the typed
 * accessor from the runtime type of the default or the value. The preferences handle is a static
 * field set by the constructor, so getInstance must run once before any access.
 */
package com.dalrira.magazine.cards.appsuggestion;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SP Utils
 */
public class SPUtils {
    private static final String APP_RECOMMEND_SP = "app_recommend_sp";
    private static SPUtils instance;

    private static SharedPreferences sp;

    private SPUtils(Context context) {
        // Only the application context is used to open the preferences file.
        context = context.getApplicationContext();
        sp = context.getSharedPreferences(APP_RECOMMEND_SP, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SPUtils(context);
        }
        return instance;
    }

    /**
     * get value
     *
     * @param key          key
     * @param defaultValue defaultValue
     * @return get value
     */
    public Object get(String key, Object defaultValue) {
        // The default's type picks the getter, e.g. get("k", 0) calls getInt; a null or
        // unsupported default returns null without reading, and a stored value of another type
        // makes SharedPreferences throw ClassCastException.
        if (defaultValue instanceof String) {
            return sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        return null;
    }

    /**
     * Save value
     *
     * @param key   key
     * @param value value
     * @return True if successfully
     */
    public boolean put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        // A null or unsupported value returns false and writes nothing.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            return false;
        }
        // apply writes asynchronously, so true means the change was queued, not that it reached
        // disk.
        editor.apply();
        return true;
    }

    /**
     * delete key
     *
     * @param key key
     */
    public void delete(String key) {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * get all datas in the sp
     *
     * @return Map
     */
    public Map<String, Object> getAll() {
        // The unchecked cast exposes the stored values as plain Objects keyed by preference name.
        return (Map<String, Object>) sp.getAll();
    }

    /**
     * clear sp
     */
    public void clear() {
        // Removes every key in this preferences file, not just those written through put.
        sp.edit().clear().apply();
    }
}
