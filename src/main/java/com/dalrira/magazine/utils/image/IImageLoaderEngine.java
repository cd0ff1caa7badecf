/*
 * Contract for an image-loading backend. It covers asynchronous loading into an ImageView with
 * placeholder and error resources and an optional listener, a blocking load that returns a
 * drawable, and clearing of the memory and disk caches.
 */
package com.dalrira.magazine.utils.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

public interface IImageLoaderEngine {

    /**
     * 加载图片
     */
    void loadImage(@Nullable Context context, @NonNull ImageView target, @NonNull String imageUrl,
                   int defaultRes, int errorRes, @Nullable IImageLoaderListener listener);

    /**
     * 同步加载图片 不可放在主线程中执行
     */
    @WorkerThread
    @Nullable
    Drawable loadImageSync(@Nullable Context context, @NonNull String imageUrl, int defaultRes,  int errorRes);

    /**
     * 清除内存缓存
     */
    void clearMemoryCache(@Nullable Context context);

    /**
     * 清除磁盘缓存
     */
    void clearDiskCache(@Nullable Context context);

    /**
     * 加载监听
     */
    interface IImageLoaderListener{
        /**
         * Callbacks for an asynchronous load; when and in what order they fire is left to each
         * implementation.
         */
        void onSuccess();
        void onFailed();
        void onComplete();
    }
}
