/*
 * A ListView that measures its height as though nearly unbounded, so it sizes itself to hold every
 * item instead of scrolling within its parent's height.
 */
package com.dalrira.magazine.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class WidgetListView extends ListView {
    public WidgetListView(Context context) {
        super(context);
    }

    public WidgetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WidgetListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with the largest height so that all items are laid out
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));

    }

}
