/*
 * Abstract FrameLayout for a widget's view: a host calls init with its LockscreenWidget,
 * onStateChanged on updates, and onStop once the view is removed.
 */
package com.dalrira.magazine.lockscreen;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class LockscreenWidgetView extends FrameLayout {

    public boolean isNeedShow;

    public LockscreenWidgetView(Context context) {
        super(context);
    }

    /**
     * 初始化
     */
    public abstract void init(LockscreenWidget widget);

    /**
     * 状态改变通知
     */
    public abstract void onStateChanged();

    /**
     * View 移除
     */
    public abstract void onStop();
}
