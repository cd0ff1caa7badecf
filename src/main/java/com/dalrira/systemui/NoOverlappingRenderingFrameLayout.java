/*
 * Frame layout that reports no overlapping content, so partial alpha is applied to each child
 * directly instead of through an offscreen buffer.
 */
package com.dalrira.systemui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NoOverlappingRenderingFrameLayout extends FrameLayout {

    public NoOverlappingRenderingFrameLayout(final Context context, final AttributeSet attrs) { 
        super(context, attrs);
    }

    public boolean hasOverlappingRendering() { 
        return false;
    }

}
