/*
 * Adapts the magazine keyguard behaviour for a UI variant. When the controller reports support for
 * keyguard elements, requests to show or enable the bottom bar become callback.hideUI(5);
 * otherwise they pass through to NewMgzImp unchanged. Entering or leaving preview mode runs the
 * parent logic first and then resize. resize hides the bottom view's line for ads, toggles
 * fingerprint and pull-down through the callback and controller, and reads two corner-icon bundles
 * before resizing the MuiBottomView. Each path looks up the controller's callback with
 * findCallback.
 */
package com.dalrira.magazine.mui;

import android.os.Bundle;

import com.dalrira.magazine.keyguard.KeyguardMagazineController;
import com.dalrira.magazine.keyguard.MagazineBottomView;
import com.dalrira.magazine.keyguard.pulldown.SwipeViewHelper;
import com.dalrira.magazine.newimpl.MagazineCallback;
import com.dalrira.magazine.newimpl.NewMgzImp;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QKCommRunMode;

public class MuiImp extends NewMgzImp {
    private static final String TAG = "MuiImp";

    /**
     * The controller is checked only after a non-null callback, so it must be non-null in that
     * case. When it supports keyguard elements the bar is hidden and the parent's show logic is
     * skipped. A null callback only logs.
     */
    @Override
    protected void showBottomIfMenuShutDown(MagazineCallback callback, KeyguardMagazineController controller) {
        if (null != callback) {
            boolean isHideBottom = controller.isSupportKeyguardElements();
            NLog.d(TAG, "mui:showBottomIfMenuShutDown:isHideBottom= %b", isHideBottom);
            if (isHideBottom) {
                callback.hideUI(5);
                return;
            }
            super.showBottomIfMenuShutDown(callback, controller);
        } else {
            NLog.w(TAG, "mui:showBottomIfMenuShutDown:callback = null");
        }
    }

    /**
     * The same gate as showBottomIfMenuShutDown applies, but the callback is found from the
     * controller. The datas flags reach the parent unchanged only when keyguard elements are not
     * supported.
     */
    @Override
    public void bottomViewEnable(KeyguardMagazineController controller, Boolean... datas) {
        MagazineCallback callback = findCallback(controller);
        if (null == callback) {
            NLog.w(TAG, "mui:bottomViewEnable:callback = null");
            return;
        }
        boolean isHideBottom = controller.isSupportKeyguardElements();
        NLog.d(TAG, "mui:bottomViewEnable:isHideBottom= %b", isHideBottom);
        if (isHideBottom) {
            callback.hideUI(5);
            return;
        }
        super.bottomViewEnable(controller, datas);
    }

    /**
     * The parent runs first so its preview state is in place before resizing. Null or empty datas
     * skip resize, and datas[0] is taken as the preview flag.
     */
    @Override
    public void setPreviewMode(KeyguardMagazineController controller, Boolean... datas) {
        super.setPreviewMode(controller, datas);
        if (datas == null || datas.length < 1) {
            return;
        }
        NLog.d(TAG, "setPreviewMode:%b", datas[0]);
        resize(controller, datas[0]);
    }

    /**
     * datas[0] is the preview flag and the optional datas[1] is the elder flag. For example,
     * resize(c, true) previews with the elder flag taken from QKCommRunMode. The method returns
     * without change if there is no bottom view or it is not a MuiBottomView.
     */
    public void resize(KeyguardMagazineController controller, Boolean... datas) {
        if (controller == null || controller.getMagazineBottomView() == null) {
            NLog.w(TAG, "mui:resize:check controller or bottom view!");
            return;
        }
        if (datas == null || datas.length < 1) {
            NLog.w(TAG, "mui:resize:check preview args!");
            return;
        }
        boolean isPreview = datas[0];
        boolean isElder = (datas.length < 2) ? QKCommRunMode.getDefault().isElderModel() : datas[1];
        MagazineBottomView mv = controller.getMagazineBottomView();
        if (!(mv instanceof MuiBottomView)) {
            NLog.w(TAG, "mui:resize:check type!");
            return;
        }
        MuiBottomView bv = (MuiBottomView) mv;
        hideLineViewIfAd(controller.isAd(), bv);
        MagazineCallback callback = findCallback(controller);
        if (callback == null) {
            NLog.w(TAG, "mui:resize:check callback!");
            // Without a callback the view is still resized, with null icon bundles, and
            // fingerprint and pull-down are left alone.
            bv.resize(null, null, isPreview, isElder);
            return;
        }
        // Fingerprint is turned off while previewing and back on when preview ends.
        callback.setFingerprint(!isPreview);
        setSLEnable(isPreview, controller, callback);
        // The bundles for indices 1 and 0 become resize's first and second arguments respectively.
        Bundle isCamera = callback.isCornerIconEnable(1);
        Bundle isMemo = callback.isCornerIconEnable(0);
        bv.resize(isCamera, isMemo, isPreview, isElder);
    }

    /**
     * Only an ad dims the line. A non-ad leaves the line as it is, so a line dimmed earlier is not
     * restored here.
     */
    private void hideLineViewIfAd(boolean isAd, MuiBottomView bv) {
        if (!isAd || bv == null) {
            return;
        }
        bv.setLineAlpha(false);
    }

    /**
     * controller.setSLEnable gets the preview flag only when pull-down is needed and unlock type 0
     * is enabled; otherwise its state is left untouched.
     */
    private void setSLEnable(boolean isPreview, KeyguardMagazineController controller, MagazineCallback callback) {
        if (!SwipeViewHelper.needPullDown()) {
            return;
        }
        if (!callback.isUnlockTypeEnable(0)) {
            return;
        }
        NLog.d(TAG, "mui:setSLEnable:isPreview = %b", isPreview);
        controller.setSLEnable(isPreview);
    }
}
