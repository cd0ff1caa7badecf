/*
 * Declares the contract for lockscreen pages that show ad content: bound to a widget through init,
 * fed ad data through updateAd, wired to a click callback and stopped through onStop; the banner
 * and native updates take a string and stay package-private.
 */
package com.dalrira.magazine.lockscreen.cardpage;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.dalrira.magazine.been.ReaperAd;
import com.dalrira.magazine.lockscreen.CustomWidgetHostViewAd;
import com.dalrira.magazine.lockscreen.LockscreenWidget;

public abstract class LockscreenReaperPage extends FrameLayout {
    public LockscreenReaperPage(@NonNull Context context) {
        super(context);
    }
    public abstract void init(LockscreenWidget widget);
    public abstract void updateAd(ReaperAd.DataBean data);
    abstract void updateBannerAd(String bean);
    abstract void updateNativeAd(String bean);
    public abstract void setOnclickListner(CustomWidgetHostViewAd.OnClickLister listner);
    public abstract void onStop();
}
