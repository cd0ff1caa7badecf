package com.dalrira.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dalrira.android.widget.drawble.CheckBoxDrawable;

/**
 * Check box whose button is a CheckBoxDrawable.
 */
public class QkCheckBox extends QkCompoundButton {

    public QkCheckBox(Context context) {
        super(context);
        init(context);
    }

    public QkCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QkCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public QkCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        CheckBoxDrawable drawable = new CheckBoxDrawable(context);
        drawable.setInEditMode(isInEditMode());
        drawable.setAnimEnable(false);
        setButtonDrawable(drawable);
        drawable.setAnimEnable(true);
    }
}
