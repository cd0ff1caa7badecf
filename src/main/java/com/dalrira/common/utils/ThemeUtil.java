package com.dalrira.common.utils;

import android.content.Context;
import android.util.TypedValue;

public class ThemeUtil {

    /**
     * Rounded to the nearest pixel, e.g. 11dp at density 2.75 gives 30px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
