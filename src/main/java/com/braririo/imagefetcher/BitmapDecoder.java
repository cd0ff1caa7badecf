/*
 * Decodes bitmaps from resources, files and streams with BitmapFactory, optionally downscaling
 * them to the width and height in ImageOptions. When resizing is requested, createOptions turns on
 * inJustDecodeBounds, so a first decode fills outWidth and outHeight. computeSampleSize then picks
 * inSampleSize and clears the bounds flag, and a second decode on the same options object produces
 * the pixels. With neither resize nor config the options are null and a single plain decode runs.
 */
package com.braririo.imagefetcher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {

    public static Bitmap decodeResource(Resources res, int id, ImageOptions opt) {
        BitmapFactory.Options options = createOptions(opt);
        if (isBoundsOnly(options)) {
            // The bounds pass returns no bitmap; it only fills outWidth and outHeight on the
            // shared options object that the second call reuses.
            BitmapFactory.decodeResource(res, id, options);
            setSampleSizeFromBounds(opt.getWidth(), opt.getHeight(), options, opt);
        }
        return BitmapFactory.decodeResource(res, id, options);
    }

    public static Bitmap decodeFile(String pathName, ImageOptions opt) {
        BitmapFactory.Options options = createOptions(opt);
        if (isBoundsOnly(options)) {
            BitmapFactory.decodeFile(pathName, options);
            setSampleSizeFromBounds(opt.getWidth(), opt.getHeight(), options, opt);
        }
        return BitmapFactory.decodeFile(pathName, options);
    }

    public static Bitmap decodeStream(InputStream is, ImageOptions opt) {
        BitmapFactory.Options options = createOptions(opt);
        if (isBoundsOnly(options)) {
            // A stream can be read only once, so for the two-pass case its bytes are buffered in
            // memory and both passes decode the same array; a read failure makes the whole decode
            // return null.
            byte[] data = readAll(is);
            if (data == null) {
                return null;
            }
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            setSampleSizeFromBounds(opt.getWidth(), opt.getHeight(), options, opt);
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        // Without a bounds pass the stream is decoded directly in a single read.
        return BitmapFactory.decodeStream(is, null, options);
    }

    /**
     * Copies the stream to its end in 8192-byte chunks; an IOException returns null rather than
     * partial data.
     */
    private static byte[] readAll(InputStream is) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }


    /**
     * Create bitmap factory options from image request if it contains required parameters and/or outputConfig;
     * Otherwise null returned.
     */
    static BitmapFactory.Options createOptions(ImageOptions opt) {
        boolean bounds = opt.shouldResize();
        boolean config = opt.getBitmapConfig() != null;
        if (bounds || config) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds flag is set only when resizing, so with only a config the first decode is
            // already the full decode.
            options.inJustDecodeBounds = bounds;
            if (config) {
                options.inPreferredConfig = opt.getBitmapConfig();
            }
            return options;
        }
        return null;
    }

    /**
     * Defines if image was requested to get dimensions only?
     */
    static boolean isBoundsOnly(BitmapFactory.Options options) {
        return options != null && options.inJustDecodeBounds;
    }

    /**
     * Called when image bytes have been received and only image dimensions have been returned.
     */
    static void setSampleSizeFromBounds(int maxWidth, int maxHeight, BitmapFactory.Options options, ImageOptions imageOptions) {
        // Determine image size restrictions.
        computeSampleSize(maxWidth, maxHeight, options.outWidth, options.outHeight, options, imageOptions);
    }

    /**
     * Computes the sample size so that the decoded image fits the requested size,
     * then switches the options to a full decode.
     */
    static void computeSampleSize(int reqWidth, int reqHeight, int width, int height, BitmapFactory.Options options, ImageOptions imageOptions) {
        // Example: a 4000x3000 image with a 1000x1000 request gives height ratio 3 and width ratio
        // 4, and the smaller, 3, keeps both sides at or above the request. A 0 request on one side
        // leaves that side unconstrained. When only one side exceeds its limit the other ratio
        // floors to 0, which BitmapFactory treats like 1.
        int sampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (reqHeight == 0) {
                sampleSize = (int) Math.floor((float) width / reqWidth);
            } else if (reqWidth == 0) {
                sampleSize = (int) Math.floor((float) height / reqHeight);
            } else {
                final int heightRatio = (int) Math.floor((float) height / reqHeight);
                final int widthRatio = (int) Math.floor((float) width / reqWidth);
                sampleSize = Math.min(heightRatio, widthRatio);
            }
        }
        options.inSampleSize = sampleSize;
        // Clearing the flag here is what makes the caller's next decode return real pixels.
        options.inJustDecodeBounds = false;
    }

}
