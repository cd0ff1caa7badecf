package com.braririo.imagefetcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;

/**
 * The app-wide image loader: ImageLoader.getInstance(context).load(uri) then into(view) or
 * getBitmap(). Takes "file://" and "http(s)://" uris and keeps decoded bitmaps in a memory cache of
 * an eighth of the heap.
 */
public class ImageLoader extends ImageWorker {
    private static final String TAG = "ImageLoader";

    private static ImageLoader sInstance;

    private final ImageFetcher[] fetchers = {new FileImageProcessor(), new HttpImageProcessor()};

    private ImageLoader(Context context) {
        super(context, Executors.newFixedThreadPool(3), null,
                new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8)), null,
                new ImageOptions(0, 0, null, 0, 0, null, false), false);
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (sInstance == null) {
            Context appContext = context.getApplicationContext();
            sInstance = new ImageLoader(appContext != null ? appContext : context);
        }
        return sInstance;
    }

    public Builder load(Object object) {
        return new Builder(object);
    }

    /**
     * Drops the bitmaps held in memory; later loads decode them again.
     */
    public void release() {
        clearMemoryCache();
    }

    @Override
    protected Bitmap decodeBitmap(Object object, ImageOptions options) {
        for (ImageFetcher fetcher : fetchers) {
            if (!fetcher.canHandle(object)) {
                continue;
            }
            InputStream stream = null;
            try {
                ImageFetcher.FetchResult result = fetcher.fetch(object, options);
                if (result.getBitmap() != null) {
                    return result.getBitmap();
                }
                stream = result.getStream();
                return stream == null ? null : BitmapDecoder.decodeStream(stream, options);
            } catch (IOException e) {
                Log.w(TAG, "decodeBitmap - " + object + " failed", e);
                return null;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * The same uri decoded at another size is cached apart.
     */
    @Override
    protected String getCacheKey(Object object, ImageOptions options) {
        String key = String.valueOf(object);
        return options.shouldResize() ? key + "#" + options.getWidth() + "x" + options.getHeight() : key;
    }

    public final class Builder {
        private final Object object;
        private ImageOptions options = getDefaultOptions();
        private LoadListener listener;

        private Builder(Object object) {
            this.object = object;
        }

        /**
         * Decodes at about this size instead of the full size.
         */
        public Builder override(int width, int height) {
            ImageOptions o = options;
            options = new ImageOptions(width, height, o.getBitmapConfig(), o.getMemoryPolicy(),
                    o.getDiskPolicy(), o.getPlaceholder(), o.isFadeIn());
            return this;
        }

        public Builder listener(LoadListener listener) {
            this.listener = listener;
            return this;
        }

        public Request build() {
            return new Request(object, options, listener);
        }

        public void into(ImageView imageView) {
            build().into(imageView);
        }

        public Bitmap getBitmap() {
            return build().getBitmap();
        }
    }

    public final class Request {
        private final Object object;
        private final ImageOptions options;
        private LoadListener listener;

        private Request(Object object, ImageOptions options, LoadListener listener) {
            this.object = object;
            this.options = options;
            this.listener = listener;
        }

        public Request listener(LoadListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Loads in the background and sets the bitmap on the view.
         */
        public void into(ImageView imageView) {
            displayImage(object, imageView, options, listener);
        }

        /**
         * Loads on the calling thread; null when the image cannot be loaded.
         */
        public Bitmap getBitmap() {
            return loadImageSync(object, options);
        }
    }
}
