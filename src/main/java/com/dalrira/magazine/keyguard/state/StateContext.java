/*
 * Drives the magazine lock screen's overlays through a set of shared state objects. Each state
 * decides which views to show or hide, while this context owns those views and provides the show
 * and hide helpers. Events from the controller (screen off, slide, refresh, ad close, delete) and
 * taps on the action bar's back and more buttons are forwarded to the current state's transition
 * methods. Those methods call setCurrentState and then the helpers here; the previous/next buttons
 * instead move the view pager directly. The six states are static, so every context shares them,
 * and release resets them together.
 */
package com.dalrira.magazine.keyguard.state;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dalrira.magazine.Interpolators;
import com.dalrira.magazine.R;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.dpreference.PrefAccessor;
import com.dalrira.magazine.keyguard.KeyguardBottomAreaView;
import com.dalrira.magazine.keyguard.KeyguardMagazineController;
import com.dalrira.magazine.keyguard.MagazineBottomView;
import com.dalrira.magazine.keyguard.MagazineContextMenuView;
import com.dalrira.magazine.keyguard.MagazinePagerAdapter;
import com.dalrira.magazine.keyguard.MagazineToolsMenuView;
import com.dalrira.magazine.keyguard.MagazineViewPager;
import com.dalrira.magazine.keyguard.tools.ToolMenuHelper;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.upgrade.UpgradeManager;
import com.dalrira.magazine.utils.DensityUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.utils.Utils;

public class StateContext {
    private static final String TAG = "StateContext";
    /**
     * Shared singleton states. setCurrentState binds the chosen one to this context, and the
     * static release method calls release on all six.
     */
    public static final BaseKeyguardState TIME_STATE = new TimeState();
    static final BaseKeyguardState TOOL_STATE = new ToolState();
    static final BaseKeyguardState EDIT_STATE = new EditState();
    static final BaseKeyguardState WALLPAPER_STATE = new WallpaperState();
    static final BaseKeyguardState INTRO_STATE = new IntroState();
    static final BaseKeyguardState AD_STATE = new AdvertState();

    // just use boolean not true atomic
    public static volatile boolean mIsClicked = false;
    private KeyguardMagazineController mController;
    private BaseKeyguardState mCurrentState;
    private MagazineContextMenuView mMgzContextMenuView;
    private ImageView mActionBarMoreView;
    /**
     * Fetched from the controller on demand. The context menu helpers refetch it on every call,
     * while the content view helpers reuse a cached non-null value.
     */
    private MagazineBottomView mKeyguardMgzBottomView;
    private KeyguardBottomAreaView mKeyguardBottomArea;
    /**
     * True from openContextMenu (when the tool menu is enabled) until closeContextMenu.
     * showContextMenu reads it so the tool menu is reported only on the first open.
     */
    private boolean mContextMenuOpen;
    private View mKeyguardBottomFoot;
    private View mLastButtonView;
    private View mNextButtonView;
    private ImageView mABBackView;
    /**
     * Computed once in initView. When false, the previous/next buttons stay gone and
     * showNextButton does nothing.
     */
    private boolean isHasNextButton = false;
    /**
     * Set when the edit menu opens, and cleared by setMoreViewImageTip once it has restored the
     * default more icon.
     */
    boolean mEditShowing = false;
    /**
     * Button height in dp, converted to pixels when the previous/next buttons are positioned.
     */
    private static final int NEXT_BUTTON_HEIGHT = 80;

    public StateContext(KeyguardMagazineController controller) {
        mController = controller;
        // Loads the persisted sp_upgrade/upgrade_morebtn_clicked flag, which controls whether the
        // upgrade badge appears on the more icon. The flag is static, so this overwrites it for
        // every instance.
        mIsClicked = PrefAccessor.getBoolean(mController.getContext(), "sp_upgrade", "upgrade_morebtn_clicked", false);
        initView(controller);
    }

    /**
     * Must be called before any event method, since all of them dereference mCurrentState. The
     * state is given this context with setContext, and its transition methods then use it to
     * change views.
     */
    public void setCurrentState(BaseKeyguardState state) {
        mCurrentState = state;
        mCurrentState.setContext(StateContext.this);
    }

