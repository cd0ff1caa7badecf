/*
 * Draws a circle with a chevron inside it, and flips the chevron between pointing down (unchecked)
 * and pointing up (checked) when the state_checked flag changes. Both shapes are centred on the
 * bounds centre and sized from the radius, not from the bounds. onStateChange calls start, which
 * by default runs a 200 ms ValueAnimator; its fraction in mBitmapRadio moves the chevron's three
 * points between the two shapes while mRunning is true. mStyle selects an outlined circle with a
 * coloured chevron or a filled circle with a white one. setType and setCheckColor recolour the
 * same two paints.
 */
package com.dalrira.android.widget.drawble;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.dalrira.common.utils.ThemeUtil;
import com.dalrira.common.utils.ViewUtil;

public class ExtendDrawable extends Drawable implements Animatable {
	
	// 已选中的背景颜色 
	private int mCheckColor;
    
	private Paint mCirclePaint;
	
    private Paint mLinePaint;
	private Path mLinePath;
    private RectF mBoxRect;

    private boolean mRunning = false;
    private boolean mChecked = false;
    private boolean mAnimEnable = true;
    private long mStartTime;
    private int mAnimDuration, mWidth, mHeight;
    private Context mContext;
    int mFrameWidth;
    Matrix m = new Matrix();

    float mScale = 0.5f;//对勾放大倍数

    //记录左右点触发值
    float  leftCircleX,leftCircleY,rightCircleX,rightCircleY;

    int mRadius;

    /**
     * X of the chevron's middle point and of its two ends, set by onBoundsChange. The ends sit one
     * radius either side of the centre.
     */
    float topX,leftPX,rightPX;
    private int mHalfWidth;
    private int mHalfHeight;



    /**
     * Half the radius: how far above or below the centre the chevron's points sit when it is at
     * rest.
     */
    private int mThirdHeight;

    /**
     * 0 gives an outlined circle and a chevron in the same colour; any other value gives a filled
     * circle and a white chevron.
     */
    private int mStyle;

    /**
     * Animation fraction from 0 to 1, read by the draw methods only while mRunning is true.
     */
    private float mBitmapRadio;
    Bitmap new2;
    boolean  isUseSelfAnim =false;
    private ValueAnimator mTickAnim;
    
    private final Runnable mUpdater = new Runnable() {
        public void run() {
            update();
        }
    };





    // -------------------------- //
    public ExtendDrawable(Context context) {
        final int circleSize = ThemeUtil.dpToPx(context, 2);
        final int radius = ThemeUtil.dpToPx(context, 11);
        radius(radius);
        // The size is the circle's diameter plus 2 dp, which leaves room for the outline. For
        // example, 11 dp at density 2 gives 44 + 4 = 48 px.
        width(radius*2+circleSize);
        height(radius*2+circleSize);

        // The colour is looked up by name in the app's own package. getIdentifier returns 0 when
        // no such resource exists, and getColor then throws.
        int colorResID =context.getResources().getIdentifier("qkwidget_system_gray","color",context.getPackageName());
        int colorid= context.getResources().getColor(colorResID);
        mCheckColor= colorid;

        animDuration(200);
        mContext = context;
        mFrameWidth = ThemeUtil.dpToPx(mContext, 1);
        // mContext and mStyle must be set before initPaint, which reads both. mRadius, set via
        // radius() above, must exist before mThirdHeight is derived from it.
        mStyle = 0;
        mLinePaint = new Paint();
        mCirclePaint = new Paint();
        mThirdHeight= mRadius/2;
        mHalfWidth = mHalfHeight = mRadius;

        mBoxRect =new RectF();
        initPaint(mCheckColor);

        mLinePath=new Path();

    }

    /**
     * Builds fresh paints on each call: a 3 dp round-capped stroke for the chevron, and a circle
     * paint. Style 0 makes the circle paint a 1 dp outline in the given colour; other styles fill
     * the circle with that colour and draw the chevron white.
     */
    public  void initPaint(int checkColor){
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeWidth(ThemeUtil.dpToPx(mContext, 3));

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.FILL);

