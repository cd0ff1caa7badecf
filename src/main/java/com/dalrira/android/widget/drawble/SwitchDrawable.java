package com.dalrira.android.widget.drawble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.dalrira.android.widget.QkSwitch;

/**
 * The switch drawable of QkSwitch: the common SwitchDrawable with replaceable bitmaps, a mirrored
 * picture in right-to-left layouts and an enabled look that the switch sets itself.
 */
public class SwitchDrawable extends com.dalrira.common.view.SwitchDrawable {

    private final Context mResContext;
    private boolean mEnableLook = true;
    private int mDirection = View.LAYOUT_DIRECTION_LTR;

    public SwitchDrawable(Context context) {
        super(new Builder(context, null, 0, 0));
        mResContext = context;
        mEnabled = mEnableLook;
    }

    /**
     * Starts with the look the switch has now: enabled only while it is enabled, clickable and
     * focusable.
     */
    public SwitchDrawable(Context context, QkSwitch view) {
        this(context);
        updataDrable(view.isEnabled() && view.isClickable() && view.isFocusable());
    }

    public void setSelectedDrawableBitmap(int resId) {
        setSelectedDrawableBitmap(BitmapFactory.decodeResource(mResContext.getResources(), resId));
    }

    /**
     * Both bitmaps are drawn at the place centred for the selected one.
     */
    public void setSelectedDrawableBitmap(Bitmap bitmap) {
        mSeletcedBitmap = bitmap;
        mBitmapTop = getIntrinsicHeight() / 2 - bitmap.getHeight() / 2;
        mBitmapLeft = getIntrinsicWidth() / 2 - bitmap.getWidth() / 2;
        invalidateSelf();
    }

    public void setUnSelectedDrawableBitmap(int resId) {
        setUnSelectedDrawableBitmap(BitmapFactory.decodeResource(mResContext.getResources(), resId));
    }

    public void setUnSelectedDrawableBitmap(Bitmap bitmap) {
        mUnselectedBitmap = bitmap;
        invalidateSelf();
    }

    /**
     * @param layoutDirection View.LAYOUT_DIRECTION_LTR or View.LAYOUT_DIRECTION_RTL
     */
    public void setDirection(int layoutDirection) {
        if (mDirection != layoutDirection) {
            mDirection = layoutDirection;
            invalidateSelf();
        }
    }

    /**
     * Draws the enabled or the disabled picture from now on, whatever state_enabled says.
     */
    public void updataDrable(boolean enable) {
        mEnableLook = enable;
        if (mEnabled != enable) {
            mEnabled = enable;
            invalidateSelf();
        }
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = super.onStateChange(state);
        mEnabled = mEnableLook;
        return changed;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mDirection != View.LAYOUT_DIRECTION_RTL) {
            super.draw(canvas);
            return;
        }
        // Mirrored, so the checked thumb sits on the left.
        Rect bounds = getBounds();
        canvas.save();
        canvas.scale(-1, 1, bounds.exactCenterX(), bounds.exactCenterY());
        super.draw(canvas);
        canvas.restore();
    }
}
