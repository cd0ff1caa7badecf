/*
 * Persists the list of Timestamps as one Gson-encoded JSON array under the Product_Timestamps key
 * of a private preferences file named last_up_t. Every method is static and synchronized on the
 * class, so the read-modify-write in addTimestamps and removeTimestamps runs whole against the
 * other calls here. Writes use apply, which updates the in-memory preferences at once and saves to
 * disk in the background, and each method logs its exceptions instead of throwing.
 */
package com.dalrira.magazine.abroad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalrira.magazine.utils.NLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedPref {
    public static final String TIMESTAMPS = "Product_Timestamps";
    public static final String PREFS_NAME = "last_up_t";

    private SharedPref(){}

    public synchronized static void saveTimestampsList(Context context, List<Timestamps> list) {
        if (context == null) {
            return;
        }
        try {
            SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            Gson gson = new Gson();
            // The whole list is re-encoded and replaces the previous value on each save.
            String jsonString = gson.toJson(list);
            editor.putString(TIMESTAMPS, jsonString);
            editor.apply();
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    public synchronized static void clear(Context context) {
        if (context == null) {
            return;
        }
        try {
            SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(TIMESTAMPS);
            editor.apply();
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    public synchronized static void addTimestamps(Context context, Timestamps product) {
        if (context == null) {
            return;
        }
        if (product == null) {
            return;
        }
        if (TextUtils.isEmpty(product.mZone)) {
            return;
        }
        try {
            List<Timestamps> list = getTimestampsList(context);
            // getTimestampsList returns null when nothing has been stored yet.
            if (list == null) {
                list = new ArrayList<>();
            }
            // contains uses Timestamps.equals over prefix, zone and time, so only an exact repeat
            // is skipped; the same prefix and zone with a newer time is appended beside the old
            // entry, and the list grows with each new time.
            if (!list.contains(product)) {
                list.add(product);
                saveTimestampsList(context, list);
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    public synchronized static void removeTimestamps(Context context, Timestamps product) {
        if (context == null) {
            return;
        }
        try {
            ArrayList<Timestamps> list = getTimestampsList(context);
            if (list != null) {
                // Removes the first entry equal to product and saves even when none matched.
                list.remove(product);
                saveTimestampsList(context, list);
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    /**
     * Returns null when the key has never been written, but an empty list when context is null or
     * decoding fails, so callers must handle both.
     */
    public synchronized static ArrayList<Timestamps> getTimestampsList(Context context) {
        ArrayList<Timestamps> navigationList = null;
        if (context == null) {
            return new ArrayList<>();
        }
        try {
            SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (sp.contains(TIMESTAMPS)) {
                String jsonString = sp.getString(TIMESTAMPS, null);
                Gson gson = new Gson();
                Timestamps[] favoriteItems = gson.fromJson(jsonString,
                        Timestamps[].class);
                List<Timestamps> list = Arrays.asList(favoriteItems);
                // Copied into an ArrayList because Arrays.asList is fixed-size and callers add and
                // remove entries.
                navigationList = new ArrayList<>(list);
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
            navigationList = new ArrayList<>();
        }
        return navigationList;
    }
}
