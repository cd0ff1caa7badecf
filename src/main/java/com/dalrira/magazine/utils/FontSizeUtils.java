package com.dalrira.magazine.utils;

import android.util.TypedValue;
import android.widget.TextView;

public class FontSizeUtils {

    private FontSizeUtils() {
    }

    /**
     * Sets the text size again from its dimension, so a changed font scale or density shows.
     */
    public static void updateFontSize(TextView textView, int dimenRes) {
        if (textView == null) {
            return;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textView.getResources().getDimensionPixelSize(dimenRes));
    }
}
