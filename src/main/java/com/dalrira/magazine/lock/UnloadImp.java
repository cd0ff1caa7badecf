/*
 * A NewMgzImp variant whose root is the MagazineActivityView inside layout_magazine_activity_view.
 * Most overrides just delegate to the superclass. bottomViewEnable also toggles the view's bottom
 * area, and hideElements shows or hides the time/date block in the controller's container. The
 * view is cached in mView when inflated and otherwise looked up lazily from the container.
 */
package com.dalrira.magazine.lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.dalrira.magazine.R;
import com.dalrira.magazine.keyguard.KeyguardMagazineController;
import com.dalrira.magazine.newimpl.NewMgzImp;
import com.dalrira.magazine.utils.NLog;

public class UnloadImp extends NewMgzImp {
    private static final String TAG = "UnloadImp";
    private MagazineActivityView mView;


    @Override
    public View inflateRootView(Context context) {
        if (context == null) {
            NLog.w(TAG, "inflateRootView context = null!");
            return null;
        }
        // Inflated with no parent. The inner backdrop view is returned and cached, not the
        // layout's top view.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_magazine_activity_view, null);
        mView = (MagazineActivityView) view.findViewById(R.id.keyguard_backdrop);
        NLog.d(TAG, "inflateRootView view= %s", mView);
        return mView;
    }

    @Override
    public void setPreviewMode(KeyguardMagazineController controller, Boolean... value) {
        super.setPreviewMode(controller, value);
    }


    @Override
    public void setAllColor(KeyguardMagazineController controller, int text_color_light) {
        super.setAllColor(controller, text_color_light);
    }

    @Override
    public int calculateTextColor(KeyguardMagazineController controller, Bitmap bmp) {
        return super.calculateTextColor(controller, bmp);
    }

    /**
     * The superclass runs first, whatever the arguments. value[0] is enable and value[1] is
     * animate; with fewer than two values the method logs and returns.
     */
    @Override
    public void bottomViewEnable(KeyguardMagazineController controller, Boolean... value) {
        super.bottomViewEnable(controller, value);
        if (controller == null) {
            NLog.w(TAG, "bottomViewEnable:controller is error!");
            return;
        }
        if (value == null || value.length < 2) {
            NLog.w(TAG, "bottomViewEnable:args is error!");
            return;
        }
        boolean enable = value[0];
        boolean animate = value[1];
        NLog.d(TAG, "bottomViewEnable enable = %b animate = %b view=%s", enable, animate, mView);
        MagazineActivityView view = getView(controller);

        if (view != null) {
            // Only the enable flag reaches the view.
            view.setBottomView(enable);

        }
    }

    @Override
    public void hideElements(KeyguardMagazineController controller, Boolean... value) {
        NLog.d(TAG, "hideElements ");
        if (controller != null && controller.mContainer != null) {
            View view = controller.mContainer.findViewById(R.id.time_date_content);
            if (view != null) {
                boolean supportKeyguardElements = controller.isSupportKeyguardElements();
                // When keyguard elements are supported, the block becomes INVISIBLE, which hides
                // it but keeps its layout space.
                view.setVisibility(supportKeyguardElements ? View.INVISIBLE : View.VISIBLE);
            }
        } else {
            NLog.w(TAG, "hideElements:KeyguardMagazineController or Container is null!");
        }
    }

    @Override
    public void setFaceUnlockEnable(KeyguardMagazineController controller, boolean enable) {
        super.setFaceUnlockEnable(controller, enable);
    }

    @Override
    public boolean isFaceAlreadyUnlock(Object mKeyguardUpdateMonitor) {
        return super.isFaceAlreadyUnlock(mKeyguardUpdateMonitor);
    }

    /**
     * The lookup happens only while mView is null; once found, the view is kept for later calls.
     */
    private MagazineActivityView getView(KeyguardMagazineController controller) {
        if (mView == null && controller != null && controller.mContainer != null) {
            mView = (MagazineActivityView) controller.mContainer.findViewById(R.id.keyguard_backdrop);
        }
        return mView;
    }
}
