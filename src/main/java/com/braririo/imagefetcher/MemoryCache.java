/*
 * Cache contract mapping string keys to bitmaps; ImageWorker treats a null getBitmap result as a
 * miss.
 */
package com.braririo.imagefetcher;

import android.graphics.Bitmap;

public interface MemoryCache {
    Bitmap getBitmap(String key);

    void putBitmap(String key, Bitmap bitmap);

    void clear();
}
