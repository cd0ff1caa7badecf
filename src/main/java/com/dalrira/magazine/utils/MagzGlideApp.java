/*
 * Static wrapper over the generated Glide API and GlideCacheUtil for loading URLs into ImageViews
 * and for measuring or clearing the image cache.
 */
package com.dalrira.magazine.utils;

import android.content.Context;
import android.widget.ImageView;

import com.dalrira.magazine.R;

@Deprecated
public class MagzGlideApp {
    private static final String TAG = "MagzGlideApp";

    private MagzGlideApp() {

    }

    public static void load(Context ctx, ImageView image, String url) {
        if (ctx != null && image != null) {
            // A failed load shows the launcher icon; the sized overload below sets no error
            // drawable.
            GlideApp.with(ctx)
                    .load(url)
                    .error(R.drawable.ic_launcher)
                    .into(image);
        } else {
            NLog.w(TAG, "Glide load params error!");
        }
    }

    public static void load(Context ctx, ImageView image, String url, int targetWidth, int targetHeight) {
        if (ctx != null && image != null) {
            // override decodes at the given pixel size instead of the view's measured size.
            GlideApp.with(ctx)
                    .load(url)
                    .override(targetWidth, targetHeight)
                    .into(image);
        } else {
            NLog.w(TAG, "Glide load params error!");
        }
    }

    public static double getGlideCacheMBSize(Context ctx) {
        // Both cache helpers delegate to the shared GlideCacheUtil instance.
        return GlideCacheUtil.getInstance().getCacheMBSize(ctx);
    }

    public static void clearImageAllCache(Context ctx) {
        GlideCacheUtil.getInstance().clearImageAllCache(ctx);
    }
}
