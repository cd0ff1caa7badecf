/*
 * Loads a bitmap for a String path through the shared ImageLoader after adding the
 * ImageLoaderContract prefix.
 */
package com.dalrira.magazine.linkmask;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalrira.magazine.utils.ImageLoaderContract;
import com.braririo.imagefetcher.ImageLoader;

import java.lang.ref.WeakReference;

public class BitmapLoader implements IBitmapLoader {

    private WeakReference<Context> mRef;

    public BitmapLoader(Context context) {
        mRef = new WeakReference<>(context);
    }

    @Override
    public Bitmap load(Object param) {

        // Returns null when the context has been collected or the param is not a String; the weak
        // reference keeps the loader from holding the context alive.
        if (mRef.get() == null || !(param instanceof String))
            return null;

        return ImageLoader.getInstance(mRef.get()).load(ImageLoaderContract.prefix((String) param)).build().getBitmap();
    }
}
