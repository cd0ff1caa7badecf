/*
 * Wraps a system status bar object held in mObject and reaches its private fields and methods
 * through reflection. The constructor resolves each Field and Method handle once. It picks the
 * class to search by API level and retries on the runtime class when the first lookup gives null.
 * Each public accessor checks its handle first and returns null, false or true, or does nothing,
 * when the handle is missing; when the reflective call throws, it logs instead of rethrowing. The
 * constructor also takes the heads-up notification view, makes its content holder wrap its
 * content, and registers a listener so that children added there go to the NotificationController
 * supplied later through setNotificationController.
 */
package com.dalrira.magazine.keyguard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalrira.magazine.keyguard.notification.NotificationController;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QKCommRunMode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarHelper extends ReflectObjectHelper {
    private static final String TAG = "StatusBarHelper";
    private Field mBackdropBackField;
    private Field mBackdropField;
    private Field mLockscreenWallpaperField;
    private Field mKgNotifyPaddingBottomField;
    private Field mQikuBaseStatusBarField;
    private Field mHeadsUpNotificationViewField;
    private Field mImageBlurViewField;
    private Method mUpdateRowStatesMethod = null;
    private Method mUpdateKeyguardStateMethod = null;
    private Method mStartActivityMethod = null;
    private Method mStartActivityDismissingKeyguardMethod = null;
    private Method mStartActivityDismissKeyguardMethod = null;
    private Field mNotificationDataField = null;
    private Method mIsKeyguardMethod = null;
    private Field mIsDefaultLockScreenField = null;
    private Field mNotificationRedPacketView2Field = null;
    private Method mPlayLuckyMoneySoundMethod = null;
    private Field mKeyguardMaxNotificationCountField = null;
    private Method mAnimateCollapsePanelsMethod = null;
    /**
     * Read once in the constructor, so later reassignments of the wrapped object's field are not
     * seen here; getHeadsUpNotificationView reads the field again each time it is called.
     */
    private View mHeadsUpNotificationView = null;
    /**
     * Stays null until setNotificationController is called; until then, children added to the
     * content holder are not passed on.
     */
    private NotificationController mNotificationController = null;
    private Method mResetHeadsUpDecayTimerMethod = null;
    private Method mSetBlurBitmapMethod = null;
    private Method mSetBlurBgVisibilityMethod = null;
    private Method mSetBlurBitmapAlphaMethod = null;
    private Method mIsOnKeyguardMethod = null;
    private Method mIsForbidDragMethod = null;
    private Field mKeyguardIconOverflowContainerField = null;
    private Field mOverflowClickListenerField = null;
    private Method mGetBarStateMethod = null;
    private Method mIsCameraAllowedByAdminMethod = null;

    /**
     * Set only when the heads-up view is a ViewGroup holding a ViewGroup with id content_holder;
     * otherwise getContentHolder returns null.
     */
    private ViewGroup mContentHolder = null;

    Handler mHandler = new Handler(Looper.getMainLooper());

    public StatusBarHelper(Object obj) {
        super(obj);
        Class<?> cls = mObject.getClass();

        // On Oreo and later the members are looked up on the class itself, before that on its superclass
        Class<?> baseStatusBarClass = DeviceUtil.hasOreoApi() ? cls : cls.getSuperclass();
        // getSuperclass returns null only when the wrapped object's class is Object; then none of
        // this block runs and only the fallback lookups below fill the handles.
        if(baseStatusBarClass != null) {
            mBackdropBackField = getField(baseStatusBarClass, "mBackdropBack");
            mBackdropField = getField(baseStatusBarClass, "mBackdrop");
            // mLockscreenWallpaper is looked up only on Nougat or later, so on older releases
            // getLockscreenWallpaper always returns null.
            if(DeviceUtil.hasNougatApi()) {
                mLockscreenWallpaperField = getField(baseStatusBarClass, "mLockscreenWallpaper");
            }

            mKgNotifyPaddingBottomField = getField(baseStatusBarClass, "mKgNotifyPaddingBottom");
            mQikuBaseStatusBarField = getField(baseStatusBarClass, "mQikuBaseStatusBar");
            // Before Oreo, updateRowStates is looked up on the superclass; from Oreo on, the
            // lookup further down uses the runtime class, so just one of the two branches sets
            // this handle.
            if(!DeviceUtil.hasOreoApi()) {
                mUpdateRowStatesMethod = getMethod(baseStatusBarClass, "updateRowStates");
            }

            mHeadsUpNotificationViewField = getField(baseStatusBarClass, "mHeadsUpNotificationView");

            mImageBlurViewField = getField(baseStatusBarClass, "mImageBlur");

            mNotificationDataField = getField(baseStatusBarClass, "mNotificationData");
            mIsKeyguardMethod = getMethod(baseStatusBarClass, "isKeyguard");

            // These three members are looked up only when isLollipopApi holds; on other releases
            // their accessors do nothing or return null.
            if (DeviceUtil.isLollipopApi()) {
                mIsDefaultLockScreenField = getField(baseStatusBarClass, "mIsDefaultLockScreen");
                mNotificationRedPacketView2Field = getField(baseStatusBarClass, "notificationRedPacketView2");
                mPlayLuckyMoneySoundMethod = getMethod(baseStatusBarClass, "playLuckyMoneySound");
            }

            mKeyguardMaxNotificationCountField = getField(baseStatusBarClass, "mKeyguardMaxNotificationCount");

            mIsOnKeyguardMethod = getMethod(baseStatusBarClass, "isOnKeyguard");
            mIsForbidDragMethod = getMethod(baseStatusBarClass, "isDragForbidOnkeyguard");
            mKeyguardIconOverflowContainerField = getField(baseStatusBarClass, "mKeyguardIconOverflowContainer");
        }

        // Fallback: when the first lookup found nothing or the superclass was null, retry on the
        // runtime class itself. On Oreo both classes are the same, so the retry repeats the same
        // search.
        if (mBackdropBackField == null) {
            mBackdropBackField = getField(cls, "mBackdropBack");
        }

        if (mBackdropField == null) {
            mBackdropField = getField(cls, "mBackdrop");
        }

        if(DeviceUtil.hasNougatApi() && mLockscreenWallpaperField == null) {
            mLockscreenWallpaperField = getField(cls, "mLockscreenWallpaper");
        }

        if(DeviceUtil.hasOreoApi()) {
            mUpdateRowStatesMethod = getMethod(cls, "updateRowStates");
        }

        if(mKeyguardMaxNotificationCountField == null) {
            mKeyguardMaxNotificationCountField = getField(cls, "mKeyguardMaxNotificationCount");
        }

        // These methods are looked up only on the runtime class, with the parameter types given
        // here; the arguments passed to invoke later must match these types.
        mUpdateKeyguardStateMethod = getMethod(cls, "updateKeyguardState", boolean.class, boolean.class);
        mStartActivityMethod = getMethod(cls, "startActivity", android.content.Intent.class, boolean.class);
        mStartActivityDismissingKeyguardMethod = getMethod(cls, "startActivityDismissingKeyguard",
                android.content.Intent.class, int.class, boolean.class, boolean.class);
        mStartActivityDismissKeyguardMethod = getMethod(cls, "postStartActivityDismissingKeyguard",
                android.content.Intent.class, int.class);
        mAnimateCollapsePanelsMethod = getMethod(cls, "animateCollapsePanels", int.class);
        mResetHeadsUpDecayTimerMethod = getMethod(cls, "resetHeadsUpDecayTimer");

        if (mImageBlurViewField == null) {
            mImageBlurViewField = getField(cls, "mImageBlur");
        }

        if (mNotificationDataField == null) {
            mNotificationDataField = getField(cls, "mNotificationData");
        }

        // Must run after mHeadsUpNotificationViewField is resolved above; otherwise this returns
        // null and no content holder or listener is set up.
        mHeadsUpNotificationView = getHeadsUpNotificationView();
        if(mHeadsUpNotificationView instanceof ViewGroup) {
            // The id is resolved by name through ResIdentifier, and the child has to be in the
            // heads-up view's hierarchy when this constructor runs.
            View mContentHolderTmp = mHeadsUpNotificationView.findViewById(ResIdentifier.getId("content_holder"));
            if(mContentHolderTmp instanceof ViewGroup) {
                mContentHolder = (ViewGroup)mContentHolderTmp;
                try {
                    // A WRAP_CONTENT height lets the holder size itself to whatever child is
                    // added. If getLayoutParams returns null, the NullPointerException is caught
                    // and logged, and the listener below is still installed.
                    ViewGroup.LayoutParams params = mContentHolder.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mContentHolder.setLayoutParams(params);
                } catch (Exception e) {
                    Log.e(TAG, "mContentHolder e:" + e);
                }

                ViewGroup viewGroup = mContentHolder;
                // From here on, each child added to the holder triggers
                // mOnHierarchyChangeListener.
                viewGroup.setOnHierarchyChangeListener(mOnHierarchyChangeListener);
            }
        }

        mSetBlurBitmapMethod = getMethod(cls, "setBlurBitmap", Bitmap.class);
        mSetBlurBgVisibilityMethod = getMethod(cls, "setBlurBgVisibility", int.class);
        mSetBlurBitmapAlphaMethod = getMethod(cls, "setBlurBitmapAlpha", float.class);
        if(mKeyguardIconOverflowContainerField == null) {
            mKeyguardIconOverflowContainerField = getField(cls, "mKeyguardIconOverflowContainer");
        }
        mOverflowClickListenerField = getField(cls, "mOverflowClickListener");
        mGetBarStateMethod = getMethod(cls, "getBarState");
        if(mIsCameraAllowedByAdminMethod == null) {
            mIsCameraAllowedByAdminMethod = getMethod(cls, "isCameraAllowedByAdmin");
        }
    }

    /**
     * Returns null when the field was not found or the read fails; a ClassCastException from the
     * cast is caught and handled like any other exception.
     */
    public ImageView getBackdropBack() {
        if(mBackdropBackField == null) {
            return null;
        }

        ImageView view = null;
        try {
            view = (ImageView)mBackdropBackField.get(mObject);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

        return view;
    }

    public View getBackdrop() {
        if(mBackdropField == null) {
            return null;
        }

        View view = null;
        try {
            view = (View)mBackdropField.get(mObject);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

        return view;
    }

    public Object getLockscreenWallpaper() {
        if(mLockscreenWallpaperField == null) {
            return null;
        }

        Object o = null;
        try {
            o = mLockscreenWallpaperField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getLockscreenWallpaper e:" + e);
        }

        return o;
    }

    /**
     * Returns the boxed field value, or null when the field is missing or the read fails, so
     * callers must null-check before unboxing.
     */
    public Integer getKgNotifyPaddingBottom() {
        if(mKgNotifyPaddingBottomField == null) {
            return null;
        }

        Integer kgNotifyPaddingBottom = null;
        try {
            kgNotifyPaddingBottom = (Integer)mKgNotifyPaddingBottomField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getKgNotifyPaddingBottom e:" + e);
        }

        return kgNotifyPaddingBottom;
    }

    /**
     * The int is autoboxed for Field.set, which unboxes it again when the target field is a
     * primitive int.
     */
    public void setKgNotifyPaddingBottom(int kgNotifyPaddingBottom) {
        if(mKgNotifyPaddingBottomField == null) {
            return;
        }

        try {
            mKgNotifyPaddingBottomField.set(mObject, kgNotifyPaddingBottom);
        } catch (Exception e) {
            Log.e(TAG, "setKgNotifyPaddingBottom e:" + e);
        }
    }

    /**
     * Always passes false for both boolean arguments of the wrapped updateKeyguardState.
     */
    public void updateKeyguardState() {
        if(mUpdateKeyguardStateMethod == null) {
            return;
        }

        try {
            mUpdateKeyguardStateMethod.invoke(mObject, false, false);
        } catch (Exception e) {
            Log.e(TAG, "updateKeyguardState e:" + e);
        }
    }

    public Object getQikuBaseStatusBar() {
        if(mQikuBaseStatusBarField == null) {
            return null;
        }

        Object o = null;
        try {
            o = mQikuBaseStatusBarField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "requestScrollerTopPaddingUpdate e:" + e);
        }

        return o;
    }

    /**
     * Unlike the other wrappers, this logs at debug level when the method handle is missing.
     */
    public void updateRowStates() {
        if(mUpdateRowStatesMethod == null) {
            Log.d(TAG, "updateRowStates method is null");
            return;
        }
        try {
            mUpdateRowStatesMethod.invoke(mObject);
        } catch (Exception e) {
            Log.e(TAG, "updateRowStates e:" + e);
        }
    }

    /**
     * Picks the launch path by release. On Lollipop or Marshmallow it delegates to
     * startActivityDismissingKeyguard with resultCode 0, false, and onlyProvisioned as the last
     * argument. On Oreo or later, or in MEOS mode, it delegates to
     * postStartActivityDismissingKeyguard with flags 0. Any other release invokes the two-argument
     * startActivity directly. True means the invoke returned without throwing, not that an
     * activity was shown.
     */
    public boolean startActivity(Intent intent, boolean onlyProvisioned) {
        if(DeviceUtil.isLollipopApi() || DeviceUtil.isMarshmallowApi()) {
            return startActivityDismissingKeyguard(intent, 0, false, onlyProvisioned);
        } else if(DeviceUtil.hasOreoApi() || QKCommRunMode.getDefault().isMEOS()) {
            return postStartActivityDismissingKeyguard(intent, 0);
        }

        if(mStartActivityMethod == null) {
            return false;
        }

        boolean ret = false;
        try {
            mStartActivityMethod.invoke(mObject, intent, onlyProvisioned);
            ret = true;
        } catch (Exception e) {
            Log.e(TAG, "startActivity e:" + e);
        }

        return ret;
    }

    /**
     * Returns true once the reflective call returns without throwing; returns false when the
     * method is missing or the call fails.
     */
    public boolean startActivityDismissingKeyguard(Intent intent,
            int resultCode, boolean onlyProvisioned, boolean dismissShade) {
        if(mStartActivityDismissingKeyguardMethod == null) {
            return false;
        }

        boolean ret = false;
        try {
            mStartActivityDismissingKeyguardMethod.invoke(mObject, intent, resultCode, onlyProvisioned, dismissShade);
            ret = true;
        } catch (Exception e) {
            Log.e(TAG, "startActivityDismissingKeyguard e:" + e);
        }

        return ret;
    }

    public void setNotificationController(NotificationController notificationController) {
        mNotificationController = notificationController;
    }

    /**
     * Reads the field each time it is called, unlike mHeadsUpNotificationView, which keeps the
     * value read in the constructor.
     */
    public View getHeadsUpNotificationView() {
        if(mHeadsUpNotificationViewField == null) {
            return null;
        }

        View view = null;
        try {
            view = (View)mHeadsUpNotificationViewField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getHeadsUpNotificationView e:" + e);
        }

        return view;
    }

    public Object getImageBlurView() {
        if(mImageBlurViewField == null) {
            return null;
        }

        Object o = null;
        try {
            o = mImageBlurViewField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getImageBlurView e:" + e);
        }

        return o;
    }

    /**
     * Replaces the wrapped object's mImageBlur field with the given view. Returns false when the
     * field is missing or Field.set throws, for example on a type mismatch.
     */
    public boolean setImageBlurView(View kgImageBlurView) {
        Log.d(TAG, "mImageBlurViewField = " + mImageBlurViewField);
        if (mImageBlurViewField == null) {
            return false;
        }
        try {
            mImageBlurViewField.set(mObject, kgImageBlurView);
        } catch (Exception e) {
            Log.e(TAG, "setImageBlurView e:" + e);
            return false;
        }
        return true;
    }

    /**
     * Invokes the two-argument postStartActivityDismissingKeyguard; startActivity takes this path
     * with flags 0 on Oreo or later and in MEOS mode.
     */
    public boolean postStartActivityDismissingKeyguard(Intent intent, int flags) {
        if(mStartActivityDismissKeyguardMethod == null) {
            return false;
        }

        boolean ret = false;
        try {
            mStartActivityDismissKeyguardMethod.invoke(mObject, intent, flags);
            Log.e(TAG, "postStartActivityDismissingKeyguard ");
            ret = true;
        } catch (Exception e) {
            Log.e(TAG, "postStartActivityDismissingKeyguard e:" + e);
        }

        return ret;

    }

    /**
     * The flag is passed unchanged to the wrapped animateCollapsePanels.
     */
    public void animateCollapsePanels(int flag) {
        if(mAnimateCollapsePanelsMethod == null) {
            return;
        }

        try {
            mAnimateCollapsePanelsMethod.invoke(mObject, flag);
            Log.d(TAG, "animateCollapsePanels");
        } catch (Exception e) {
            Log.e(TAG, "animateCollapsePanels e:" + e);
        }
    }

    /**
     * Returns the raw object without casting, so callers must know its runtime type.
     */
    public Object getNotificationData() {
        if(mNotificationDataField == null) {
            return null;
        }

        Object o = null;
        try {
            o = mNotificationDataField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getNotificationData e:" + e);
        }
        return o;
    }

    /**
     * The invoke result is unboxed to boolean. A missing method, a failed call or a null result,
     * whose unboxing throws inside the try, all yield false.
     */
    public boolean isKeyguard() {
        if(mIsKeyguardMethod == null) {
            return false;
        }

        try {
            return (boolean)mIsKeyguardMethod.invoke(mObject);
        } catch (Exception e) {
            Log.e(TAG, "isKeyguard e:" + e);
        }

        return false;
    }

    /**
     * Same pattern as isKeyguard, but against the wrapped isOnKeyguard method.
     */
    public boolean isOnKeyguard() {
        if(mIsOnKeyguardMethod == null) {
            return false;
        }

        try {
            return (boolean)mIsOnKeyguardMethod.invoke(mObject);
        } catch (Exception e) {
            Log.e(TAG, "isOnKeyguard e:" + e);
        }

        return false;
    }

    public void resetHeadsUpDecayTimer() {
        if(mResetHeadsUpDecayTimerMethod == null) {
            return;
        }

        try {
            mResetHeadsUpDecayTimerMethod.invoke(mObject);
            Log.d(TAG, "resetHeadsUpDecayTimer");
        } catch (Exception e) {
            Log.e(TAG, "resetHeadsUpDecayTimer e:" + e);
        }
    }

    /**
     * Returns the holder captured in the constructor, or null when none was found there.
     */
    public ViewGroup getContentHolder() {
        return mContentHolder;
    }

    /**
     * Takes effect only where the Lollipop-only lookup found the field; elsewhere it does nothing.
     */
    public void setIsDefaultLockScreen(boolean bDefaultLockscreen) {
        if(mIsDefaultLockScreenField == null) {
            return;
        }

        try {
            mIsDefaultLockScreenField.set(mObject, bDefaultLockscreen);
        } catch (Exception e) {
            Log.e(TAG, "setIsDefaultLockScreen e:" + e);
        }
    }

    public Object getNotificationRedPacketView2() {
        if(mNotificationRedPacketView2Field == null) {
            return null;
        }

        Object o = null;
        try {
            o = mNotificationRedPacketView2Field.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "requestScrollerTopPaddingUpdate e:" + e);
        }
        return o;
    }

    /**
     * Does nothing on releases where isLollipopApi was false during construction, because the
     * handle was never looked up.
     */
    public void playLuckyMoneySound() {
        Log.e(TAG, "mPlayLuckyMoneySoundMethod  = " + mPlayLuckyMoneySoundMethod);
        if(mPlayLuckyMoneySoundMethod == null) {
            return;
        }

        try {
            mPlayLuckyMoneySoundMethod.invoke(mObject);
        } catch (Exception e) {
            Log.e(TAG, "playLuckyMoneySound e:" + e);
        }
    }

    /**
     * Same contract as getKgNotifyPaddingBottom: null means missing or unreadable, so callers must
     * null-check before unboxing.
     */
    public Integer getKeyguardMaxNotificationCount() {
        if(mKeyguardMaxNotificationCountField == null) {
            return null;
        }

        Integer i = null;
        try {
            i = (Integer)mKeyguardMaxNotificationCountField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "mKeyguardMaxNotificationCountField e:" + e);
        }

        return i;
    }

    /**
     * The value is autoboxed for Field.set; a missing field makes this a no-op.
     */
    public void setKeyguardMaxNotificationCount(int keyguardMaxNotificationCount) {
        if(mKeyguardMaxNotificationCountField == null)  {
            return;
        }

        try {
            mKeyguardMaxNotificationCountField.set(mObject, keyguardMaxNotificationCount);
        } catch (Exception e) {
            Log.e(TAG, "setKeyguardMaxNotificationCount e:" + e);
        }
    }

    /**
     * Installed on mContentHolder by the constructor. Each added child is passed to
     * resetNotification with true, and removals are ignored.
     */
    ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            if(mNotificationController != null) {
                mNotificationController.resetNotification(child, true);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }

    };

    /**
     * Each of the three blur setters does nothing when its method was not found, and only logs
     * when the call fails.
     */
    public void setBlurBitmap(Bitmap bitmap) {
        if(mSetBlurBitmapMethod != null) {
            try {
                mSetBlurBitmapMethod.invoke(mObject, bitmap);
                android.util.Log.d("0108", "setBlurBitmap " + bitmap);
            } catch (Exception e) {
                Log.e(TAG, "setBlurBitmap e:" + e);
            }

        }
    }

    /**
     * The int is passed through unchanged, so callers supply View visibility constants such as
     * View.GONE.
     */
    public void setBlurBgVisibility(int visibility) {
        if(mSetBlurBgVisibilityMethod != null) {
            try {
                mSetBlurBgVisibilityMethod.invoke(mObject, visibility);
            } catch (Exception e) {
                Log.e(TAG, "setBlurBgVisibility e:" + e);
            }

        }
    }

    /**
     * The alpha is passed through as given; no range is enforced here.
     */
    public void setBlurBitmapAlpha(float alpha) {
        if(mSetBlurBitmapAlphaMethod != null) {
            try {
                mSetBlurBitmapAlphaMethod.invoke(mObject, alpha);
            } catch (Exception e) {
                Log.e(TAG, "setBlurBitmapAlpha e:" + e);
            }
        }
    }

    /**
     * Returns false when the method is missing or fails, so drag is treated as allowed in those
     * cases.
     */
    public boolean isForbidDrag() {
        if(mIsForbidDragMethod == null) {
            return false;
        }

        try {
            return (boolean)mIsForbidDragMethod.invoke(mObject);
        } catch (Exception e) {
            Log.e(TAG, "isForbidDrag e:" + e);
        }

        return false;
    }

    /**
     * Returns null when the field is missing or its value is not a View.
     */
    public View getKeyguardIconOverflowContainer() {
        if(mKeyguardIconOverflowContainerField == null) {
            return null;
        }

        View v = null;
        try {
            v = (View)mKeyguardIconOverflowContainerField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getKeyguardIconOverflowContainer e:" + e);
        }

        return v;
    }

    /**
     * Returns the listener stored in the wrapped object, or null when the field is missing or
     * unreadable.
     */
    public View.OnClickListener getOverflowClickListener() {
        if(mOverflowClickListenerField == null) {
            return null;
        }

        View.OnClickListener v = null;
        try {
            v = (View.OnClickListener)mOverflowClickListenerField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getOverflowClickListener e:" + e);
        }

        return v;
    }

    /**
     * Returns the boxed result of getBarState, or null when the method is missing or the call
     * fails.
     */
    public Integer getBarState() {
        if(mGetBarStateMethod == null) {
            return null;
        }

        Integer ret = null;
        try {
            ret = (Integer)mGetBarStateMethod.invoke(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getBarState e:" + e);
        }

        return ret;
    }

    /**
     * Unlike the other boolean queries, this defaults to true: a missing method or a failed call
     * reports the camera as allowed.
     */
    public boolean isCameraAllowedByAdmin() {
        if(mIsCameraAllowedByAdminMethod == null) {
            return true;
        }

        boolean ret = true;
        try {
            ret =  (boolean)mIsCameraAllowedByAdminMethod.invoke(mObject);
            Log.e(TAG, "isCameraAllowedByAdmin :" + ret);
        } catch (Exception e) {
            Log.e(TAG, "isCameraAllowedByAdmin e:" + e);
        }

        return ret;
    }
}
