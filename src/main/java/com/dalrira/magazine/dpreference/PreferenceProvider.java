package com.dalrira.magazine.dpreference;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;

/**
 * Serves the SharedPreferences files of this app to every process: the keyguard side reads them
 * from SystemUI. Uri form: content://AUTHORITY/name/key/type, where name is the preferences file
 * and type one of the PREF_* codes. A changed value is announced on its own uri.
 */
public class PreferenceProvider extends ContentProvider {

    public static final String AUTHORITY = "com.dalrira.magazine.dpreference.PreferenceProvider";

    public static final int PREF_STRING = 1;
    public static final int PREF_BOOLEAN = 2;
    public static final int PREF_INT = 3;
    public static final int PREF_LONG = 4;
    public static final int PREF_FLOAT = 5;

    static final String COLUMN_VALUE = "value";

    public static Uri buildUri(String name, String key, int type) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath(name).appendPath(key).appendPath(String.valueOf(type)).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * One row with column "value" when the key holds a value of the asked type, else no row. A
     * boolean comes back as 1 or 0.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() != 3) {
            return null;
        }
        SharedPreferences sp = getPreferences(path.get(0));
        String key = path.get(1);
        MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_VALUE}, 1);
        if (!sp.contains(key)) {
            return cursor;
        }
        Object value;
        try {
            switch (Integer.parseInt(path.get(2))) {
                case PREF_STRING:
                    value = sp.getString(key, null);
                    break;
                case PREF_BOOLEAN:
                    value = sp.getBoolean(key, false) ? 1 : 0;
                    break;
                case PREF_INT:
                    value = sp.getInt(key, 0);
                    break;
                case PREF_LONG:
                    value = sp.getLong(key, 0L);
                    break;
                case PREF_FLOAT:
                    value = sp.getFloat(key, 0f);
                    break;
                default:
                    return cursor;
            }
        } catch (ClassCastException e) {
            // stored under another type: the caller gets its default
            return cursor;
        }
        cursor.addRow(new Object[]{value});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return update(uri, values, null, null) > 0 ? uri : null;
    }

    /**
     * Stores values' "value" under the uri's key as the uri's type. Returns 1 when written.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        if (path.size() != 3 || values == null || !values.containsKey(COLUMN_VALUE)) {
            return 0;
        }
        String key = path.get(1);
        SharedPreferences.Editor editor = getPreferences(path.get(0)).edit();
        switch (Integer.parseInt(path.get(2))) {
            case PREF_STRING:
                editor.putString(key, values.getAsString(COLUMN_VALUE));
                break;
            case PREF_BOOLEAN:
                editor.putBoolean(key, values.getAsBoolean(COLUMN_VALUE));
                break;
            case PREF_INT:
                editor.putInt(key, values.getAsInteger(COLUMN_VALUE));
                break;
            case PREF_LONG:
                editor.putLong(key, values.getAsLong(COLUMN_VALUE));
                break;
            case PREF_FLOAT:
                editor.putFloat(key, values.getAsFloat(COLUMN_VALUE));
                break;
            default:
                return 0;
        }
        if (!editor.commit()) {
            return 0;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        if (path.size() != 3) {
            return 0;
        }
        SharedPreferences sp = getPreferences(path.get(0));
        if (!sp.contains(path.get(1)) || !sp.edit().remove(path.get(1)).commit()) {
            return 0;
        }
        // the removal does not name a type, so observers of every type hear of it
        for (int type = PREF_STRING; type <= PREF_FLOAT; type++) {
            getContext().getContentResolver().notifyChange(buildUri(path.get(0), path.get(1), type), null);
        }
        return 1;
    }

    private SharedPreferences getPreferences(String name) {
        return getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
