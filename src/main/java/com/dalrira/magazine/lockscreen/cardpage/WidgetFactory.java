/*
 * Builds lockscreen widgets from a spec string or from ad data, and builds the view that hosts a
 * given widget.
 */
package com.dalrira.magazine.lockscreen.cardpage;

import com.dalrira.magazine.been.ReaperAd;
import com.dalrira.magazine.lockscreen.LockscreenWidget;
import com.dalrira.magazine.lockscreen.LockscreenWidgetView;

public interface WidgetFactory {
    LockscreenWidget createWidget(String spec);
    //创建Ad wiget
    LockscreenWidget createWidget(ReaperAd.DataBean adInfo);
    LockscreenWidgetView createWidgetView(LockscreenWidget widget);
}
