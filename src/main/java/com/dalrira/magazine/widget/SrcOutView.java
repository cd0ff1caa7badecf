/*
 * Fills one quadrant of the view with a color, minus the oval inscribed in the whole view, so only
 * the corner piece outside the curve is painted. Two bitmaps of the same size are built: makeDst
 * draws the oval and makeSrc draws the colored quadrant. onDraw then composites the source over
 * the destination with SRC_OUT inside an offscreen layer. The size comes from XML attributes or,
 * failing those, from the first onSizeChanged, and setColor rebuilds only the source bitmap.
 */
package com.dalrira.magazine.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.dalrira.magazine.R;

public class SrcOutView extends View {
    private static final String TAG = "SrcOutView";
    /**
     * Mode strings are compared with the XML mode attribute. Any value other than the first three,
     * including null from a missing attribute, takes the bottom-right branch in makeSrc.
     */
    private static final String MODE_LEFT_TOP = "1";
    private static final String MODE_RIGHT_TOP = "2";
    private static final String MODE_LEFT_BOTTOM = "3";
    private static final String MODE_RIGHT_BOTTOM = "4";
    private static final int DEFAULT_COLOR = Color.WHITE;
    private int mColor;
    private String mMode;
    private int mWidth;
    private int mHeight;
    private Paint mPaint;
    private PorterDuffXfermode mXfermode;
    private Bitmap mSrcBmp;
    private Bitmap mDstBmp;


    public SrcOutView(Context context) {
        this(context, null);
    }

    public SrcOutView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SrcOutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Before a size is known this only stores the color, which the first makeSrc call picks up
     * later. The oval bitmap does not depend on color and is kept.
     */
    public void setColor(@ColorInt int color) {
        mColor = color;
        if (mWidth > 0 && mHeight > 0) {
            mSrcBmp = makeSrc(mWidth, mHeight);
        }
        invalidate();
    }

    /**
     * The paint keeps its default opaque color. Only the oval's coverage matters, since SRC_OUT
     * keeps source pixels only where this bitmap is transparent.
     */
    private Bitmap makeDst(int w, int h) {
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rf = new RectF(0, 0, w, h);

        c.drawOval(rf, p);

        return bm;
    }

    private Bitmap makeSrc(int w, int h) {
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

        p.setColor(mColor);

        int sx = 0;
        int sy = 0;
        int ex = w;
        int ey = h;

        // Example: w=100, h=60 and mode "2" give sx=50 and ey=30, a rectangle from (50,0) to
        // (100,30), which is the top-right quarter.
        if (MODE_LEFT_TOP.equals(mMode)) {
            ex = w / 2;
            ey = h / 2;
        } else if (MODE_RIGHT_TOP.equals(mMode)) {
            sx = w / 2;
            ey = h / 2;
        } else if (MODE_LEFT_BOTTOM.equals(mMode)) {
            sy = h / 2;
            ex = w / 2;
        } else {
            sx = w / 2;
            sy = h / 2;
        }
        c.drawRect(sx, sy, ex, ey, p);
        return bm;
    }

    private void init(@Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SrcOutView);
            // styleable indices: 0 width, 1 height, 2 color, 3 mode
            mColor = a.getColor(2, DEFAULT_COLOR);
            mMode = a.getString(3);
            // Sizes come from these attributes and default to 0. Bitmap.createBitmap rejects
            // a zero width or height, so without both the bitmaps wait for the laid-out size.
            mWidth = (int) a.getDimension(0, 0);
            mHeight = (int) a.getDimension(1, 0);
            a.recycle();
        }
        if (mWidth > 0 && mHeight > 0) {
            mSrcBmp = makeSrc(mWidth, mHeight);
            mDstBmp = makeDst(mWidth, mHeight);
        }

        mPaint = new Paint();

        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The null check means the bitmaps are built only once. Later size changes keep the
        // earlier bitmaps and the earlier mWidth and mHeight.
        if (mDstBmp == null && w > 0 && h > 0) {
            mWidth = w;
            mHeight = h;
            mSrcBmp = makeSrc(mWidth, mHeight);
            mDstBmp = makeDst(mWidth, mHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDstBmp == null || mSrcBmp == null) {
            return;
        }
        // The layer starts transparent, so SRC_OUT composites against the oval alone rather than
        // against whatever was drawn beneath the view.
        int sc = canvas.saveLayer(0, 0, mWidth, mHeight, mPaint, Canvas.ALL_SAVE_FLAG);

        canvas.drawBitmap(mDstBmp, 0, 0, mPaint);
        mPaint.setXfermode(mXfermode);

        canvas.drawBitmap(mSrcBmp, 0, 0, mPaint);
        // The shared paint is reset so the next frame draws the oval with normal blending.
        mPaint.setXfermode(null);

        canvas.restoreToCount(sc);
    }
}
