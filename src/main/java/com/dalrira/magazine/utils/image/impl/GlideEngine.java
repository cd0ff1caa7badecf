/*
 * Adapts Glide to the app's image-loader interface. loadImage decodes a URL at the requested size
 * straight into an ImageView and reports the outcome through the optional listener. loadImageSync
 * blocks until it has a Drawable, and the two clear methods pass through to GlideCacheUtil. A null
 * Context turns every method into a no-op, except that loadImage still reports onFailed then
 * onComplete so a caller waiting on the listener is released.
 */
package com.dalrira.magazine.utils.image.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalrira.magazine.utils.GlideApp;
import com.dalrira.magazine.utils.GlideCacheUtil;
import com.dalrira.magazine.utils.image.IImageLoaderEngine;

import java.util.concurrent.ExecutionException;

public class GlideEngine implements IImageLoaderEngine{
    @Override
    public void loadImage(@Nullable Context context, @NonNull ImageView imageView,
                          @NonNull String url, int width, int height,
                          @Nullable final IImageLoaderListener listener) {
        // Glide cannot be started without a Context, so the failure is reported synchronously
        // before returning, with onComplete after onFailed just as on the async path.
        if (context == null) {
            if (listener !=null) {
                listener.onFailed();
                listener.onComplete();
            }
            return;
        }

        GlideApp.with(context)
                .load(url)
                .override(width, height)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target,
                                                boolean isFirstResource) {
                        if (listener != null) {
                            listener.onFailed();
                            listener.onComplete();
                        }
                        // Returning false lets Glide continue its normal failure handling, such as
                        // showing an error drawable, instead of treating the failure as consumed.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        if (listener != null) {
                            listener.onSuccess();
                            listener.onComplete();
                        }
                        // Returning false means Glide still sets the drawable into imageView, so
                        // the listener only observes.
                        return false;
                    }
                })
                .into(imageView);
    }

    @Nullable
    @Override
    public Drawable loadImageSync(@Nullable Context context, @NonNull String url, int width, int height) {
        if (context == null) {
            return null;
        }

        Drawable ret = null;
        try {
            // submit(width,height).get() blocks until the decode finishes, so this must run off
            // the main thread, where Glide rejects get().
            ret = GlideApp.with(context)
                          .load(url)
                          .submit(width,height)
                          .get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag cleared by the exception so callers up the stack still
            // see the interruption, and ret stays null.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // A failed load arrives here wrapped, and the method then returns null rather than
            // throwing.
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public void clearDiskCache(@Nullable Context context) {
        // Both clear methods ignore a null Context instead of throwing.
        if (context == null) {
            return;
        }
        GlideCacheUtil.getInstance().clearImageDiskCache(context);
    }

    @Override
    public void clearMemoryCache(@Nullable Context context) {
        if (context == null) {
            return;
        }
        GlideCacheUtil.getInstance().clearImageMemoryCache(context);
    }
}
