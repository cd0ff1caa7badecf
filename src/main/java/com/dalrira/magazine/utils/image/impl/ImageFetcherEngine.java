/*
 * Adapts the ImageLoader library to the same image-loader interface. Each public method first runs
 * initImageFetcher, which only checks the Context for null, and then goes through
 * ImageLoader.getInstance(context). loadImage maps the library's single success flag onto
 * onSuccess or onFailed, followed by onComplete. loadImageSync wraps the returned Bitmap in a
 * Drawable, and the clear methods pass straight through.
 */
package com.dalrira.magazine.utils.image.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrira.magazine.utils.image.IImageLoaderEngine;
import com.braririo.imagefetcher.ImageLoader;
import com.braririo.imagefetcher.ImageWorker;

/**
 * Engine backed by ImageLoader, which needs a non-null context for every call.
 */
public class ImageFetcherEngine implements IImageLoaderEngine {
    private static final int IMAGE_SIZE = 0;

    public ImageFetcherEngine() {
    }

    public ImageFetcherEngine(@NonNull Context context) {
        initImageFetcher(context);
    }

    @Override
    public void loadImage(@Nullable Context context, @NonNull ImageView imageView,
                          @NonNull String url, int width, int height,
                          @Nullable final IImageLoaderListener listener) {
        // Unlike the Glide engine, a null Context returns here without notifying the listener at
        // all.
        if (!initImageFetcher(context)) return;
        ImageLoader.getInstance(context)
                .load(url)
                .override(width, height)
                .listener(new ImageWorker.LoadListener() {
                    @Override
                    public void onImageLoaded(boolean success) {
                        if (listener != null) {
                            if (success) {
                                listener.onSuccess();
                            } else {
                                listener.onFailed();
                            }
                            listener.onComplete();
                        }
                    }
                })
                .into(imageView);
    }

    @Nullable
    @Override
    public Drawable loadImageSync(@Nullable Context context, @NonNull String url, int width, int height) {
        if (!initImageFetcher(context)) return null;
        Bitmap bitmap = ImageLoader.getInstance(context)
                .load(url)
                .getBitmap();
        // A null bitmap, such as from a failed load, becomes a null result instead of an empty
        // Drawable.
        if (bitmap == null) return null;
        return new BitmapDrawable(null, bitmap);
    }

    @Override
    public void clearMemoryCache(@Nullable Context context) {
        if (!initImageFetcher(context)) return;
        ImageLoader.getInstance(context).clearMemoryCache();
    }

    @Override
    public void clearDiskCache(@Nullable Context context) {
        if (!initImageFetcher(context)) return;
        ImageLoader.getInstance(context).clearDiskCache();
    }

    /**
     * Returns false only for a null Context. No loader state is set up or kept here, so every call
     * repeats the check.
     */
    private boolean initImageFetcher(Context context) {
        return context != null;
    }
}
