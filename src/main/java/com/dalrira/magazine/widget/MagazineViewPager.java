/*
 * A view pager that can be locked against touch and can play a short hint animation that slides
 * the pages sideways and back. The animation drives scrollX directly through a ValueAnimator.
 * While it runs, or while the pager is untouchable, dispatchTouchEvent refuses every event.
 * Setting an adapter or hiding the pager stops the animation and restores the scroll position
 * saved when it started. Exceptions from the base pager's touch handling are printed instead of
 * thrown.
 */
package com.dalrira.magazine.widget;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class MagazineViewPager extends ViewPager {
    private static final String TAG = "WeileViewPager";

    /**
     * Replaced as a whole by setInternalScreenImg. Elements are copied into this list, so later
     * changes to the caller's list are not seen here.
     */
    private List<ScreenImg> mScreenImgList = new ArrayList<>();
    private boolean mTouchable = true;

    /** mgz tips动画 */
    int mAnimationCurrentItem;
    /**
     * The scroll position saved when the hint starts. stopMGZTipsAnimation scrolls back to it.
     */
    int mAnimationScrollX;
    private ValueAnimator mMGZTipsAnimation;

    private TipsAnimatorListener mTipsAnimatorListener;
    public MagazineViewPager(Context context) {
        super(context);
    }

    public MagazineViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setInternalScreenImg(List<ScreenImg> screenImgList) {
        mScreenImgList.clear();
        mScreenImgList.addAll(screenImgList);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false drops the whole gesture, so the pager ignores touches while locked or
        // while the hint runs.
        if (!mTouchable) {
            Log.d(TAG, "!mTouchable return false");
            return false;
        }
        if (mMGZTipsAnimation != null && mMGZTipsAnimation.isStarted()) {
            Log.d(TAG, "mMGZTipsAnimation.isStarted() return false");
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    public void setTouchable(boolean isTouchable) {
        mTouchable = isTouchable;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Stopping first restores the pre-animation scroll before the new adapter lays out its
        // pages.
        stopMGZTipsAnimation();
        super.setAdapter(adapter);
    }

    @Override
    public void setVisibility(int visibility) {
        if(visibility != VISIBLE) {
            stopMGZTipsAnimation();
        }
        super.setVisibility(visibility);
    }

    /**
     * Defaults to false, so startMGZTipsAnimation does nothing until this is enabled.
     */
    boolean isCanTipsAnimation;
    public void setCanStartTipAnimation(boolean canStartTipAnimation) {
        isCanTipsAnimation = canStartTipAnimation;
    }

    public void stopMGZTipsAnimation() {
        // Only a running animation is stopped. cancel() also delivers onAnimationCancel and
        // onAnimationEnd to the listener below, which re-enables touch and notifies the tips
        // listener before the scroll is restored.
        if (mMGZTipsAnimation != null && mMGZTipsAnimation.isStarted()) {
            Log.i(TAG, "stopMGZTipsAnimation mAnimationScrollX:" + mAnimationScrollX + "");
            mMGZTipsAnimation.cancel();
            mMGZTipsAnimation = null;
            // restore the scroll position from before the animation
            scrollTo(mAnimationScrollX, 0);
        }
    }

    public boolean startMGZTipsAnimation() {
        // Refuses when the pager is hidden, the hint is disabled or the view is pressed. An
        // animation that is already running counts as success and is not restarted.
        if (getVisibility() != VISIBLE || isCanTipsAnimation != true || this.isPressed()) {
            return false;
        } else {
            Log.i(TAG, "startMGZTipsAnimation");
            if(mMGZTipsAnimation != null && mMGZTipsAnimation.isStarted()) {
                return true;
            }
            int start = getScrollX();
            mAnimationScrollX = start;
            mAnimationCurrentItem = getCurrentItem();
            Log.i(TAG, "startMGZTipsAnimation scrollX:" + start);

            // 请自行使用动画辅助类 设置起始坐标 和 结束坐标
            mMGZTipsAnimation = ValueAnimator.ofFloat(start, start + 80);

            // 设置线性差值器
            mMGZTipsAnimation.setInterpolator(new LinearInterpolator());

            // move out, hold, then ease back to the start position
            mMGZTipsAnimation.setEvaluator(new TypeEvaluator() {
                @Override
                public Object evaluate(float fraction, Object startValue, Object endValue) {
                    // temp keeps the start value until a branch overwrites it, so each formula
                    // still reads the original start.
                    float temp = (Float) startValue;
                    float temp1 = (Float) endValue;
                    float interpolation = fraction;
                    float percent = 0.55f;
                    float percent2 = 0.65f;

                    // With start 0, end 80 and 800 ms: the value rises along fraction^(2/3) and
                    // reaches 80 at 0.55 (440 ms), then holds until 0.65. It returns along a
                    // square curve, so 0.825 gives 80 - 0.175²·80/0.35² = 60, and 1 gives 0.
                    if (interpolation < percent) {
                        temp = (float) (temp + Math.pow(interpolation, 2.0/3) * (temp1 - temp)
                                / Math.pow(0.55, 2.0/3));
                    } else if(interpolation < percent2){
                        temp = temp1;
                    }else if (interpolation >= percent2) {
                        temp = (float) (temp1
                                - Math.pow(interpolation - percent2, 2)
                                * (temp1 - temp) / Math.pow(0.35, 2));
                    }
                    return temp;
                }
            });

            // Each frame scrolls the pager itself to the animated x, which moves all pages
            // together without changing the current item.
            mMGZTipsAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    // 2. 步骤二：根据动画的进度（0%-100%），计算出当前属性值（原点坐标->终点坐标）应该所处的百分比位置
                    float currentValue = (float) animation.getAnimatedValue();
                    // 3. 步骤三：将计算出的当前属性值应用到View上，从而实现动画效果
                    scrollTo((int) currentValue, 0);
                }
            });

            mMGZTipsAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing the field lets dispatchTouchEvent accept touches again and allows a
                    // new start.
                    mMGZTipsAnimation = null;
                    if (mTipsAnimatorListener != null) {
                        mTipsAnimatorListener.onAnimationEnd();
                    }
                    setTouchable(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    setTouchable(true);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // 设置动画运行时长
            mMGZTipsAnimation.setDuration(800);
            // 步骤5:启动动画
            mMGZTipsAnimation.start();
            return true;
        }
    }

    public void setOnTipsAnimatorListener(TipsAnimatorListener listener){
        mTipsAnimatorListener = listener;
    }

    public interface TipsAnimatorListener {
        void onAnimationEnd();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // An IllegalArgumentException from the base pager is printed, and the event is reported as
        // not handled.
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Same guard for interception: on that exception the pager does not intercept, so the
        // child keeps the event.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }
}
