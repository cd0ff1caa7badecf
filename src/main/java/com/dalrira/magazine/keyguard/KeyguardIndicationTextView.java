/*
 * Provides a lock-screen hint TextView that hides itself when given empty text and marks itself
 * selected each time it is attached.
 */
package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class KeyguardIndicationTextView extends TextView{
    public KeyguardIndicationTextView(Context context) {
        super(context);
    }

    public KeyguardIndicationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyguardIndicationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KeyguardIndicationTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Both null and empty text count as empty. INVISIBLE keeps the view's space, so neighbouring
     * views do not shift when the hint clears.
     */
    public void switchIndication(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
            setText(text);
        }
    }

    public void switchIndication(int labelID) {
        switchIndication(getResources().getText(labelID));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A TextView scrolls marquee-ellipsized text only while selected, so the state is set
        // again on every attach.
        setSelected(true);
    }
}