    public boolean handleClick() {
        return mCurrentState.handleClick();
    }

    /**
     * Toggles edit mode based on the edit menu's visibility: a visible menu is closed and the
     * state returns to tools, otherwise edit mode opens.
     */
    private void handleMoreClick() {
        boolean isVisible = mMgzContextMenuView.getVisibility() == View.VISIBLE;
        setMoreEditState(!isVisible);
    }

    /**
     * The current state decides how to reach the time state; from the time state itself this only
     * resets the views.
     */
    public void handleScreenOff() {
        mCurrentState.toTimeState();
    }

    public void handleScreenOn() {

    }

    /**
     * Picks the state for the newly shown image in priority order: an introduction page first,
     * then an enabled tool menu, then an inserted ad, else the time state. For example, an intro
     * image with enableShowTool true still goes to the intro state.
     */
    public void handleSlide(@NonNull ScreenImg screenImg, boolean enableShowTool) {
       NLog.d(TAG, "#handleSlide");
        if (screenImg.isIntroduction()) {
            mCurrentState.toIntroState();
            return;
        }

        if (enableShowTool) {
            mCurrentState.toToolState();
            return;
        }

        if (null != screenImg.getInsertAd()) {
            mCurrentState.toAdvertState();
        } else {
            mCurrentState.toTimeState();
        }
    }
    public void onRefresh() {
        mCurrentState.initState();
    }

    /**
     * When hidden, every overlay is dismissed: the next buttons at once, the tool and edit menus
     * without animation, and the content view and action bar with animation. Otherwise the current
     * state rebuilds its own layout through initState.
     */
    public void setKeyguardViews(boolean ishidden) {
        NLog.d(TAG, "setKeyguardViews:ishidden = %b", ishidden);
        if (ishidden) {
            hideNextButton();
            closeContextMenu(false);
            hideContentView(true);
            hideABView(true);
            hideEditMenu(false);
        } else {
            mCurrentState.initState();
        }
    }

    public void deleteImg() {
        mCurrentState.toToolState();
    }

