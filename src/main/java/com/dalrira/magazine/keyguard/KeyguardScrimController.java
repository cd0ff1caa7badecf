/*
 * Drives three scrim views over the lockscreen. The alpha scrim is shown only when there are
 * notifications and no magazine preview. The blur scrim shows an asynchronously blurred copy of
 * the root view's lockscreen bitmap. Its alpha follows swipe progress while swiping and is held at
 * 1 under the bouncer. The system-UI scrim shows a blurred copy while the keyguard is hidden but
 * the dismiss came from system UI. Each setter stores its flag and re-runs updateAlphaScrim or
 * updateBlurScrim, which recompute the view state from all current flags.
 */
package com.dalrira.magazine.keyguard;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dalrira.magazine.blur.Blur;
import com.dalrira.magazine.blur.BlurFactor;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.QKCommRunMode;

import java.lang.ref.WeakReference;

public class KeyguardScrimController {

    private static final String TAG = "kg_ScrimController";

    private static final int SWIPING_EFFECT_NONE = 0;
    private static final int SWIPING_EFFECT_DARKEN = 1;
    private static final int SWIPING_EFFECT_BLUR = 2;

    /**
     * Fixed in the constructor; when it is not SWIPING_EFFECT_BLUR, updateBlurScrim returns at
     * once, so neither blur scrim ever changes.
     */
    private int mSwipingEffect;
    private KeyguardRootView mKeyguardRootView;
    private View mAlphaScrim;
    private View mBlurScrim;
    private View mSysUIBlurScrim;
    private boolean mKeyguardShowing;
    private boolean mBouncerShowing;
    private boolean mSwiping;
    private float mSwipingProgress;
    private final Blur mBlur;
    /**
     * Armed by each updateBlurScrim pass and disarmed by reset, so a reset clears state at most
     * once between updates.
     */
    private boolean mCanReset = true;
    /**
     * Weak so this cache never keeps the lockscreen bitmap alive; once that bitmap is collected,
     * the next system-UI blur starts over.
     */
    private WeakReference<Bitmap> mLastSystemUIBlurBitmap = null;
    /**
     * True once the system-UI blur callback has applied its result for the bitmap in
     * mLastSystemUIBlurBitmap.
     */
    private boolean mhasBlurdSystemUIView;
    private boolean mHaveNotification;
    private boolean mDismissFromSystemUI;
    private boolean mMagazinePreview;

    public KeyguardScrimController(KeyguardRootView root, View alphaScrim,
            View blurScrim, View sysUIBlurScrim) {
        mKeyguardRootView = root;
        mAlphaScrim = alphaScrim;
        mBlurScrim = blurScrim;
        mSysUIBlurScrim = sysUIBlurScrim;
        mSwipingEffect = needBlur() ? SWIPING_EFFECT_BLUR : SWIPING_EFFECT_NONE;
        mBlur = new Blur();
    }

    public void setKeyguardShowing(boolean showing) {
        Log.d(TAG, "setKeyguardShowing showing:" + showing);
        mKeyguardShowing = showing;
        updateBlurScrim();
    }

    public void reset() {
        Log.d(TAG, "KeyguardScrimController reset is called reset " + mCanReset);
        if (mCanReset) {
            mLastSystemUIBlurBitmap = null;
            mhasBlurdSystemUIView = false;
            mSwiping = false;
            mSwipingProgress = 0;
            setBackground(mBlurScrim, null);
        }
        // Cleared even when nothing was reset, so back-to-back calls do nothing until
        // updateBlurScrim runs again.
        mCanReset = false;
    }

    public void setBouncerShowing(boolean bouncerShowing) {
        mBouncerShowing = bouncerShowing;
        updateBlurScrim();
    }

    public void setHaveNotification(boolean haveNotification) {
        mHaveNotification = haveNotification;
        updateAlphaScrim();
    }

    public void setMagazinePreview(boolean magazinePreview) {
        mMagazinePreview = magazinePreview;
        updateAlphaScrim();
    }

