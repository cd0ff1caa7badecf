/*
 * Draws a check-box indicator as one of two resource bitmaps, chosen by the state_checked flag in
 * the drawable state the view passes in. The size is a fixed 26 dp square. The bitmap rectangle is
 * computed once in the constructor, centred in that square at the bitmap's own pixel size. State
 * changes redraw at once. The Animatable part runs a 16 ms frame loop that advances mAnimProgress,
 * which draw does not read.
 */
package com.dalrira.android.widget.drawble;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.dalrira.android.common.R;
import com.dalrira.common.utils.ThemeUtil;
import com.dalrira.common.utils.ViewUtil;

/**
 * Drawable representing for the indicator box of a CheckBox.
 */
public class CheckBoxDrawable extends Drawable implements Animatable {

    private static final float mFrameRectScaleOff = 1f;
    private Paint mPaint;
    private RectF mBitmapRect;
    private boolean mRunning = false;
    private boolean mChecked = false;
    private boolean mAnimEnable = true;
    private long mStartTime;
    private int mAnimDuration, mWidth, mHeight, mStrokeSize;
    private RectF mFrameRect;
    private Context mContext;
    private float mAnimProgress;
    private ColorStateList mStrokeColor;
    private int mPrevColor, mCurColor;
    private Bitmap mCheckBitmap;
    private Bitmap mUnCheckBitmap;

    private final Runnable mUpdater = new Runnable() {
        public void run() {
            update();
        }
    };

    public CheckBoxDrawable(Context context) {
        // 26 dp becomes both the intrinsic and the minimum size, so the view lays out a square of
        // that size.
        final int checboxSize = ThemeUtil.dpToPx(context, 26);
        width(checboxSize);
        height(checboxSize);
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mFrameRect  = new RectF();
        mBitmapRect = new RectF();
        Resources res = mContext.getResources();
        mCheckBitmap = BitmapFactory.decodeResource(res, R.drawable.qkcheckbox_checked);
        mUnCheckBitmap = BitmapFactory.decodeResource(res, R.drawable.qkcheckbox_unchecked);

        int checkWidth = mCheckBitmap.getWidth();
        // Shifting right by one halves the spare space. For example, a 78 px box and a 60 px
        // bitmap give left = 9. A bitmap larger than the box gives a negative offset and overflows
        // it.
        int left = (mWidth - checkWidth)>>1;

        int checkHeight = mCheckBitmap.getHeight();
        int top = (mHeight - checkHeight)>>1;
        // The rectangle is relative to the origin and onBoundsChange leaves it unchanged, so the
        // bitmap is drawn at this spot whatever bounds are set.
        mBitmapRect.set(left, top, left+checkWidth, top+checkHeight);
        mFrameRect.set(left, top, left+checkWidth, top+checkHeight);
    }
    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }
    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }
    @Override
    public int getMinimumWidth() {
        return mWidth;
    }
    @Override
    public int getMinimumHeight() {
        return mHeight;
    }
    @Override
    public boolean isStateful() {
        // Returning true is what makes the framework call onStateChange with the view's state.
        return true;
    }
    @Override
    protected void onBoundsChange(Rect bounds) {
    }

    @Override
    public void draw(Canvas canvas) {
    	drawGrayType(canvas);
    }
    
    private void drawGrayType(Canvas canvas) {
        if (mChecked) {
        	drawGrayTypeChecked(canvas);
        } else {
        	drawGrayTypeUnchecked(canvas);
        }
    }
    
    private void drawGrayTypeChecked(Canvas canvas) {
        // A null source rectangle draws the whole bitmap. The destination matches the bitmap's
        // size, so it is not scaled.
        canvas.drawBitmap(mCheckBitmap, null, mBitmapRect, mPaint);
    }
    
    private void drawGrayTypeUnchecked(Canvas canvas) {
        canvas.drawBitmap(mUnCheckBitmap, null, mBitmapRect, mPaint);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Returns true only when the checked flag flips. It then redraws straight away with no
        // animation, even when mAnimEnable is set.
        final boolean prev = mChecked;
        mChecked = ViewUtil.hasState(state, android.R.attr.state_checked);
        if (prev != mChecked) {
            invalidateSelf();
        }
        return prev != mChecked;
    }
    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }
    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
    public void setInEditMode(boolean b) {
    }
    public void setAnimEnable(boolean b) {
        mAnimEnable = b;
    }
    public void setType(int style) {
        
    }
    public boolean isAnimEnable() {
        return mAnimEnable;
    }
    public void checkColor(int color) {
    }
    public void unCheckColor(int color) {
    }
    private void resetAnimation() {
        mStartTime = (SystemClock.uptimeMillis() );
        mAnimProgress = 0.0f;
    }
    @Override
    public void start() {
        resetAnimation();
        // The first frame runs 16 ms after start. The scheduleSelf override below sets mRunning
        // before the frame is posted.
        scheduleSelf(mUpdater, (SystemClock.uptimeMillis() ) + 16);
        invalidateSelf();
    }
    @Override
    public void stop() {
        mRunning = false;
        unscheduleSelf(mUpdater);
        invalidateSelf();
    }
    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void scheduleSelf(Runnable what, long when) {
        // Setting the flag here keeps isRunning true from the moment a frame is queued until
        // update sees progress reach 1 or stop is called.
        mRunning = true;
        super.scheduleSelf(what, when);
    }
    private void update() {
        final long curTime = (SystemClock.uptimeMillis() );
        // Progress is elapsed time over duration, clamped at 1. With a 200 ms duration, 100 ms
        // after start gives 0.5. At 1 the loop stops rescheduling and draws one last time.
        mAnimProgress = Math.min(1.0f, (curTime - mStartTime) / (float) mAnimDuration);
        if (mAnimProgress == 1.0f) {
            mRunning = false;
        }
        if (isRunning()) {
            scheduleSelf(mUpdater, (SystemClock.uptimeMillis() ) + 16);
        }
        invalidateSelf();
    }

    public void width(int width) {
        mWidth = width;
    }
    public void height(int height) {
        mHeight = height;
    }
    public void strokeSize(int size) {
        mStrokeSize = size;
    }
    public void strokeColor(int color) {
        mStrokeColor = ColorStateList.valueOf(color);
    }
    public void strokeColor(ColorStateList color) {
        mStrokeColor = color;
    }
    public void boxSize(int size) {
    }
    public void animDuration(int duration) {
        mAnimDuration = duration;
    }

}
