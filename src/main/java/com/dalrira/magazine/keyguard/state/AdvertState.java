/*
 * Advert-mode keyguard state: its transitions to the time, tool and wallpaper states record the
 * target state in StateContext and adjust the views for it, while the edit and intro transitions
 * only log.
 */
package com.dalrira.magazine.keyguard.state;

import com.dalrira.magazine.utils.NLog;

/** 广告模式 */
public class AdvertState extends BaseKeyguardState {

    private static final String TAG = "AdvertState";
    @Override
    public void toTimeState() {
        NLog.d(TAG, "#toTimeState");
        if (mStateContext == null) return;
        mStateContext.setCurrentState(StateContext.TIME_STATE);
        mStateContext.setPreviewMode(false);
        mStateContext.hideABView(false);
        mStateContext.closeContextMenu(false);
        mStateContext.showContentView(false);
    }

    @Override
    public void toToolState() {
        NLog.d(TAG, "#toToolState");
        if (mStateContext == null) return;
        mStateContext.setCurrentState(StateContext.TOOL_STATE);
        mStateContext.openContextMenu(false);
        mStateContext.showABView(false);
        mStateContext.hideEditMenu(false);
        mStateContext.showNextButton();
        mStateContext.showContentView(false);
        mStateContext.setPreviewMode(true);
    }

    @Override
    public void toEditState() {
        NLog.d(TAG, "#toEditState");
    }

    @Override
    public void toWallpaperState() {
        NLog.d(TAG, "#toWallpaperState");
        if (mStateContext == null) return;
        mStateContext.setCurrentState(StateContext.WALLPAPER_STATE);
        mStateContext.openContextMenu(false);
        mStateContext.hideEditMenu(false);
        mStateContext.showABView(false);
        mStateContext.setPreviewMode(true);
        mStateContext.showNextButton();
        mStateContext.hideContentView(true);
    }

    @Override
    public void toIntroState() {
        NLog.d(TAG, "#toIntroState");
    }

    @Override
    public void toAdvertState() {
        NLog.d(TAG, "#toAdvertState");
        if (mStateContext == null) return;
        mStateContext.showContentView(false);
        mStateContext.closeContextMenu(false);
        mStateContext.hideABView(false);
    }

    @Override
    public boolean handleClick() {
        NLog.d(TAG, "#handleClick");
        return false;
    }

    @Override
    public void initState() {
        NLog.d(TAG, "#initState");
        toAdvertState();
    }

    @Override
    public String getName() {
        return "AdvertState";
    }
}
