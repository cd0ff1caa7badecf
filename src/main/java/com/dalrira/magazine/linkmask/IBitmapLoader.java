/*
 * Loads a bitmap from an implementation-defined parameter, such as a path string.
 */
package com.dalrira.magazine.linkmask;

import android.graphics.Bitmap;

public interface IBitmapLoader {

    Bitmap load(Object params);
}
