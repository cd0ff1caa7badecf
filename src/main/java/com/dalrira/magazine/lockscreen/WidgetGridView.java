/*
 * A GridView whose height grows to fit all of its rows, so the parent's height limit does not cap
 * it.
 */
package com.dalrira.magazine.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class WidgetGridView extends GridView {
    public WidgetGridView(Context context) {
        super(context);
    }

    public WidgetGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度按内容展开，显示全部行
        int heightSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // With AT_MOST and a huge limit, GridView measures the summed height of its rows. Shifting
        // by 2 keeps the value inside the size bits of a MeasureSpec, whose top two bits hold the
        // mode.
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

}
