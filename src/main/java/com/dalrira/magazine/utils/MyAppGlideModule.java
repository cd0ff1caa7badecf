/*
 * Sets Glide's memory cache to an LRU cache and its disk cache to the app's internal cache
 * directory, using the two size fields.
 */
package com.dalrira.magazine.utils;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

public final class MyAppGlideModule extends AppGlideModule {
    /**
     * 20 * 1024 * 1024 = 20971520 and 40 * 1024 * 1024 = 41943040; they go to setMemoryCache and setDiskCache.
     */
    private int memoryCacheSize = 20 * 1024 * 1024;
    private int diskCacheSize = 40 * 1024 * 1024;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize))
                .setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSize));
    }

    /**
     * Returning false keeps Glide from also looking up modules declared in the manifest.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
