/*
 * Extends the transition-enabled pager with magazine-specific page parts and a one-shot hint
 * animation. getTransitionPicView and getTransitionBottomView hand the superclass the picture and
 * bottom views of item and ad pages. startTipsAnimation scrolls the content out by a fixed
 * dimension and back over 800 ms. While mTipsAnimation is non-null, both touch entry points return
 * false, so the user cannot drag in the middle of the hint. The field is cleared when the
 * animation ends or when stopTipsAnimation cancels it.
 */
package com.dalrira.magazine.keyguard;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dalrira.magazine.R;
import com.dalrira.magazine.utils.Log;

public class MagazineViewPager extends TransitionPicViewPager {
    private final static String TAG = "MagazineViewPager";
    private MagazinePagerAdapter mPagerAdapter;

    private ValueAnimator mTipsAnimation;
    /**
     * Scroll offset at the moment the hint starts; stopTipsAnimation scrolls back to it.
     */
    int mAnimationStartScrollX;
    /**
     * Page index recorded when the hint starts.
     */
    int mAnimationCurrentItem;

    public MagazineViewPager(Context context) {
        super(context);
    }

    public MagazineViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        setEnableTransition(true);
    }

    public void updateCurrentItemPos(int toPos, int curPos) {
        setCurrentItem(toPos, curPos, false);
        Log.d(TAG, "#updateCurrentItemPos: current:" + curPos + ", pos:" + toPos);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (mTipsAnimation != null) {
            Log.d(TAG, "onTouchEvent is tips animating");
            return false;
        }

        // An IllegalArgumentException from the superclass is logged, and the event is reported as
        // not handled.
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (mTipsAnimation != null) {
            Log.d(TAG, "onInterceptTouchEvent is tips animating");
            return false;
        }

        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected View getTransitionPicView(View view) {
        // Item pages and ad pages both supply a picture view; any other page gives null.
        return (view instanceof MagazineItemView) ? ((MagazineItemView)view).getTransitonPicView() :
                ((view instanceof MagazineAdView) ? ((MagazineAdView)view).getTransitonPicView() : null);
    }

    @Override
    protected View getTransitionBottomView(View view) {
        // Only item pages have a bottom view.
        return (view instanceof MagazineItemView) ? ((MagazineItemView)view).getTransitonBottomView() : null;
    }

    public void setMagazineAdapter(MagazinePagerAdapter adapter) {
        mPagerAdapter = adapter;
        setAdapter(mPagerAdapter);
    }

    public void stopTipsAnimation() {
        if (mTipsAnimation != null && mTipsAnimation.isStarted()) {
            Log.i(TAG, "stopTipsAnimation mAnimationStartScrollX:" + mAnimationStartScrollX);
            // Cancelling the animator also triggers its end listener, which clears the field, and
            // the scrollTo afterwards undoes the partial offset left behind by the cancel.
            mTipsAnimation.cancel();
            mTipsAnimation = null;
            scrollTo(mAnimationStartScrollX, 0);
        }
    }

    public boolean startTipsAnimation() {
        boolean started = false;

        // The hint runs only if the pager is visible, has more than two children, is not pressed
        // and has finished scrolling.
        if (getVisibility() == View.VISIBLE
                && getChildCount() > 2
                && !isPressed()
                && isScrollFinished()) {

            Log.i(TAG, "startTipsAnimation");
            // A hint that is already running is not restarted, and the method returns false.
            if (mTipsAnimation != null && mTipsAnimation.isStarted()) {
                return false;
            }

            int startX = getScrollX();
            mAnimationStartScrollX = startX;
            mAnimationCurrentItem = getCurrentItem();
            Log.i(TAG, "startTipsAnimation scrollX:" + startX);
            int translationX = mContext.getResources().getDimensionPixelOffset(R.dimen.magazine_viewpager_tip_tanslation_size);
            ValueAnimator animator = ValueAnimator.ofFloat(startX, startX + translationX);
            animator.setInterpolator(new LinearInterpolator());
            // The first 55% rises to the end value along fraction^(2/3), scaled to reach the end
            // exactly at 0.55. The value then holds until 0.65, and the last 35% falls back along
            // a quadratic curve. With start 0 and end 100: fraction 0.3 gives about 66.8, 0.8
            // gives about 81.6, and 1.0 gives 0.
            animator.setEvaluator(new TypeEvaluator() {
                @Override
                public Object evaluate(float fraction, Object startValue, Object endValue) {
                    float xStart = (float) startValue;
                    float xEnd = (float) endValue;
                    float value = xStart;
                    if (fraction < 0.55f) {
                        value = (float) (xStart + Math.pow(fraction, 2d / 3) * (xEnd - xStart) / Math.pow(0.55, 2d / 3));
                    } else if (fraction < 0.65f) {
                        value = xEnd;
                    } else if (fraction >= 0.65f) {
                        value = (float) (xEnd - Math.pow(fraction - 0.65f, 2) * (xEnd - xStart) / Math.pow(0.35, 2));
                    }

                    return value;
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    // The float is truncated to whole pixels before scrolling.
                    scrollTo((int) value, 0);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing the field here lets touch input through again.
                    mTipsAnimation = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // Over 800 ms, the peak is reached at 440 ms and held until 520 ms.
            animator.setDuration(800);
            mTipsAnimation = animator;
            animator.start();
            started = true;
        }

        return started;

    }

    public boolean isScrolling() {
        // True only while the user is dragging, not while the pager settles.
        return getScrollState() == SCROLL_STATE_DRAGGING;
    }

    public boolean idle() {
        return getScrollState() == SCROLL_STATE_IDLE;
    }
}
