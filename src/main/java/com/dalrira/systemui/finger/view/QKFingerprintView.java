/*
 * Draws a fingerprint icon with a shading bitmap swept across it, showing the shade only where the
 * icon is opaque. init decodes both bitmaps and sets the sweep offset mX. startAnimator drives mX
 * from minus to plus the shade width and invalidates, and onDraw composites the two bitmaps at
 * that offset. startAnimatorRepeat fires startAnimator from a Timer thread every 2500 ms and hops
 * to the main looper through runOnUiThread. mRepeating lets a detach cancel the timer and a later
 * attach restart it.
 */
package com.dalrira.systemui.finger.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.dalrira.magazine.R;

import java.util.Timer;
import java.util.TimerTask;

public class QKFingerprintView extends View {

    /**
     * SRC_IN keeps the newly drawn pixels only where the layer already has alpha, so the shade
     * takes the icon's shape.
     */
    PorterDuffXfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    Bitmap mSrcMap;
    Bitmap mDstMap;
    Paint mPaint = new Paint();
    /**
     * Horizontal offset of the shade bitmap. It starts at minus the shade's width, so a shade 200
     * px wide sits at -200 and covers nothing right of x 0.
     */
    float mX;
    ValueAnimator mAnimator;
    private Timer mTimer;
    /**
     * Display size, used only as the bounds of the offscreen layer in onDraw. Both stay 0 when no
     * WindowManager is returned.
     */
    int mWidth;
    int mHeight;
    private Handler mHandler;
    /**
     * Thread that ran init, compared in runOnUiThread to decide whether to post or run directly.
     */
    private Thread mUiThread;
    /**
     * Remembers that repeating was requested, so onAttachedToWindow can recreate the timer that
     * onDetachedFromWindow cancelled.
     */
    private boolean mRepeating;
    private static final int ANIMATION_DURATION_DEFAULT = 1500;
    private static final int ANIMATION_DELAY_DEFAULT = 2500;
    private static final int ANIMATION_REPEAT_COUNT_DEFAULT = 2;

    public QKFingerprintView(Context context) {
        this(context, null);
    }

    public QKFingerprintView(Context context,
                             @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QKFingerprintView(Context context,
                             @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        init(context);
    }

    public void init(Context context) {
        mHandler = new Handler(context.getMainLooper());
        mUiThread = Thread.currentThread();

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager!=null) {
            mWidth = windowManager.getDefaultDisplay().getWidth();
            mHeight = windowManager.getDefaultDisplay().getHeight();
        }
        mSrcMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.qk_fingerprint_icon);
        mDstMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.spread_motion_shade);
        mX = -mDstMap.getWidth();
        //关闭硬件加速
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        mTimer = new Timer();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view's size is always the icon's, whatever measure spec the parent passes.
        setMeasuredDimension(mSrcMap.getWidth(), mSrcMap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing into an offscreen layer makes SRC_IN combine the shade with the icon alone, not
        // with what the canvas already holds beneath the view.
        int canvasCount = canvas.saveLayer(0, 0, mWidth, mHeight, mPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(mSrcMap, 0, 0, mPaint);
        mPaint.setXfermode(mXfermode);
        Matrix matrix = new Matrix();
        matrix.postTranslate(mX, 0);
        canvas.drawBitmap(mDstMap, matrix, mPaint);
        // Clears the mode so the shared paint draws the icon normally on the next frame.
        mPaint.setXfermode(null);
        canvas.restoreToCount(canvasCount);
    }

    public void startAnimator() {
        if (mAnimator == null) {
            // Built once. With a 200 px shade, mX runs from -200 to 200 over 1500 ms, sliding the
            // shade across its own width on each side of x 0.
            mAnimator = ValueAnimator.ofFloat(-mDstMap.getWidth(), mDstMap.getWidth());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mX = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.setDuration(ANIMATION_DURATION_DEFAULT);
        }
        // Calling start on a running animator restarts the sweep from minus the width.
        mAnimator.start();
    }

    public void stopAnimator() {
        if (mAnimator != null) {
            if (mAnimator.isRunning())
                mAnimator.end();
        }
        // Parks the shade at the sweep's end position, whether or not an animation ran.
        mX = mDstMap.getWidth();
        invalidate();
    }

    public void startAnimatorRepeat() {
        mRepeating = true;
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // The first run is immediate, then one follows every 2500 ms, leaving about 1000 ms
        // between the end of one 1500 ms sweep and the next start. Each call adds another task to
        // the same timer.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startAnimator();
                    }
                });
            }
        }, 0, ANIMATION_DELAY_DEFAULT);
    }

    public void stopAnimatorRepeat() {
        mRepeating = false;
        if (mTimer != null) {
            // A cancelled Timer cannot schedule again, so it is dropped and startAnimatorRepeat
            // builds a new one.
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRepeating && mTimer == null) {
            startAnimatorRepeat();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // mRepeating is left unchanged, so a repeating view resumes when it is attached again.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void runOnUiThread(Runnable runnable) {
        // Timer tasks run on the timer's own thread, so they are posted to the main-looper
        // handler. Calls already on the init thread run inline.
        if (Thread.currentThread() != mUiThread) {
            mHandler.post(runnable);
        } else {
            runnable.run();
        }
    }


}
