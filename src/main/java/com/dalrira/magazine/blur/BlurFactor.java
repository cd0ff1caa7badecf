/*
 * Holds blur settings; the constructor sets radius 25, sampling 1 and a transparent color, while
 * Blur fills width and height.
 */
package com.dalrira.magazine.blur;

import android.graphics.Color;

public class BlurFactor {

    public static final int DEFAULT_RADIUS = 25;
    public static final int DEFAULT_SAMPLING = 1;

    public int width;
    public int height;
    public int radius;
    public int sampling;
    public int color;

    public BlurFactor() {
        radius = DEFAULT_RADIUS;
        sampling = DEFAULT_SAMPLING;
        color = Color.TRANSPARENT;
    }
}
