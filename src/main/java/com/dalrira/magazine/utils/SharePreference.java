package com.dalrira.magazine.utils;

import android.content.Context;

import com.dalrira.magazine.dpreference.DPreference;

/**
 * The app's settings in com.dalrira.magazine_preferences. They go through DPreference, since the
 * keyguard side writes some of them from SystemUI and reads others there.
 */
public class SharePreference {

    private static final String NAME = "com.dalrira.magazine_preferences";

    private static volatile SharePreference sInstance;

    private final DPreference mPreference;

    private SharePreference(Context context) {
        mPreference = new DPreference(ContextHelper.getApplicationContext(context), NAME);
    }

    public static SharePreference getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SharePreference.class) {
                if (sInstance == null) {
                    sInstance = new SharePreference(context);
                }
            }
        }
        return sInstance;
    }

    public boolean readBoolean(String key, boolean defValue) {
        return mPreference.getPrefBoolean(key, defValue);
    }

    public int readInt(String key, int defValue) {
        return mPreference.getPrefInt(key, defValue);
    }

    public String readString(String key, String defValue) {
        return mPreference.getPrefString(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        mPreference.setPrefBoolean(key, value);
    }

    public void saveInt(String key, int value) {
        mPreference.setPrefInt(key, value);
    }

    public boolean saveString(String key, String value) {
        return mPreference.setPrefString(key, value);
    }
}
