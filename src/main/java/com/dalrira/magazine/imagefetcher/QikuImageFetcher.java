package com.dalrira.magazine.imagefetcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dalrira.magazine.utils.NLog;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads local images ("file://" + path, or a plain path), downsampled to about the given size,
 * into ImageViews on background threads, through an ImageCache when one is added. Must be driven
 * from the main thread.
 */
public class QikuImageFetcher {
    private static final String TAG = "QikuImageFetcher";
    private static final String FILE_SCHEME = "file://";
    private static final int FADE_IN_TIME = 200;

    private final Resources mResources;
    private final int mImageWidth;
    private final int mImageHeight;
    private final Map<ImageView, LoadTask> mTasks = new WeakHashMap<>();
    private ImageCache mImageCache;
    private boolean mFadeInBitmap = true;
    private volatile boolean mExitTasksEarly;

    public QikuImageFetcher(Context context, int imageWidth, int imageHeight) {
        mResources = context.getResources();
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    public void addImageCache(ImageCache imageCache) {
        mImageCache = imageCache;
    }

    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    /**
     * While true, pending loads give up and deliver nothing (e.g. while the screen is paused).
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    /**
     * A cached image is set at once; otherwise it is loaded in the background, replacing any other
     * load still pending for the same view.
     */
    public void loadImage(String url, ImageView imageView) {
        if (url == null) {
            return;
        }
        Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromMemCache(url) : null;
        LoadTask pending = mTasks.get(imageView);
        if (bitmap != null) {
            if (pending != null) {
                pending.cancel(true);
                mTasks.remove(imageView);
            }
            imageView.setImageBitmap(bitmap);
            return;
        }
        if (pending != null) {
            if (url.equals(pending.mUrl)) {
                return;
            }
            pending.cancel(true);
        }
        LoadTask task = new LoadTask(url, imageView);
        mTasks.put(imageView, task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads on the calling thread: memory, then disk, then the file itself.
     */
    public Bitmap loadImageSync(String url) {
        if (url == null) {
            return null;
        }
        return load(url);
    }

    public void flushCache() {
        final ImageCache cache = mImageCache;
        if (cache == null) {
            return;
        }
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                cache.flush();
            }
        });
    }

    public void closeCache() {
        final ImageCache cache = mImageCache;
        if (cache == null) {
            return;
        }
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                cache.close();
            }
        });
    }

    private Bitmap load(String url) {
        ImageCache cache = mImageCache;
        Bitmap bitmap = null;
        if (cache != null) {
            bitmap = cache.getBitmapFromMemCache(url);
            if (bitmap != null) {
                return bitmap;
            }
            bitmap = cache.getBitmapFromDiskCache(url);
        }
        if (bitmap == null) {
            String path = url.startsWith(FILE_SCHEME) ? url.substring(FILE_SCHEME.length()) : url;
            bitmap = decodeSampledBitmapFromFile(path, mImageWidth, mImageHeight);
            if (bitmap == null) {
                NLog.w(TAG, "cannot decode %s", path);
                return null;
            }
        }
        if (cache != null) {
            cache.addBitmapToCache(url, bitmap);
        }
        return bitmap;
    }

    /**
     * The largest power-of-two reduction that keeps both sides at least the requested size.
     */
    private static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (inSampleSize * 2) >= reqWidth
                    && options.outHeight / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        if (mFadeInBitmap) {
            TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(mResources, bitmap)});
            imageView.setImageDrawable(drawable);
            drawable.startTransition(FADE_IN_TIME);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final String mUrl;
        private final WeakReference<ImageView> mImageViewReference;

        LoadTask(String url, ImageView imageView) {
            mUrl = url;
            mImageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            if (isCancelled() || mExitTasksEarly || mImageViewReference.get() == null) {
                return null;
            }
            return load(mUrl);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = mImageViewReference.get();
            // A view handed to a later load takes that load's image instead.
            if (imageView == null || mTasks.get(imageView) != this) {
                return;
            }
            mTasks.remove(imageView);
            if (bitmap != null && !mExitTasksEarly) {
                setImageBitmap(imageView, bitmap);
            }
        }
    }
}
