/*
 * A compound button that draws itself with a SwitchDrawable and flips its checked state from taps
 * or horizontal drags. Construction and applyStyle build the drawable with animation off, so the
 * first state shows at once. A drag is read from the down and up x positions in onTouchEvent.
 * setChecked skips animation until the view is attached and laid out.
 */
package com.dalrira.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalrira.android.widget.QkCompoundButton;

public class Switch extends QkCompoundButton {

    boolean isMove;

    /**
     * lastDx keeps the x of the down event and curDx the latest x seen; their difference at up is
     * the drag distance.
     */
    float lastDx = 0;

    float curDx = 0;

    public Switch(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0,0);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr,0);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        // defStyleRes is not passed to the superclass; it reaches only the drawable builder
        // through init.
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        applyStyle(context, attrs, defStyleAttr, defStyleRes);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void applyStyle(int style) {
        applyStyle(getContext(), null, 0, style);
    }

    private void applyStyle(Context context, AttributeSet attrs,
            int defStyleAttr, int style) {
       SwitchDrawable drawable = new SwitchDrawable.Builder(context, attrs,
                defStyleAttr, style).build();
        drawable.setInEditMode(isInEditMode());
        // Animation is off while the drawable is installed, so the current state is drawn without
        // a transition; it is turned back on for later changes.
        drawable.setAnimEnable(false);
        setButtonDrawable(drawable);
        drawable.setAnimEnable(true);
    }

    public void setCheckedImmediately(boolean checked) {
        // With a SwitchDrawable, animation is paused only around the state change, so the thumb
        // jumps; any other drawable just gets a plain setChecked.
        if (mButtonDrawable instanceof SwitchDrawable) {
            SwitchDrawable sd = ((SwitchDrawable) mButtonDrawable);
            sd.setAnimEnable(false);
            super.setChecked(checked);
            sd.setAnimEnable(true);
        } else {
            super.setChecked(checked);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled switch ignores the gesture, but every event is still consumed by returning
        // true.
        if (isEnabled()) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
               lastDx = event.getX();
                curDx = lastDx;
                isMove = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // The drag is measured from the down position. Down at 10, moves to 40 then 35 gives
                // dx = 25, a rightward drag.
                curDx = event.getX();
                isMove = true;
                break;

            case MotionEvent.ACTION_UP:
                float dx = curDx - lastDx;
                // A dx within the touch slop toggles either way; a left drag only turns off and a
                // right drag only turns on, so dragging toward the current side changes nothing.
                if (Math.abs(dx) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    toggle();
                } else if(dx < 0 && isChecked()) {
                    toggle();
                } else if(dx > 0 && !isChecked()) {
                    toggle();
                }
                Log.e("test", "dx:" + dx +"--" + curDx);
                isMove = false;
                break;
           }
        }
        return true;
    }

    @Override
    public void setChecked(boolean checked) {
        // Until the view is both attached and laid out, state changes go through
        // setCheckedImmediately and show without animation.
        if (!isAttachedToWindow() || !isLaidOut()) {
                setCheckedImmediately(checked);
        } else {
                super.setChecked(checked);
        }
    }
}
