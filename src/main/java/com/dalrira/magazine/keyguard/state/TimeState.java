/*
 * Handles the transitions out of the resting time-display state. Each outgoing method first makes
 * the target state current on the context and then arranges the views for it. toTimeState keeps
 * the current state and only re-applies the resting layout: next buttons and content shown, action
 * bar and menus hidden without animation. Taps are not consumed and change nothing, and initState
 * restores the resting layout.
 */
package com.dalrira.magazine.keyguard.state;

import com.dalrira.magazine.utils.NLog;

public class TimeState extends BaseKeyguardState {
    private static final String TAG = "TimeState";

    @Override
    public void toTimeState() {
        NLog.d(TAG,"#toTimeState");
        if (null == mStateContext) {
            return;
        }
        mStateContext.showNextButton();
        mStateContext.hideABView(false);
        mStateContext.closeContextMenu(false);
        mStateContext.hideEditMenu(false);
        mStateContext.showContentView(false);
    }

    /**
     * Preview mode is entered before the tool menu opens without animation, so the menu and action
     * bar appear at once.
     */
    @Override
    public void toToolState() {
        NLog.d(TAG,"#toToolState");
        if (null == mStateContext) {
            return;
        }

        mStateContext.setCurrentState(StateContext.TOOL_STATE);
        mStateContext.setPreviewMode(true);
        mStateContext.openContextMenu(false);
        mStateContext.showABView(false);
        mStateContext.showNextButton();
        mStateContext.showContentView(false);
    }

    /**
     * Opens the edit menu and hides the content with animation; ToolState's version adds the MUI
     * bottom view and mask steps.
     */
    @Override
    public void toEditState() {
        NLog.d(TAG, "toEditState");
        mStateContext.setCurrentState(StateContext.EDIT_STATE);
        mStateContext.showEditMenu(true);
        mStateContext.hideNextButton();
        mStateContext.closeContextMenu(true);
        mStateContext.hideContentView(true);
    }

    @Override
    public void toWallpaperState() {
        NLog.d(TAG, "#toWallpaperState");
        if (null == mStateContext) {
            return;
        }
        mStateContext.setCurrentState(StateContext.WALLPAPER_STATE);
        mStateContext.openContextMenu(false);
        mStateContext.hideEditMenu(false);
        mStateContext.showABView(false);
        mStateContext.setPreviewMode(true);
        mStateContext.showNextButton();
    }

    /**
     * The intro state hides the overlays but leaves the next buttons and the content view
     * untouched.
     */
    @Override
    public void toIntroState() {
        NLog.d(TAG, "#toIntroState");
        if (null == mStateContext) {
            return;
        }
        mStateContext.setCurrentState(StateContext.INTRO_STATE);
        mStateContext.setPreviewMode(true);
        mStateContext.hideEditMenu(false);
        mStateContext.hideABView(false);
        mStateContext.closeContextMenu(false);
    }

    /**
     * Closes the tool menu with animation and leaves the action bar as it is.
     */
    @Override
    public void toAdvertState() {
        NLog.d(TAG, "#toAdvertState");
        if (null == mStateContext) {
            return;
        }
        mStateContext.setCurrentState(StateContext.AD_STATE);
        mStateContext.setPreviewMode(true);
        mStateContext.closeContextMenu(true);
        mStateContext.showContentView(false);
    }

    /**
     * Returning false leaves the click unhandled by the state machine.
     */
    @Override
    public boolean handleClick() {
        NLog.d(TAG, "#handleClick");
        return false;
    }

    @Override
    public void initState() {
        NLog.d(TAG, "#initState");
        toTimeState();
    }

    @Override
    public String getName() {
        return TAG;
    }
}
