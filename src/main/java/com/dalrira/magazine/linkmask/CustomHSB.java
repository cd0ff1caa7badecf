/*
 * Darkens a color by converting it to hue, saturation and brightness and scaling brightness to
 * 80%.
 */
package com.dalrira.magazine.linkmask;

import com.dalrira.common.utils.ColorUtil;
import com.dalrira.magazine.utils.NLog;

public class CustomHSB implements IRGB {

    private static final String TAG = "CustomHSB";

    @Override
    public int onCustomColor(int rgb) {
        try {
            float[] hsb = new float[3];
            // Only the red, green and blue bytes are read; input alpha is dropped. Example: white
            // has brightness 1.0, which becomes 0.8, about 204 per channel. On an exception the
            // input is returned unchanged.
            int red = (rgb & 0x00FF0000) >> 16;
            int green = (rgb & 0x0000FF00) >> 8;
            int blue = (rgb & 0x000000FF);
            ColorUtil.RGBtoHSB(red, green, blue, hsb);
            return ColorUtil.HSBtoRGB(hsb[0], hsb[1], hsb[2] * 0.8f);
        } catch (Exception e) {
            NLog.w(TAG, "Custom HSB Fail!");
        }
        return rgb;
    }
}
