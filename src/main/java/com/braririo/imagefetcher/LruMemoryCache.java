/*
 * Memory cache backed by the androidx LruCache, which evicts the least recently used bitmaps once
 * the total of their BitmapSizer sizes exceeds maxSize.
 */
package com.braririo.imagefetcher;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class LruMemoryCache implements MemoryCache {

    private final LruCache<String, Bitmap> cache;

    /**
     * maxSize is in the same units that BitmapSizer.getSize returns.
     */
    public LruMemoryCache(int maxSize) {
        this.cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return BitmapSizer.getSize(bitmap);
            }
        };
    }

    @Override
    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        // LruCache rejects a null key or bitmap with a NullPointerException.
        cache.put(key, bitmap);
    }

    @Override
    public void clear() {
        cache.evictAll();
    }
}
