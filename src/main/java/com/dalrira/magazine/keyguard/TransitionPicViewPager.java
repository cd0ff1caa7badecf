/*
 * Extends LoopViewPager with swipe effects: when enabled, a PageTransformer shifts content inside
 * each page while it slides, and a non-smooth jump clears those shifts. Two transformers are
 * defined. The field that setEnableTransition installs holds a ParallaxTransformer, which scrolls
 * the whole page. DepthPageTransformer scrolls a picture view and fades a cover view that
 * subclasses supply through getTransitionPicView and getTransitionBottomView, shifting by
 * SCROLL_DISTANCE_ANIMATOR. FixedSpeedScroller with CustomScrollInterpolator gives scrolls of one
 * fixed duration; setCustomScroll writes it into BaseViewPager's mScroller field by reflection.
 */
package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.dalrira.magazine.utils.Log;

import java.lang.reflect.Field;

public class TransitionPicViewPager extends LoopViewPager {
    /**
     * Holds a ParallaxTransformer despite its name; setEnableTransition installs it and
     * getPageTransformer returns it.
     */
    protected PageTransformer mDepthPageTransformer = new ParallaxTransformer();
    /**
     * Starts false, so setEnableTransition(false) on a fresh pager does nothing until it has been
     * enabled once.
     */
    private boolean isEnableTransition;
    /**
     * Only assigned by setCustomScroll, which builds a new scroller on each call.
     */
    private FixedSpeedScroller mCustomScroller;

    /**
     * Pixel distance that DepthPageTransformer shifts the picture at a full page offset.
     */
    private int SCROLL_DISTANCE_ANIMATOR;
    private static final String TAG = "TransitionPicViewPager";

    public TransitionPicViewPager(Context context) {
        super(context);
        init();
    }

    public TransitionPicViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Converts with the display density and truncates toward zero, e.g. 3 dp at density 1.5 gives
     * 4.5, returned as 4.
     */
    public static int dpToPx(Resources res, int dp) {
        float d = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
        return (int)d;
    }

    /**
     * Called by both constructors: sets the distance to 100 dp, capped at two fifths of the
     * shorter screen side. Example: 1080x1920 at density 3 gives 300 px against a cap of 432, so
     * 300; at density 5 it would be 500, cut to 432.
     */
    protected void init() {
        // 转换为像素点
        SCROLL_DISTANCE_ANIMATOR = dpToPx(getContext().getResources(), 100);

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        // Using the shorter side makes the cap the same in portrait and landscape.
        int scaleWH = width>=height ? height : width;

        // Multiplies before the integer division so no precision is lost early: 1080*2 = 2160, /5
        // = 432.
        SCROLL_DISTANCE_ANIMATOR = SCROLL_DISTANCE_ANIMATOR>(scaleWH*2/5) ? scaleWH*2/5 : SCROLL_DISTANCE_ANIMATOR;
    }

    /**
     * Empty override, so the inherited layer handling is not run for this pager.
     */
    @Override
    protected void enableLayers(boolean enable) {

    }

    /**
     * Reads mScroller as seen from this class and writes it into the mScroller field declared on
     * BaseViewPager. getDeclaredField only finds fields declared on that exact class; any failure
     * is logged and the field keeps its value.
     */
    private void setOriginScroll() {
        try {
            Class<?> classeDurLinearLayoutManager = BaseViewPager.class;
            Field loggerFieldDurLinearLayoutManager = classeDurLinearLayoutManager.getDeclaredField("mScroller");
            loggerFieldDurLinearLayoutManager.setAccessible(true);
            loggerFieldDurLinearLayoutManager.set(this, mScroller);
        } catch (Exception e) {
            Log.e(TAG, "setCustomScroll ", e);
        }
    }