        if(mStyle==0){
            mLinePaint.setColor(checkColor);
            mCirclePaint.setStrokeWidth(ThemeUtil.dpToPx(mContext,1));
            mCirclePaint.setStyle(Paint.Style.STROKE);
            mCirclePaint.setColor(checkColor);
        }else{
            mLinePaint.setColor(Color.WHITE);
            mCirclePaint.setColor(checkColor);
        }
    }

    private boolean mInEditMode;
    public void setInEditMode(boolean b) {
        mInEditMode = b;
    }
    public void setAnimEnable(boolean b) {
        mAnimEnable = b;
    }

    public boolean isAnimEnable() {
        return mAnimEnable;
    }
    public int getIntrinsicWidth() {
        return mWidth;
    }
    public int getIntrinsicHeight() {
        return mHeight;
    }
    public int getMinimumWidth() {
        return mWidth;
    }
    public int getMinimumHeight() {
        return mHeight;
    }
    public boolean isStateful() {
        return true;
    }
    protected void onBoundsChange(Rect bounds) {
       // Only the centre of the bounds is used. The box is always a square twice the radius wide
       // around that centre, whatever size the bounds are.
       mBoxRect.set(bounds.exactCenterX()-mRadius, bounds.exactCenterY()-mRadius,
                        bounds.exactCenterX()+mRadius,bounds.exactCenterY()+mRadius);

       //确定尖端和左右两端的 x
        topX =mBoxRect.centerX();

        leftPX =mBoxRect.centerX()-mHalfWidth;
        rightPX =mBoxRect.centerX()+mHalfWidth;


    }

    @Override
    public void draw(final Canvas canvas) {


        final float cx = mBoxRect.centerX();
        final float cy = mBoxRect.centerY();
        canvas.drawCircle(cx, cy, mRadius, mCirclePaint);

        if (mChecked) {
            drawCheckCircle(canvas);
        } else {
            drawUnchekCircle(canvas);
        }
    }



    private void drawUnchekCircle(Canvas canvas) {
        canvas.save();
        // Scaling by 0.5 around the centre shrinks the chevron, which spans 2 radii wide and 1
        // radius tall, to 1 radius wide and half a radius tall.
        canvas.scale(mScale, mScale, mBoxRect.centerX(), mBoxRect.centerY());

        float  rightCircleY,leftCircleY;
        if (isRunning()) {
            // Moves from the up-pointing shape to the down-pointing one. At fraction 0 the middle
            // point is half a radius above the centre and the ends are half a radius below; at 1
            // they have swapped, and at 0.5 all three points lie on the centre line. With a 22 px
            // radius and fraction 0.25, the middle is at centre minus 5.5 and the ends at centre
            // plus 5.5.
            rightCircleY =  mBoxRect.centerY()-mThirdHeight+mHalfHeight*mBitmapRadio;
            leftCircleY=mBoxRect.centerY()+mThirdHeight-mHalfHeight*mBitmapRadio;


        } else {
            // At rest and unchecked, the ends sit half a radius above the centre and the middle
            // half a radius below, so the chevron points down.
            rightCircleY =  mBoxRect.centerY()+mThirdHeight;
            leftCircleY =  mBoxRect.centerY()-mThirdHeight;
        }

        mLinePath.reset();
        //绘制折线
        mLinePath.moveTo(rightPX, leftCircleY);
        mLinePath.lineTo(topX,rightCircleY);
        mLinePath.lineTo(leftPX , leftCircleY);

        canvas.drawPath(mLinePath,mLinePaint);
        canvas.restore();
        
    }

    private void drawCheckCircle(Canvas canvas) {//对号
        canvas.save();
        canvas.scale(mScale, mScale, mBoxRect.centerX(), mBoxRect.centerY());
        float rightCircleY,leftCircleY;
        if (isRunning()) {
            // The mirror of the unchecked case: fraction 0 is the down-pointing shape just left,
            // and fraction 1 equals the up-pointing rest shape below. The end of the animation
            // therefore joins the static drawing without a jump.
            rightCircleY =  mBoxRect.centerY()+mThirdHeight-mHalfHeight*mBitmapRadio;
            leftCircleY =  mBoxRect.centerY()-mThirdHeight+mHalfHeight*mBitmapRadio;
        } else {
            rightCircleY= mBoxRect.centerY()-mThirdHeight;
            leftCircleY=mBoxRect.centerY()+mThirdHeight;
        }
        mLinePath.reset();
        //绘制折线
        mLinePath.moveTo(rightPX, leftCircleY);
        mLinePath.lineTo(topX,rightCircleY);
        mLinePath.lineTo(leftPX , leftCircleY);

        canvas.drawPath(mLinePath,mLinePaint);

        canvas.restore();
    }


    @Override
    protected boolean onStateChange(int[] state) {
        boolean ischeck =mChecked;
        final boolean prev =ischeck;
        mChecked = ViewUtil.hasState(state, android.R.attr.state_checked);

        if (prev != mChecked) {
            // In edit mode or with animation off, nothing is started, and draw shows the new rest
            // shape at the next redraw.
            if (!mInEditMode && mAnimEnable) {
                start();
            }
        }
        return prev != mChecked;
    }


    // ------------------- //
    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter apply to the chevron paint only; the circle paint keeps its
        // own.
        mLinePaint.setAlpha(alpha);
    }
    @Override
    public void setColorFilter(ColorFilter cf) {
        mLinePaint.setColorFilter(cf);
    }




    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private void resetAnimation() {
        mStartTime = (SystemClock.uptimeMillis() );
        mBitmapRadio = 0.0f;
    }
    public void start() {
        resetAnimation();
        if(isUseSelfAnim){
            selfAnimator();
        } else {
            inlineAnimator();
        }
    }




    public void inlineAnimator() {


        if (mTickAnim != null) {
            // Cancelling the running animator fires its cancel listener, which clears mRunning
            // before the new animator starts.
            mTickAnim.cancel();
        }
        // Only the animated fraction is read in the listener. It already includes ValueAnimator's
        // default accelerate-decelerate easing, so the chevron eases in and out.
        final ValueAnimator tickAnim = ObjectAnimator.ofInt(0, 100);
        mTickAnim = tickAnim;
        tickAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mBitmapRadio = animation.getAnimatedFraction();
                invalidateSelf();
            }
        });
        tickAnim.setDuration(mAnimDuration);
        tickAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // mRunning is true only between the animator's start and its end or cancel, so
                // draw uses the fraction only while the animator is live.
                mRunning=true;

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mRunning=false;

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mRunning=false;

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        tickAnim.start();
    }


    private void selfAnimator() {
        scheduleSelf(mUpdater, (SystemClock.uptimeMillis() ) + 16);
        invalidateSelf();
    }

    public void stop() {
        //do nothing
    }



    public boolean isRunning() {
        return mRunning;
    }



    public void scheduleSelf(Runnable what, long when) {
        mRunning = true;
        super.scheduleSelf(what, when);
    }

    private void update() {
        final long curTime = (SystemClock.uptimeMillis() );
        // A linear fraction of elapsed time over the duration, clamped at 1. With the default 200
        // ms, 50 ms after start gives 0.25. Frames repeat every 16 ms until the fraction reaches
        // 1.
        mBitmapRadio = Math.min(1.0f, (curTime - mStartTime) / (float) mAnimDuration);
        if (mBitmapRadio == 1.0f) {
            mRunning = false;
        } else {
            if (isRunning()) {
                scheduleSelf(mUpdater, (SystemClock.uptimeMillis()) + 16);
            }
            invalidateSelf();
        }
    }



    public void setType(int style) {

        // Passing the same style again returns early, so a colour set by setCheckColor survives a
        // repeated call.
        if(style==mStyle) return;//同一状态,忽略

        mStyle=style;
        if(mLinePaint!=null && mCirclePaint!=null){
            // Style 0 recolours both paints from the gray resource and restores the 1 dp outline.
            // Other styles fill the circle with the blue resource and draw the chevron white.
            if(style==0){
                //灰色
                int colorResID =  mContext.getResources().getIdentifier("qkwidget_system_gray","color",mContext.getPackageName());
                int colorid= mContext.getResources().getColor(colorResID);
                mLinePaint.setColor( colorid);
                mCirclePaint.setStrokeWidth(ThemeUtil.dpToPx(mContext,1));
                mCirclePaint.setStyle(Paint.Style.STROKE);
                mCirclePaint.setColor(colorid);

            }else{
                //蓝色
                int colorResID=mContext.getResources().getIdentifier("qkwidget_system_blue","color",mContext.getPackageName());
                int colorid=mContext.getResources().getColor(colorResID);
                mCirclePaint.setStyle(Paint.Style.FILL);
                mLinePaint.setColor(Color.WHITE);
                mCirclePaint.setColor(colorid);

            }
        }else{
            // Taken only when a paint is null; it rebuilds both paints through initPaint with the
            // matching colour.
            if(style==0){
                //灰色

                int colorResID= mContext.getResources().getIdentifier("qkwidget_system_gray","color", mContext.getPackageName());
                int colorid= mContext.getResources().getColor(colorResID);
                initPaint(colorid);

            }else{
                //蓝色
                int colorResID = mContext.getResources().getIdentifier("qkwidget_system_blue","color",mContext.getPackageName());
                int colorid = mContext.getResources().getColor(colorResID);
                initPaint(colorid);
            }
        }

    }

    public int getType() {
        return  mStyle;
    }
    public int getCheckColor() {
        return mCheckColor;
    }
    public void setCheckColor(int checkColor) {
        this.mCheckColor=checkColor;
        // In style 0 the colour goes to both the chevron and the circle. Otherwise only the filled
        // circle takes it, and the chevron stays white.
        if(mLinePaint!=null && mCirclePaint!=null){
            if(mStyle==0)
            {
                mLinePaint.setColor(checkColor);
                mCirclePaint.setColor(checkColor);
            }else{
                mCirclePaint.setColor(checkColor);
            }
        }else{
            initPaint(checkColor);
        }
    }



    // --------------------- //
    public void width(int width) {
        mWidth = width;
    }
    public void radius(int radius) {
        mRadius = radius;
    }
    public void height(int height) {
        mHeight = height;
    }

    public void animDuration(int duration) {
        mAnimDuration = duration;
    }

}
