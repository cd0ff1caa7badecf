/*
 * Lowers a color's saturation to 80%, keeping hue and value; HSVToColor without an alpha argument
 * returns it fully opaque.
 */
package com.dalrira.magazine.linkmask;

import android.graphics.Color;

public class CustomHSV implements IRGB {

    @Override
    public int onCustomColor(int rgb) {
        float[] hsv = new float[3];
        Color.colorToHSV(rgb,hsv);
        return Color.HSVToColor(new float[]{hsv[0], hsv[1]*0.8f, hsv[2]});
    }
}
