/*
 * Drives the keyguard magazine through a MagazineCallback taken from the controller's container
 * view: it switches preview on and off, shows or hides numbered UI codes, and picks text colors.
 * Each method that needs the callback gets it from findCallback first. If the container is missing
 * or is not a MagazineView, the method logs and returns, or falls back to white. Entering preview
 * hides codes 2, 3, 4 and 7 (and 6 when allowed) and sets code 5 from the menu state. Leaving
 * preview either hides or shows them all, depending on the current item.
 */
package com.dalrira.magazine.newimpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.dalrira.magazine.R;
import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.keyguard.KeyguardMagazineController;
import com.dalrira.magazine.keyguard.PureMEOverlapping;
import com.dalrira.magazine.newimpl.view.MagazineView;
import com.dalrira.magazine.utils.NLog;

public class NewMgzImp implements IMagazine {
    private static final String TAG = "NewImp";

    @Override
    public boolean isFaceAlreadyUnlock(Object object) {
        // Only a MagazineCallback can answer. A null or other object gives false, and so does an
        // exception from the callback, which is logged.
        if (null == object) return false;
        try {
            if (object instanceof MagazineCallback) {
                MagazineCallback callback = (MagazineCallback) object;
                return callback.isFaceAlreadyUnlock();
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        return false;
    }

    @Override
    public void hideElements(final KeyguardMagazineController mgz, Boolean... args) {
        NLog.d(TAG, "hideElements ");
        if (null == mgz) {
            NLog.w(TAG, "hideElements:KeyguardMagazineController is null!");
            return;
        }
        // Both flags are unboxed below, so at least two arguments are required; any extras are
        // ignored.
        if (null == args || args.length < 2) {
            NLog.w(TAG, "args is error!");
            return;
        }
        final boolean previewMode = args[0];
        final boolean animate = args[1];
        NLog.d(TAG, "hideElements previewMode = %b animate = %b", previewMode, animate);
        final MagazineCallback callback = findCallback(mgz);
        if (null == callback) {
            NLog.w(TAG, "hideElements:Can not find system ui call back!");
            return;
        }
        // With previewMode true this matches the branch in setPreviewMode. For example,
        // hideElements(mgz, true, false) hides codes 2, 3, 4 and 7 and shows code 5 if no menu is
        // open. Unlike setPreviewMode, it leaves the magazine view, the colors and face unlock
        // alone.
        if (previewMode) {
            hideElements(callback, mgz);
            showBottomIfMenuShutDown(callback, mgz);
        } else {
            showAllIfNecessary(callback, mgz);
        }
    }

    @Override
    public void setFaceUnlockEnable(KeyguardMagazineController mgz, boolean isEnable) {
        // findCallback already handles a null controller, so no separate check is needed here.
        MagazineCallback callback = findCallback(mgz);
        if (null == callback) {
            NLog.w(TAG, "setFaceUnlockEnable:callback = null");
            return;
        }
        callback.setFaceUnlockEnable(isEnable);
    }

    @Override
    public void bottomViewEnable(final KeyguardMagazineController mgz, Boolean... args) {
        MagazineCallback callback = findCallback(mgz);
        if (null == callback) {
            NLog.w(TAG, "bottomViewEnable:callback = null");
            return;
        }
        if (null == args || args.length < 2) {
            NLog.w(TAG, "bottomViewEnable:args is error!");
            return;
        }
        final boolean enable = args[0];
        final boolean animate = args[1];
        NLog.d(TAG, "bottomViewEnable enable = %b animate = %b", enable, animate);
        // Code 5 is the same one showBottomIfMenuShutDown sets from the menu state, so a later
        // preview change can override what is set here.
        if (enable) {
            callback.showUI(5);
        } else {
            callback.hideUI(5);
        }
    }

    @Override
    public int calculateTextColor(KeyguardMagazineController mgz, Bitmap bitmap) {
        // The color is resolved in order: no callback gives white, then the abroad path, then the
        // cropped bitmap, and last the controller's own calculation.
        MagazineCallback callback = findCallback(mgz);
        if (null == callback) {
            NLog.w(TAG, "calculateTextColor:callback = null");
            return Color.WHITE;
        }
        // When Helper.isAbroad() is true, the callback measures the uncropped bitmap directly.
        if (null == mgz || Helper.isAbroad()) {
            return callback.getUIColor(bitmap);
        }
        Bitmap newBmp = null;
        try {
            // If cropping returns null or throws, control falls through to mgz.calculateTextColor
            // on the original bitmap.
            newBmp = mgz.getCropBitmap(bitmap);
            if (null != newBmp) {//获取裁剪过bitmap的颜色
                return callback.getUIColor(newBmp);
            }
        } catch (Exception e) {
            NLog.w(TAG, "calculateTextColor:getColor fail! %s", e.getMessage());
        } finally {
            // The getUIColor result is computed before this finally block runs, so recycling the
            // cropped bitmap here cannot change it. Only the cropped bitmap is recycled; the
            // caller's bitmap is left alone.
            if (newBmp != null && !newBmp.isRecycled()) {
                newBmp.recycle();
            }
        }
        //Bitmap为空,直接读取原图的颜色.
        return mgz.calculateTextColor(bitmap);
    }

    @Override
    public void setAllColor(KeyguardMagazineController mgz, int color) {
        // A color of -1 is rejected, so neither the controller elements nor the system UI are
        // updated for it.
        if (null == mgz || color == -1) {
            NLog.w(TAG, "setAllColor:controller = null or color = -1 ");
            return;
        }
        // Controller elements are recolored first, then the same color goes to the callback under
        // code 5.
        mgz.onUpdateMagazineElementsColor(color);
        setSystemUIColor(mgz, color);
    }

    @Override
    public View inflateRootView(final Context context) {
        if (null == context) {
            NLog.w(TAG, "inflateRootView context = null!");
            return null;
        }
        // The layout is inflated with no parent and only its keyguard_backdrop child is returned;
        // if that id is absent, findViewById gives null.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_magazineview, null);
        return root.findViewById(R.id.keyguard_backdrop);
    }

    @Override
    public void setPreviewMode(final KeyguardMagazineController mgz, Boolean... args) {
        if (null == mgz) {
            NLog.w(TAG, "KeyguardMagazineController is null!");
            return;
        }
        if (null == args || args.length < 3) {
            NLog.w(TAG, "args is error!");
            return;
        }
        final boolean previewMode = args[0];
        final boolean animate = args[1];
        final boolean force = args[2];
        final MagazineCallback callback = findCallback(mgz);
        if (null == callback) {
            NLog.w(TAG, "Can not find system ui call back!");
            return;
        }
        NLog.d(TAG, "previewMode = %b animate = %b force = %b", previewMode, animate, force);
        if (previewMode) {
            hideElements(callback, mgz);
            showBottomIfMenuShutDown(callback, mgz);
        } else {
            showAllIfNecessary(callback, mgz);
        }
        // This runs after element visibility is set. For example, setPreviewMode(mgz, true, false,
        // false) hides codes 2, 3, 4 and 7 and sets code 5 from the menu state. It then switches
        // the magazine view into preview without animation, recolors the elements and calls
        // setFaceUnlockEnable(true).
        mgz.previewModeMagazineView(previewMode, animate);
        mgz.updateMagazineElementsColor();
        //Face Unlock Protected
        callback.setFaceUnlockEnable(previewMode);
    }

    /**
     * Sends the color to the callback under code 5 only; a missing callback makes this a silent
     * no-op.
     */
    private void setSystemUIColor(KeyguardMagazineController mgz, int color) {
        NLog.d(TAG, "setSystemUIColor");
        if (null == mgz) {
            NLog.w(TAG, "controller = null or do not preview mode! %s", mgz);
            return;
        }
        //Icon Text Color Update
        final MagazineCallback callback = findCallback(mgz);
        if (null == callback) return;
        callback.setUIColor(color, 5);
    }

    /**
     * Hides codes 3, 2, 4 and 7 unconditionally. Code 6 is hidden only when the controller should
     * show the magazine and PureMEOverlapping is enabled. showElements mirrors this, so the two
     * code lists must stay in step.
     */
    private void hideElements(final MagazineCallback callback, KeyguardMagazineController mgz) {
        if (null == callback) return;
        callback.hideUI(3);
        callback.hideUI(2);
        callback.hideUI(4);
        callback.hideUI(7);
        boolean needShowInMEProduct = mgz != null && mgz.shouldShowKeyguardMagazine() && PureMEOverlapping.isEnable();
        if (needShowInMEProduct) {
            callback.hideUI(6);
        }
    }

    private void showElements(final MagazineCallback callback, KeyguardMagazineController mgz) {
        if (null == callback) return;
        callback.showUI(3);
        callback.showUI(2);
        callback.showUI(4);
        callback.showUI(7);
        boolean needShowInMEProduct = mgz != null && mgz.shouldShowKeyguardMagazine() && PureMEOverlapping.isEnable();
        if (needShowInMEProduct) {
            callback.showUI(6);
        }
    }

    /**
     * Sets code 5 from the menu state: shown when no menu is open, hidden while one is. A null
     * argument skips the change.
     */
    protected void showBottomIfMenuShutDown(MagazineCallback callback, KeyguardMagazineController mgz) {
        if (null == callback || mgz == null) return;
        if (!mgz.isMenuShowing()) {
            callback.showUI(5);
        } else {//hide
            callback.hideUI(5);
        }
        NLog.d(TAG, "controller.isMenuShowing():%b", mgz.isMenuShowing());
    }

    /**
     * Callers reach this only after findCallback succeeded on mgz, which implies mgz is non-null;
     * this method dereferences it directly.
     */
    private void showAllIfNecessary(final MagazineCallback callback, KeyguardMagazineController mgz) {
        //当前页有锁屏元素，隐藏所有锁屏元素！
        if (mgz.isSupportKeyguardElements()) {
            // In this branch code 5 keeps its previous state, while the other branch resets it
            // from the menu state.
            NLog.d(TAG, "showAllIfNecessary:cur item ,we do not need to show keyguard elements!");
            hideElements(callback, mgz);
        } else {//显示所有锁屏元素！
            showElements(callback, mgz);
            //判断是否显示底部区域
            showBottomIfMenuShutDown(callback, mgz);
        }
    }

    /**
     * Returns null when the controller is null, its mContainer is null, or that view is not a
     * MagazineView. Each caller in this class treats null as a reason to return early or to return
     * white.
     */
    protected MagazineCallback findCallback(KeyguardMagazineController mgz) {
        if (null == mgz) {
            NLog.w(TAG, "findCallback:KeyguardMagazineController is null!");
            return null;
        }
        final View view = mgz.mContainer;
        if (null == view) {
            NLog.w(TAG, "ContainerView is null!");
            return null;
        }
        if (!(view instanceof MagazineView)) {
            NLog.w(TAG, "MagazineView type is not match!");
            return null;
        }
        return ((MagazineView) view).getCallback();
    }
}
