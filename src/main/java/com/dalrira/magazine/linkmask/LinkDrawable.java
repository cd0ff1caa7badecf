/*
 * Builds a bottom-to-top linear gradient mask from a PaletteColor passed in the params bundle
 * under "palette". The palette color is turned into an #AARRGGBB string, checked, parsed back,
 * darkened by CustomHSB and emitted as three stops with alpha fractions 0.96, 0.8 and 0 from the
 * bottom edge up. A null palette or a color failing the hex check falls back to
 * DEFAULT_MASK_COLOR.
 */
package com.dalrira.magazine.linkmask;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dalrira.common.utils.ColorUtil;
import com.dalrira.magazine.linkmask.palette.PaletteColor;
import com.dalrira.magazine.utils.NLog;

public class LinkDrawable extends MaskDrawable {

    private static final String TAG = "LinkDrawable";
    /**
     * Used when the palette is null or its color fails the eight-digit hex check.
     */
    private static final String DEFAULT_MASK_COLOR ="#994B4B4B";
    private IRGB mRGB = new CustomHSB();

    public LinkDrawable(Context context) {
        super(context);
    }

    @Override
    public Drawable generate(@Nullable Bundle params) {
        // Null when there is no bundle or no "palette" key; a key holding null still yields a
        // drawable in the default color.
        return params!=null&& params.containsKey("palette")?getLinkMaskDrawable((PaletteColor)params.getParcelable("palette")):null;
    }

    private Drawable getLinkMaskDrawable(PaletteColor paletteColor) {
        if (mContext==null){
            NLog.w(TAG,"LY:getLinkMaskDrawable: Context is null!");
            return null;
        }

        if(paletteColor == null){
            NLog.w(TAG,"LY:getLinkMaskDrawable: PaletteColor is null,set default!");
            paletteColor = new PaletteColor(Color.parseColor(DEFAULT_MASK_COLOR),0x74,false,0x00);
        }
        // With this orientation the first stop lies at the bottom edge, so the mask is most opaque
        // at the bottom and clear at the top.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                setMaskAlpha(paletteColor,mRGB));
        gradientDrawable.setCornerRadius(0.0f);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        return gradientDrawable;
    }

    //格式#ff33FF00,中间透明度为80%
    private int[] setMaskAlpha(PaletteColor paletteColor, IRGB rgb) {
        // Example: 0xFF336699 encodes as "#FF336699", passes the check and is kept; 0x0A112233
        // encodes as "#A112233" because toHexString drops leading zeros, fails the eight-digit
        // check and falls back to the default.
        String color;
        try {
            color = toHexEncoding(paletteColor.mColor);
        } catch (Exception e) {
            e.printStackTrace();
            NLog.w(TAG,"LY:setMaskAlpha %d to color fail!",paletteColor.mColor);
            color = DEFAULT_MASK_COLOR;
        }
        if(!isColorValueVisable(color)){
            NLog.w(TAG,"LY:setMaskAlpha Color is not visable!");
            color = DEFAULT_MASK_COLOR;
        }

        int actualRGB = Color.parseColor(color);
        if(rgb!=null){
            // CustomHSB reads only the RGB bytes, so the palette alpha does not carry over; each
            // stop is built from this color and one of the fractions below.
            actualRGB = rgb.onCustomColor(actualRGB);
        }
        float alphaTop=0.96f;// 底部96%
        float alphaMiddle=0.8f; // 中间80%
        float alphaBottom=0f;// 顶部0%

        int colorTop= ColorUtil.getColor(actualRGB,alphaTop);
        int colorMiddle= ColorUtil.getColor(actualRGB,alphaMiddle);
        int colorBottom= ColorUtil.getColor(actualRGB,alphaBottom);
        NLog.d(TAG, "LY:setMaskAlpha:%s ", color);

        return new int[]{colorTop, colorMiddle, colorBottom};
    }

    /**
     * No padding: values from 0 up to 0x0FFFFFFF give fewer than eight digits.
     */
    private String toHexEncoding(int rgb) {
        StringBuffer sb = new StringBuffer("#");
        String color = Integer.toHexString(rgb).toUpperCase();
        sb.append(color);
        return sb.toString();
    }
    /**
     * True only for "#" followed by exactly eight hex digits; null or empty strings are rejected
     * first.
     */
    private static boolean isColorValueVisable(String color) {
        String expr = "^#([A-Fa-f0-9]{8})$";
        if (TextUtils.isEmpty(color)) {
            System.out.println("Your color input errors!");
            return false;
        }
        return color.matches(expr);
    }
}
