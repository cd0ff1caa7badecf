package com.dalrira.magazine.keyguard.state;

import com.dalrira.magazine.utils.NLog;

/**
 * The state of the wallpaper page: context menu, action bar and next button show, in preview
 * mode. A click returns to the time state.
 */
public class WallpaperState extends BaseKeyguardState {
    private static final String TAG = "WallpaperState";

    @Override
    public void toTimeState() {
        NLog.d(TAG, "#toTimeState");
        if (null == mStateContext) {
            return;
        }
        mStateContext.setCurrentState(StateContext.TIME_STATE);
        mStateContext.setPreviewMode(false);
        mStateContext.hideABView(false);
        mStateContext.closeContextMenu(false);
        mStateContext.showNextButton();
        mStateContext.showContentView(false);
    }

    @Override
    public void toToolState() {
        NLog.d(TAG, "#toToolState");
        if (null == mStateContext) {
            return;
        }
        mStateContext.setCurrentState(StateContext.TOOL_STATE);
        mStateContext.openContextMenu(false);
        mStateContext.showABView(false);
        mStateContext.hideEditMenu(false);
        mStateContext.showNextButton();
        mStateContext.showContentView(false);
    }

    @Override
    public void toEditState() {
        NLog.d(TAG, "#toEditState");
        if (null == mStateContext) {
            return;
        }
        mStateContext.setCurrentState(StateContext.EDIT_STATE);
        mStateContext.showEditMenu(true);
        mStateContext.hideNextButton();
        mStateContext.closeContextMenu(true);
        mStateContext.hideContentView(true);
        mStateContext.hideBottomView();
        mStateContext.setMaskEnable(false);
    }

    @Override
    public void toWallpaperState() {
        NLog.d(TAG, "#toWallpaperState");
        if (null == mStateContext) {
            return;
        }
        mStateContext.openContextMenu(false);
        mStateContext.hideEditMenu(false);
        mStateContext.showABView(false);
        mStateContext.showNextButton();
    }

    @Override
    public void toIntroState() {
        NLog.d(TAG, "#toIntroState");
        if (null == mStateContext) {
            return;
        }
        mStateContext.setCurrentState(StateContext.INTRO_STATE);
        mStateContext.hideEditMenu(false);
        mStateContext.hideABView(false);
        mStateContext.closeContextMenu(false);
    }

    @Override
    public void toAdvertState() {
        NLog.d(TAG, "#toAdvertState");
        if (null == mStateContext) {
            return;
        }
        mStateContext.setCurrentState(StateContext.AD_STATE);
        mStateContext.hideABView(false);
        mStateContext.closeContextMenu(true);
        mStateContext.showContentView(false);
    }

    @Override
    public boolean handleClick() {
        NLog.d(TAG, "#handleClick");
        toTimeState();
        return false;
    }

    @Override
    public void initState() {
        NLog.d(TAG, "#initState");
        toWallpaperState();
    }

    @Override
    public String getName() {
        return TAG;
    }
}
