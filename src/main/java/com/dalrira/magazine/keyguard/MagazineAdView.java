/*
 * A LinearLayout subclass that keeps two view references and exposes them through getters; its
 * constructors and onFinishInflate only defer to LinearLayout, so it adds no layout or drawing
 * behaviour itself.
 */
package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MagazineAdView extends LinearLayout {
	private static final String TAG = "MagazineItemView";
	private View mTransitonPicView;
	private View mTransitonBottomView;

	public MagazineAdView(Context context) {
		super(context);
	}
	
	public MagazineAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public View getTransitonBottomView() {
		return mTransitonBottomView;
	}

	public View getTransitonPicView() {
		return mTransitonPicView;
	}
}
