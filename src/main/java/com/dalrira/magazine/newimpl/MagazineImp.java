/*
 * Implements the magazine UI contract by turning host events into calls on the magazine view's
 * controller and smart-lockscreen objects, both taken from the MagazineView once in the
 * constructor. Calls back to the host go through a MagazineCallbackProxy created in setCallback,
 * and until that runs every path that needs the callback skips it. setSideStatus switches keyguard
 * views, the introduction and lock-screen enabling on visibility. setNotificationStatus decodes a
 * Bundle into notification, status-bar and keyguard-view updates. The helpers do nothing when the
 * view, controller or lock screen they need is null.
 */
package com.dalrira.magazine.newimpl;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.dalrira.magazine.keyguard.KeyguardMagazineController;
import com.dalrira.magazine.keyguard.MagazineViewPager;
import com.dalrira.magazine.keyguard.PureMEOverlapping;
import com.dalrira.magazine.keyguard.pulldown.SwipeViewHelper;
import com.dalrira.magazine.lockscreen.SmartLockscreenController;
import com.dalrira.magazine.lockscreen.SmartLockscreenControllerImpl;
import com.dalrira.magazine.newimpl.view.MagazineView;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.NLog;

public class MagazineImp implements MagazineUI {

    private static final String TAG = "MagazineImp";
    private SmartLockscreenController mSmartLockscreen;
    private KeyguardMagazineController mController;
    private MagazineView mMgzView;
    private MagazineCallback mCallback;

    public MagazineImp(MagazineView mgzView) {
        mMgzView = mgzView;
        // A null view leaves both the controller and the smart lockscreen null, and the methods
        // below check them before use.
        mController = mMgzView == null ? null : mMgzView.getMgzController();
        mSmartLockscreen = mMgzView == null ? null : mMgzView.getSmartLockscreen();
    }

    @Override
    public void setSideStatus(boolean isVisible) {
        NLog.d(TAG, "setSideStatus %b", isVisible);

        // Both the view and its bottom view must exist; otherwise none of the visibility updates
        // below run.
        if (mMgzView == null || mMgzView.getMagazineBottomView() == null) {
            NLog.w(TAG, "MgzView is null or BottomView is null!");
            return;
        }

        // When PureMEOverlapping is enabled, visibility goes through the host callback in
        // pureState. Otherwise it goes through the smart lockscreen's bouncer state in
        // normalState.
        boolean isSupportLessThan2k = PureMEOverlapping.isEnable();
        // Keyguard views get the opposite of side visibility, so a visible side status passes
        // false.
        onKeyguardViewChanged(!isVisible);
        if (mController != null) {
            mController.showIntroduction(isVisible);
        }

        if (!isSupportLessThan2k) {
            normalState(isVisible);
        } else {
            pureState();
        }

        // Lock-screen enabling is adjusted only on Pie or later, and only when the pull-down
        // helper requires it.
        if (mController != null && DeviceUtil.hasPieApi() && SwipeViewHelper.needPullDown()) {
            boolean startNow = false;
            boolean isFaceUnlock = mCallback != null && mCallback.isUnlockTypeEnable(0);

            // Example: isVisible true, unlock type 0 enabled and not in preview gives startNow
            // true, so setSLEnable(false). The same inputs in preview mode give setSLEnable(true).
            startNow = isFaceUnlock && !mController.isPreviewMode();

            NLog.d(TAG, "setSideStatus:isFaceEnable = %b disable = %b", isFaceUnlock,startNow);
            if (startNow) {
                mController.setSLEnable(false);
            } else {
                mController.setSLEnable(isVisible);
            }
        }
    }

    @Override
    public void setIconAnim(int type, boolean isEnable) {
        NLog.d(TAG, "setIconAnim type = %d isAnimEnd = %b", type, isEnable);
        // Only isEnable is used; it becomes the smart lockscreen's draggable flag, while type is
        // only logged.
        setSLDraggable(isEnable);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        NLog.d(TAG, "setImageDrawable %s", drawable);

    }

    @Override
    public Drawable getDrawable() {
        NLog.d(TAG, "getDrawable ");
        return null;
    }

    public MagazineCallback getCallback() {
        return mCallback;
    }

    @Override
    public void setCallback(Object callback) {
        NLog.d(TAG, "setCallback %s ", callback);
        // A null callback is ignored, so any proxy set earlier stays in place.
        if(callback == null) {
            NLog.w(TAG, "systemui callback is null !");
            return;
        }

        // Wrapping the raw host object lets the rest of this class call typed MagazineCallback
        // methods while the proxy resolves them by reflection.
        mCallback = new MagazineCallbackProxy(callback);
    }

