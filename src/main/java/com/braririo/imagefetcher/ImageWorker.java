/*
 * Loads bitmaps for ImageViews through a memory cache, a disk cache and a source decoder that
 * subclasses supply via decodeBitmap and getCacheKey. displayImage serves memory hits at once;
 * otherwise it binds a BitmapLoadTask to the view through an AsyncDrawable placeholder and runs it
 * on loadExecutor. The task tries the disk file, then the source, stores the result in the caches
 * and sets it on the view on the main thread. loadImageSync follows the same disk-then-source
 * order on the calling thread. Disk cache open, clear, flush and close run as CommandTask codes on
 * the disk executor.
 */
package com.braririo.imagefetcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public abstract class ImageWorker {
    private final ExecutorService loadExecutor;
    private final ExecutorService diskExecutor;
    private final MemoryCache memoryCache;
    private final ImageOptions defaultOptions;

    protected Resources resources;
    private DiskCache diskCache;
    /**
     * When true, disk reads are skipped, tasks do not decode from the source, and finished results
     * are discarded in onPostExecute.
     */
    private boolean destroyed = false;

    /**
     * Tasks block in doInBackground while this is true; it is read under pauseLock, and clearing
     * it must be followed by notifyAll on pauseLock to wake them.
     */
    protected boolean paused = false;
    private final Object pauseLock = new Object();
    protected volatile boolean loggingEnabled;

    /**
     * Schedules disk cache initialization, command 1, in the background, so the cache may not be
     * open yet when the first loads run.
     */
    protected ImageWorker(Context context
            , ExecutorService loadExecutor
            , ExecutorService diskExecutor
            , MemoryCache memoryCache
            , DiskCache diskCache
            , ImageOptions defaultOptions
            , boolean loggingEnabled
    ) {
        this.resources = context.getResources();
        this.loadExecutor = loadExecutor;
        this.diskExecutor = diskExecutor;
        this.memoryCache = memoryCache;
        this.diskCache = diskCache;
        this.defaultOptions = defaultOptions;
        this.loggingEnabled = loggingEnabled;
        // command 1: initialize the disk cache
        new CommandTask().executeOnExecutor(getDiskExecutor(), 1);
    }

    /**
     * A null object returns without touching the view or calling the listener; null options fall
     * back to defaultOptions.
     */
    public void displayImage(Object object, ImageView imageView, ImageOptions options, LoadListener listener) {
        if (object == null) {
            return;
        }
        if (options == null) {
            options = defaultOptions;
        }

        Bitmap bitmap = null;
        if (memoryCache != null && MemoryPolicy.shouldReadFromMemoryCache(options.getMemoryPolicy())) {
            String memoryCacheKey = getCacheKey(object, options);
            bitmap = memoryCache.getBitmap(memoryCacheKey);
        }

        // On a memory hit the view is set synchronously and the listener is called with true
        // before returning.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (listener != null) {
                listener.onImageLoaded(true);
            }
            if (loggingEnabled) {
                Log.d("ImageWorker", "loadImage - " + object + " from memory");
            }
        } else if (cancelPotentialWork(object, imageView)) {
            BitmapLoadTask task = new BitmapLoadTask(object, imageView, options, listener);
            imageView.setImageDrawable(new AsyncDrawable(resources, options.getPlaceholder(), task));
            task.executeOnExecutor(loadExecutor);
        }
    }

    /**
     * Blocking counterpart of displayImage: it returns a memory hit, or else decodes the disk file
     * and then the source, stores the result in the caches as the options allow, and returns null
     * when nothing decodes.
     */
    Bitmap loadImageSync(Object object, ImageOptions options) {
        LoadedFrom from = null;
        if (object == null) {
            return null;
        }
        if (options == null) {
            options = defaultOptions;
        }
        Bitmap bitmap;
        if (memoryCache != null && MemoryPolicy.shouldReadFromMemoryCache(options.getMemoryPolicy())) {
            bitmap = memoryCache.getBitmap(getCacheKey(object, options));
        } else {
            bitmap = null;
        }
        if (bitmap != null) {
            return bitmap;
        }
        String cacheKey = getCacheKey(object, options);
        try {
            if (diskCache != null && DiskPolicy.shouldReadFromDiskCache(options.getDiskPolicy()) && !destroyed) {
                File file = diskCache.getFile(cacheKey);
                if (file != null && file.exists() && file.length() > 0L) {
                    // The cache file goes through decodeBitmap as a file-scheme string, so option
                    // handling such as resizing applies to it too.
                    bitmap = decodeBitmap(StringImageProcessor.Scheme.FILE.wrap(file.getAbsolutePath()), options);
                    if (bitmap != null) {
                        from = LoadedFrom.DISC;
                    }
                }
            }
            if (bitmap == null) {
                bitmap = decodeBitmap(object, options);
                if (bitmap != null) {
                    from = LoadedFrom.SOURCE;
                }
            }
            if (bitmap != null) {
                if (loggingEnabled) {
                    Log.d("ImageWorker", "loadImageSync - " + object + " succeed from " + from);
                }
                if (memoryCache != null && MemoryPolicy.shouldWriteToMemoryCache(options.getMemoryPolicy())) {
                    memoryCache.putBitmap(cacheKey, bitmap);
                    if (loggingEnabled) {
                        Log.d("ImageWorker", "loadImageSync - " + object + " add to memory cache");
                    }
                }
                // Only bitmaps decoded from the source are written to disk; a disk hit is not
                // written back.
                if (diskCache != null && from == LoadedFrom.SOURCE && DiskPolicy.shouldWriteToDiskCache(options.getDiskPolicy())) {
                    if (diskExecutor != null) {
                        // The queued write holds the bitmap weakly and is skipped if the bitmap is
                        // collected before it runs.
                        diskExecutor.execute(new CacheImageOnDiskTask(cacheKey, bitmap, diskCache));
                    } else {
                        diskCache.putBitmap(cacheKey, bitmap);
                        if (loggingEnabled) {
                            Log.d("ImageWorker", "loadImageSync - " + object + " add to disk cache");
                        }
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            // The error is logged and swallowed; the method returns bitmap as it stood, which is
            // null if the failure came during decoding.
            Log.w("ImageWorker", "loadImageSync exeception ", e);
        }
        return bitmap;
    }

    /**
     * Cancels the work attached to the view unless it already loads the same object.
     * Returns false if the same object is already being loaded.
     */
    public static boolean cancelPotentialWork(Object object, ImageView imageView) {
        BitmapLoadTask task = getBitmapLoadTask(imageView);
        if (task != null) {
            Object taskObject = task.object;
            // Equality uses equals on the requested object, and a finished task does not block
            // reloading the same object.
            if (taskObject != null && taskObject.equals(object) && task.getStatus() != AsyncTask.Status.FINISHED) {
                return false;
            }
            // cancel(true) may interrupt the worker thread, which also ends a paused task's wait.
            task.cancel(true);
            Log.d("ImageWorker", "cancelPotentialWork - cancelled work for " + object);
        }
        return true;
    }

    private static BitmapLoadTask getBitmapLoadTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getBitmapLoadTask();
            }
        }
        return null;
    }

    private void setImageBitmap(ImageView imageView, Bitmap bitmap, ImageOptions options) {
        // With fade-in the placeholder becomes the background and the bitmap fades in from
        // transparent over 200 ms, so the placeholder shows through during the transition.
        if (options.isFadeIn()) {
            TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{new ColorDrawable(Color.TRANSPARENT),
                    new BitmapDrawable(resources, bitmap)});
            imageView.setBackgroundDrawable(new BitmapDrawable(resources, options.getPlaceholder()));
            imageView.setImageDrawable(drawable);
            drawable.startTransition(200);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    protected void initDiskCacheInternal() {
        // The field is read once into a local so the null check and the call use the same instance
        // even if closeDiskCacheInternal clears the field meanwhile.
        DiskCache diskCache = this.diskCache;
        if (diskCache != null) {
            diskCache.open();
        }
    }

    protected void clearDiskCacheInternal() {
        DiskCache diskCache = this.diskCache;
        if (diskCache != null) {
            diskCache.clear();
            if (loggingEnabled) {
                Log.d("ImageWorker", "Disk cache cleared");
            }
        }
    }

    protected void flushDiskCacheInternal() {
        DiskCache diskCache = this.diskCache;
        if (diskCache != null) {
            diskCache.flush();
        }
    }

    protected void closeDiskCacheInternal() {
        DiskCache diskCache = this.diskCache;
        if (diskCache != null) {
            diskCache.close();
            // With the field null, later loads and commands skip the disk cache.
            this.diskCache = null;
        }
    }

    public void clearDiskCache() {
        // command 0: clear the disk cache
        new CommandTask().executeOnExecutor(getDiskExecutor(), 0);
    }

    public void clearMemoryCache() {
        MemoryCache memoryCache = this.memoryCache;
        if (memoryCache != null) {
            memoryCache.clear();
            if (loggingEnabled) {
                Log.d("ImageWorker", "Memory cache cleared");
            }
        }
    }

    /**
     * The fallback, AsyncTask.SERIAL_EXECUTOR, runs commands one at a time in submission order.
     */
    public Executor getDiskExecutor() {
        Executor executor = this.diskExecutor;
        return executor == null ? AsyncTask.SERIAL_EXECUTOR : executor;
    }

    public ImageOptions getDefaultOptions() {
        return defaultOptions;
    }

    protected abstract Bitmap decodeBitmap(Object object, ImageOptions options);

    protected abstract String getCacheKey(Object object, ImageOptions options);

    private class CacheImageOnDiskTask implements Runnable {
        private final String cacheKey;
        /**
         * Held weakly so a queued write does not keep the bitmap alive on its own.
         */
        private final WeakReference<Bitmap> bitmapReference;
        private final DiskCache targetCache;

        private CacheImageOnDiskTask(String cacheKey, Bitmap bitmap, DiskCache targetCache) {
            this.cacheKey = cacheKey;
            this.bitmapReference = new WeakReference<>(bitmap);
            this.targetCache = targetCache;
        }

        @Override
        public void run() {
            Bitmap bitmap = bitmapReference.get();
            if (bitmap != null) {
                targetCache.putBitmap(cacheKey, bitmap);
                if (loggingEnabled) {
                    Log.d("ImageWorker", "CacheImageOnDiskTask doInBackground - " + cacheKey + " add to disk cache");
                }
            }
        }
    }

    /**
     * Runs a disk cache command: 0 clear, 1 initialize, 2 flush, 3 close.
     */
    protected class CommandTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {
            // params[0] must be an Integer; codes other than 0 to 3 do nothing.
            int command = (Integer) params[0];
            switch (command) {
                case 0:
                    clearDiskCacheInternal();
                    break;
                case 1:
                    initDiskCacheInternal();
                    break;
                case 2:
                    flushDiskCacheInternal();
                    break;
                case 3:
                    closeDiskCacheInternal();
                    break;
            }
            return null;
        }
    }

    private static class AsyncDrawable extends BitmapDrawable {
        /**
         * Held weakly so the view's drawable does not keep a task alive; once the task is
         * collected the view counts as not loading.
         */
        private final WeakReference<BitmapLoadTask> taskReference;

        public AsyncDrawable(Resources resources, Bitmap bitmap, BitmapLoadTask task) {
            super(resources, bitmap);
            taskReference = new WeakReference<>(task);
        }

        public BitmapLoadTask getBitmapLoadTask() {
            return taskReference.get();
        }
    }

    public interface LoadListener {
        void onImageLoaded(boolean success);
    }

    /**
     * One load for one view; the view is held weakly so it can be collected while the task runs.
     */
    private class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private Object object;
        private final WeakReference<ImageView> imageViewReference;
        private final ImageOptions options;
        private final LoadListener listener;

        public BitmapLoadTask(Object object, ImageView imageView, ImageOptions options, LoadListener listener) {
            this.object = object;
            this.imageViewReference = new WeakReference<>(imageView);
            this.options = options;
            this.listener = listener;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            String cacheKey = getCacheKey(object, options);
            Bitmap bitmap = null;
            LoadedFrom from = null;
            // An interrupt from cancel(true) ends the wait, and the loop then exits because
            // isCancelled is true; any other wakeup re-checks paused.
            synchronized (pauseLock) {
                while (paused && !isCancelled()) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {}
                }
            }
            try {
                // Each stage re-checks cancellation and that the view is still bound to this task,
                // so a rebound or collected view stops further decoding.
                if (diskCache != null && !isCancelled() && getAttachedImageView() != null
                        && DiskPolicy.shouldReadFromDiskCache(options.getDiskPolicy()) && !destroyed) {
                    File file = diskCache.getFile(cacheKey);
                    if (file != null && file.exists() && file.length() > 0L) {
                        bitmap = decodeBitmap(StringImageProcessor.Scheme.FILE.wrap(file.getAbsolutePath()), options);
                        if (bitmap != null) {
                            from = LoadedFrom.DISC;
                        }
                    }
                }
                if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !destroyed) {
                    bitmap = decodeBitmap(object, options);
                    if (bitmap != null) {
                        from = LoadedFrom.SOURCE;
                    }
                }
            } catch (OutOfMemoryError e) {
                Log.w("ImageWorker", "doInBackground exeception ", e);
            }
            // A decoded bitmap is cached even if the task was cancelled after decoding, so later
            // requests can still use it.
            if (bitmap != null) {
                if (loggingEnabled) {
                    Log.d("ImageWorker", "doInBackground - " + object + " succeed from " + from);
                }
                if (memoryCache != null && MemoryPolicy.shouldWriteToMemoryCache(options.getMemoryPolicy())) {
                    memoryCache.putBitmap(cacheKey, bitmap);
                    if (loggingEnabled) {
                        Log.d("ImageWorker", "doInBackground - " + object + " add to memory cache");
                    }
                }
                if (diskCache != null && from == LoadedFrom.SOURCE && DiskPolicy.shouldWriteToDiskCache(options.getDiskPolicy())) {
                    if (diskExecutor != null) {
                        diskExecutor.execute(new CacheImageOnDiskTask(cacheKey, bitmap, diskCache));
                    } else {
                        diskCache.putBitmap(cacheKey, bitmap);
                        if (loggingEnabled) {
                            Log.d("ImageWorker", "doInBackground - " + object + " add to disk cache");
                        }
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task or destroyed worker discards the result, and the listener then
            // receives false.
            if (isCancelled() || destroyed) {
                bitmap = null;
            }
            ImageView imageView = getAttachedImageView();
            boolean success;
            // getAttachedImageView returns null for a view reused for another load, so that view
            // never receives this bitmap.
            if (bitmap != null && imageView != null && !bitmap.isRecycled()) {
                if (loggingEnabled) {
                    Log.d("ImageWorker", "onPostExecute - " + object + " setting bitmap");
                }
                success = true;
                setImageBitmap(imageView, bitmap, options);
            } else {
                success = false;
            }
            LoadListener loadListener = listener;
            if (loadListener != null) {
                loadListener.onImageLoaded(success);
            }
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            synchronized (pauseLock) {
                pauseLock.notifyAll();
            }
        }

        /**
         * Returns the view only while it is still bound to this task.
         */
        private ImageView getAttachedImageView() {
            ImageView imageView = imageViewReference.get();
            if (this == getBitmapLoadTask(imageView)) {
                return imageView;
            }
            return null;
        }
    }
}
