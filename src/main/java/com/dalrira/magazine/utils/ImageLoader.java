/*
 * Static helpers that load an image URL into an ImageView through GlideApp. Each one logs and
 * returns without loading when the context or the view is null.
 */
package com.dalrira.magazine.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalrira.magazine.R;

/**
 * The private constructor means the class has only static use.
 */
public class ImageLoader {
    private final static String TAG = "ImageLoader";

    private ImageLoader() {
    }

    public static void load(Context context, ImageView imageView, String url) {
        if (context == null || imageView == null) {
            NLog.w(TAG, "image load params error!");
            return;
        }
        // Shows the launcher icon when the load fails, and sets no placeholder.
        GlideApp.with(context).load(url).error(R.drawable.ic_launcher).into(imageView);
    }

    public static void load(Context context, ImageView imageView, String url,
                            int placeholder, int error) {
        if (context == null || imageView == null) {
            NLog.w(TAG, "image load params error!");
            return;
        }

        // placeholder and error are resource ids. Only this overload sets the disk cache strategy
        // DiskCacheStrategy.ALL.
        GlideApp.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholder)
                .error(error)
                .into(imageView);
    }
}
