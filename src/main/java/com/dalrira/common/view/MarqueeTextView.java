package com.dalrira.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * This class is used to have autoscroll functionality
 * in a textview
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeTextView(Context c) {
		super(c);
	}

	/**
	 * Reporting focus at all times lets marquee-ellipsized text keep scrolling without real focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}

}
