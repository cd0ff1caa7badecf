package com.dalrira.magazine.lock.timedate;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextClock;

/**
 * Clock whose look comes from a style: its text appearance and its text shadow.
 */
public class CustomTextClock extends TextClock {
    private static final int[] SHADOW_ATTRS = {
            android.R.attr.shadowColor,
            android.R.attr.shadowDx,
            android.R.attr.shadowDy,
            android.R.attr.shadowRadius
    };

    public CustomTextClock(Context context) {
        super(context);
    }

    public CustomTextClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStyleResId(int resId) {
        setTextAppearance(resId);
        TypedArray a = getContext().obtainStyledAttributes(resId, SHADOW_ATTRS);
        try {
            int color = a.getColor(0, 0);
            float dx = a.getFloat(1, 0f);
            float dy = a.getFloat(2, 0f);
            float radius = a.getFloat(3, 0f);
            if (radius > 0f) {
                setShadowLayer(radius, dx, dy, color);
            }
        } finally {
            a.recycle();
        }
    }
}
