package com.dalrira.common.utils;

import android.graphics.Color;

public class ColorUtil {

    /**
     * Each ARGB channel moved from prevColor toward curColor by factor: 0 gives prevColor, 1 gives
     * curColor.
     */
    public static int getMiddleColor(int prevColor, int curColor, float factor) {
        int a = getMiddleValue(Color.alpha(prevColor), Color.alpha(curColor), factor);
        int r = getMiddleValue(Color.red(prevColor), Color.red(curColor), factor);
        int g = getMiddleValue(Color.green(prevColor), Color.green(curColor), factor);
        int b = getMiddleValue(Color.blue(prevColor), Color.blue(curColor), factor);
        return Color.argb(a, r, g, b);
    }

    private static int getMiddleValue(int prev, int next, float factor) {
        return Math.round(prev + (next - prev) * factor);
    }

    /**
     * The RGB of baseColor with alpha set to the fraction alpha of 255, e.g. 0.8 gives 204.
     */
    public static int getColor(int baseColor, float alpha) {
        int a = (int) (alpha * 255);
        return (baseColor & 0x00FFFFFF) | (a << 24);
    }

    /**
     * Fills hsb with hue (0..360), saturation and brightness (0..1) and returns it; a null hsb
     * gets a new array.
     */
    public static float[] RGBtoHSB(int r, int g, int b, float[] hsb) {
        if (hsb == null) {
            hsb = new float[3];
        }
        Color.RGBToHSV(r, g, b, hsb);
        return hsb;
    }

    /**
     * The opaque color of a hue (0..360), saturation and brightness (0..1) from RGBtoHSB.
     */
    public static int HSBtoRGB(float hue, float saturation, float brightness) {
        return Color.HSVToColor(new float[]{hue, saturation, brightness});
    }
}
