/*
 * Makes a PagerAdapter look endless by repeating its pages. With looping on, the reported count is
 * the real count times a ratio, and each position is folded back onto a real page by modulo before
 * it reaches the wrapped adapter. Observers, state and update calls go straight to the wrapped
 * adapter. A center listener, set by the pager, is asked to center on the first update and when
 * looping turns on, and to reset when it turns off.
 */
package com.dalrira.magazine.keyguard;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dalrira.magazine.utils.Log;

public class LoopPagerAdapterWrapper extends PagerAdapter {


	private PagerAdapter mAdapter;
	private final static String TAG = "LoopPagerAdapterWrapper";
	private boolean mEnableLoop;
	/**
	 * How many times the real pages repeat while looping; starts at INFINITE_RATIO and is changed
	 * by setInfiniteRatio.
	 */
	private int mInfiniteRatio;//infinite ratio fake item
	private static final int INFINITE_RATIO = 4;
	private LoopViewPagerCenterListener mCenterListener;
	private boolean mHasCentered;

	public LoopPagerAdapterWrapper(PagerAdapter adapter) {
		mAdapter = adapter;
		mInfiniteRatio = INFINITE_RATIO;
	}

	@Override
	public int getCount() {
		return getCount(mAdapter.getCount());
	}

	/**
	 * With looping, three real pages and ratio 4 give 12 pages; without it the argument is ignored
	 * and the wrapped count is returned.
	 */
	public int getCount(int realCount) {
		return mEnableLoop ? (mInfiniteRatio * realCount) : (mAdapter.getCount());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int groupPosition) {
		int realPosition ;
		if(!mEnableLoop || (mAdapter.getCount() == 0) ) {
			realPosition = groupPosition;
		} else {
			// Position 7 of 12 with three real pages maps to page 1; the zero-count check above
			// avoids dividing by zero.
			realPosition = groupPosition % mAdapter.getCount();
		}
		return mAdapter.instantiateItem(container, realPosition);
	}

	@Override
	public void destroyItem(ViewGroup container, int groupPosition, Object object) {
		int realPosition ;
		if(!mEnableLoop || (mAdapter.getCount() == 0 )) {
			realPosition = groupPosition;
		} else {
			realPosition = groupPosition % mAdapter.getCount();
		}
		mAdapter.destroyItem(container, realPosition, object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		// Centering is tried on the first finishUpdate only, since the flag is set afterwards
		// either way, and only when the looped count exceeds the real one.
		if(!mHasCentered) {
			if(mAdapter.getCount() > 0) {
				if(getCount() > mAdapter.getCount()){
					mCenterListener.center();
				}
			}
		}
		mHasCentered = true;
		mAdapter.finishUpdate(container);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return mAdapter.isViewFromObject(view, object);
	}

	@Override
	public void restoreState(Parcelable bundle, ClassLoader classLoader) {
		mAdapter.restoreState(bundle, classLoader);
	}

	@Override
	public Parcelable saveState() {
		return mAdapter.saveState();
	}

	@Override
	public void startUpdate(ViewGroup container) {
		mAdapter.startUpdate(container);
	}

	@Override
	public CharSequence getPageTitle(int groupPosition) {
		int realPosition = groupPosition % mAdapter.getCount();
		return mAdapter.getPageTitle(realPosition);
	}

	@Override
	public float getPageWidth(int groupPosition) {
		return mAdapter.getPageWidth(groupPosition);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		mAdapter.setPrimaryItem(container, position, object);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void notifyDataSetChanged() {
		// The wrapper's own notification runs first, then the wrapped adapter's, which reaches the
		// observers registered through registerDataSetObserver.
		super.notifyDataSetChanged();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		return mAdapter.getItemPosition(object);
	}

	public PagerAdapter getAdapter() {
		return mAdapter ;
	}

	public int getRealCount() {
		return mAdapter.getCount();
	}

	boolean setEnableLoop(boolean enableLoop) {
		// Returns false and does nothing when unchanged; otherwise the count is refreshed before
		// the listener moves the pager, so center and resetPosition see the new page count.
		if(mEnableLoop == enableLoop) {
			return false;
		}
		Log.d(TAG, "setEnableLoop enableLoop:" +enableLoop);
		mEnableLoop = enableLoop;
		notifyDataSetChanged();
		if(!mEnableLoop) {
			mCenterListener.resetPosition();
		} else {
			try {
				mCenterListener.center();
			}catch (Exception e){
			}
		}
		return true;
	}

	boolean isEnableLoop() {
		return mEnableLoop;
	}
	public void setCenterListener(LoopViewPagerCenterListener centerListener) {
		mCenterListener = centerListener;
	}

	/**
	 * With looping enabled, notifyDataSetChanged follows so the new count is reported at once.
	 */
	public void setInfiniteRatio(int infiniteRatio) {
		Log.d(TAG, "setInfiniteRatio infiniteRatio:" + infiniteRatio);
		mInfiniteRatio = infiniteRatio;
		if(mEnableLoop) {
			notifyDataSetChanged();
		}
	}

	public interface LoopViewPagerCenterListener {
		void center();
		void resetPosition();
	}
}
