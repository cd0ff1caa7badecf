package com.braririo.imagefetcher;

import android.graphics.Bitmap;

public class BitmapSizer {

    /**
     * Size of the bitmap in bytes, the unit LruMemoryCache counts its limit in.
     */
    public static int getSize(Bitmap bitmap) {
        return bitmap.getAllocationByteCount();
    }
}
