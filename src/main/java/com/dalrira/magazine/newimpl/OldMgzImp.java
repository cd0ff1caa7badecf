/*
 * Implements the same IMagazine operations by passing the flags straight to controller methods
 * such as previewModeKeyguardViewOld, setPreviewModeWithOld and bottomViewEnableWithOld, and by
 * using SystemUIHook for face unlock. Methods check the controller and the Boolean argument count,
 * then log and return on failure. No callback lookup takes place.
 */
package com.dalrira.magazine.newimpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.dalrira.magazine.R;
import com.dalrira.magazine.keyguard.KeyguardMagazineController;
import com.dalrira.magazine.keyguard.SystemUIHook;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ReflectUtils;

public class OldMgzImp implements IMagazine {
    private static final String TAG = "OldImp";

    @Override
    public boolean isFaceAlreadyUnlock(Object object) {
        // Face unlock state is read by reflection from the face unlock manager held by the hook. A
        // missing manager, or any exception (which is logged), gives false.
        if (null == object || !(object instanceof SystemUIHook)) {
            NLog.w(TAG, "isFaceAlreadyUnlock:systemuihook is missing!");
            return false;
        }
        SystemUIHook systemUIHook = (SystemUIHook) object;
        try {
            ReflectUtils faceUnlockManager = systemUIHook.getFaceUnlockManagerReflect();
            if (null != faceUnlockManager) {
                return (Boolean) faceUnlockManager.field("mAlreadyUnlcok").get();
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        return false;
    }

    @Override
    public void hideElements(final KeyguardMagazineController mgz, Boolean... args) {
        if (null == mgz) {
            NLog.w(TAG, "hideElements:KeyguardMagazineController is null!");
            return;
        }
        if (null == args || args.length < 2) {
            NLog.w(TAG, "args is error!");
            return;
        }
        // Both flags go to the controller unchanged; at least two arguments are required and any
        // extras are ignored.
        final boolean previewMode = args[0];
        final boolean animate = args[1];
        mgz.previewModeKeyguardViewOld(previewMode, animate);
    }

    /**
     * mgz is not used; the flag goes to the SystemUIHook singleton instead.
     */
    @Override
    public void setFaceUnlockEnable(KeyguardMagazineController mgz, boolean isEnable) {
        //SystemUI HOOK
        SystemUIHook.getInstance().cancelFaceLock(isEnable);
    }

    @Override
    public void bottomViewEnable(final KeyguardMagazineController mgz, Boolean... args) {
        if (null == mgz) {
            NLog.w(TAG, "bottomViewEnable:controller is error!");
            return;
        }
        if (null == args || args.length < 2) {
            NLog.w(TAG, "bottomViewEnable:args is error!");
            return;
        }
        final boolean enable = args[0];
        final boolean animate = args[1];
        mgz.bottomViewEnableWithOld(enable, animate);
    }

    //Calculate color
    @Override
    public int calculateTextColor(KeyguardMagazineController mgz, Bitmap bitmap) {
        // Unlike NewMgzImp there is no cropping and no callback. A null controller or bitmap gives
        // white; otherwise the controller measures the full bitmap.
        if (null == mgz || null == bitmap) {
            NLog.w(TAG, "controller = null or bitmap = null");
            return Color.WHITE;
        }
        return mgz.calculateTextColor(bitmap);
    }

    @Override
    public void setAllColor(KeyguardMagazineController mgz, int color) {
        NLog.w(TAG, "setAllColor:controller = %s or color = %d ", mgz, color);
        if (null == mgz) {
            NLog.w(TAG, "setAllColor:controller = null ");
            return;
        }
        // Unlike NewMgzImp, a color of -1 is not filtered out here, so any color reaches
        // setKeyguardIconColor.
        mgz.setKeyguardIconColor(color);
    }

    @Override
    public View inflateRootView(Context context) {
        if (null == context) {
            NLog.w(TAG, "inflateRootView context = null!");
            return null;
        }
        // Inflated with no parent; the keyguard_root view found inside is returned, or null if
        // that id is absent.
        View root = LayoutInflater.from(context).inflate(R.layout.keyguard_root, null);
        return root.findViewById(R.id.keyguard_root);
    }

    @Override
    public void setPreviewMode(KeyguardMagazineController mgz, Boolean... args) {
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
        // All three flags, including force, are passed through, so three arguments are the
        // minimum.
        mgz.setPreviewModeWithOld(previewMode, animate, force);
    }
}
