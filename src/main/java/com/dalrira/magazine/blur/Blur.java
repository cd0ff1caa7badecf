/*
 * Blurs a bitmap off the main thread: blur copies the bitmap's size into the factor, submits a
 * runnable to a shared pool, and the runnable posts the result to the main looper for the
 * callback.
 */
package com.dalrira.magazine.blur;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Blur {

    /**
     * Static, so every Blur instance shares it; a cached pool creates threads as needed, letting
     * concurrent blurs run in parallel.
     */
    private static ExecutorService THREAD_POOL = Executors.newCachedThreadPool();

    public void blur(Bitmap bitmap, BlurFactor factor, Callback callback) {
        // Null or recycled bitmaps are ignored silently, and the callback is then never invoked.
        if (bitmap != null && !bitmap.isRecycled()) {
            // The caller's factor is changed in place to hold this bitmap's dimensions.
            factor.width = bitmap.getWidth();
            factor.height = bitmap.getHeight();
            BlurBitmapRunnable blurRunnable = new BlurBitmapRunnable(bitmap, factor, callback);
            THREAD_POOL.execute(blurRunnable);
        }
    }

    class BlurBitmapRunnable implements Runnable {

        private Bitmap source;
        private BlurFactor factor;
        private Callback callback;

        public BlurBitmapRunnable(Bitmap source, BlurFactor factor, Callback callback) {
            this.source = source;
            this.factor = factor;
            this.callback = callback;
        }

        @Override
        public void run() {
            //耗时操作 模糊图片
            final Bitmap bitmap = BlurAlgorithms.blur(source, factor);
            // Without a callback, the blurred bitmap is computed and then dropped.
            if (callback != null) {
                //切换到主线程回调
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.done(bitmap);
                    }
                });
            }
        }
    }

    public interface Callback {
        void done(Bitmap bitmap);
    }
}
