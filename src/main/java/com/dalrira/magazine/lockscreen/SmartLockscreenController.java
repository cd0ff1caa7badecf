/*
 * Contract for the smart lock screen controller: page state queries, building and sliding to the
 * widgets page, reactions to bouncer and lock screen changes, tap handling, and a show/hide
 * listener.
 */
package com.dalrira.magazine.lockscreen;

import android.view.View;

public interface SmartLockscreenController extends LockscreenLifecycle {

    boolean isWidgetsPage();

    boolean isDefaultPage();

    boolean isShowing();

    View generateWidgetsPage();
    /**
     * 滑动去微件界面
     *
     * @param anim 是否动画
     */
    void slideToWidgetsPage(boolean anim);

    void onSmartLockScreenChanged();

    void onBouncerChanged(boolean bouncerShowing);

    boolean onSingleTapNext();

    boolean onSingleTap();

    void setOnShowListener(OnShowListener listener);

    interface OnShowListener {
        void onShown(boolean animate);
        void onHidden(boolean animate);
    }
}
