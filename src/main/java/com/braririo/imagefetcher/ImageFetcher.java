/*
 * Fetcher contract: canHandle tests whether an object is supported, and fetch returns a
 * FetchResult carrying a decoded bitmap or a raw input stream, either of which may be null.
 */
package com.braririo.imagefetcher;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

public abstract class ImageFetcher {

    public abstract boolean canHandle(Object object);

    public abstract FetchResult fetch(Object object, ImageOptions options) throws IOException;

    public static final class FetchResult {

        private final Bitmap bitmap;
        private final InputStream stream;

        public FetchResult(Bitmap bitmap, InputStream stream) {
            this.bitmap = bitmap;
            this.stream = stream;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public InputStream getStream() {
            return stream;
        }
    }
}
