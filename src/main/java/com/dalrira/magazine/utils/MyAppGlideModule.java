package com.dalrira.magazine.utils;

import android.content.Context;

import com.bumptech.glide.b.a_2;
import com.bumptech.glide.d_2;
import com.bumptech.glide.load.engine.b.f;
import com.bumptech.glide.load.engine.b.g;

public final class MyAppGlideModule extends a_2 {
    /**
     * 20 * 1024 * 1024 = 20971520 and 40 * 1024 * 1024 = 41943040; both go to builder.a.
     */
    private int memoryCacheSize = 20 * 1024 * 1024;
    private int diskCacheSize = 40 * 1024 * 1024;

    @Override
    public void applyOptions(Context context, d_2 builder) {
        builder.a(new g(memoryCacheSize))
                .a(new f(context, diskCacheSize));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
