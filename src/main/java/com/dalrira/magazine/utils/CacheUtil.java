package com.dalrira.magazine.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CacheUtil {

    private static final String TAG = "CacheUtil";

    public static final String ROOT = "haokan";
    public static final String CACHE = "cache";
    public static final String ICON = "icon";

    /**
     * 60 * 60 = 3600, so TIME_DAY is 86400 seconds.
     */
    public static final int TIME_HOUR = 60 * 60;

    public static final int TIME_DAY = 24 * TIME_HOUR;

    private static final int MAX_COUNT = Integer.MAX_VALUE;

    private static final int MAX_SIZE = 50 * 1000 * 1000;

    private static CacheUtil cacheUtil = null;

    private static File cacheDir;

    /**
     * cacheDir is static and set from the first Context only; later getIntance calls ignore their
     * context.
     */
    private CacheUtil(Context context) {
        cacheDir = context.getCacheDir();
    }

    public static synchronized CacheUtil getIntance(Context context) {
        if (null == cacheUtil) {
            cacheUtil = new CacheUtil(context);
        }
        return cacheUtil;
    }

    public void appendToCache(String path, String str) {
        FileWriter writer = null;
        PrintWriter out = null;
        // This locks the String object itself, so only callers passing the same instance are
        // serialized; equal but distinct strings are not.
        synchronized (path) {
            File data = this.newFile(path);
            try {
                writer = new FileWriter(data, true);
                // Autoflush is on, so println has already written the line before the writer is
                // closed below.
                out = new PrintWriter(new BufferedWriter(writer), true);
                out.println(str);
            } catch (IOException e) {
                Log.w(TAG, "appendtocache IOException " + e);
            } finally {
                try {
                    if (writer != null) {
                        writer.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    Log.w(TAG, "appendtocache IOException " + e);
                }
            }
        }
    }

    /**
     * The file name is the decimal hashCode, e.g. "a" gives file "97"; names that collide share
     * one file, and negative hashes give names like "-12345".
     */
    public File newFile(String name) {
        return new File(cacheDir, String.valueOf(name.hashCode()));
    }

    /**
     * With isPath true, filename is used as a full path; otherwise it is hashed as in newFile. A
     * missing file is ignored.
     */
    public void remove(String filename, boolean isPath) {
        synchronized (filename) {
            File file = null;
            if (isPath) {
                file = new File(filename);
            } else {
                file = newFile(filename);
            }
            if (file != null) {
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Returns the "cache" subfolder, not the context cache directory itself.
     */
    public File getCacheDir() {
        return getDir(CACHE);
    }

    /**
     * With external storage mounted this is <external>/haokan/<name>, otherwise <context
     * cache>/<name>. The mkdirs result is not checked, so the returned File may not be a
     * directory.
     */
    public File getDir(String name) {
        StringBuilder cacheDir = new StringBuilder();
        if (isSDAvailable()) {
            cacheDir.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            cacheDir.append(File.separator);
            cacheDir.append(ROOT);
            cacheDir.append(File.separator);
            cacheDir.append(name);
        } else {
            // The local builder shadows the static field, hence the class-qualified name.
            cacheDir.append(CacheUtil.cacheDir.getAbsolutePath());
            cacheDir.append(File.separator);
            cacheDir.append(name);
        }
        File mCacheDir = new File(cacheDir.toString());
        if (!mCacheDir.exists() || !mCacheDir.isDirectory()) {
            mCacheDir.mkdirs();
        }
        return mCacheDir;
    }

    private static boolean isSDAvailable() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

}
