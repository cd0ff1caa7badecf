package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalrira.magazine.utils.NLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * ViewPager base of the keyguard pagers. mScroller is the scroller the pager scrolls with: a
 * scroller put into it (also by reflection) is handed to ViewPager before its next scroll step.
 */
public class BaseViewPager extends ViewPager {
    private static final String TAG = "BaseViewPager";

    private static Field sPagerScrollerField;
    private static Field sPagerObserverField;
    private static Method sInfoForChildMethod;
    private static Field sItemPositionField;

    protected Scroller mScroller;
    private Scroller mPagerScroller;

    private int mScrollState = SCROLL_STATE_IDLE;
    private PageTransformer mPageTransformer;
    private boolean mDisableTouch;
    private boolean mKeepDrag;

    private final ViewPager.OnPageChangeListener mStateListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (mPageTransformer != null) {
                enableLayers(state != SCROLL_STATE_IDLE);
            }
        }
    };

    public BaseViewPager(Context context) {
        super(context);
        initBaseViewPager();
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBaseViewPager();
    }

    private void initBaseViewPager() {
        try {
            if (sPagerScrollerField == null) {
                Field field = ViewPager.class.getDeclaredField("mScroller");
                field.setAccessible(true);
                sPagerScrollerField = field;
            }
            mPagerScroller = (Scroller) sPagerScrollerField.get(this);
        } catch (Exception e) {
            NLog.e(TAG, "initBaseViewPager", e);
        }
        mScroller = mPagerScroller;
        super.addOnPageChangeListener(mStateListener);
    }

    private void syncScroller() {
        if (mScroller == null || mScroller == mPagerScroller || sPagerScrollerField == null) {
            return;
        }
        try {
            sPagerScrollerField.set(this, mScroller);
            mPagerScroller = mScroller;
        } catch (Exception e) {
            NLog.e(TAG, "syncScroller", e);
        }
    }

    public int getScrollState() {
        return mScrollState;
    }

    public boolean isScrollFinished() {
        syncScroller();
        return mScroller == null || mScroller.isFinished();
    }

    /**
     * The page view of the current item, or null while it is not attached.
     */
    public View getCurrentView() {
        final int current = super.getCurrentItem();
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (positionForChild(child) == current) {
                return child;
            }
        }
        return null;
    }

    /**
     * The adapter position of a page child, -1 for a view that is no page of this pager.
     */
    public int positionForChild(View child) {
        if (child == null || child.getParent() != this) {
            return -1;
        }
        try {
            if (sInfoForChildMethod == null) {
                Method method = ViewPager.class.getDeclaredMethod("infoForChild", View.class);
                method.setAccessible(true);
                sInfoForChildMethod = method;
            }
            Object info = sInfoForChildMethod.invoke(this, child);
            if (info == null) {
                return -1;
            }
            if (sItemPositionField == null) {
                Field field = info.getClass().getDeclaredField("position");
                field.setAccessible(true);
                sItemPositionField = field;
            }
            return sItemPositionField.getInt(info);
        } catch (Exception e) {
            NLog.e(TAG, "positionForChild", e);
        }
        return -1;
    }

    /**
     * Layers of the pages while a transformer runs and the pager is not idle.
     */
    protected void enableLayers(boolean enable) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setLayerType(enable ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
        }
    }

    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        mPageTransformer = transformer;
        // Layers are left to enableLayers(), so the pager itself keeps none.
        super.setPageTransformer(reverseDrawingOrder, transformer, View.LAYER_TYPE_NONE);
    }

    public void setDisableTouch(boolean disable) {
        mDisableTouch = disable;
    }

    @Override
    public void clearOnPageChangeListeners() {
        super.clearOnPageChangeListeners();
        super.addOnPageChangeListener(mStateListener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        syncScroller();
        final PagerAdapter old = getAdapter();
        super.setAdapter(adapter);
        // The keyguard's adapters tell the pager of a change through DataSetObservers
        // (LoopPagerAdapterWrapper forwards them to the adapter it wraps), while ViewPager hears
        // its adapter only through a package-private observer: that observer is registered too.
        final DataSetObserver observer = pagerObserver();
        if (observer != null) {
            if (old != null) {
                old.unregisterDataSetObserver(observer);
            }
            if (adapter != null) {
                adapter.registerDataSetObserver(observer);
            }
        }
    }

    private DataSetObserver pagerObserver() {
        try {
            if (sPagerObserverField == null) {
                Field field = ViewPager.class.getDeclaredField("mObserver");
                field.setAccessible(true);
                sPagerObserverField = field;
            }
            return (DataSetObserver) sPagerObserverField.get(this);
        } catch (Exception e) {
            NLog.e(TAG, "pagerObserver", e);
        }
        return null;
    }

    @Override
    public void setCurrentItem(int item) {
        syncScroller();
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        syncScroller();
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean beginFakeDrag() {
        syncScroller();
        return super.beginFakeDrag();
    }

    @Override
    public void computeScroll() {
        syncScroller();
        super.computeScroll();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        syncScroller();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        syncScroller();
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A parent that takes the gesture when the pager's onInterceptTouchEvent starts a drag
        // (KeyguardRootView) sends its CANCEL down here and hands the rest on through
        // onTouchEvent: the pager's children are cancelled, the pager keeps its drag.
        mKeepDrag = ev.getActionMasked() == MotionEvent.ACTION_CANCEL && mScrollState == SCROLL_STATE_DRAGGING;
        try {
            return super.dispatchTouchEvent(ev);
        } finally {
            mKeepDrag = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDisableTouch || mKeepDrag) {
            return false;
        }
        syncScroller();
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDisableTouch) {
            return false;
        }
        if (mKeepDrag) {
            return true;
        }
        syncScroller();
        return super.onTouchEvent(ev);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return generateDefaultLayoutParams();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams && super.checkLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public interface PageTransformer extends ViewPager.PageTransformer {
    }

    public static class LayoutParams extends ViewPager.LayoutParams {
        public LayoutParams() {
            super();
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
