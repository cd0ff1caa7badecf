/*
 * Fixed-result palette strategy that ignores the bitmap and crop and always reports the same
 * colour, brightness 116 and a false threshold flag.
 */
package com.dalrira.magazine.linkmask.palette;

import android.graphics.Color;

public class Android implements IPalette {
    private final static String TAG = "Android";

    /**
     * A single instance is reused and returned by every call, so earlier results are the same
     * object.
     */
    private PaletteColor  mPaletteColor;
    public Android(){
        mPaletteColor = new PaletteColor();
    }
    @Override
    public PaletteColor onPalette(Generator generator) {
        if ( null == generator) {
            return null;
        }
        generator.getBitmap();
        generator.getCropRect();
        final int defaultColor = Color.parseColor("#994B4B4B");
        final int defaultBrightness = 116;

        mPaletteColor.mColor = defaultColor;
        mPaletteColor.mBrightness = defaultBrightness;
        mPaletteColor.mThresholdBigger = false;
        return mPaletteColor;
    }
}
