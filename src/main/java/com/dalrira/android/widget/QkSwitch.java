/*
 * Compound button that always draws through a SwitchDrawable and sets its checked state from its
 * own touch handling. Construction and applyStyle install a fresh drawable with animation briefly
 * off. The image setters and getButtonDrawable reuse the installed drawable, and create one if a
 * drawable of another kind was set. A touch records the down X and the latest X; on release it
 * either toggles (a tap) or checks or unchecks by drag direction. Enabled, clickable and focusable
 * changes are passed to the drawable as its enabled look, and each layout passes the layout
 * direction to it.
 */
package com.dalrira.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.dalrira.android.widget.drawble.SwitchDrawable;

/**
 * Switch whose button drawable is always a SwitchDrawable. A tap toggles it, and a horizontal drag
 * sets the state from its direction.
 */
@SuppressLint("ClickableViewAccessibility")
public class QkSwitch extends QkCompoundButton {

    /**
     * Holds the last value passed to setFocusable, setEnabled or setClickable, whichever ran most
     * recently. For example, setEnabled(false) followed by setClickable(true) leaves it true.
     */
    private boolean isEnble = true;

    public QkSwitch(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public QkSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public QkSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public QkSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * applyStyle must run first so that setFocusable already finds the SwitchDrawable and pushes
     * the enabled look to it. Focusable is also one of the three conditions onTouchEvent needs
     * before it handles a gesture itself.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        applyStyle(context, attrs, defStyleAttr, defStyleRes);
        setFocusable(true);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void applyStyle(int resId) {
        applyStyle(getContext(), null, 0, resId);
    }

    /**
     * The attribute and style arguments are not read, and each call replaces the current drawable
     * with a new one. Animation is off only around setButtonDrawable, so any state applied there
     * is drawn at once, and it is back on for later toggles.
     */
    private void applyStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        SwitchDrawable drawble = new SwitchDrawable(context, this);
        drawble.setInEditMode(isInEditMode());
        drawble.setAnimEnable(false);
        setButtonDrawable(drawble);
        drawble.setAnimEnable(true);
    }

    /**
     * Uses the same animation-off window as applyStyle, so the switch jumps straight to the new
     * state. For any other drawable this is a plain setChecked.
     */
    public void setCheckedImmediately(boolean checked) {
        if (mButtonDrawable instanceof SwitchDrawable) {
            SwitchDrawable drawble = (SwitchDrawable) mButtonDrawable;
            drawble.setAnimEnable(false);
            setChecked(checked);
            drawble.setAnimEnable(true);
        } else {
            setChecked(checked);
        }
    }

    public void setSelectedDrawable(int resID) {
        // Goes through getButtonDrawable, so it still works if a different drawable was set. The
        // other three image setters do the same.
        SwitchDrawable mNewButtonDrawable = getButtonDrawable();
        mNewButtonDrawable.setSelectedDrawableBitmap(resID);
    }

    public void setSelectedDrawable(Bitmap bitmap) {
        SwitchDrawable mNewButtonDrawable = getButtonDrawable();
        mNewButtonDrawable.setSelectedDrawableBitmap(bitmap);
    }

    public void setUnSelectedDrawable(int resID) {
        SwitchDrawable mNewButtonDrawable = getButtonDrawable();
        mNewButtonDrawable.setUnSelectedDrawableBitmap(resID);
    }

    public void setUnSelectedDrawable(Bitmap bitmap) {
        SwitchDrawable mNewButtonDrawable = getButtonDrawable();
        mNewButtonDrawable.setUnSelectedDrawableBitmap(bitmap);
    }

    @Override
    public SwitchDrawable getButtonDrawable() {
        SwitchDrawable mNewButtonDrawable;
        if (mButtonDrawable instanceof SwitchDrawable) {
            mNewButtonDrawable = (SwitchDrawable) mButtonDrawable;
        } else {
            // Reached only when the installed drawable is not a SwitchDrawable. A new one is
            // installed the same way as in applyStyle and then read back from mButtonDrawable.
            Log.e("QkSwitch", "getButtonDrawable new one!");
            mNewButtonDrawable = new SwitchDrawable(getContext());
            mNewButtonDrawable.setInEditMode(isInEditMode());
            mNewButtonDrawable.setAnimEnable(false);
            setButtonDrawable(mNewButtonDrawable);
            mNewButtonDrawable.setAnimEnable(true);
            mNewButtonDrawable = (SwitchDrawable) mButtonDrawable;
        }

        return mNewButtonDrawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The switch handles the gesture itself only when it is enabled, clickable and focusable.
        // In that case it consumes every event and the superclass never sees them; otherwise the
        // superclass handling applies.
        boolean result = isEnabled() && isClickable() && isFocusable();
        if (result) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Both X values start at the down point, so a release with no move gives a
                    // difference of 0 and counts as a tap.
                    lastDx = event.getX();
                    curDx = lastDx;
                    isMove = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    curDx = event.getX();
                    isMove = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // The whole drag counts, from the down position. Down at 10, then moves to 40
                    // and 38, gives 28. Within the touch slop (a tap) it always toggles. Negative
                    // unchecks and positive checks; a drag toward the current state does nothing.
                    float changeValue = curDx - lastDx;
                    if (Math.abs(changeValue) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        toggle();
                    } else if (changeValue < 0 && isChecked()) {
                        toggle();
                    } else if (changeValue > 0 && !isChecked()) {
                        toggle();
                    }
                    isMove = false;
                    break;
            }
        }else{
            result = super.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public void setFocusable(boolean focusable) {
        // Each of these three overrides passes only its own argument to the drawable, not the
        // combination of the three flags.
        super.setFocusable(focusable);
        this.isEnble = focusable;
        updataDrable(isEnble);

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.isEnble = enabled;
        updataDrable(isEnble);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        this.isEnble = clickable;
        updataDrable(isEnble);
    }

    public void updataDrable(boolean isEnble) {
        // The instanceof check is also false while no drawable is installed yet, so this is a
        // no-op then.
        if (mButtonDrawable instanceof SwitchDrawable) {
            ((SwitchDrawable) mButtonDrawable).updataDrable(isEnble);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after every layout, so a change of layout direction reaches the drawable.
        if (mButtonDrawable != null && mButtonDrawable instanceof SwitchDrawable) {
            ((SwitchDrawable) mButtonDrawable).setDirection(getLayoutDirection());
        }
    }


    //-----------------------------为实现手势移动---------------------------
    float lastDx = 0;
    /**
     * X of the down and the current touch event; the difference is read on ACTION_UP.
     */
    float curDx = 0;
    boolean isMove;
}
