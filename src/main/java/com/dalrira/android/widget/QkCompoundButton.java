package com.dalrira.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * CompoundButton base of the QK switches and check boxes. It keeps the button drawable it was
 * given in mButtonDrawable, so subclasses can reach their own drawable type.
 */
public class QkCompoundButton extends CompoundButton {

    protected Drawable mButtonDrawable;

    public QkCompoundButton(Context context) {
        this(context, null);
    }

    public QkCompoundButton(Context context, AttributeSet attrs) {
        // The theme's check box style makes the button clickable and focusable by default.
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public QkCompoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QkCompoundButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Takes the button drawable of the style resId. Subclasses that draw their own button
     * override it.
     */
    public void applyStyle(int resId) {
        TypedArray a = getContext().obtainStyledAttributes(resId, new int[]{android.R.attr.button});
        Drawable button = a.getDrawable(0);
        a.recycle();
        if (button != null) {
            setButtonDrawable(button);
        }
    }

    @Override
    public void setButtonDrawable(Drawable drawable) {
        // Called from the super constructor too, before this class's fields are initialised, so
        // mButtonDrawable has no initialiser.
        mButtonDrawable = drawable;
        super.setButtonDrawable(drawable);
    }
}
