/*
 * Draws an animated on/off switch as a Drawable: a rounded track, a white thumb built from two
 * half-circles, and two bitmaps that cross-fade. State arrives through onStateChange, which
 * records checked and enabled and, on a checked change, calls start(). start() normally runs
 * inlineAnimator, whose two ValueAnimators write mleftRadio and mrightRadio. While the switch is
 * enabled, draw reads those fractions only when isRunning() is true; otherwise it paints the
 * settled position. Geometry comes from mBoxRect, which onBoundsChange sets, so bounds must be set
 * before draw. Instances come from Builder, and its attribute constructor stores the shared static
 * context that build() passes to the constructor.
 */
package com.dalrira.common.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.dalrira.common.utils.ColorUtil;
import com.dalrira.common.utils.ThemeUtil;
import com.dalrira.common.utils.ViewUtil;

/**
 * A Drawable that is also Animatable: start() restarts the thumb animation, and isRunning()
 * reports mRunning, which also selects the animated branch of the draw methods.
 */
public class SwitchDrawable extends Drawable implements Animatable {

    // animDuration - animation duration in ms
    private int mAnimDuration;

    // Properties
    // mWidth - width of the widget
    // mHeight - height of the widget
    private int mWidth, mHeight;

    private Paint mCirclePaint,
            mCircleShdowPaint,
            mCircleFramePaint,
            mBitmapFillPaint,
            mFramePaint;

    /**
     * Becomes true when the AnimatorSet starts or whenever scheduleSelf runs, and false when the
     * set ends or update() reaches 1.
     */
    private boolean mRunning = false;
    private AnimatorSet mAnimatorSet;
    private long mStartTime;
    /**
     * Starts false, so a first state containing checked counts as a change in onStateChange and
     * animates unless edit mode is on or animation is off.
     */
    private boolean mChecked = false;
    /**
     * Starts false, so draw uses drawDisableCircle until a state containing enabled arrives.
     */
    protected boolean mEnabled = false;
    private boolean mInEditMode = false;
    private boolean mAnimEnable = true;
    Path mPath;
    /**
     * Static, so it is shared by every instance and by Builder; the attribute Builder constructor
     * and the private constructor each overwrite it with an application context.
     */
    private static Context mContext;
    int mFrameStrokeColor = Color.rgb(217, 217, 217);
    int mCircleStrokeColor = Color.rgb(227, 227, 227);
    private int mCheckColor, mUnCheckColor, mCircleColor = 0xffffffff;
    int mFrameWidth;
    /**
     * Box of mBoxWidth by mBoxHeight centred in the bounds; every thumb and track position is
     * measured from its centre.
     */
    private RectF mBoxRect;
    /**
     * Pixel sizes fixed from dp in the constructor; mViewCenterX/Y and mBitmapLeft/Top come from
     * the intrinsic size, not from the bounds.
     */
    protected int mBoxWidth, mHalfWidth, mBoxHeight, mHalfHeight, mViewCenterY, mViewCenterX, mBitmapLeft, mBitmapTop;
    protected Bitmap mSeletcedBitmap, mUnselectedBitmap;
    /**
     * Animation fractions from 0 to 1. mleftRadio moves one thumb half and also sets the colour,
     * the bitmap alpha and the track scale; mrightRadio moves the other thumb half.
     */
    private float mleftRadio, mrightRadio;
    private int oneDp;
    public boolean isStartUnCheck = true;
    boolean isUserSelfAnim = false;
    float leftCircleX;
    float leftCircleY;
    float rightCircleX;
    float rightCircleY;
    float radius;
    float tempRadio;

