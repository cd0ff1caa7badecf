/*
 * Stand-in for the WoWoViewPager library's pager (com.nightonke.wowoviewpager, an obfuscated build
 * not on any registry): an androidx ViewPager that, as the pages scroll, moves each target added by
 * addAnimation by the page offset; ready() puts the targets where the current page leaves them,
 * getScrollState() tells the pager's scroll state and setDraggable(false) stops dragging by touch.
 */
package com.nightonke.wowoviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class WoWoViewPager extends ViewPager {
    private final List<Animation.ViewAnimation> mAnimations = new ArrayList<Animation.ViewAnimation>();
    private boolean mDraggable = true;
    private int mScrollState = SCROLL_STATE_IDLE;

    public WoWoViewPager(Context context) {
        this(context, null);
    }

    public WoWoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                mScrollState = state;
            }
        });
    }

    public int getScrollState() {
        return mScrollState;
    }

    public Animation.ViewAnimation addAnimation(Animation.b target) {
        Animation.ViewAnimation animation = new Animation.ViewAnimation(target);
        mAnimations.add(animation);
        return animation;
    }

    public void ready() {
        play(getCurrentItem(), 0f);
    }

    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        play(position, offset);
    }

    private void play(int position, float offset) {
        for (Animation.ViewAnimation animation : mAnimations) {
            animation.play(position, offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDraggable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mDraggable && super.onTouchEvent(ev);
    }
}
