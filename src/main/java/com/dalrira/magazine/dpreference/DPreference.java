package com.dalrira.magazine.dpreference;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * One SharedPreferences file, read and written through PreferenceProvider so that every process
 * (the app's and SystemUI's) sees the same values. A missing value gives the caller's default.
 */
public class DPreference {

    private final Context mContext;
    private final String mName;

    public DPreference(Context context, String name) {
        mContext = context;
        mName = name;
    }

    /**
     * True when PreferenceProvider can be reached, i.e. this app is installed and its provider
     * started.
     */
    public static boolean inspectExist(Context context) {
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient(PreferenceProvider.AUTHORITY);
        if (client == null) {
            return false;
        }
        client.release();
        return true;
    }

    public boolean getPrefBoolean(String key, boolean defValue) {
        Cursor cursor = query(key, PreferenceProvider.PREF_BOOLEAN);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) != 0 : defValue;
        } finally {
            close(cursor);
        }
    }

    public int getPrefInt(String key, int defValue) {
        Cursor cursor = query(key, PreferenceProvider.PREF_INT);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : defValue;
        } finally {
            close(cursor);
        }
    }

    public long getPrefLong(String key, long defValue) {
        Cursor cursor = query(key, PreferenceProvider.PREF_LONG);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : defValue;
        } finally {
            close(cursor);
        }
    }

    public float getPrefFloat(String key, float defValue) {
        Cursor cursor = query(key, PreferenceProvider.PREF_FLOAT);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getFloat(0) : defValue;
        } finally {
            close(cursor);
        }
    }

    public String getPrefString(String key, String defValue) {
        Cursor cursor = query(key, PreferenceProvider.PREF_STRING);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : defValue;
        } finally {
            close(cursor);
        }
    }

    public boolean setPrefBoolean(String key, boolean value) {
        ContentValues values = new ContentValues(1);
        values.put(PreferenceProvider.COLUMN_VALUE, value);
        return update(key, PreferenceProvider.PREF_BOOLEAN, values);
    }

    public boolean setPrefInt(String key, int value) {
        ContentValues values = new ContentValues(1);
        values.put(PreferenceProvider.COLUMN_VALUE, value);
        return update(key, PreferenceProvider.PREF_INT, values);
    }

    public boolean setPrefLong(String key, long value) {
        ContentValues values = new ContentValues(1);
        values.put(PreferenceProvider.COLUMN_VALUE, value);
        return update(key, PreferenceProvider.PREF_LONG, values);
    }

    public boolean setPrefFloat(String key, float value) {
        ContentValues values = new ContentValues(1);
        values.put(PreferenceProvider.COLUMN_VALUE, value);
        return update(key, PreferenceProvider.PREF_FLOAT, values);
    }

    public boolean setPrefString(String key, String value) {
        ContentValues values = new ContentValues(1);
        values.put(PreferenceProvider.COLUMN_VALUE, value);
        return update(key, PreferenceProvider.PREF_STRING, values);
    }

    public void removePreference(String key) {
        resolver().delete(PreferenceProvider.buildUri(mName, key, PreferenceProvider.PREF_STRING), null, null);
    }

    private Cursor query(String key, int type) {
        return resolver().query(PreferenceProvider.buildUri(mName, key, type), null, null, null, null);
    }

    private boolean update(String key, int type, ContentValues values) {
        return resolver().update(PreferenceProvider.buildUri(mName, key, type), values, null, null) > 0;
    }

    private ContentResolver resolver() {
        return mContext.getContentResolver();
    }

    private static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
