package com.braririo.imagefetcher;

import android.graphics.Bitmap;

/**
 * How one image is loaded: the size to decode at (0 for none), the bitmap config (null for the
 * decoder's default), the MemoryPolicy and DiskPolicy flags, the placeholder shown while loading
 * and whether the result fades in.
 */
public class ImageOptions {
    private final int width;
    private final int height;
    private final Bitmap.Config bitmapConfig;
    private final int memoryPolicy;
    private final int diskPolicy;
    private final Bitmap placeholder;
    private final boolean fadeIn;

    public ImageOptions(int width, int height, Bitmap.Config bitmapConfig, int memoryPolicy,
                        int diskPolicy, Bitmap placeholder, boolean fadeIn) {
        this.width = width;
        this.height = height;
        this.bitmapConfig = bitmapConfig;
        this.memoryPolicy = memoryPolicy;
        this.diskPolicy = diskPolicy;
        this.placeholder = placeholder;
        this.fadeIn = fadeIn;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * True when a width or a height is given; the decoder then samples the image down to it.
     */
    public boolean shouldResize() {
        return width > 0 || height > 0;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public int getMemoryPolicy() {
        return memoryPolicy;
    }

    public int getDiskPolicy() {
        return diskPolicy;
    }

    public Bitmap getPlaceholder() {
        return placeholder;
    }

    public boolean isFadeIn() {
        return fadeIn;
    }
}
