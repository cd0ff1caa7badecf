package com.dalrira.magazine.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Size and clearing of Glide's image caches.
 */
public class GlideCacheUtil {

    private static final String TAG = "GlideCacheUtil";

    private static final GlideCacheUtil sInstance = new GlideCacheUtil();

    private GlideCacheUtil() {
    }

    public static GlideCacheUtil getInstance() {
        return sInstance;
    }

    /**
     * Size of Glide's disk cache in MB.
     */
    public double getCacheMBSize(Context context) {
        File dir = Glide.getPhotoCacheDir(context);
        return dir == null ? 0 : getFolderSize(dir) / (1024.0 * 1024.0);
    }

    public void clearImageAllCache(Context context) {
        clearImageMemoryCache(context);
        clearImageDiskCache(context);
    }

    /**
     * Glide clears its disk cache off the main thread only, so a main thread call runs it on
     * another.
     */
    public void clearImageDiskCache(final Context context) {
        if (CommonUtil.isMainThread()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(context).clearDiskCache();
                }
            }, TAG).start();
        } else {
            Glide.get(context).clearDiskCache();
        }
    }

    /**
     * Glide clears its memory cache on the main thread only, so other threads post it there.
     */
    public void clearImageMemoryCache(final Context context) {
        if (CommonUtil.isMainThread()) {
            Glide.get(context).clearMemory();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Glide.get(context).clearMemory();
                }
            });
        }
    }

    private static long getFolderSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }
}
