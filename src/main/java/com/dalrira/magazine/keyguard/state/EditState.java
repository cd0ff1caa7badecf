/*
 * Edit-mode keyguard state: every transition method checks for a StateContext first and then
 * changes the visible views, and all except toEditState also record the target state. A click
 * leaves editing for the tool view, and initialising re-applies the edit layout.
 */
package com.dalrira.magazine.keyguard.state;

import com.dalrira.magazine.utils.NLog;

/** 编辑状态 */
public class EditState extends BaseKeyguardState {

    private static final String TAG = "EditState";
    @Override
    public void toTimeState() {
        NLog.d(TAG, "#toTimeState");
        if (mStateContext == null) return;
        mStateContext.setCurrentState(StateContext.TIME_STATE);
        mStateContext.hideEditMenu(false);
        mStateContext.closeContextMenu(false);
        mStateContext.setPreviewMode(false);
        mStateContext.showNextButton();
        mStateContext.showContentView(false);
        mStateContext.hideABView(false);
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
        mStateContext.setMaskEnable(true);
    }

    @Override
    public void toEditState() {
        NLog.d(TAG, "#toEditState");
        if (mStateContext == null) return;
        mStateContext.showABView(false);
        mStateContext.showEditMenu(false);
        mStateContext.hideNextButton();
        mStateContext.closeContextMenu(false);
        mStateContext.hideContentView(false);
        mStateContext.hideBottomView();
    }

    @Override
    public void toWallpaperState() {
        NLog.d(TAG, "#toWallpaperState");
        if (mStateContext == null) return;
        mStateContext.setCurrentState(StateContext.WALLPAPER_STATE);
        mStateContext.setPreviewMode(true);
        mStateContext.openContextMenu(false);
        mStateContext.hideEditMenu(false);
        mStateContext.showABView(false);
        mStateContext.showNextButton();
    }

    @Override
    public void toIntroState() {
        NLog.d(TAG, "#toIntroState");
        if (mStateContext == null) return;
        mStateContext.setCurrentState(StateContext.INTRO_STATE);
        mStateContext.hideEditMenu(false);
        mStateContext.hideABView(false);
        mStateContext.closeContextMenu(false);
    }

    @Override
    public void toAdvertState() {
        NLog.d(TAG, "#toAdvertState");
        if (mStateContext == null) return;
        mStateContext.setCurrentState(StateContext.AD_STATE);
        mStateContext.hideEditMenu(true);
        mStateContext.hideABView(false);
        mStateContext.closeContextMenu(true);
        mStateContext.showContentView(false);
    }

    @Override
    public boolean handleClick() {
        NLog.d(TAG, "#handleClick");
        toToolState();
        return true;
    }

    @Override
    public void initState() {
        NLog.d(TAG, "#initState");
        toEditState();
    }

    @Override
    public String getName() {
        return "EditState";
    }
}
