/*
 * A ViewPager that decides, for each touch gesture, whether its parent may intercept the events. A
 * swipe that starts on the first page, or that pushes past an end page, goes to the parent
 * container. Swipes between inner pages stay with the pager. setCanSlide(false) makes onTouchEvent
 * and onInterceptTouchEvent return false. onLayout recomputes mLayoutRtl from the locale check in
 * QkSwipeBackUtils and the direction flag, and dispatchTouchEvent reads it to choose which end
 * counts as the first page. mTouchSlop is the platform touch slop scaled by a sensitivity factor.
 */
package com.dalrira.android.widget;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * @hide
 */
public class QkSwipeBackBaseViewPager extends ViewPager {
    private static final String TAG = "QkSwipeBackBaseViewPager" ;
    private static final boolean DBG = false ;

    private float mX; // 用户按下X坐标

    /**
     * Cleared once a move past the slop at an end page hands the gesture to the parent, so later
     * events of that gesture skip the checks until the next ACTION_DOWN.
     */
    private boolean bTouch = false; // 标记是否触摸ViewPager

    private int mTouchSlop; // 最小滑动距离

    /**
     * When false the pager neither handles nor intercepts touches, but dispatchTouchEvent still
     * adjusts the parent's interception.
     */
    private boolean isCanScroll;
    private boolean isRtlEnable; // slide direction
    /**
     * True only when the locale is right-to-left and isRtlEnable is set, and refreshed on every
     * layout pass, so setSwipeDirection takes effect after the next layout.
     */
    private boolean mLayoutRtl; // layout direction


    public QkSwipeBackBaseViewPager(Context context) {
        this(context, null);
    }

    public QkSwipeBackBaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // With a scaled platform slop of 8 px, the default 3.6 gives (int) 28.8 = 28 px.
        setSensitivity(3.6f);

        isCanScroll = true;
    }

    /**
     * @hide
     * set if it can be slide
     */
    public void setCanSlide(boolean bScroll) {
        isCanScroll = bScroll;
    }

    /**
     * @hide
     * set slide direction
     */
    public void setSwipeDirection(boolean isRtl) {
        isRtlEnable = isRtl;
    }

    /**
     * @hide
     * @param sensitivity for swipe trigger distance
     */
    public void setSensitivity(float sensitivity) {
        ViewConfiguration config = ViewConfiguration.get(getContext());
        // The cast truncates, so any fractional part of the scaled slop is dropped.
        mTouchSlop = (int) (config.getScaledTouchSlop() * sensitivity);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mLayoutRtl = QkSwipeBackUtils.isLayoutRtl() && isRtlEnable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isCanScroll ? super.onTouchEvent(ev) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isCanScroll ? super.onInterceptTouchEvent(ev) : false;
    }

    /**
     * 解决与父容器的滑动冲突问题
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatchResult ;
        if (getParent() == null) {
            dispatchResult = super.dispatchTouchEvent(ev);
        } else {
            // With no adapter or no pages, the parent is always allowed to intercept.
            if (getAdapter() == null || getAdapter().getCount() <= 0) {
                getParent().requestDisallowInterceptTouchEvent(false);
                dispatchResult = super.dispatchTouchEvent(ev);
            } else {
                float curX = ev.getX();
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        bTouch = true;
                        mX = curX;

                        // Under right-to-left layout the start page is the last index, so with 5
                        // pages it is index 4 rather than 0. The early return dispatches the DOWN
                        // to super with the parent left free to intercept.
                        if (getCurrentItem() == (mLayoutRtl? getAdapter().getCount() - 1 : 0)) {
                            // 如果是第一个Item, 父容器拦截事件
                            getParent().requestDisallowInterceptTouchEvent(false);
                            return super.dispatchTouchEvent(ev);
                        } else {
                            // 如果不是第一个Item, 此ViewPager拦截事件
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // 如果没有触摸,不做任何操作
                        if (!bTouch) {
                            break;
                        }

                        // The gesture is released to the parent at an end page once the horizontal
                        // travel exceeds mTouchSlop. For example, with a slop of 28 on item 0 with
                        // mX 100 and curX 130, 130 - 100 = 30 > 28 releases it.
                        if (mLayoutRtl) {
                            if (curX - mX < -mTouchSlop
                                    && getCurrentItem() == getAdapter().getCount() - 1) { // 向左滑动
                                bTouch = false; // 不拦截事件
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }

                            if (curX - mX > mTouchSlop
                                    && getCurrentItem() == 0) { // 向右滑动
                                bTouch = false;
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }

                        } else {
                            if (curX - mX > mTouchSlop
                                    && getCurrentItem() == 0) { // 向右滑动
                                bTouch = false;
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }

                            if (curX - mX < 0 - mTouchSlop
                                    && getCurrentItem() == getAdapter().getCount() - 1) { // 向左滑动
                                bTouch = false; // 不拦截事件
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        break;
                }

                // Every path except the early DOWN return reaches here, after the parent's
                // interception has been set.
                dispatchResult = super.dispatchTouchEvent(ev);
            }
        }
        return dispatchResult;
    }

}