    @Override
    public void setNotificationStatus(Bundle mBundle) {
        if(mBundle == null) {
            NLog.w(TAG, "setNotificationStatus:bundle error!");
            return;
        }
        // Missing keys default to 0 for both flags and to Color.WHITE for the color, which
        // onNotificationChanged treats as no color update.
        int hasNotification = mBundle.getInt("notification_change", 0);
        int color = mBundle.getInt("notification_color", Color.WHITE);
        int isQsFully = mBundle.getInt("qs_expansion_fully", 0);

        NLog.d(TAG, "setNotificationStatus hasNotification = %d,color = %d,isQsFully = %d", hasNotification, color, isQsFully);

        onNotificationChanged(hasNotification == 1, color);
        // The status bar state is isQsFully + 1, so 0 becomes 1 and 1 becomes 2.
        // onStatusBarChanged skips only the value -1.
        onStatusBarChanged(isQsFully + 1);

        SwipeViewHelper.hidePullDownTipView(mMgzView);

        // Passes true only when qs_expansion_fully is exactly 1; any other value passes false.
        onKeyguardViewChanged(isQsFully == 1);
    }

    private void onKeyguardViewChanged(boolean b) {
        if (mController == null) return;
        mController.setKeyguardViews(b);
    }

    private void onNotificationChanged(boolean status, int color) {
        // A white color skips everything here, including the notification flag, so a Bundle
        // without notification_color changes nothing.
        if (color != Color.WHITE && mController != null) {
            mController.setNotification(status);
            // Outside preview mode the given color is applied. In preview mode the no-argument
            // update is called and the given color is not passed on.
            if (!mController.isPreviewMode()) {
                mController.onUpdateMagazineElementsColor(color);
            } else {
                mController.updateMagazineElementsColor();
            }
        }
    }

    public void onStatusBarChanged(int status) {
        if (status != -1 && mController != null) {
            mController.setStatusBarState(status);
        }
    }

    @Override
    public boolean isScrolling() {
        if (mMgzView == null) {
            NLog.d(TAG, "isScrolling MgzView is not find!");
            return false;
        }
        try {
            // The pager is found by tag. A view of another type under that tag throws
            // ClassCastException, which the catch turns into false.
            MagazineViewPager vp = (MagazineViewPager) mMgzView.findViewWithTag("Mgz_viewpager");
            return vp != null && vp.isScrolling();
        } catch (Exception e) {
            NLog.printStackTrace(e);
            return false;
        }
    }

    private void showBottomIfMenuOpen(boolean show, boolean dismissing) {
        if (mMgzView == null || mMgzView.getMagazineBottomView() == null) {
            NLog.w(TAG, "showBottomIfMenuOpen:parameter is missing!");
            return;
        }
        if (!dismissing) {
            mMgzView.getMagazineBottomView().setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
        showBottomIfMenuOpen(mMgzView.getMagazineBottomView().getMenuView());
    }

    private void showBottomIfMenuOpen(View menu){
        if(menu == null) {
            return;
        }
        boolean isOpen =  menu.getVisibility() == View.VISIBLE;
        boolean isMenuShowing = mController != null && mController.isMenuShowing();
        NLog.d(TAG, "showBottomIfMenuOpen:menu visible = %b,showing = %b", isOpen, isMenuShowing);
        if(isOpen && isMenuShowing) {
            if(mCallback != null) {
                mCallback.hideUI(5);
            }
        }
    }

    private void setSLDraggable(boolean enable) {
        if(mSmartLockscreen == null) {
            NLog.w(TAG, "setSLDraggable:SL Object is missing!");
            return;
        }
        // Only the SmartLockscreenControllerImpl implementation has its draggable flag set; other
        // implementations are left unchanged.
        if (mSmartLockscreen instanceof SmartLockscreenControllerImpl) {
            ((SmartLockscreenControllerImpl)(mSmartLockscreen)).setDraggable(enable);
        }
    }

    private void normalState(boolean isVisible) {
        NLog.d(TAG, "normalState isVisible = %b", isVisible);
        if (mSmartLockscreen != null) {
            // The bouncer state is the inverse of visibility, so a visible side status reports
            // false.
            mSmartLockscreen.onBouncerChanged(!isVisible);
        }
    }

    private void pureState() {
        NLog.d(TAG, "pureState");
        boolean startState = false;
        if (mController != null && mController.isPreviewMode()) {
            startState = true;
        }
        // Without a callback nothing is shown or hidden, even though the preview state was already
        // read.
        if (mCallback == null) {
            NLog.w(TAG, "pureState:mCallback is missing!");
            return;
        }

        // In preview mode UI type 6 is hidden through the host; otherwise it is shown.
        if (startState) {
            mCallback.hideUI(6);
        } else {
            mCallback.showUI(6);
        }
    }
}
