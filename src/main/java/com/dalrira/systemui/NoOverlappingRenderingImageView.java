/*
 * Image view that reports no overlapping content, so the framework applies partial alpha while
 * drawing instead of through an offscreen buffer; subclasses such as the blur view inherit this.
 */
package com.dalrira.systemui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NoOverlappingRenderingImageView extends ImageView {
	
boolean is_need_fresh = false;

	public NoOverlappingRenderingImageView(final Context context, final AttributeSet attrs) { 
	        super(context, attrs);
	}
	 @Override 
	    public boolean hasOverlappingRendering() { 
	        return false;
	    }
	 
	
}
