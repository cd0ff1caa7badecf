/*
 * The phone's media store as a legacy-storage phone (an app of targetSdk 28) serves it, for the start
 * command and the tests: an insert names the file (MediaStore DATA) and gets a content://media/... uri;
 * the uri opens that file for writing and reading, and update changes the inserted row.
 */
package com.dalrira.magazine.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class LegacyMediaProvider extends ContentProvider {
    private final List<ContentValues> mRows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (!values.containsKey(MediaStore.MediaColumns.DATA)) {
            throw new IllegalArgumentException("no file named in " + MediaStore.MediaColumns.DATA);
        }
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns._ID, mRows.size() + 1);
        mRows.add(row);
        return ContentUris.withAppendedId(uri, mRows.size());
    }

    /** The row an item uri names, or null. */
    private ContentValues row(Uri uri) {
        long id;
        try {
            id = ContentUris.parseId(uri);
        } catch (NumberFormatException e) {
            return null;
        }
        return id >= 1 && id <= mRows.size() ? mRows.get((int) id - 1) : null;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = row(uri);
        if (row == null) return 0;
        row.putAll(values);
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("query");
    }

    @Override
    public synchronized String getType(Uri uri) {
        ContentValues row = row(uri);
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = row(uri);
        if (row == null) throw new FileNotFoundException(uri.toString());
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete");
    }
}
