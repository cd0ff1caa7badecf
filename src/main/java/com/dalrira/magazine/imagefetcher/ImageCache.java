package com.dalrira.magazine.imagefetcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.collection.LruCache;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.dalrira.magazine.utils.MD5Util;
import com.dalrira.magazine.utils.NLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Two-level cache of decoded images for QikuImageFetcher: a memory LRU sized in KB, and a disk
 * LRU of the decoded (already downsampled) images as JPEG files. The disk cache is opened on
 * first use; its methods do file work and belong on a background thread.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";

    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 5; // KB
    private static final long DISK_CACHE_SIZE = 1024 * 1024 * 20; // bytes
    private static final int DISK_CACHE_INDEX = 0;
    private static final int COMPRESS_QUALITY = 90;

    private final LruCache<String, Bitmap> mMemoryCache;
    private final File mDiskCacheDir;
    private final Object mDiskCacheLock = new Object();
    private DiskLruCache mDiskLruCache;

    public ImageCache(ImageCacheParams params) {
        mDiskCacheDir = params.diskCacheDir;
        mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                int size = bitmap.getByteCount() / 1024;
                return size == 0 ? 1 : size;
            }
        };
    }

    Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    Bitmap getBitmapFromDiskCache(String key) {
        synchronized (mDiskCacheLock) {
            DiskLruCache cache = openDiskCache();
            if (cache == null) {
                return null;
            }
            try {
                DiskLruCache.Value value = cache.get(hashKeyForDisk(key));
                if (value != null) {
                    return BitmapFactory.decodeFile(value.getFile(DISK_CACHE_INDEX).getAbsolutePath());
                }
            } catch (IOException e) {
                NLog.w(TAG, "getBitmapFromDiskCache", e);
            }
            return null;
        }
    }

    /**
     * Puts the bitmap in memory, and on disk unless it is there already.
     */
    void addBitmapToCache(String key, Bitmap bitmap) {
        mMemoryCache.put(key, bitmap);
        synchronized (mDiskCacheLock) {
            DiskLruCache cache = openDiskCache();
            if (cache == null) {
                return;
            }
            String diskKey = hashKeyForDisk(key);
            DiskLruCache.Editor editor = null;
            try {
                if (cache.get(diskKey) != null) {
                    return;
                }
                editor = cache.edit(diskKey);
                if (editor == null) {
                    return;
                }
                OutputStream out = new FileOutputStream(editor.getFile(DISK_CACHE_INDEX));
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out);
                } finally {
                    out.close();
                }
                editor.commit();
            } catch (IOException e) {
                NLog.w(TAG, "addBitmapToCache", e);
            } finally {
                if (editor != null) {
                    editor.abortUnlessCommitted();
                }
            }
        }
    }

    void flush() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache == null) {
                return;
            }
            try {
                mDiskLruCache.flush();
            } catch (IOException e) {
                NLog.w(TAG, "flush", e);
            }
        }
    }

    /**
     * A later disk access opens the cache again.
     */
    void close() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache == null) {
                return;
            }
            try {
                mDiskLruCache.close();
            } catch (IOException e) {
                NLog.w(TAG, "close", e);
            }
            mDiskLruCache = null;
        }
    }

    private DiskLruCache openDiskCache() {
        if (mDiskLruCache == null) {
            try {
                mDiskLruCache = DiskLruCache.open(mDiskCacheDir, 1, 1, DISK_CACHE_SIZE);
            } catch (IOException e) {
                NLog.w(TAG, "open disk cache " + mDiskCacheDir, e);
            }
        }
        return mDiskLruCache;
    }

    private static String hashKeyForDisk(String key) {
        return MD5Util.md5(key);
    }

    public static class ImageCacheParams {
        int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        final File diskCacheDir;

        /**
         * The disk cache lives in the app's cache directory under the given name.
         */
        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
        }

        /**
         * Sizes the memory cache as a share of the heap, e.g. 0.25f for a quarter.
         */
        public void setMemCacheSizePercent(float percent) {
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
