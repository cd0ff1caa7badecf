/*
 * A stateful, animatable Android Drawable for a switch. onStateChange reads the checked and
 * enabled flags from the view's state set, and a change in checked starts an animation unless edit
 * mode or animation is turned off. The animation drives two fractions, mleftRadio and mrightRadio,
 * from 0 to 1, and each update invalidates the drawable so draw runs again. draw picks a disabled,
 * checked or unchecked routine; each one cross-fades the selected and unselected bitmaps by alpha
 * and rebuilds a capsule outline in mPath from those fractions. Instances are created only through
 * the nested Builder.
 */
package com.dalrira.common.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.dalrira.common.utils.ColorUtil;
import com.dalrira.common.utils.ThemeUtil;
import com.dalrira.common.utils.ViewUtil;

public class MagazineLuckyMoneySwitchDrawable extends Drawable implements Animatable{
    /**
     * Fraction from 0 to 1 set by the left animator or by drawBitmapAnimator. The draw routines
     * use it for bitmap alpha and for one moving end of the outline.
     */
    private float mleftRadio;
    /**
     * Fraction from 0 to 1 set by the right animator or by update(), and set back to 0 by
     * resetAnimation. It positions the other end of the outline.
     */
    private float mrightRadio;
    /**
     * Set true when an animator set starts and in scheduleSelf, and false when the set ends or
     * update reaches 1. The check and uncheck routines take their animated branch only while it is
     * true.
     */
    private boolean mRunning = false;
    private boolean mChecked = false;
    /**
     * Starts false, so draw uses the disabled routine until the first onStateChange reports
     * state_enabled.
     */
    private boolean mEnabled = false;
    private boolean mInEditMode = false;
    /**
     * 动画开关
     */
    private boolean mAnimEnable = true;
    /**
     * Uptime in milliseconds taken when start() runs. update() subtracts it to find the elapsed
     * fraction.
     */
    private long mStartTime;
    /**
     * Kept so the next inline animation can cancel this set before starting its own.
     */
    private AnimatorSet mAnimatorSet;
    float leftCircleX;
    float leftCircleY;
    float rightCircleX;
    float rightCircleY;
    int mBoxHeight;
    int mBoxWidth;
    float radius;
    int mFrameStrokeColor = Color.rgb(217,217,217);

    int mCircleStrokeColor = Color.rgb(227,227,227);
    int mHalfHeight;
    int mHalfWidth;
    Path mPath;
    /**
     * 外框宽度
     */
    int mFrameWidth;
    private int mAnimDuration;
    /**
     * 开颜色
     */
    private int mCheckColor;
    private int mCircleColor = Color.WHITE;
    /**
     * 关颜色
     */
    private int mUnCheckColor;
    private int mHeight;
    private int mWidth;
    /**
     * 外框的形状
     */
    private Path mFramePath;
    /**
     * Static, so every instance and every Builder share one value, and the last constructor to run
     * sets it. build() passes this shared value to the drawable.
     */
    private static Context mContext;
    private int oneDp;
    private Bitmap mSeletcedBitmap;
    private Bitmap mUnselectedBitmap;
    /**
     * Offsets that centre the bitmaps within the intrinsic width and height, not within the
     * bounds.
     */
    int mBitmapLeft;
    int mBitmapTop;
    private RectF mBoxRect;
    private Paint mBitmapFillPaint;
    /**
     * Centre of the intrinsic size, used as the pivot for the canvas scale calls in the draw
     * routines.
     */
    int mViewCenterY;
    int mViewCenterX;

    RectF mLeftCircleRect = new RectF();
    RectF mRightCircleRect = new RectF();
    public boolean isStartUnCheck = true;
    float tempRadio;
    /**
     * When false, start() uses the AnimatorSet path; when true, it uses the mUpdater runnable that
     * is scheduled every 16 ms.
     */
    boolean isUserSelfAnim = false;

    /**
     * 编辑模式下状态变化不播放动画
     * @param inEditMode
     */
    public void setInEditMode(boolean inEditMode){
        mInEditMode = inEditMode;
    }

    /**
     * 控制动画
     * @param animEnable true:动画开。
     */
    public void setAnimEnable(boolean animEnable) {
        this.mAnimEnable = animEnable;
    }

    public boolean isAnimEnable() {
        return mAnimEnable;
    }

