/*
 * Declares the contract every lockscreen card page fulfils: a FrameLayout bound to a widget once
 * through init, refreshed through update, wired to a click callback and stopped through onStop,
 * with protected hooks for the heading and for the loading, error and loaded states.
 */
package com.dalrira.magazine.lockscreen.cardpage;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.dalrira.magazine.lockscreen.CustomWidgetHostViewC;
import com.dalrira.magazine.lockscreen.LockscreenWidget;

public abstract class LockscreenCardPage extends FrameLayout {
    public LockscreenCardPage(@NonNull Context context) {
        super(context);
    }
    public abstract void init(LockscreenWidget widget);
    public abstract void update();
    abstract protected void initHeadView(int res, int text);
    abstract protected void updateView(FrameLayout container);
    abstract protected void updateState();
    abstract protected View getDefaultView(View view);
    abstract protected View getErrorView(View view);
    public abstract void setOnclickListner(CustomWidgetHostViewC.OnClickLister listner);

    public abstract void onStop();
}
