/*
 * Supplies the controller's pager with two pages: an empty FrameLayout at DEFAULT_PAGE_INDEX and
 * the controller-generated widgets page at WIDGETS_PAGE_INDEX. Each page view is its own key
 * object, so isViewFromObject compares by identity and destroyItem removes that view from the
 * container.
 */
package com.dalrira.magazine.lockscreen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

//锁屏两页面
public class SmartLockscreenPagerAdapter extends PagerAdapter {
    private static boolean DEBUG = true;
    private static String TAG = "Wgt.SmartLockscreenPagerAdapter";
    private SmartLockscreenController mSmartLockscreen;

    public SmartLockscreenPagerAdapter(SmartLockscreenController sl) {
        mSmartLockscreen = sl;
    }

    @Override
    public int getCount() {
        // 0:默认页
        // 1:应用快捷插件页
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = null;
        // A count of 2 limits positions to 0 and 1, the only cases that set page.
        switch (position) {
            case SmartLockscreenControllerImpl.DEFAULT_PAGE_INDEX:
                page = new FrameLayout(container.getContext());
                break;
            case SmartLockscreenControllerImpl.WIDGETS_PAGE_INDEX:
                // Each instantiation asks the controller for a fresh widgets page, which also
                // replaces the view the controller measures scroll width from.
                page = mSmartLockscreen.generateWidgetsPage();
                break;
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}
