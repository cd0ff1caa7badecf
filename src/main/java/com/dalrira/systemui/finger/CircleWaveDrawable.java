package com.dalrira.systemui.finger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A ring of the given colour and width that grows from the centre to the edge of the bounds and
 * fades out, once plus the repeat count. The listener hears when the last wave has run out.
 */
public class CircleWaveDrawable extends Drawable {
    private static final long WAVE_DURATION = 1000L;

    public interface WaveAnimatorListener {
        void onAnimationEnd();
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mColorAlpha;
    private final float mWaveWidth;
    private final ValueAnimator mAnimator;
    private WaveAnimatorListener mListener;
    private int mAlpha = 255;
    private float mProgress;
    private boolean mRunning;

    public CircleWaveDrawable(Context context, int color, float waveWidth) {
        mWaveWidth = waveWidth;
        mColorAlpha = color >>> 24;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(waveWidth);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(WAVE_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationStart(Animator animation) {
                mCanceled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mRunning = false;
                invalidateSelf();
                if (!mCanceled && mListener != null) {
                    mListener.onAnimationEnd();
                }
            }
        });
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
    }

    public void setRepeatCount(int count) {
        mAnimator.setRepeatCount(count);
    }

    public void setWaveAnimatorListener(WaveAnimatorListener listener) {
        mListener = listener;
    }

    public void startAnimation() {
        mAnimator.cancel();
        mProgress = 0f;
        mRunning = true;
        mAnimator.start();
    }

    public void stopAnimation() {
        mAnimator.cancel();
        mRunning = false;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mRunning) {
            return;
        }
        Rect bounds = getBounds();
        float maxRadius = Math.min(bounds.width(), bounds.height()) / 2f - mWaveWidth / 2f;
        if (maxRadius <= 0f) {
            return;
        }
        mPaint.setAlpha((int) (mColorAlpha * mAlpha / 255 * (1f - mProgress)));
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), maxRadius * mProgress, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
