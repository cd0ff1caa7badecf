/*
 * Receives horizontal translation from the view-pager animation and forwards it to the magazine
 * callback. It also flips the unlock-touch and face-unlock flags only when the page moves off or
 * back onto zero offset.
 */
package com.dalrira.magazine.lockscreen;

import com.nightonke.wowoviewpager.Animation.b;
import com.dalrira.magazine.newimpl.MagazineCallback;

public class LockscreenAnimateView implements b {
    private static final String TAG = "LockscreenAnimateView";
    private MagazineCallback mMagazineCallback;
    private boolean mDisableUnlockTouch;
    private boolean mDisableFaceUnlock;
    private float mTranslationX = 0F;

    public LockscreenAnimateView(MagazineCallback magazineCallback){
        mMagazineCallback = magazineCallback;
    }
    @Override
    public void setTranslationY(float translationY) {

    }

    @Override
    public void setTranslationX(float translationX) {
        mTranslationX = translationX;
        mMagazineCallback.setTranslationXUI(translationX);
        // Example: both flags start false. A move to 12.5 sends true to both callbacks once. A
        // later 20.0 sends nothing. A return to 0 sends false.
        boolean disable = (translationX != 0F);
        if (mDisableUnlockTouch != disable) {
            mDisableUnlockTouch = disable;
            mMagazineCallback.disableUnlockTouchEvent(disable);
        }
        if (mDisableFaceUnlock != disable) {
            mDisableFaceUnlock = disable;
            mMagazineCallback.setFaceUnlockEnable(disable);
        }
    }
    /**
     * Returns the last value set, or 0 before any call.
     */
    public float getTranslationXFromLocal(){
        return mTranslationX;
    }

}
