/*
 * A View used only as a hit-test region: it never handles touches itself, and other code asks it
 * whether a given MotionEvent falls inside it.
 */
package com.dalrira.magazine.clickarea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.dalrira.common.utils.ViewUtil;
import com.dalrira.magazine.utils.NLog;

/**
 * Click area, expand view.
 */

public class ExpandView extends View {
    private static final String TAG = "ExpandView";

    public ExpandView(Context context) {
        super(context);
    }

    public ExpandView(Context context, @Nullable AttributeSet attributeSet) {
        super(context,attributeSet);
    }

    public ExpandView(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Tests the event's raw screen coordinates, not view-local ones, against this view's bounds
     * through ViewUtil. A hit counts only while the view is VISIBLE, and a null event gives false.
     */
    public boolean isInExpandView(MotionEvent event){

        boolean hintView = false;
        if (event == null){
            return hintView;
        }

        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        hintView = ViewUtil.isTouchPointInInnerView(ExpandView.this,x,y) && (getVisibility() == VISIBLE);

        NLog.d(TAG,"CA:in ExpandView= %b (%b)",getVisibility() == VISIBLE,
                ViewUtil.isTouchPointInInnerView(ExpandView.this,x,y));

        return hintView;
    }

    /**
     * Returning false without calling super means this view never consumes a touch, so the parent
     * goes on to offer the event to other children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }
}
