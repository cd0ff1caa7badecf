/*
 * Lets a ViewPager loop by wrapping each adapter it is given in a LoopPagerAdapterWrapper. Public
 * positions are real page indexes: setCurrentItem places them in the middle of the repeated range
 * and getCurrentItem folds the pager position back by modulo, while the Fake methods use raw pager
 * positions. The loop flag and center listener are kept here so a wrapper created later by
 * setAdapter gets them.
 */
package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;

import com.dalrira.magazine.utils.Log;

public class LoopViewPager extends BaseViewPager {

    private LoopPagerAdapterWrapper mPagerAdapter;
    private static final String TAG = "LoopViewPager";
    private boolean mEnableLoop;
    private LoopPagerAdapterWrapper.LoopViewPagerCenterListener mCenterListener;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if(null == adapter) {
            super.setAdapter(adapter);
            return;
        }
        // The same inner adapter reuses the existing wrapper, re-attaching it only if the pager
        // holds something else.
        if(mPagerAdapter != null && mPagerAdapter.getAdapter() == adapter ) {
            if(super.getAdapter() != mPagerAdapter) {
                super.setAdapter(mPagerAdapter);
            }
        } else {
            mPagerAdapter = new LoopPagerAdapterWrapper(adapter);
            // The listener is set before the loop flag because enabling the loop calls center on
            // it.
            mPagerAdapter.setCenterListener(mCenterListener);
            mPagerAdapter.setEnableLoop(mEnableLoop);
            super.setAdapter(mPagerAdapter);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // An adapter must be set first, as the wrapper is used without a null check.
        setCurrentItem(item, mPagerAdapter.getRealCount(), smoothScroll);
    }

    /**
     *
     * @param item
     * @param realCount make sure  item position in the range , if light mode, real count will small then viewpager count
     * @param smoothScroll
     */
    public void setCurrentItem(int item, int realCount, boolean smoothScroll) {
        int position = item;
        if(realCount == 0) {
            position = 0;
        } else if(mPagerAdapter.getCount() == 0 || !mPagerAdapter.isEnableLoop()) {
            position = item;
        } else {
            // Targets the middle copy, aligned to a multiple of realCount: with three real pages
            // and 12 looped ones, halfCount is 6 and item 1 lands on position 7, leaving room to
            // scroll both ways.
            int halfCount = mPagerAdapter.getCount(realCount)/2;
            halfCount -= halfCount % realCount;
            position = (item % realCount) + halfCount;
        }
        super.setCurrentItem(position, smoothScroll);
    }

    @Override
    public int getCurrentItem() {
        if(mPagerAdapter == null || mPagerAdapter.getCount() == 0) {
            return super.getCurrentItem();
        }
        return super.getCurrentItem() % mPagerAdapter.getRealCount();
    }

    public int getNextItem() {
        if(mPagerAdapter.getCount() == 0) {
            return 0;
        }
        // Wraps past the last real page, e.g. pager position 11 with three real pages gives 0.
        return (super.getCurrentItem() + 1) % mPagerAdapter.getRealCount();
    }

    /**
     * set a Fake current item
     */
    public void setCurrentItemFake(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    public int getCurrentItemFake() {
        return super.getCurrentItem();
    }

    public boolean setEnableLoop(boolean enableLoop) {
        // Stored even without an adapter so setAdapter applies it to the next wrapper.
        mEnableLoop = enableLoop;
        if(mPagerAdapter != null ){
            return mPagerAdapter.setEnableLoop(enableLoop);

        } else {
            Log.d(TAG, "mPagerAdapter is null");
        }
        return false;
    }

    public void setInfiniteRatio(int infiniteRatio) {
        if(mPagerAdapter != null) {
            mPagerAdapter.setInfiniteRatio(infiniteRatio);
        } else {
            Log.d(TAG, "mPagerAdapter is null");
        }
    }

    public void setCenterListener(LoopPagerAdapterWrapper.LoopViewPagerCenterListener centerListener) {
        mCenterListener = centerListener;
        if(mPagerAdapter != null) {
            mPagerAdapter.setCenterListener(mCenterListener);
        } else {
            Log.d(TAG, "mPagerAdapter is null");
        }
    }

    public int convertToRealPosition(int position) {
        if(mPagerAdapter != null && mPagerAdapter.getCount() != 0) {
            position = position % mPagerAdapter.getRealCount();
        }
        return position ;
    }
}
