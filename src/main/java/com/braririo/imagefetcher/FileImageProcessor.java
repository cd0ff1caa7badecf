/*
 * Handles file-scheme strings: it strips the scheme with Scheme.FILE.crop, decodes the path
 * through BitmapDecoder.decodeFile and returns the bitmap, null if decoding fails, with no stream.
 */
package com.braririo.imagefetcher;

import android.graphics.Bitmap;

public class FileImageProcessor extends StringImageProcessor {

    @Override
    public boolean canHandle(Scheme scheme) {
        return Scheme.FILE.equals(scheme);
    }

    @Override
    public ImageFetcher.FetchResult fetch(String object, ImageOptions options) {
        String filePath = Scheme.FILE.crop(object);

        Bitmap bitmap = BitmapDecoder.decodeFile(filePath, options);

        return new ImageFetcher.FetchResult(bitmap, null);
    }
}