    /**
     * Resolves fixed dp sizes: a 40 by 24 dp box with halves of 20 and 12 dp, and a 1 dp frame
     * width. width and height are the intrinsic size in pixels and also centre the bitmaps.
     */
    private MagazineLuckyMoneySwitchDrawable(Context context,
                                      int rad,
                                      int width, int height,
                                      int boxSize,
                                      int frameColor,
                                      int checkColor,
                                      int unCheckColor,
                                      int animDuration) {
        mContext = context;
        oneDp = ThemeUtil.dpToPx(mContext, 1);
        mBoxWidth = ThemeUtil.dpToPx(mContext, 40);
        mHalfWidth = ThemeUtil.dpToPx(mContext, 20);
        mBoxHeight = ThemeUtil.dpToPx(mContext, 24);
        mHalfHeight = ThemeUtil.dpToPx(mContext, 12);
        mWidth = width;
        mHeight = height;
        mFrameWidth = oneDp;
        mAnimDuration = animDuration;
        mCheckColor = checkColor;
        mUnCheckColor = unCheckColor;
        mBitmapFillPaint = new Paint();
        mBitmapFillPaint.setAntiAlias(true);
        mBitmapFillPaint.setStyle(Paint.Style.FILL);
        mBitmapFillPaint.setColor(mCheckColor);

        // Only API level 24 exactly decodes the "_m" bitmap pair; every other level decodes the
        // default pair.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N){
            mSeletcedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.luckymoney_switch_select_m);
            mUnselectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.luckymoney_switch_unselect_m);
        }
        else{
            mSeletcedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.luckymoney_switch_select);
            mUnselectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.luckymoney_switch_unselect);
        }

        // Both offsets come from the selected bitmap's size, so the unselected bitmap is placed as
        // if it had the same size. Example: height 64 and a bitmap 24 px tall give a top of 32 -
        // 12 = 20, using integer division.
        mBitmapTop = (mHeight/2)-(mSeletcedBitmap.getHeight()/2);
        mBitmapLeft = (mWidth/2)-(mSeletcedBitmap.getWidth()/2);
        mViewCenterX = mWidth/2;
        mViewCenterY = mHeight/2;

        mPath = new Path();
        mBoxRect = new RectF();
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

    /**
     * Centres a box of mBoxWidth by mBoxHeight on the bounds centre. Example: bounds (0,0,100,60)
     * with an 80 by 48 px box give the box (10,6,90,54). draw measures from this rect, which holds
     * zeros until this method runs.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        // The bounds 就是　view 的尺寸
        Log.e("test" , "mwidth:" +mWidth + " mheight:"+mHeight);

        mBoxRect.set(bounds.exactCenterX() -(mBoxWidth /2),
                bounds.exactCenterY() - (mBoxHeight /2),
                bounds.exactCenterX()+(mBoxWidth /2),
                bounds.exactCenterY()+(mBoxHeight /2));
    }

    @Override
    public void draw(Canvas canvas) {
        // fixPadding equals half the box height, so left and right are the centres of the two end
        // circles of a capsule. Example: centre x 50, half width 40 and half height 24 give left
        // 34 and right 66.
        float fixPadding = mHalfHeight;
        float left = mBoxRect.centerX()-mHalfWidth+fixPadding;
        float right = mBoxRect.centerX()+mHalfWidth-mHalfHeight;
        float y = mBoxRect.centerY();
       // 圆形的圆点
        float cy = mBoxRect.centerY();
        // The disabled branch passes mChecked in both cases and shows a still shape. Only the
        // enabled routines read the animation fractions.
        if(!mEnabled){
            if(mChecked){
                drawDisableCircle(mChecked,canvas,fixPadding,left,cy,right,y,mPath);
            }else{
                drawDisableCircle(mChecked,canvas,fixPadding,left,cy,right,y,mPath);
            }
        }else{
            if(mChecked){
               drawCheckCircle(canvas,fixPadding,left,cy,right,y,mPath);
            }else{
               drawUnchekCircle(canvas,fixPadding,left,cy,right,y,mPath);
            }
        }
    }
    /**
     * Builds the path once and caches it, so later calls with a different cx return the first
     * path. The shape is a capsule: a left arc from 90° sweeping 180°, a top line, a right arc
     * from -90°, then a bottom line back.
     */
    public Path getFramePath(float cx) {
        if (this.mFramePath == null) {
            float left = (mBoxRect.centerX()-mHalfWidth)+cx+(oneDp*2);
            float y = mBoxRect.centerY();
            float right =mBoxRect.centerX()+mHalfWidth-mHalfHeight;
            this.mFramePath = new Path();

            this.mFramePath.reset();

            this.mFramePath.moveTo(left, y + cx);


            RectF arcRectLeft = new RectF();
            arcRectLeft.set(left - cx, y - cx, left + cx, y + cx);
            this.mFramePath.addArc(arcRectLeft, 90f, 180f);
            this.mFramePath.lineTo(right, y - cx);
            RectF arcRectRight = new RectF();
            arcRectRight.set(right - cx, y - cx, right + cx, y + cx);
            this.mFramePath.addArc(arcRectRight, -90f, 180f);
            this.mFramePath.lineTo(left, y + cx);
        }



        return this.mFramePath;
    }

    private void drawDisableCircle(boolean mStatus, Canvas canvas,float circleCx,float circleLeftCx,float circleLeftCy,float circleRightCx,float circleRightCy,Path path) {
        // The knob radius is half the box height minus 2 dp.
        float circleRadius = circleCx-ThemeUtil.dpToPx(mContext,2);
        int checkedBackColor;
        float tempScale;
        // When checked, the left centre is moved onto the right centre. In both cases each arc
        // uses that one centre, so the path is a full circle at one end of the track.
        if(mStatus){
            tempScale =0;
            checkedBackColor = mCheckColor;
            circleLeftCx = circleRightCx;

        }else{
            checkedBackColor = mUnCheckColor;
            tempScale = 1;
        }
        // The bitmap for the current state is drawn at alpha 255 and the other at alpha 0, so
        // there is no cross-fade here.
        mBitmapFillPaint.setAlpha(255);

        // A disabled switch shows only the bitmap of its state; the other one is drawn at alpha 0.
        canvas.drawBitmap(mStatus ? mSeletcedBitmap : mUnselectedBitmap, mBitmapLeft, mBitmapTop, mBitmapFillPaint);
        mBitmapFillPaint.setAlpha(0);
        canvas.drawBitmap(mStatus ? mUnselectedBitmap : mSeletcedBitmap, mBitmapLeft, mBitmapTop, mBitmapFillPaint);

        canvas.save();
        canvas.scale(tempScale,tempScale,mViewCenterX,mViewCenterY);
        canvas.restore();

        mLeftCircleRect.set(circleLeftCx-circleRadius, circleLeftCy-circleRadius,
                circleLeftCx + circleRadius, circleLeftCy + circleRadius);

        mRightCircleRect.set(circleLeftCx-circleRadius, circleRightCy-circleRadius, circleLeftCx + circleRadius, circleRightCy+circleRadius);

        // Traces the top of the circle, the right half-arc from -90° sweeping 180°, a line to the
        // bottom, the left half-arc from 90°, and a line back to the top.
        path.reset();
        path.moveTo(circleLeftCx, circleLeftCy -circleRadius); //半径的两点，俩个弧之间相交的俩个点
        path.addArc(mLeftCircleRect,-90f,180f);
        //画竖直方向线
        path.lineTo(circleLeftCx, circleRightCy + circleRadius); //半径的两点，俩个弧之间相交的俩个点
        //画弧
        path.addArc(mRightCircleRect, 90f, 180f);
        path.lineTo(circleLeftCx, circleLeftCy-circleRadius);
    }

    /**
     * Moves both ends of the shape from the right centre toward the left one. Example: right 66,
     * left 34 and a fraction of 0.5 give 66 - 32 * 0.5 = 50.
     */
    private void drawUnchekCircle(Canvas canvas,float circleCx,float circleLeftCx,float circleLeftCy,float circleRightCx,float circleRightCy,Path path) {
        float circleRadius = circleCx-ThemeUtil.dpToPx(mContext,2);
        int backColor;
        int alpha;
        float tempScale;
        float tempRightCx;
        if (isRunning()) {
            float animValue = mleftRadio;
            // tempRightCx follows mrightRadio, whose animator is 100 ms shorter when unchecking,
            // so this edge reaches the left end before circleLeftCx does.
            tempRightCx =  circleRightCx-((circleRightCx - circleLeftCx) *mrightRadio);
            backColor =ColorUtil.getMiddleColor(mCheckColor, mUnCheckColor,animValue);
            // The unselected bitmap fades in as mleftRadio rises, and the selected one gets the
            // remainder. Example: 0.25 gives alpha 63 (the cast truncates) and 255 - 63 = 192.
            alpha = (int)(255*mleftRadio);
            mBitmapFillPaint.setAlpha(alpha);
            tempScale = mleftRadio;
            ColorUtil.getMiddleColor(mCircleColor,mUnCheckColor,tempScale);
            circleLeftCx = circleRightCx - ((circleRightCx - circleLeftCx) * (animValue));
        } else {
            // At rest both centres sit at the left end, which gives a circle, and only the
            // unselected bitmap is visible.
            backColor = mUnCheckColor;
            tempScale = 1;
            alpha = 255;
            tempRightCx = circleLeftCx;
        }

        mBitmapFillPaint.setAlpha(alpha);
        canvas.drawBitmap(mUnselectedBitmap, mBitmapLeft, mBitmapTop, mBitmapFillPaint);

        mBitmapFillPaint.setAlpha(255-alpha);
        canvas.drawBitmap(mSeletcedBitmap, mBitmapLeft, mBitmapTop, mBitmapFillPaint);

        canvas.save();
        canvas.scale(tempScale,tempScale,mViewCenterX,mViewCenterY);

        canvas.restore();

        mLeftCircleRect.set(circleLeftCx-circleRadius, circleLeftCy-circleRadius,
                circleLeftCx + circleRadius, circleLeftCy + circleRadius);
                mRightCircleRect.set(tempRightCx-circleRadius, circleRightCy-circleRadius, tempRightCx + circleRadius, circleRightCy+circleRadius);

        path.reset();
        path.moveTo(circleLeftCx, circleLeftCy -circleRadius); //半径的两点，俩个弧之间相交的俩个点
        //画弧
        path.addArc(mLeftCircleRect,-90f,180f);
        //画竖直方向线
        path.lineTo(tempRightCx, circleRightCy + circleRadius); //半径的两点，俩个弧之间相交的俩个点

        path.addArc(mRightCircleRect, 90f, 180f);
        path.lineTo(circleLeftCx, circleLeftCy-circleRadius);
    }
    /**
     * Mirror of the unchecked routine: the ends move from the left centre toward the right one.
     * When checking, the right animator is the longer one, so tempLeftCx, which is driven by
     * mrightRadio, trails circleRightCx.
     */
    private void drawCheckCircle(Canvas canvas,float circleCx,float circleLeftCx,float circleLeftCy,float circleRightCx,float circleRightCy,Path path) {
        float circleRadius = circleCx-ThemeUtil.dpToPx(mContext,2);
        int alpha;
        int backColor;
        float tempScale;
        float tempLeftCx;
        if (isRunning()) {
            float animValue = mleftRadio;
            tempLeftCx = circleLeftCx + ((circleRightCx - circleLeftCx) * (mrightRadio));
            backColor = ColorUtil.getMiddleColor(mUnCheckColor, mCheckColor,animValue);
            alpha = (int)(255*mleftRadio);
            mBitmapFillPaint.setAlpha(alpha);
            tempScale = 1-mleftRadio;
            ColorUtil.getMiddleColor(mUnCheckColor,-1,mleftRadio);
            circleRightCx = circleLeftCx + ((circleRightCx - circleLeftCx) * (animValue));
        } else {
            // At rest both centres sit at the right end and only the selected bitmap is visible.
            backColor = mCheckColor;
            alpha = 255;
            tempLeftCx = circleRightCx;
            tempScale = 0;
        }
        // The selected bitmap's alpha is 255 * mleftRadio and the unselected one gets 255 minus
        // that, the same cross-fade as in the unchecked routine with the roles swapped.
        mBitmapFillPaint.setAlpha(alpha);
        canvas.drawBitmap(mSeletcedBitmap, mBitmapLeft, mBitmapTop, mBitmapFillPaint);

        mBitmapFillPaint.setAlpha(255-alpha);
        canvas.drawBitmap(mUnselectedBitmap, mBitmapLeft, mBitmapTop, mBitmapFillPaint);

        canvas.save();
        canvas.scale(tempScale,tempScale,mViewCenterX,mViewCenterY);

        canvas.restore();

        mLeftCircleRect.set(circleRightCx-circleRadius, circleLeftCy-circleRadius,
                circleRightCx + circleRadius, circleLeftCy + circleRadius);
        mRightCircleRect.set(tempLeftCx-circleRadius, circleRightCy-circleRadius, tempLeftCx + circleRadius, circleRightCy+circleRadius);

        path.reset();
        path.moveTo(circleRightCx, circleLeftCy -circleRadius); //半径的两点，俩个弧之间相交的俩个点
        //画弧
        path.addArc(mLeftCircleRect,-90f,180f);
        //画竖直方向线
        path.lineTo(tempLeftCx, circleRightCy + circleRadius); //半径的两点，俩个弧之间相交的俩个点

        path.addArc(mRightCircleRect, 90f, 180f);
        path.lineTo(circleRightCx, circleLeftCy-circleRadius);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the bitmaps are blended with partial alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public boolean isStateful() {
        // Returning true is what makes the framework deliver state sets to onStateChange.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean mCheck = ViewUtil.hasState(state, android.R.attr.state_checked);
        // This local shadows the field, which is why the comparison below uses this.mEnabled.
        boolean mEnabled = ViewUtil.hasState(state, android.R.attr.state_enabled);
        boolean result = false;
        if(this.mEnabled != mEnabled) {
            this.mEnabled = mEnabled;
            result=  true;
        }
        if (mChecked != mCheck) {
            mChecked = mCheck;
            result=  true;
            if (!mInEditMode && mAnimEnable){
                start();
            }
        }
        return result;
    }

    /**
     * Resets only mrightRadio. mleftRadio keeps its last value until the new animation's first
     * update.
     */
    private void resetAnimation(){
        mStartTime = SystemClock.uptimeMillis();
        mrightRadio = 0;
    }


    @Override
    public void start() {
        resetAnimation();
        if (isUserSelfAnim){
            selfAnimator();
        }else {
            inlineAnimator();
        }
    }

    /**
     * Runs two animators together, each lasting mAnimDuration, and gives the trailing side 100 ms
     * more: the right one when checking, the left one when unchecking. Example: 200 ms gives 200
     * and 300 ms. The DecelerateInterpolator set on the AnimatorSet applies to both children.
     */
    public void inlineAnimator(){
        long leftAnimDuration = mAnimDuration;
        long rightAnimDuration = mAnimDuration;

        if (mChecked) {
            rightAnimDuration+=(int) (100F);
        } else {
            leftAnimDuration+=(int) (100F);
        }
        // The 0 to 100 values matter only through getAnimatedFraction, which gives the 0 to 1
        // fraction.
        ValueAnimator leftRadiusAnim = ObjectAnimator.ofInt(0, 100);
        leftRadiusAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                mleftRadio = animation.getAnimatedFraction();
                invalidateSelf();
            }
        });
        leftRadiusAnim.setDuration(leftAnimDuration);

        ValueAnimator rightRadiusAnim = ObjectAnimator.ofInt(0, 100);
        rightRadiusAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                mrightRadio = animation.getAnimatedFraction();
                invalidateSelf();
            }
        });
        rightRadiusAnim.setDuration(rightAnimDuration);

        // Cancelling ends the old set, and its end callback clears mRunning, before the new set
        // starts and sets it again. This keeps two sets from writing the same fractions.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        AnimatorSet animatorSet = new AnimatorSet();
        mAnimatorSet = animatorSet;
        animatorSet.playTogether(leftRadiusAnim,rightRadiusAnim);

        animatorSet.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                mRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
    }

    /**
     * Animates only mleftRadio over mAnimDuration and never changes mRunning, so the draw routines
     * use the value only while another animation is already running.
     */
    public void drawBitmapAnimator(){
        ValueAnimator leftRadiusAnim = ObjectAnimator.ofInt(0, 100);
        leftRadiusAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                mleftRadio = animation.getAnimatedFraction();
                invalidateSelf();
            }
        });
        leftRadiusAnim.setDuration(mAnimDuration);
        leftRadiusAnim.start();
    }

    private void selfAnimator(){
        // Schedules the first tick about one 16 ms frame ahead. The scheduleSelf override below
        // marks the drawable as running.
        scheduleSelf(mUpdater, SystemClock.uptimeMillis()+ 16);
        invalidateSelf();
    }

    /**
     * 动画运行
     * @return
     */
    @Override
    public boolean isRunning() {
        return mRunning;
    }



    @Override
    public void stop() {

    }

    @Override
    public void scheduleSelf(Runnable what, long when) {
        // Marks the drawable running before handing the runnable to the Drawable callback for
        // posting.
        mRunning = true;
        super.scheduleSelf(what, when);
    }

    private final Runnable mUpdater = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };
    private void update() {
        // Elapsed time over the duration, capped at 1. Example: 50 ms into a 200 ms run gives
        // 0.25. Only mrightRadio advances on this path.
        mrightRadio = Math.min((float) (SystemClock.uptimeMillis() - mStartTime) / mAnimDuration, 1f);
        boolean mFinished = mrightRadio == 1F;
        // At 1 the method clears mRunning and returns without scheduling another tick or
        // invalidating.
        if (mFinished) {
            mRunning = false;
            return;
        }
        if (isRunning()) {
            scheduleSelf(mUpdater, SystemClock.uptimeMillis() + 16);
        }
        invalidateSelf();
    }


    /**
     * The field defaults apply only to the no-argument constructor. The attribute constructor
     * replaces them with SwitchDrawable styleable values or dp fallbacks.
     */
    public static class Builder{
        private int mWidth = 64;
        private int mHeight = 64;
        private int mStrokeSize = 4;

        private int mAnimDuration = 400;
        private int mRadius = 10;
        private int mCheckColor;
        private int mUnCheckColor;
        private int mFrameColor;
        private int mBoxSize = 32;

        public Builder() {
        }

        /**
         * Passes null attributes and a zero defStyleAttr, so only the style resource supplies the
         * values.
         */
        public Builder(Context context, int style){
            this(context, null, 0, style);
        }

        public Builder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            // Writes the shared static context, using the application context when one is
            // available.
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchDrawable,
                    defStyleAttr, defStyleRes);
            // Every dimension is read in pixels, with the fallback given in dp and converted to
            // pixels.
            width(typedArray.getDimensionPixelSize(R.styleable.SwitchDrawable_sw_width, ThemeUtil.dpToPx(context,32)));
            height(typedArray.getDimensionPixelSize(R.styleable.SwitchDrawable_sw_height, ThemeUtil.dpToPx(context, 32)));
            boxSize(typedArray.getDimensionPixelSize(R.styleable.SwitchDrawable_sw_boxSize, ThemeUtil.dpToPx(context, 18)));
            radius(typedArray.getDimensionPixelSize(R.styleable.SwitchDrawable_sw_cornerRadius, ThemeUtil.dpToPx(context, 10)));
            strokeSize(typedArray.getDimensionPixelSize(R.styleable.SwitchDrawable_sw_strokeSize, ThemeUtil.dpToPx(context,2)));
            frameColor(typedArray.getColor(R.styleable.SwitchDrawable_sw_frameColor, 0xD5D5D5));
            checkColor(typedArray.getColor(R.styleable.SwitchDrawable_sw_checkColor, 0xFF03A4ED));
            unCheckColor(typedArray.getColor(R.styleable.SwitchDrawable_sw_unCheckColor, 0xD9DBDBDB));
            // The attribute path defaults to 200 ms, while the no-argument path keeps the field
            // default of 400.
            animDuration(typedArray.getInt(R.styleable.SwitchDrawable_sw_animDuration, 200));
            typedArray.recycle();
        }

        /**
         * Uses the shared static context rather than a per-Builder one.
         */
        public MagazineLuckyMoneySwitchDrawable build() {
            return new MagazineLuckyMoneySwitchDrawable(mContext,
                    mRadius,
                    mWidth,
                    mHeight,
                    mBoxSize,
                    mFrameColor,
                    mCheckColor,
                    mUnCheckColor,
                    mAnimDuration);
        }

        /**
         * Sets the intrinsic width in pixels, which also decides the horizontal centre for the
         * bitmaps.
         */
        public Builder width(int width){
            mWidth = width;
            Log.e("test12" , "mwidth:" +mWidth);
            return this;
        }
        public Builder height(int height) {
            mHeight = height;
            Log.e("test12" , "mHeight:" +mHeight);
            return this;
        }
        public Builder strokeSize(int size) {
            mStrokeSize = size;
            return this;
        }

        public Builder radius(int rad){
            mRadius = rad;
            return this;
        }
        public Builder frameColor(int color){
            mFrameColor = color;
            return this;
        }
        public Builder checkColor(int color){
            mCheckColor = color;
            return this;
        }
        public Builder unCheckColor(int color){
            mUnCheckColor = color;
            return this;
        }
        public Builder boxSize(int size){
            mBoxSize = size;
            return this;
        }
        public Builder animDuration(int animDuration){
            mAnimDuration = animDuration;
            return this;
        }
    }
}
