/*
 * Forwards each MagazineCallback call to a host object of any type by looking up a method with the
 * same name through ReflectUtils, so the host does not need to implement the interface at compile
 * time. Every method checks the wrapped object for null and passes its arguments through
 * unchanged. It catches ReflectException, logs it and returns a fallback: false for boolean
 * methods, -1 for int methods and null for the Bundle method. The only state is the wrapped
 * object, which is set once in the constructor.
 */
package com.dalrira.magazine.newimpl;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ReflectUtils;

public class MagazineCallbackProxy implements MagazineCallback {

    private static final String TAG = "MagazineCallbackProxy";

    /**
     * Host object whose methods are resolved by name. It may be null, in which case each call only
     * logs and returns its fallback, if it has one.
     */
    private Object mCallback;

    public MagazineCallbackProxy(Object callback) {
        this.mCallback = callback;
    }

    @Override
    public boolean hideUI(int type) {
        boolean result = false;
        NLog.d(TAG, "hideUI = %d", type);
        if (mCallback != null) {
            try {
                // If the host has no matching hideUI method, ReflectUtils throws. The catch keeps
                // the false default, so the caller sees the request as not handled.
                result = ReflectUtils.reflect(mCallback).method("hideUI", type).<Boolean>get();
            } catch (ReflectUtils.ReflectException e) {
                NLog.d(TAG, "Reflect hideUI fail! %d", type);
            }
        }
        return result;
    }

    @Override
    public int getUIColor(final Bitmap b) {
        // -1 is the color handed back when there is no host or the reflective call fails. Callers
        // receive it as an ordinary int.
        int result = -1;
        if (mCallback != null) {
            try {
                result = ReflectUtils.reflect(mCallback).method("getUIColor", b).<Integer>get();
            } catch (ReflectUtils.ReflectException e) {
                NLog.d(TAG, "Reflect getUIColor fail!");
            }
        }
        // Logged after the call, so the log shows the value actually returned, including the
        // fallback.
        NLog.d(TAG, "getUIColor=%d", result);
        return result;
    }

    @Override
    public boolean showUI(int type) {
        boolean result = false;
        NLog.d(TAG, "showUI = %d", type);
        if (mCallback != null) {
            try {
                result = ReflectUtils.reflect(mCallback).method("showUI", type).<Boolean>get();
            } catch (ReflectUtils.ReflectException e) {
                NLog.d(TAG, "Reflect showUI fail!");
            }
        }
        return result;
    }

    @Override
    public boolean setTranslationXUI(float translationX) {
        boolean result = false;
        NLog.d(TAG, "setTranslationXUI = %f", translationX);
        if (mCallback != null) {
            try {
                result = ReflectUtils.reflect(mCallback).method("setTranslationXUI", translationX).<Boolean>get();
            } catch (ReflectUtils.ReflectException e) {
                NLog.d(TAG, "Reflect setTranslationXUI fail!");
            }
        }
        return result;
    }

    @Override
    public void disableUnlockTouchEvent(boolean set) {
        NLog.d(TAG, "disableUnlockTouchEvent = %b", set);
        if (mCallback != null) {
            try {
                // Unlike the methods that return a value, this one never reads the result of the
                // reflective call. Only a ReflectException is handled.
                ReflectUtils.reflect(mCallback).method("disableUnlockTouchEvent", set);
            } catch (ReflectUtils.ReflectException e) {
                NLog.d(TAG, "Reflect disableUnlockTouchEvent fail!");
            }
        }
    }

    @Override
    public boolean executeRunnableDismissingKeyguard(Runnable runnable, Runnable cancelAction
            , boolean dismissShade, boolean afterKeyguardGone, boolean deferred){
        boolean result = false;
        if (mCallback != null) {
            try {
                // The host method is looked up with these five arguments in this order: two
                // Runnables followed by three booleans.
                result = ReflectUtils.reflect(mCallback).method("executeRunnableDismissingKeyguard", runnable, cancelAction
                        , dismissShade, afterKeyguardGone, deferred).<Boolean>get();
            } catch (ReflectUtils.ReflectException e) {
                NLog.d(TAG, "Reflect executeRunnableDismissingKeyguard fail!");
            }
        }
        return result;
    }