    private void updateAlphaScrim() {
        boolean visible = mHaveNotification && !mMagazinePreview;
        Log.d(TAG, "updateAlphaScrim visible:" + visible);
        mAlphaScrim.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private boolean needBlur() {
        // True unless QKCommRunMode reports isLEOS while the device is not on Oreo.
        return !QKCommRunMode.getDefault().isLEOS() || DeviceUtil.isOreoApi();
    }

    public void onSwipingStarted() {
        Log.d(TAG, "onSwipingStarted");
        mSwiping = true;
        // Blurring begins at swipe start so the image is ready as progress rises; with no blur
        // effect, only the flag changes.
        if (mSwipingEffect == SWIPING_EFFECT_BLUR) {
            startBlurScrim();
        }
    }

    public void onSwipingFinished() {
        Log.d(TAG, "onSwipingFinished");
        mSwiping = false;
    }

    public void onSwipeProgress(float progress) {
        Log.d(TAG, "onSwipeProgress progress:" + progress);
        // Unchanged progress skips the update, since the alpha depends only on the clamped value.
        if (mSwipingProgress != progress) {
            mSwipingProgress =  progress;
            updateBlurScrim();
        }
    }

    private void startBlurScrim() {
        // Nothing is blurred while both the keyguard and the bouncer are hidden.
        if (mKeyguardShowing || mBouncerShowing) {
            Log.d(TAG, "startBlurScrim");
            // Clears the previous image first, so a stale blur is not shown while the new one is
            // computed.
            setBackground(mBlurScrim, null);
            Bitmap bitmap = mKeyguardRootView.getLockscreenBitmap();
            BlurFactor blurFactor = new BlurFactor();
            // Both blur scrims use sampling 4 and radius 16.
            blurFactor.sampling = 4;
            blurFactor.radius = 16;
            mBlur.blur(bitmap, blurFactor, new Blur.Callback() {
                @Override
                public void done(Bitmap bitmap) {
                    Log.d(TAG, "startBlurScrim blur done mSwiping:" + mSwiping);
                    setBackground(mBlurScrim, bitmap);
                    // Re-applies the flags once the image lands: it stays only if swiping or the
                    // bouncer is still showing, and is cleared again otherwise.
                    updateBlurScrim();
                }
            });
        }
    }

    private void startSysUIBlurScrim() {
        if (mKeyguardShowing || mDismissFromSystemUI) {
            Log.d(TAG, "startSysUIBlurScrim");
            final Bitmap bitmap = mKeyguardRootView.getLockscreenBitmap();
            // Skips a repeat blur when the same bitmap (by equals) is still cached and its blur
            // already landed. A collected reference or an unfinished blur forces a new one.
            if (mLastSystemUIBlurBitmap != null && mLastSystemUIBlurBitmap.get() != null
                    && mLastSystemUIBlurBitmap.get().equals(bitmap) && mhasBlurdSystemUIView) {
                Log.d(TAG, "startSysUIBlurScrim same bitmap and has already blur");
                return;
            }
            mhasBlurdSystemUIView = false;
            mLastSystemUIBlurBitmap = new WeakReference<Bitmap>(bitmap);
            // The unblurred bitmap is shown at once and replaced when the blurred one arrives.
            setBackground(mSysUIBlurScrim, bitmap);
            BlurFactor blurFactor = new BlurFactor();
            blurFactor.sampling = 4;
            blurFactor.radius = 16;
            mBlur.blur(bitmap, blurFactor, new Blur.Callback() {
                @Override
                public void done(Bitmap bitmap) {
                    Log.d(TAG, "startSysUIBlurScrim blur done mSwiping:" + mSwiping);
                    setBackground(mSysUIBlurScrim, bitmap);
                    mhasBlurdSystemUIView = true;
                }
            });
        }
    }

    private void updateSysUIBlurScrim() {
        // The system-UI scrim is optional; a null view disables this path.
        if (mSysUIBlurScrim == null) {
            return;
        }
        // Shown only while the keyguard is hidden and the dismiss came from system UI. Any other
        // state hides it, drops its image and marks the blur as not done, so the next show blurs
        // again.
        if (!mKeyguardShowing && mDismissFromSystemUI) {
            startSysUIBlurScrim();
            mSysUIBlurScrim.setAlpha(1f);
        } else {
            mSysUIBlurScrim.setAlpha(0f);
            setBackground(mSysUIBlurScrim, null);
            mhasBlurdSystemUIView = false;
        }
    }

    private void updateBlurScrim() {
        if (mSwipingEffect != SWIPING_EFFECT_BLUR) {
            return;
        }
        // Any pass with the blur effect re-arms reset.
        mCanReset = true;
        updateSysUIBlurScrim();
        Log.d(TAG, "updateBlurScrim mKeyguardShowing:" + mKeyguardShowing
                + " mBouncerShowing:" + mBouncerShowing);
        if (!mKeyguardShowing && !mBouncerShowing) {
            mBlurScrim.setAlpha(0);
            setBackground(mBlurScrim, null);
            return;
        }
        if (mSwiping) {
            // Clamps to the range 0 to 1; for example, 1.3 gives alpha 1 and -0.2 gives 0.
            float progress = Math.max(0, Math.min(mSwipingProgress, 1F));
            mBlurScrim.setAlpha(progress);
        } else if (mBouncerShowing) {
            // Under the bouncer an empty scrim starts a blur; the alpha is set to 1 now and the
            // image appears when the callback lands.
            if (getBackground(mBlurScrim) == null) {
                startBlurScrim();
            }
            mBlurScrim.setAlpha(1F);
        } else {
            mBlurScrim.setAlpha(0);
            setBackground(mBlurScrim, null);
        }
    }

    private void setBackground(View view, Bitmap bitmap) {
        // An ImageView gets the bitmap as its image; any other view gets a BitmapDrawable
        // background, or none for a null bitmap.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(bitmap != null ? new BitmapDrawable(bitmap) : null);
        }
    }

    private Drawable getBackground(View view) {
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable();
        } else {
            return view.getBackground();
        }
    }

    public void setDismissFromSystemUI(boolean dismissFromSystemUI) {
        mDismissFromSystemUI = dismissFromSystemUI;
        updateBlurScrim();
    }
}
