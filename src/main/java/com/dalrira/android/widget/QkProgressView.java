package com.dalrira.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.dalrira.common.utils.ThemeUtil;

/**
 * Indeterminate progress in the theme's accent colour: a rotating arc (TYPE_CIRCULAR) or a
 * segment running along a bar (TYPE_LINEAR). It animates while it is shown.
 */
public class QkProgressView extends View {

    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_CIRCULAR = 1;

    private static final long CYCLE_DURATION = 1200;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mType = TYPE_CIRCULAR;
    private int mStrokeSize;

    public QkProgressView(Context context) {
        this(context, null);
    }

    public QkProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QkProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        mPaint.setColor(a.getColor(0, 0xff03a4ed));
        a.recycle();
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mStrokeSize = ThemeUtil.dpToPx(context, 3);
    }

    /**
     * @param type TYPE_LINEAR or TYPE_CIRCULAR
     */
    public void setType(int type) {
        mType = type;
        invalidate();
    }

    /**
     * @param strokeSize width of the arc or height of the bar, in pixels
     */
    public void setStrokeSize(int strokeSize) {
        mStrokeSize = strokeSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float progress = (SystemClock.uptimeMillis() % CYCLE_DURATION) / (float) CYCLE_DURATION;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (mType == TYPE_CIRCULAR) {
            float half = mStrokeSize / 2f;
            float size = Math.min(right - left, bottom - top);
            float cx = (left + right) / 2;
            float cy = (top + bottom) / 2;
            mRect.set(cx - size / 2 + half, cy - size / 2 + half, cx + size / 2 - half, cy + size / 2 - half);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mStrokeSize);
            canvas.drawArc(mRect, progress * 360 - 90, 270, false, mPaint);
        } else {
            // A segment of a third of the width enters on the left and leaves on the right.
            float width = right - left;
            float start = left + (progress * 4 / 3 - 1f / 3) * width;
            float cy = (top + bottom) / 2;
            mPaint.setStyle(Paint.Style.FILL);
            mRect.set(Math.max(left, start), cy - mStrokeSize / 2f,
                    Math.min(right, start + width / 3), cy + mStrokeSize / 2f);
            canvas.drawRect(mRect, mPaint);
        }
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