    @Override
    public void setUIColor(int textColor,int dateTextColor) {
        NLog.d(TAG, "setUIColor = %d %d", textColor,dateTextColor);
        if (mCallback != null) {
            try {
                // Whatever the host returns is discarded, because this method has no result of its
                // own.
                ReflectUtils.reflect(mCallback).method("setUIColor", textColor,dateTextColor).get();
            } catch (ReflectUtils.ReflectException e) {
                NLog.d(TAG, "Reflect setUIColor fail!");
            }
        }
    }

    @Override
    public void setFaceUnlockEnable(boolean enable) {
        NLog.d(TAG, "setFaceUnlockEnable = %b", enable);
        if (mCallback != null) {
            try {
                ReflectUtils.reflect(mCallback).method("setFaceUnlockEnable", enable);
            } catch (ReflectUtils.ReflectException e) {
                NLog.d(TAG, "Reflect setFaceUnlockEnable fail!");
            }
        }
    }

    @Override
    public boolean isFaceAlreadyUnlock() {
        boolean isUnlock = false;
        NLog.d(TAG, "isFaceAlreadyUnlock ");
        if (mCallback != null) {
            try {
                isUnlock = ReflectUtils.reflect(mCallback).method("isFaceAlreadyUnlock").<Boolean>get();
            } catch (ReflectUtils.ReflectException e) {
                NLog.d(TAG, "Reflect isFaceAlreadyUnlock fail!");
            }
        } else {
            NLog.w(TAG, "isFaceAlreadyUnlock:callback is missing! ");
        }
        return isUnlock;
    }

    @Override
    public int getTouchAreaViewAtPosition(float x, float y){
        // -1 is the position reported when there is no host or the reflective call fails.
        int position = -1;
        NLog.d(TAG, "getTouchAreaViewAtPosition");
        if (mCallback != null) {
            try {
                position = ReflectUtils.reflect(mCallback).method("getTouchAreaViewAtPosition", x, y).<Integer>get();
            } catch (ReflectUtils.ReflectException e) {
                NLog.d(TAG, "Reflect getTouchAreaViewAtPosition fail!");
            }
        } else {
            NLog.w(TAG, "getTouchAreaViewAtPosition:callback is missing! ");
        }
        return position;
    }

    @Override
    public Bundle isCornerIconEnable(int iconType){
        // Stays null unless the host returns a Bundle, so callers get null both for a missing host
        // and for a failed call.
        Bundle bd = null;
        NLog.d(TAG, "isCornerIconEnable:type= %d",iconType);
        if (mCallback != null) {
            try {
                bd = ReflectUtils.reflect(mCallback).method("isCornerIconEnable", iconType).get();
            } catch (ReflectUtils.ReflectException e) {
                NLog.d(TAG, "Reflect isCornerIconEnable fail!");
            }
        } else {
            NLog.w(TAG, "isFaceAlreadyUnlock:callback is missing! ");
        }
        return bd;
    }

    @Override
    public void setFingerprint(boolean enable) {
        NLog.d(TAG, "setFingerprint = %b", enable);
        if (mCallback != null) {
            try {
                ReflectUtils.reflect(mCallback).method("setFingerprint", enable);
            } catch (ReflectUtils.ReflectException e) {
                NLog.d(TAG, "Reflect setFingerprint fail!");
            }
        }
    }

    @Override
    public boolean isUnlockTypeEnable(int typeId){
        NLog.d(TAG, "isUnlockTypeEnable= %d",typeId);
        boolean isFaceUnlock = false;
        if (mCallback != null) {
            try {
                // typeId is passed to the host exactly as received. The proxy attaches no meaning
                // to any value.
                isFaceUnlock = ReflectUtils.reflect(mCallback).method("isUnlockTypeEnable",typeId).<Boolean>get();
            } catch (ReflectUtils.ReflectException e) {
                NLog.d(TAG, "Reflect isUnlockTypeEnable fail!");
            }
        } else {
            NLog.w(TAG, "isUnlockTypeEnable:callback is missing! ");
        }
        return isFaceUnlock;
    }
}
