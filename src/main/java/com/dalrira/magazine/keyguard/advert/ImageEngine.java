/*
 * Contract for a loader that returns a URL's bitmap directly, blocking the calling thread.
 */
package com.dalrira.magazine.keyguard.advert;

import android.graphics.Bitmap;

public interface ImageEngine {
    Bitmap loadImageSync(String url);
}
