package com.dalrira.magazine.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    private StorageUtils() {
    }

    /**
     * The app's external cache dir when storage is mounted, else its internal cache dir.
     */
    public static File getCacheDirectory(Context context) {
        File dir = FileUtil.isExternalStorageMounted() ? context.getExternalCacheDir() : null;
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }
}