    /**
     * Element colors are updated only after the state has switched to the advert layout.
     */
    public void showAdvert() {
        mCurrentState.toAdvertState();
        mController.updateMagazineElementsColor();
    }
    /**
     * Finds the action bar, foot and previous/next views and wires their clicks. The foot is
     * looked up only when a bottom area exists, so it may stay null, which bottomViewEnableWithOld
     * checks.
     */
    private void initView(@NonNull KeyguardMagazineController controller) {
        mMgzContextMenuView = controller.getContextMenuView();
        View root = controller.getRootView();
        mActionBarMoreView = (ImageView) root.findViewById(R.id.magazine_edit_more_iv);
        mABBackView = (ImageView) root.findViewById(R.id.iv_back_preview);
        mABBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick();
            }
        });
        mActionBarMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreViewClick();
            }
        });
        mKeyguardBottomArea = controller.getKeyguardBottomArea();
        if (mKeyguardBottomArea != null) {
            mKeyguardBottomFoot = mKeyguardBottomArea.findViewById(R.id.keyguard_foot);
        }

        mLastButtonView = root.findViewById(R.id.magazine_item_last_iv);
        mNextButtonView = root.findViewById(R.id.magazine_item_next_iv);

        mLastButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLast("button");
            }
        });

        mNextButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext("button");
            }
        });
        // Runs after both buttons are found, because it sets their visibility and margins.
        updateNextButtonVisibility();
    }

    private void updateNextButtonVisibility() {
        // The buttons appear only in Android Go mode and only when the hide-button preference is
        // not set.
        isHasNextButton = QKCommRunMode.getDefault().isAndroidGo() && !Utils.getInstance(mController.getContext())
                .isCustomPrefrence("pref_hide_magazine_next_button");
        mLastButtonView.setVisibility(isHasNextButton ? View.VISIBLE : View.GONE);
        mNextButtonView.setVisibility(isHasNextButton ? View.VISIBLE: View.GONE);

        if (!isHasNextButton) {
            return;
        }
        Context context = mLastButtonView.getContext();
        int screenHeight = DensityUtil.getRealScreenHeight(context);
        // Centers the button on a line two fifths of the screen height up from the bottom. For a
        // 2000 px screen where dip2px gives 160, bottom = 800 - 80 = 720 px.
        int bottom = (screenHeight * 2 / 5)
                - (DensityUtil.dip2px(context, NEXT_BUTTON_HEIGHT) / 2);
        NLog.d(TAG, "next button bottom height: %d", bottom);

        // The cast requires the buttons' parent to be a FrameLayout; both buttons get the same
        // bottom margin.
        FrameLayout.LayoutParams lastButtonParams
                = (FrameLayout.LayoutParams) mLastButtonView.getLayoutParams();
        lastButtonParams.setMargins(0, 0, 0, bottom);
        mLastButtonView.setLayoutParams(lastButtonParams);

        FrameLayout.LayoutParams nextButtonParams
                = (FrameLayout.LayoutParams) mNextButtonView.getLayoutParams();
        nextButtonParams.setMargins(0, 0, 0, bottom);
        mNextButtonView.setLayoutParams(nextButtonParams);
    }

    /**
     * Taps are ignored while the pager is dragging or settling, so the edit toggle cannot run in
     * the middle of a page change.
     */
    private void moreViewClick() {
        // 0 is the idle scroll state
        if (mController.getViewPagerScrollState() != 0) {
            NLog.d(TAG, "view pager state: %d", mController.getViewPagerScrollState());
            return;
        }
        handleMoreClick();
    }

    /**
     * Back returns to the time state from any state. On MUI builds the controller then re-applies
     * its expanded layout.
     */
    private void onBackClick() {
        NLog.d(TAG, "AB:onBackClick");
        if (mController.getViewPagerScrollState() != 0) {
            NLog.d(TAG, "view pager state: %d", mController.getViewPagerScrollState());
            return;
        }
        mCurrentState.toTimeState();
        if (isMuiImp()) {
            mController.setExpandViewLayoutParams();
        }
    }
    boolean isMuiImp() {
        return mController != null && mController.isMuiImp();
    }
    /**
     * Advances one page. showType is stored on the target image unless it is "unknown".
     */
    public void showNext(String showType) {
        showNext(showType, true);
    }

    private void showLast(String showType) {
        showNext(showType, false);
    }

    /**
     * Moves the pager one page with wrap-around and no smooth scroll. With 5 images, next from
     * item 4 gives 5, which wraps to 0; previous from item 0 gives -1, which wraps to 4. Does
     * nothing until the adapter has a current view, or when there are no images.
     */
    private void showNext(String showType, boolean isNext) {
        MagazinePagerAdapter adapter = mController.getAdapter();
        MagazineViewPager viewPager = mController.getViewPager();
         if (adapter == null || viewPager == null) {
            return;
        }
        if (null == adapter.getCurrentView()) {
            NLog.w(TAG, "viewpager not measure");
            return;
        }

        int count = adapter.getRealCount();
        if (count <= 0) {
            return;
        }
        int step = isNext ? 1 : -1;
        int nextItem = viewPager.getCurrentItem() + step;
        if (nextItem >= count) {
            nextItem = 0;
        } else if (nextItem < 0) {
            nextItem = count - 1;
        }

        ScreenImg nextImg = mController.getImageList().get(nextItem);
        if (null != nextImg && !"unknown".equals(showType)) {
            nextImg.setShowType(showType);
        }
        NLog.d(TAG, "showNext nextItem:" + nextItem);
        viewPager.setCurrentItem(nextItem, false);
    }

    /**
     * Preview on sends state 2 to the controller; preview off sends 1.
     */
    public void setPreviewMode(boolean preview) {
        mController.setPreviewMode(preview, false);
        setAModeTimeView(preview ? 2 : 1);
    }

    /**
     * When the tool menu is disabled, it is hidden instead and mContextMenuOpen is left unchanged,
     * so no open is recorded or reported. The flag is set only after showContextMenu, so the
     * first-show report there still sees the old value.
     */
    void openContextMenu(boolean anim) {
        if (!ToolMenuHelper.isEnable(mController.getContext())) {
            disableContextMenu();
            return ;
        }

        NLog.d(TAG, "openContextMenu");
        showContextMenu(anim);
        mContextMenuOpen = true;
        ReportUtils.getInstance(mController.getContext()).onEvent("show_menu");
    }

    /**
     * The flag is cleared even when hideContextMenu returns early because a view is missing.
     */
    void closeContextMenu(boolean anim) {
        NLog.d(TAG, "closeContextMenu");
        hideContextMenu(anim);
        mContextMenuOpen = false;
    }

    private void disableContextMenu() {
        NLog.d(TAG, "#disableContextMenu");
        mKeyguardMgzBottomView = mController.getMagazineBottomView();
        if (mKeyguardMgzBottomView != null) {
            mKeyguardMgzBottomView.visibleToolMenu(false);
        }
    }

    /**
     * Shows the tools menu either at once or by sliding up from its own height. The immediate path
     * cancels any running animation and resets the alpha and offset a hide leaves behind.
     * Afterwards the controller's bottom view is disabled and the divider is shown.
     */
    private void showContextMenu(boolean anim) {
        mKeyguardMgzBottomView = mController.getMagazineBottomView();
        if (mKeyguardMgzBottomView == null) {
            return;
        }
        NLog.d(TAG, "#showContextMenu");
        MagazineToolsMenuView menu = mKeyguardMgzBottomView.getToolsMenuView();
        if (menu == null) {
            return;
        }

        if(!mContextMenuOpen){
            menu.reportToolShow();
        }
        if (!anim) {
            menu.animate().cancel();
            menu.setVisibility(View.VISIBLE);
            menu.setAlpha(1);
            menu.setTranslationY(0);
        } else {
            animateShowTranslateY(menu, menu.getHeight());
        }
        mController.bottomViewEnable(false, anim);
        mKeyguardMgzBottomView.setBottomDividerVisible(true);
    }

    /**
     * Reverse of showContextMenu. Without animation the menu takes the controller's
     * missingVisibility value; with animation it fades, slides down by its height and ends
     * invisible. The bottom view is then re-enabled and the divider hidden.
     */
    private void hideContextMenu(boolean anim) {
        Log.d(TAG, "hideContextMenu");
        if (mController == null) {
            return ;
        }
        mKeyguardMgzBottomView = mController.getMagazineBottomView();
        if (mKeyguardMgzBottomView == null) {
            return ;
        }
        View menu = mKeyguardMgzBottomView.getToolsMenuView();
        if (menu == null) {
            return ;
        }

        if (!anim) {
            menu.animate().cancel();
            menu.setVisibility(mController.missingVisibility());
        } else {
            animateHideTranslateY(menu, menu.getHeight());
        }
        mController.bottomViewEnable(true, anim);
        mKeyguardMgzBottomView.setBottomDividerVisible(false);
    }
    /**
     * Reuses the cached bottom view, fetching it only while it is still null, and returns quietly
     * if the controller has none yet.
     */
    void showContentView(boolean animate) {
        if (mKeyguardMgzBottomView == null) {
            mKeyguardMgzBottomView = mController.getMagazineBottomView();
            if (mKeyguardMgzBottomView == null) {
                return;
            }
        }
        mKeyguardMgzBottomView.showContentView(animate);
    }
    void hideContentView(boolean animate) {
        if (mKeyguardMgzBottomView == null) {
            mKeyguardMgzBottomView = mController.getMagazineBottomView();
            if (mKeyguardMgzBottomView == null) {
                return;
            }
        }
        mKeyguardMgzBottomView.hideContentView(animate);
    }

    public boolean isMenuShowing() {
        return mContextMenuOpen;
    }

    /**
     * True only when the tool menu is enabled and the current state is the tool state.
     */
    public boolean canVisibleToolMenu(Context context) {
        boolean isEnable = ToolMenuHelper.isEnable(context);
        NLog.d(TAG, "#canVisibleToolMenu enable:%b, state: %s", isEnable, mCurrentState.getName());
        return isEnable && (mCurrentState == TOOL_STATE);
    }

    /**
     * The animated path makes the view visible before calling show, so its animation can be seen.
     * The plain path cancels any running property animation first.
     */
    void showEditMenu(boolean anim) {
        if (!anim){
            mMgzContextMenuView.animate().cancel();
            mMgzContextMenuView.setVisibility(View.VISIBLE);
        } else {
            mMgzContextMenuView.setVisibility(View.VISIBLE);
            mMgzContextMenuView.show();
        }
    }

    /**
     * Always finishes by refreshing the more icon, which restores the default icon after edit mode
     * or shows the upgrade badge.
     */
    void hideEditMenu(boolean animate) {
        NLog.d(TAG, "hideEditMenu");
        if (!animate){
            mMgzContextMenuView.animate().cancel();
            mMgzContextMenuView.setVisibility(View.INVISIBLE);
        } else {
            mMgzContextMenuView.hide();
        }
        setMoreViewImageTip();
    }

    /**
     * The argument is passed on as the animate flag; both views are shown either way.
     */
    void showABView(boolean isShow) {
        NLog.d(TAG, "#showABView：%b", isShow);
        showActionBarView(mActionBarMoreView, isShow);
        showActionBarView(mABBackView, isShow);
    }
    /**
     * Entering edit swaps the more icon to a close icon, sets mEditShowing and moves to the edit
     * state. The first entry while an upgrade is available also sets, persists and reports the
     * click, so the badge is not shown again. Leaving edit swaps the icon back and returns to the
     * tool state.
     */
    private void setMoreEditState(boolean isEdit) {
        NLog.d(TAG, "setMoreEditState: %b", isEdit);
        if (isEdit) {
            mActionBarMoreView.setImageResource(R.drawable.mui_icon_close);
            mEditShowing = true;
            mCurrentState.toEditState();
            if (!mIsClicked && UpgradeManager.getInstance().checkHasUpgrade(mController.getContext())) {
                mIsClicked = true;
                PrefAccessor.setBoolean(mController.getContext(), "sp_upgrade", "upgrade_morebtn_clicked", true);
                UpgradeManager.getInstance().report(mController.getContext(), "upgrade_red_dot_click");
            }
        } else {
            mActionBarMoreView.setImageResource(R.drawable.magazine_edit_more_icon);
            mCurrentState.toToolState();
        }
    }

    /**
     * The upgrade badge takes priority. Otherwise the default icon is restored only once after
     * edit mode, with mEditShowing acting as the one-shot trigger.
     */
    private void setMoreViewImageTip() {
        if (!mIsClicked && UpgradeManager.getInstance().checkHasUpgrade(mController.getContext())) {
            mActionBarMoreView.setImageResource(R.drawable.mui_icon_more_new);
        } else {
            if (mEditShowing) {
                mActionBarMoreView.setImageResource(R.drawable.magazine_edit_more_icon);
                mEditShowing = false;
            }
        }
    }

    /**
     * Cancelling first matters because a ViewPropertyAnimator end action runs only when its
     * animation finishes. Cancelling a fade-out therefore stops its end action from setting the
     * view gone after it has been shown. The non-animated path also resets alpha, which a fade-out
     * leaves at 0.
     */
    void showActionBarView(final View view, boolean animate) {
        if (view == null) {
            return;
        }
        setMoreViewImageTip();
        if (animate) {
            // The view is made visible before the fade, so the fade in can be seen.
            view.animate().cancel();
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1).setDuration(300)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            view.animate().cancel();
            view.setAlpha(1.0f);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades out over 300 ms and sets GONE at the end. Without animation the view hides at once and
     * its alpha is left as it is.
     */
    void hideActionBarView(final View view, boolean animate) {
        if (view == null) {
            return;
        }
        if (animate) {
            view.animate().alpha(0)
                    .setDuration(300)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.GONE);
                        }
                    });
        } else {
            view.animate().cancel();
            view.setVisibility(View.GONE);
        }
    }

    void hideABView(boolean anim) {
        NLog.d(TAG, "#hideABView：%b", anim);
        hideActionBarView(mABBackView, anim);
        hideActionBarView(mActionBarMoreView, anim);
    }
    /**
     * Shows both buttons together, keyed on the next button's visibility, and only when the
     * feature is on.
     */
    void showNextButton() {
        if (!isHasNextButton) {
            return;
        }
        if (mNextButtonView.getVisibility() !=  View.VISIBLE) {
            mNextButtonView.setVisibility(View.VISIBLE);
            mLastButtonView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Returns early when the next button is already gone; otherwise both buttons are hidden
     * together.
     */
    void hideNextButton() {
        if (View.GONE == mNextButtonView.getVisibility()) {
            return;
        }

        mNextButtonView.setVisibility(View.GONE);
        mLastButtonView.setVisibility(View.GONE);
    }

    /**
     * Shows or hides the keyguard foot. The animated paths offset it by minus the indication
     * view's height, so it rises while fading out and drops back while fading in; they need the
     * bottom area to read that height. The plain show resets the offset and alpha left by an
     * animated hide.
     */
    public void bottomViewEnableWithOld(boolean enable, boolean anim) {
        NLog.d(TAG, "bottomViewEnableWithOld enable = %b anim = %b", enable, anim);
        if (mKeyguardBottomFoot == null) {
            return ;
        }

        if (anim && mKeyguardBottomArea == null) {
            return;
        }

        if (!enable) {
            if (anim) {
                int translationY = mKeyguardBottomArea.getIndicationView().getHeight();
                animateHideTranslateY(mKeyguardBottomFoot, -translationY);
            } else {
                mKeyguardBottomFoot.animate().cancel();
                mKeyguardBottomFoot.setVisibility(View.GONE);
            }
        } else {
            if (anim) {
                int translationY = mKeyguardBottomArea.getIndicationView().getHeight();
                animateShowTranslateY(mKeyguardBottomFoot, -translationY);
            } else {
                mKeyguardBottomFoot.animate().cancel();
                mKeyguardBottomFoot.setVisibility(View.VISIBLE);
                mKeyguardBottomFoot.setTranslationY(0);
                mKeyguardBottomFoot.setAlpha(1.0f);
            }
        }
    }

    /**
     * Starts the view transparent at the given offset and animates it to full alpha at offset 0
     * over 320 ms. The start delay is reset because a view's animator keeps settings from earlier
     * animations.
     */
    private void animateShowTranslateY(final View view, float startTranslationY) {
        view.animate().cancel();
        view.setAlpha(0.f);
        view.setTranslationY(startTranslationY);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .alpha(1)
                .translationY(0)
                .setDuration(320)
                .setInterpolator(Interpolators.LINEAR_OUT_SLOW_IN)
                .setStartDelay(0)
                .withEndAction(null);
    }

    /**
     * Fades and moves the view to the given offset over 320 ms, then sets it INVISIBLE so it keeps
     * its layout space.
     */
    private void animateHideTranslateY(final View view, float translationY) {
        view.animate().cancel();
        view.animate()
                .alpha(0)
                .translationY(translationY)
                .setDuration(320)
                .setStartDelay(0)
                .setInterpolator(Interpolators.FAST_OUT_LINEAR_IN)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Acts only on MUI builds, where it disables the controller's bottom view without animation.
     */
    void hideBottomView() {
        if (!isMuiImp()) {
            return;
        }
        mController.bottomViewEnable(false, false);
    }
    /**
     * Acts only on MUI builds, where it forwards the flag to the controller's mask.
     */
    void setMaskEnable(boolean enable) {
        if (!isMuiImp()) {
            return;
        }
        mController.setMaskAlpha(enable);
    }

    public void onCloseAd() {
        mCurrentState.toToolState();
    }

    private void setAModeTimeView(int state) {
        if (null != mController) {
            mController.stateChange(state);
        }
    }

    /**
     * Static, so it affects the states shared by all contexts.
     */
    public static void release() {
        TIME_STATE.release();
        TOOL_STATE.release();
        EDIT_STATE.release();
        WALLPAPER_STATE.release();
        INTRO_STATE.release();
        AD_STATE.release();
    }
}
