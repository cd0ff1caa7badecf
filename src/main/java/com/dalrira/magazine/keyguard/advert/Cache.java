/*
 * Stores the latest ad JSON as one string under a single preferences key, so each put overwrites
 * the last value and get returns null when nothing was saved; both methods are synchronized on the
 * instance.
 */
package com.dalrira.magazine.keyguard.advert;

import android.content.Context;

import com.dalrira.magazine.Prefs;

public class Cache implements ICacheable<String> {
    private static final String KEY_CACHE = "AD_407_JSON";
    private Context mContext;

    public Cache(Context context) {
        mContext = context;
    }

    @Override
    public synchronized boolean put(String data) throws Exception {
        Prefs.putString(mContext, KEY_CACHE, data);
        return true;
    }

    @Override
    public synchronized String get() throws Exception {
        return Prefs.getString(mContext, KEY_CACHE, null);
    }
}