    /**
     * Builds a FixedSpeedScroller with the sine interpolator and a 2000 ms duration, then stores
     * it in BaseViewPager's mScroller by reflection; a missing field or access error is logged and
     * nothing changes.
     */
    private void setCustomScroll() {
        try {
            Class<?> classeDurLinearLayoutManager = BaseViewPager.class;
            Field loggerFieldDurLinearLayoutManager = classeDurLinearLayoutManager.getDeclaredField("mScroller");
            loggerFieldDurLinearLayoutManager.setAccessible(true);
            mCustomScroller = new FixedSpeedScroller(getContext(), new CustomScrollInterpolator());
            mCustomScroller.setmDuration(2000);
            loggerFieldDurLinearLayoutManager.set(this, mCustomScroller);
        } catch (Exception e) {
            Log.e(TAG, "setCustomScroll ", e);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
        // A smooth scroll keeps calling the transformer until it settles, but an instant jump can
        // leave pictures and covers at partial offsets, so they are reset here.
        if (!smoothScroll) {
            resetPicTransiton();
        }
    }

    public void resetPicTransiton() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final BaseViewPager.LayoutParams lp = (BaseViewPager.LayoutParams) getChildAt(i).getLayoutParams();

            // Decor views are not pages and are skipped; the cast relies on every child carrying
            // BaseViewPager.LayoutParams.
            if (lp.isDecor) {
                continue;
            }

            View child = getChildAt(i);
            final View pictureView = getTransitionPicView(child);
            final View coverView = getTransitionBottomView(child);
            // Each write only happens when the value differs, so untouched pages cost nothing.
            if (pictureView != null && pictureView.getScrollX() != 0) {
                pictureView.scrollTo(0, 0);
            }
            if (coverView != null && coverView.getAlpha() != 1f) {
                coverView.setAlpha(1f);
            }
        }
    }

    /**
     * 切换效果开关
     *
     * @param able true:打开切换效果， false:关闭切换效果
     */
    public void setEnableTransition(boolean able) {
        // Acts only on a real change, so repeated calls with the same value never reinstall the
        // transformer or touch the scroller.
        if (this.isEnableTransition != able) {
            isEnableTransition = able;
            if (isEnableTransition) {
                setPageTransformer(false, mDepthPageTransformer);
            } else {
                // The scroller is restored before the transformer is removed.
                setOriginScroll();
                setPageTransformer(false, null);
            }
        }
    }

    /**
     * Replaces the init value directly, with no cap; pages use it on their next transformPage
     * call.
     */
    public void setScrollDistanceAnimator(int distance) {

        SCROLL_DISTANCE_ANIMATOR = distance;
    }

    /**
     * Return -1 here; subclasses may override.
     */
    protected int getTransitionPicViewID() {
        return -1;
    }

    protected int getTransitionBottomViewID() {
        return -1;
    }

    /**
     * Returns null here, so DepthPageTransformer returns early unless a subclass overrides this
     * and getTransitionBottomView.
     */
    protected View getTransitionPicView(View view) {
        return null;
    }

    protected View getTransitionBottomView(View view) {
        return null;
    }

    protected PageTransformer getPageTransformer() {
        return mDepthPageTransformer;
    }

    /**
     * Scrolls the picture view and fades the cover view by position, where 0 is the centred page
     * and -1 and 1 are a page to the left or right; outside [-1, 1] both are reset.
     */
    public class DepthPageTransformer implements PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            if (view == null) {
                return;
            }

            final View pictureView = getTransitionPicView(view);
            final View coverView = getTransitionBottomView(view);

            if (pictureView == null && coverView == null) {
                return;
            }

            int pageWidth = view.getWidth();

            // Positions below -1 only.
            if (position + 1 < 0) {
                // This page is way off-screen to the left.
                if (pictureView != null && pictureView.getScrollX() != 0) {
                    pictureView.scrollTo(0, 0);
                }

                if (coverView != null && coverView.getAlpha() != 1f) {
                    coverView.setAlpha(1.f);
                }
            } else if (position - 0f < 0.0000001 ) {
                // [-1,0]
                // Shift the picture in proportion to the page offset
                int scrollX = Math.round(SCROLL_DISTANCE_ANIMATOR*position);
                // The branch accepts positions up to 1e-7, so a centred page at exactly 0 lands
                // here with scrollX 0 and alpha 1. With a distance of 300 and position -0.5,
                // scrollX = round(-150) = -150.
                if (pictureView != null) {
                    pictureView.scrollTo(scrollX, 0);
                }
                // Alpha is (position+1) squared: -1 gives 0, -0.5 gives 0.25, 0 gives 1; values
                // within 1e-5 of a bound snap to it.
                double f = position + 1;
                f = f*f;
                if(f<0.00001){
                    f = 0;
                } else if (f + 0.00001 > 1) {
                    f = 1;
                }

                if (coverView != null) {
                    coverView.setAlpha((float) f);
                }
            } else if (position - 1 < 0.0000001) {
                // (0,1]
                // Counteract the default slide transition
                int scrollX = Math.round(pageWidth*position-SCROLL_DISTANCE_ANIMATOR*position);
                // Scrolls by pageWidth*position minus the distance*position, e.g. width 1080,
                // distance 300, position 0.5 gives 540 - 150 = 390.
                if (pictureView != null) {
                    pictureView.scrollTo(scrollX, 0);
                }

                // Alpha is (1-position) squared: 0.5 gives 0.25 and 1 gives 0, with the same
                // snapping near the bounds.
                double f = 1 - position;
                f = f*f;
                if(f<0.00001){
                    f = 0;
                } else if (f + 0.00001 > 1) {
                    f = 1;
                }

                if (coverView != null) {
                    coverView.setAlpha((float) f);
                }
            } else {
                // This page is way off-screen to the right.
                if (pictureView != null && pictureView.getScrollX() != 0) {
                    pictureView.scrollTo(0, 0);
                }

                if (coverView != null && coverView.getAlpha() != 1f) {
                    coverView.setAlpha(1.f);
                }
            }

            // Invalidates both views so the new scroll and alpha are drawn.
            if (pictureView != null) {
                pictureView.invalidate();
            }
            if (coverView != null) {
                coverView.invalidate();
            }
        }
    }

    /**
     * Scrolls each page's own content by three quarters of its width times its position on the
     * left side, and resets pages at or right of the centre.
     */
    public class ParallaxTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            int width = page.getWidth();

            // With width 1080, pages beyond -1 sit at (int)(-810.0) = -810, matching the value at
            // exactly -1.
            if ((position + 1) < 0) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                page.setScrollX((int) (width * 0.75 * -1));
            } else if ((position - 1) < 0.0000001 ) { // [-1,1]
                if (position < 0.0000001) {
                    // Example: width 1080 and position -0.5 give (int)(-405.0) = -405; the cast
                    // truncates toward zero.
                    page.setScrollX((int) (width * 0.75 * position));
                } else {
                    page.scrollTo(0, 0);
                }
            } else { // (1,+Infinity]
                page.scrollTo(0, 0);
            }
        }
    }

    /**
     * Maps progress with sin(pi*input/2): 0 gives 0, 0.5 about 0.707, 1 gives 1, so motion starts
     * fast and slows toward the end.
     */
    class CustomScrollInterpolator implements Interpolator {

        public CustomScrollInterpolator() {

        }

        @Override
        public float getInterpolation(float input) {

            float result;

            result = (float) Math.sin(Math.PI * input / 2);

            return result;
        }
    }

    /**
     * Every scroll it starts lasts mDuration (1500 ms unless set), whatever duration the caller
     * asks for.
     */
    public class FixedSpeedScroller extends Scroller {
        private int mDuration = 1500;
        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public int getmDuration() {
            return mDuration;
        }

        public void setmDuration(int duration) {
            mDuration = duration;
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is ignored.
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }
}