    /**
     * The fixed dp sizes make the box 40 by 24 dp, so at 2 px per dp mBoxWidth is 80, mHalfWidth
     * 40, mBoxHeight 48 and mHalfHeight 24.
     */
    private SwitchDrawable(Context context,int radius, int width,
                          int height, int boxSize,
                          int frameColor, int checkColor,
                          int unCheckColor,
                          int animDuration) {
        // Stored in the static field, so the latest application context here is the one the
        // Builder-based constructor later passes.
        mContext = context.getApplicationContext();
        oneDp = ThemeUtil.dpToPx(mContext,1);
        mBoxWidth = ThemeUtil.dpToPx(mContext,40);
        mHalfWidth = ThemeUtil.dpToPx(mContext,20);
        mBoxHeight = ThemeUtil.dpToPx(mContext,24);
        mHalfHeight = ThemeUtil.dpToPx(mContext,12);
        mWidth = width;
        mHeight = height;
        mFrameWidth = oneDp;
        mAnimDuration = animDuration;
        mCheckColor = checkColor;
        mUnCheckColor = unCheckColor;

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setStrokeWidth(0);
        mCirclePaint.setColor(0xffffffff);
        // Thumb paint with a shadow of 2 dp blur, offset 2 dp downward, in black at alpha 61 of
        // 255.
        mCirclePaint.setShadowLayer(oneDp*2,0,oneDp*2,Color.argb(61,0,0,0));

        mCircleShdowPaint = new Paint();
        mCircleShdowPaint.setAntiAlias(true);
        mCircleShdowPaint.setStyle(Paint.Style.FILL);
        mCircleShdowPaint.setStrokeWidth(0);
        mCircleShdowPaint.setColor(0xff000000);
        mCircleShdowPaint.setShadowLayer(30,5,2, Color.argb(125,255,0,0));

        mCircleFramePaint = new Paint();
        mCircleFramePaint.setAntiAlias(true);
        mCircleFramePaint.setStyle(Paint.Style.FILL);
        mCircleFramePaint.setStrokeWidth(0);
        mCircleFramePaint.setColor(0xff000000);
        mCircleFramePaint.setShadowLayer(oneDp*8,0,oneDp*8,Color.argb(255,0,0,0));

        mBitmapFillPaint = new Paint();
        mBitmapFillPaint.setAntiAlias(true);
        mBitmapFillPaint.setStyle(Paint.Style.FILL);
        // Later code changes only this paint's alpha; each draw method sets it again before every
        // bitmap draw.
        mBitmapFillPaint.setColor(mCheckColor);

        mFramePaint = new Paint();
        mFramePaint.setAntiAlias(true);
        mFramePaint.setStyle(Paint.Style.FILL);
        mFramePaint.setStrokeWidth(oneDp);
        mFramePaint.setColor(0xffffffff);

        mSeletcedBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.switch_select);
        mUnselectedBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.switch_unselect);
        // Both bitmaps are placed by the selected bitmap's size, centred in the intrinsic size: a
        // width of 64 and a 40 px bitmap give a left of 12.
        mBitmapTop = mHeight/2 - mSeletcedBitmap.getHeight()/2;
        mBitmapLeft = mWidth/2 - mSeletcedBitmap.getWidth()/2;
        mViewCenterX = mWidth/2;
        mViewCenterY = mHeight/2;
        mPath = new Path();
        mBoxRect = new RectF();
    }

    /**
     * For subclasses: the values a Builder read, as build() would use them.
     */
    protected SwitchDrawable(Builder builder) {
        // Passes the static mContext rather than a context from the builder, so a context must
        // already be stored when this runs.
        this(mContext, builder.mRadius, builder.mWidth, builder.mHeight, builder.mBoxSize,
                builder.mFrameColor, builder.mCheckColor, builder.mUnCheckColor, builder.mAnimDuration);
    }

    public void setInEditMode(boolean inEdit) {
        mInEditMode = inEdit;
    }

    public void setAnimEnable(boolean enable) {
        mAnimEnable = enable;
    }

    public boolean isAnimEnable(){
        return mAnimEnable;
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
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        Log.e("test","mwidth:" + mWidth + " mheight:" + mHeight);
        // Example at 2 px per dp: bounds of 0,0,100,60 with an 80 by 48 box give the rect
        // 10,6,90,54.
        mBoxRect.set(bounds.exactCenterX() - mBoxWidth / 2,
                bounds.exactCenterY() - mBoxHeight / 2,
                bounds.exactCenterX() + mBoxWidth / 2,
                bounds.exactCenterY() + mBoxHeight / 2);
        // Drops the cached track so that getFramePath rebuilds it around the new box centre.
        mFramePath = null;

    }

    @Override
    public void draw(Canvas canvas) {
        // Thumb centres sit one half-height in from each end of the box: at 2 px per dp the radius
        // is 24, left is centreX-16 and right is centreX+16.
        int radius = mHalfHeight;
        float left = mBoxRect.centerX() - mHalfWidth + radius;
        float right = mBoxRect.centerX() + mHalfWidth - mHalfHeight;
        float centerY = mBoxRect.centerY();
        // A disabled switch never animates; both states go through drawDisableCircle with
        // mChecked.
        if (!mEnabled) {
            if (mChecked) {
                drawDisableCircle(mChecked,canvas, radius, left
                        , centerY, right, centerY, mPath);
            } else {
                drawDisableCircle(mChecked, canvas, radius, left
                        , centerY, right, centerY, mPath);
            }
        } else {
            // While enabled, each branch animates toward its own end when isRunning() is true and
            // draws the settled picture otherwise.
            if (mChecked) {
                drawCheckCircle(canvas, radius, left,
                        centerY, right, centerY, mPath);
            } else {
                drawUnchekCircle(canvas,radius,left,centerY,right,centerY,mPath);
            }
        }
    }

    private Path mFramePath;

    /**
     * Built once and cached. The radius and box position of the first call are kept for every
     * later call, until a bounds change clears the cache.
     */
    public Path getFramePath(float radius) {
        if (mFramePath == null){
            // The extra 2 dp makes up for the 2 dp the callers take off the radius, so the left
            // centre mirrors the right one: at 2 px per dp a radius of 20 gives centreX-40+20+4 =
            // centreX-16, and right is centreX+40-24 = centreX+16.
            float left = mBoxRect.centerX() - mHalfWidth + radius + oneDp*2;
            float right = mBoxRect.centerX() + mHalfWidth - mHalfHeight;
            float centerY = mBoxRect.centerY();
            mFramePath = new Path();
            mFramePath.reset();
            mFramePath.moveTo(left, centerY + radius);
            RectF rectF = new RectF();
            rectF.set(
                    left - radius,
                    centerY - radius,
                    left + radius,
                    centerY + radius);
            // Angles run clockwise from the positive x axis, so this arc goes from the bottom
            // through the leftmost point to the top; addArc starts a new contour, and the two arcs
            // with the straight edges fill as one rounded bar.
            mFramePath.addArc(rectF, 90, 180);
            mFramePath.lineTo(right, centerY - radius);
            rectF.set(
                    right - radius,
                    centerY - radius,
                    right + radius,
                    centerY + radius);
            // This arc runs from the top through the rightmost point to the bottom, closing the
            // right end of the bar.
            mFramePath.addArc(rectF, -90, 180);
            mFramePath.lineTo(left, centerY + radius);
        }
        return mFramePath;
    }

    RectF mLeftCircleRect = new RectF();
    RectF mRightCircleRect = new RectF();

    /**
     * Draws a fixed picture: checked puts the thumb at the right and scales the track to zero,
     * while unchecked puts it at the left with a full-size track in mUnCheckColor.
     */
    private void drawDisableCircle(boolean isCheckStatus,Canvas canvas, float radius, float left
            , float leftCenterY, float right, float rightCenterY, Path path) {
        float circleRightX;
        // The thumb radius is the half-height less 2 dp; for example 24 - 4 = 20 px at 2 px per
        // dp.
        float currentRadius = radius-ThemeUtil.dpToPx(mContext,2);
        int currentAlpha = 255;
        int currentColor;
        float scale;
        if (isCheckStatus){
            circleRightX = right;
            currentColor = 0xffffffff;
            currentAlpha = 255;
            scale = 0;
        }else {
            circleRightX = left;
            currentColor = mUnCheckColor;
            currentAlpha = 255;
            scale = 1;
        }

        mBitmapFillPaint.setAlpha(currentAlpha);
        // The bitmap for the current state is drawn opaque and the other one at alpha 0.
        canvas.drawBitmap(isCheckStatus ? mSeletcedBitmap : mUnselectedBitmap,mBitmapLeft,mBitmapTop,mBitmapFillPaint);
        mBitmapFillPaint.setAlpha(0);
        canvas.drawBitmap(isCheckStatus ? mUnselectedBitmap : mSeletcedBitmap,mBitmapLeft,mBitmapTop,mBitmapFillPaint);

        canvas.save();
        // The track is scaled about mViewCenter: a scale of 1 shows it at full size and 0 shrinks
        // it to nothing.
        canvas.scale(scale,scale,mViewCenterX,mViewCenterY);
        mFramePaint.setColor(currentColor);
        canvas.drawPath(getFramePath(currentRadius), mFramePaint);
        canvas.restore();

        // Both rects share one centre here, so the path below closes into a full circle.
        mLeftCircleRect.set(
                circleRightX - currentRadius,
                leftCenterY - currentRadius,
                circleRightX + currentRadius,
                leftCenterY + currentRadius);
        mRightCircleRect.set(
                circleRightX - currentRadius,
                rightCenterY - currentRadius,
                circleRightX + currentRadius,
                rightCenterY + currentRadius);


        //画左边
        path.reset();
        // The rect at the first centre gives the half that faces right, running top to bottom by
        // the right side, and the second rect gives the half that faces left; with different
        // centres the thumb stretches into a pill.
        path.moveTo(circleRightX, leftCenterY - currentRadius);
        path.addArc(mLeftCircleRect, -90, 180);
        path.lineTo(circleRightX, rightCenterY + currentRadius);

        //画右边
        path.addArc(mRightCircleRect, 90, 180);
        path.lineTo(circleRightX, leftCenterY - currentRadius);
        canvas.drawPath(path, mCirclePaint);

    }

    /**
     * Moves the thumb from the right end back to the left by applying each fraction as 1 -
     * fraction; the left animator runs 100 ms longer, so the half that faces left leads.
     */
    private void drawUnchekCircle(Canvas canvas,float radius,float left,float leftCenterY,float right,float rightCenterY,Path path){
        float currentRadius = radius-ThemeUtil.dpToPx(mContext,2);
        float circleLeftX;
        float circleRightX;
        int currentAlpha = 255;
        int currentColor;
        float scale;
        if (isRunning()){
            float circleDistance = right - left;
            // Example: a distance of 16 px with mleftRadio 0.5 and mrightRadio 0.6 gives
            // circleLeftX = left+8 and circleRightX = left+6.4, so the thumb is 1.6 px longer than
            // a circle.
            circleLeftX = (left + circleDistance * (1 - mleftRadio));
            circleRightX = (left + circleDistance * (1 - mrightRadio));
            currentColor = ColorUtil.getMiddleColor(mCheckColor,mUnCheckColor,mleftRadio);
            // Alpha follows mleftRadio: at 0.5 the unselected bitmap is drawn at 127 and the
            // selected one at 128.
            currentAlpha = (int) (mleftRadio* 255);
            mBitmapFillPaint.setAlpha(currentAlpha);
            // The track grows back from nothing to full size as mleftRadio goes from 0 to 1.
            scale = mleftRadio;
            // Final track colour for this frame, from ColorUtil.getMiddleColor given white,
            // mUnCheckColor and the scale.
            currentColor = ColorUtil.getMiddleColor(0xffffffff,mUnCheckColor,scale);
        }else {
            circleLeftX = left;
            circleRightX = left;
            currentColor = mUnCheckColor;
            currentAlpha = 255;
            scale = 1;
        }

        mBitmapFillPaint.setAlpha(currentAlpha);
        canvas.drawBitmap(mUnselectedBitmap,mBitmapLeft,mBitmapTop,mBitmapFillPaint);
        mBitmapFillPaint.setAlpha(255- currentAlpha);
        canvas.drawBitmap(mSeletcedBitmap,mBitmapLeft,mBitmapTop,mBitmapFillPaint);

        canvas.save();
        canvas.scale(scale,scale,mViewCenterX,mViewCenterY);
        mFramePaint.setColor(currentColor);
        canvas.drawPath(getFramePath(currentRadius), mFramePaint);
        canvas.restore();

        mLeftCircleRect.set(
                circleLeftX - currentRadius,
                leftCenterY - currentRadius,
                circleLeftX + currentRadius,
                leftCenterY + currentRadius);
        mRightCircleRect.set(
                circleRightX - currentRadius,
                rightCenterY - currentRadius,
                circleRightX + currentRadius,
                rightCenterY + currentRadius);

        //画左边
        path.reset();
        path.moveTo(circleLeftX, leftCenterY - currentRadius);
        path.addArc(mLeftCircleRect, -90, 180);
        path.lineTo(circleRightX, rightCenterY + currentRadius);

        //画右边
        path.addArc(mRightCircleRect, 90, 180);
        path.lineTo(circleLeftX, leftCenterY - currentRadius);
        canvas.drawPath(path, mCirclePaint);
    }

    /**
     * Moves the thumb from left to right; mleftRadio has the shorter duration and places the half
     * that faces right, so the thumb stretches forward and then the trailing half catches up.
     */
    private void drawCheckCircle(Canvas canvas, float radius, float left,
                                 float leftCenterY, float right,
                                 float rightCenterY, Path path) {
        float circleLeftX;
        float circleRightX;
        float currentRadius = radius-ThemeUtil.dpToPx(mContext,2);
        int currentAlpha = 255;
        int currentColor;
        float scale;
        if (isRunning()){
            float circleDistance = right - left;
            // Example: a distance of 16 px with mleftRadio 0.5 and mrightRadio 0.4 gives
            // circleLeftX = left+8 and circleRightX = left+6.4.
            circleLeftX = (left + circleDistance * mleftRadio);
            circleRightX = (left + circleDistance * mrightRadio);
            currentColor = ColorUtil.getMiddleColor(mUnCheckColor,mCheckColor,mleftRadio);
            currentAlpha = (int) (mleftRadio * 255);
            mBitmapFillPaint.setAlpha(currentAlpha);
            // The track shrinks from full size to nothing as the thumb reaches the checked side,
            // and the settled checked picture keeps scale 0.
            scale = 1 - mleftRadio;
            currentColor = ColorUtil.getMiddleColor(mUnCheckColor,0xffffffff,mleftRadio);
        }else {
            circleLeftX = right;
            circleRightX = right;
            currentColor = 0xffffffff;
            currentAlpha = 255;
            scale = 0;
        }

        mBitmapFillPaint.setAlpha(currentAlpha);
        canvas.drawBitmap(mSeletcedBitmap,mBitmapLeft,mBitmapTop,mBitmapFillPaint);
        mBitmapFillPaint.setAlpha(255- currentAlpha);
        canvas.drawBitmap(mUnselectedBitmap,mBitmapLeft,mBitmapTop,mBitmapFillPaint);
        canvas.save();
        canvas.scale(scale,scale,mViewCenterX,mViewCenterY);
        mFramePaint.setColor(currentColor);
        canvas.drawPath(getFramePath(currentRadius), mFramePaint);
        canvas.restore();

        mLeftCircleRect.set(
                circleLeftX - currentRadius,
                leftCenterY - currentRadius,
                circleLeftX + currentRadius,
                leftCenterY + currentRadius);
        mRightCircleRect.set(
                circleRightX - currentRadius,
                rightCenterY - currentRadius,
                circleRightX + currentRadius,
                rightCenterY + currentRadius);

        path.reset();
        path.moveTo(circleLeftX, leftCenterY - currentRadius);
        path.addArc(mLeftCircleRect, -90, 180);
        path.lineTo(circleRightX, rightCenterY + currentRadius);

        //画右边
        path.addArc(mRightCircleRect, 90, 180);
        path.lineTo(circleLeftX, leftCenterY - currentRadius);

        canvas.drawPath(path, mCirclePaint);

    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Both flags are read from the new state array; a change to either one makes the return
        // value true, which setState passes back to its caller.
        boolean isChecked = ViewUtil.hasState(state, android.R.attr.state_checked);
        boolean isEnabled = ViewUtil.hasState(state, android.R.attr.state_enabled);
        boolean modified = false;

        if (mEnabled != isEnabled) {
            mEnabled = isEnabled;
            modified = true;
        }

        if (mChecked != isChecked) {
            mChecked = isChecked;

            // With animation off or in edit mode, mRunning stays false, so draw jumps straight to
            // the settled picture.
            if (!mInEditMode && mAnimEnable)
                start();

            modified = true;
        }

        return modified;
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the thumb paint takes the alpha and the colour filter; the track and the bitmaps
        // keep their own paints.
        mCirclePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mCirclePaint.setColorFilter(cf);
    }

    /**
     * Only mrightRadio is reset; mleftRadio keeps its last value until the first animator update.
     */
    private void resetAnimation() {
        mStartTime = SystemClock.uptimeMillis();
        mrightRadio = 0.f;
    }

    @Override
    public void start() {
        resetAnimation();
        // isUserSelfAnim defaults to false, so the AnimatorSet path is the usual one.
        if (isUserSelfAnim){
            selfAnimator();
        }else {
            inlineAnimator();
        }

    }
    public void inlineAnimator(){
        // The half that leads the move finishes first: checked gives the right-hand animator 100
        // ms more and unchecked gives the left-hand one 100 ms more, so the 200 ms attribute
        // default means 200 against 300 ms.
        int temp = mAnimDuration;
        long rightDuration = temp;
        long leftDuration = temp;
        if (mChecked){
            rightDuration += 100;
        }else {
            leftDuration += 100;
        }
        // ofInt(0, 100) only sets a value range; the listeners read getAnimatedFraction, which
        // runs from 0 to 1 through the set's DecelerateInterpolator.
        ValueAnimator valueAnimator1 = ValueAnimator.ofInt(0, 100);
        valueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mleftRadio = animation.getAnimatedFraction();
                invalidateSelf();
            }
        });
        valueAnimator1.setDuration(leftDuration);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mrightRadio = animation.getAnimatedFraction();
                invalidateSelf();
            }
        });
        valueAnimator.setDuration(rightDuration);
        // Cancelling the previous set stops its listeners from writing the fractions; its end
        // callback clears mRunning before the new set's start callback sets it again.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        AnimatorSet animatorSet = new AnimatorSet();
        mAnimatorSet = animatorSet;
        animatorSet.playTogether(valueAnimator1,valueAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Runs as the set starts, so isRunning() is already true for the first animated
                // frame.
                mRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // From here on, draw shows the settled state, which matches both fractions at 1.
                mRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Applied to both child animators, so both fractions ease out.
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
    }

    /**
     * Advances only mleftRadio over mAnimDuration with the default interpolator; it leaves
     * mRunning unchanged, so draw shows its progress only while something else keeps isRunning()
     * true.
     */
    public void drawBitmapAnimator(){
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mleftRadio = animation.getAnimatedFraction();
                invalidateSelf();
            }
        });
        valueAnimator.setDuration(mAnimDuration);
        valueAnimator.start();
    }


    private void selfAnimator(){
        // Schedules update() 16 ms ahead, since 1000/60 is integer division; the scheduleSelf
        // override sets mRunning before scheduling.
        scheduleSelf(mUpdater, SystemClock.uptimeMillis() + 1000/60);
        invalidateSelf();
    }

    /**
     * @see Animatable#stop()
     */
    @Override
    public void stop() {

    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void scheduleSelf(Runnable what, long when) {
        // Marks the drawable as running before handing the runnable on, so draw switches to its
        // animated branch.
        mRunning = true;
        super.scheduleSelf(what, when);
    }

    private final Runnable mUpdater = new Runnable() {
        @Override public void run() { update(); }
    };

    private void update() {
        // Calculate percentage of animation completed.
        mrightRadio = Math.min(1.f, (float) (SystemClock.uptimeMillis() - mStartTime) / mAnimDuration);

        // At 1 the loop stops; otherwise it schedules itself about 16 ms later and redraws.
        if (mrightRadio == 1.f) {
            mRunning = false;
        } else {
            if (isRunning())
                scheduleSelf(mUpdater, SystemClock.uptimeMillis() + 1000/60);
            invalidateSelf();
        }
    }



    /**
     * Collects size, colour and duration values for build(); each setter returns the builder so
     * calls can be chained.
     */
    public static class Builder {

        /**
         * These field defaults apply with the no-argument constructor; the attribute constructor
         * replaces them with its own defaults.
         */
        private int mAnimDuration = 400;
        private int mStrokeSize = 4;
        private int mWidth = 64, mHeight = 64;
        private int mBoxSize = 32;
        private int mRadius = 10;

        private int mFrameColor, mCheckColor, mUnCheckColor;


        public Builder() {
        }

        public Builder(Context ctx, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            // Writes the outer class's static context, which build() later passes to the
            // constructor; the no-argument constructor stores none.
            mContext = ctx.getApplicationContext();
            // Load attributes
            final TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.SwitchDrawable,
                    defStyleAttr, defStyleRes);

            // Each value comes from the styled attributes or else from a default: width and height
            // 32 dp, box 18 dp, radius 10 dp, stroke 2 dp and duration 200 ms.
            width(a.getDimensionPixelSize(R.styleable.SwitchDrawable_sw_width,
                    ThemeUtil.dpToPx(ctx, 32)));
            height(a.getDimensionPixelSize(R.styleable.SwitchDrawable_sw_height,
                    ThemeUtil.dpToPx(ctx, 32)));
            boxSize(a.getDimensionPixelSize(R.styleable.SwitchDrawable_sw_boxSize,
                    ThemeUtil.dpToPx(ctx, 18)));

            radius(a.getDimensionPixelSize(R.styleable.SwitchDrawable_sw_cornerRadius,
                    ThemeUtil.dpToPx(ctx, 10)));

            strokeSize(a.getDimensionPixelSize(R.styleable.SwitchDrawable_sw_strokeSize,
                    ThemeUtil.dpToPx(ctx, 2)));
            frameColor(a.getColor(R.styleable.SwitchDrawable_sw_frameColor, 0x00d5d5d5));
            checkColor(a.getColor(R.styleable.SwitchDrawable_sw_checkColor, 0xff03a4ed));
            unCheckColor(a.getColor(R.styleable.SwitchDrawable_sw_unCheckColor, 0xd9dbdbdb));

            animDuration(a.getInt(R.styleable.SwitchDrawable_sw_animDuration, 200));

            // Recycled once every attribute has been read.
            a.recycle();
        }
        public Builder(Context ctx,int defStyleRes){
            // With no attribute set and no default style attribute, only the given style resource
            // and the defaults supply values.
            this(ctx,null,0,defStyleRes);
        }
        public SwitchDrawable build(){
            // Passes the static context last stored, not one held by this builder.
            return new SwitchDrawable(mContext,mRadius,mWidth,mHeight,mBoxSize,mFrameColor,mCheckColor,mUnCheckColor,mAnimDuration);
        }

        public Builder width(int width) {
            mWidth = width;
            Log.e("test12", "mwidth:" + mWidth);
            return this;
        }

        public Builder height(int height) {
            mHeight = height;
            Log.e("test12", "mHeight:" + mHeight);
            return this;
        }

        public Builder strokeSize(int strokeSize) {
            mStrokeSize = strokeSize;
            return this;
        }

        public Builder radius(int radius) {
            mRadius = radius;
            return this;
        }

        public Builder frameColor(int color) {
            mFrameColor = color;
            return this;
        }

        public Builder checkColor(int color) {
            mCheckColor = color;
            return this;
        }
        public Builder unCheckColor(int color) {
            mUnCheckColor = color;
            return this;
        }

        public Builder boxSize(int size) {
            mBoxSize = size;
            return this;
        }

        public Builder animDuration(int animDuration) {
            mAnimDuration = animDuration;
            return this;
        }

    }
}
