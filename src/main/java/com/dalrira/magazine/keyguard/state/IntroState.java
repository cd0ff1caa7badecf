/*
 * Intro-mode keyguard state: after checking for a StateContext, its transitions record the target
 * state and adjust the views. The exceptions are toIntroState, which only adjusts the views, and
 * toAdvertState, which only records the state. The wallpaper transition only logs, and clicks are
 * not handled.
 */
package com.dalrira.magazine.keyguard.state;

import com.dalrira.magazine.utils.NLog;

/** 简介状态 */
public class IntroState extends BaseKeyguardState {

    private static final String TAG = "IntroState";
    @Override
    public void toTimeState() {
        NLog.d(TAG, "#toTimeState");
        if (mStateContext == null) return;
        mStateContext.setCurrentState(StateContext.TIME_STATE);
        mStateContext.setPreviewMode(false);
        mStateContext.hideABView(false);
        mStateContext.closeContextMenu(false);
        mStateContext.showNextButton();
    }

    @Override
    public void toToolState() {
        NLog.d(TAG, "#toToolState");
        if (mStateContext == null) return;
        mStateContext.setCurrentState(StateContext.TOOL_STATE);
        mStateContext.openContextMenu(false);
        mStateContext.showABView(false);
        mStateContext.hideEditMenu(false);
        mStateContext.setPreviewMode(true);
        mStateContext.showNextButton();
    }

    @Override
    public void toEditState() {
        NLog.d(TAG, "#toEditState");
        if (mStateContext == null) return;
        mStateContext.setCurrentState(StateContext.EDIT_STATE);
        mStateContext.showEditMenu(true);
        mStateContext.hideNextButton();
        mStateContext.closeContextMenu(true);
        mStateContext.hideContentView(true);
    }

    @Override
    public void toWallpaperState() {
        NLog.d(TAG, "#toWallpaperState");
    }

    @Override
    public void toIntroState() {
        NLog.d(TAG, "#toIntroState");
        if (mStateContext == null) return;
        mStateContext.hideEditMenu(false);
        mStateContext.hideABView(false);
        mStateContext.closeContextMenu(false);
    }

    @Override
    public void toAdvertState() {
        NLog.d(TAG, "#toAdvertState");
        if (mStateContext == null) return;
        mStateContext.setCurrentState(StateContext.AD_STATE);
    }

    @Override
    public boolean handleClick() {
        NLog.d(TAG, "#handleClick");
        return false;
    }

    @Override
    public void initState() {
        NLog.d(TAG, "#initState");
        toIntroState();
    }

    @Override
    public String getName() {
        return "IntroState";
    }
}
