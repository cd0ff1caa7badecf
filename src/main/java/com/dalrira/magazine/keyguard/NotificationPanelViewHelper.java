/*
 * Wraps a notification panel object so its non-public members can be used through Java reflection.
 * The constructor resolves each needed method and field once, by name and exact parameter types,
 * on the object's runtime class and, for a second group, on its direct superclass. Each public
 * method then reads, writes or invokes one of those handles on mObject. A null handle makes its
 * wrapper return a fallback at once, and any exception from the reflective call is caught and
 * logged rather than thrown. The touch-related wrappers let a caller set the initial touch
 * coordinates, tracking pointer and tracking flags, and hand MotionEvents to the panel's own
 * handlers.
 */
package com.dalrira.magazine.keyguard;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.ReflectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The handle fields below are assigned only in the constructor and never reassigned, so a lookup
 * that found nothing stays null for the life of the helper and its wrapper becomes a no-op.
 */
public class NotificationPanelViewHelper extends ReflectObjectHelper {
    private static final String TAG = "NotificationPanelViewHelper";
    private Method mRequestScrollerTopPaddingUpdateMethod;
    private Field mInitialTouchXField;
   	private Field mInitialTouchYField;
    private Method mTrackMovementMethod;
   	private Method mInitVelocityTrackerMethod;
   	private Method mGetCurrentVelocityMethod;
   	private Field mInterceptingField;
   	private Field mQsTrackingField;
   	private Method mShouldQuickSettingsInterceptMethod;
   	private Field mQsExpansionAnimatorField;
   	private Method mOnQsExpansionStartedMethod;
   	private Field mQsExpansionHeightField;
   	private Method mSetQsExpansionMethod;
   	private Method mNotifyExpandingFinishedMethod;
   	private Method mHandleQsDownMethod;
   	private Method mOnQsTouchMethod;
   	private Method mFlingExpandsQsMethod;
   	private Method mFlingSettingsMethod;
   	private Method mIsQsExpandedMethod;
   	private Method mGetQsExpansionFractionMethod;
   	private Field mQsFullyExpandedField;
   	private Method mIsDispatchMotionEventToQsDetailViewMethod;
   	private Field mQSPanelContainerBgBlurField;
   	private Method mSetKeyguardQSPanelContainerBgBlurMethod;
   	private Field mKeyguardShowingField;
   	private Method mIsInQuickSettingsScopeMethod;
   	private Method mAnimateCloseQsMethod;
   	private Field mInitialHeightOnTouchField;
   	private Field mTrackingPointerField;
   	private Field mClockPositionResultField;
    private Method mSetOnKeyguardQsExpansionChangedRunnableMethod;
    private Method mSetOnKeyguardQsExpandedChangedRunnableMethod;
   	private Field mKeyguardBottomAreaField;
    private Field mStatusBarField;
    private Field mStatusBarExpanderHeadeField;
    private Field mHandlerField;
    private Field mBlurBitmapField;
    private Method mMergerBgImageViewMethod;
    private Field mTouchSlopField;
    private Method mIsFullyExpandedMethod;
    private Method mIsFullyCollapsedMethod;

    /**
     * The object to wrap must be non-null, because getClass() is called on it directly;
     * panel-level members are looked up on clz and a second group on superClz.
     */
    public NotificationPanelViewHelper(Object object) {
        super(object);
        Class<?> clz = object.getClass();
        Class<?> superClz = clz.getSuperclass();
        // Reflective lookup matches parameter types exactly, which is why primitive parameters are
        // given as Boolean.TYPE and Float.TYPE rather than the boxed classes.
        mRequestScrollerTopPaddingUpdateMethod = getMethod(clz, "requestScrollerTopPaddingUpdate",
                Boolean.TYPE);
        mInitialTouchXField = getField(clz, "mInitialTouchX");
		mInitialTouchYField = getField(clz, "mInitialTouchY");
		mTrackMovementMethod = getMethod(clz, "trackMovement", MotionEvent.class);
		mInitVelocityTrackerMethod = getMethod(clz, "initVelocityTracker");
		mGetCurrentVelocityMethod = getMethod(clz, "getCurrentVelocity");
		mInterceptingField = getField(clz, "mIntercepting");
		mQsTrackingField = getField(clz, "mQsTracking");
		mShouldQuickSettingsInterceptMethod = getMethod(clz, "shouldQuickSettingsIntercept",
		        Float.TYPE, Float.TYPE, Float.TYPE);
		mQsExpansionAnimatorField = getField(clz, "mQsExpansionAnimator");
		mOnQsExpansionStartedMethod = getMethod(clz, "onQsExpansionStarted");
		mQsExpansionHeightField = getField(clz, "mQsExpansionHeight");
		mSetQsExpansionMethod = getMethod(clz, "setQsExpansion", Float.TYPE);
		mNotifyExpandingFinishedMethod = getMethod(clz, "notifyExpandingFinished");
		mHandleQsDownMethod = getMethod(clz, "handleQsDown", MotionEvent.class);
		mOnQsTouchMethod = getMethod(clz, "onQsTouch", MotionEvent.class);
		mFlingExpandsQsMethod = getMethod(clz, "flingExpandsQs", Float.TYPE);
		mFlingSettingsMethod = getMethod(clz, "flingSettings", Float.TYPE, Boolean.TYPE);
		mIsQsExpandedMethod = getMethod(clz, "isQsExpanded");
		mGetQsExpansionFractionMethod = getMethod(clz, "getQsExpansionFraction");
		mQsFullyExpandedField = getField(clz, "mQsFullyExpanded");
		mIsDispatchMotionEventToQsDetailViewMethod = getMethod(clz, "isDispatchMotionEventToQsDetailView",
		        Float.TYPE, Float.TYPE);
		mQSPanelContainerBgBlurField = getField(clz, "mQSPanelContainerBgBlur");
		mSetKeyguardQSPanelContainerBgBlurMethod = getMethod(clz, "setKeyguardQSPanelContainerBgBlur",
		        Boolean.TYPE);
		mKeyguardShowingField = getField(clz, "mKeyguardShowing");
		mIsInQuickSettingsScopeMethod = getMethod(clz, "isInQuickSettingsScope", Float.TYPE, Float.TYPE);
		mAnimateCloseQsMethod = getMethod(clz, "animateCloseQs");
		mInitialHeightOnTouchField = getField(clz, "mInitialHeightOnTouch");
		mTrackingPointerField = getField(clz, "mTrackingPointer");
		mClockPositionResultField = getField(clz, "mClockPositionResult");
        // The two runnable setters are looked up only when DeviceUtil.hasNougatApi() returns true;
        // otherwise their handles stay null and the matching wrappers return immediately.
        if (DeviceUtil.hasNougatApi()) {
            mSetOnKeyguardQsExpansionChangedRunnableMethod =
                    getMethod(clz, "setOnKeyguardQsExpansionChangedRunnable", Runnable.class);
            mSetOnKeyguardQsExpandedChangedRunnableMethod =
                    getMethod(clz, "setOnKeyguardQsExpandedChangedRunnable", Runnable.class);
        }
        mKeyguardBottomAreaField = getField(clz, "mKeyguardBottomArea");
        // When the class has no superclass, every handle in this block stays null and the wrappers
        // that use them fall back.
        if (superClz != null) {
            mStatusBarField = getField(superClz, "mStatusBar");
            mStatusBarExpanderHeadeField = getField(superClz, "mStatusBarExpanderHeaderQsPanelMerger");
            mHandlerField = getField(superClz, "mHandler");
            mBlurBitmapField = getField(superClz, "blurBitmap");
            mMergerBgImageViewMethod = getMethod(superClz, "mergerBgImageView", Bitmap.class);
            mTouchSlopField = getField(superClz, "mTouchSlop");
            mIsFullyExpandedMethod = getMethod(superClz, "isFullyExpanded");
            mIsFullyCollapsedMethod = getMethod(superClz, "isFullyCollapsed");
            // mQsTracking and mKeyguardBottomArea are tried on the runtime class first and on the
            // superclass only when that first lookup left them null, so either declaration site is
            // accepted.
            if (mQsTrackingField == null) {
                mQsTrackingField = getField(superClz, "mQsTracking");
            }
            if (mKeyguardBottomAreaField == null) {
                mKeyguardBottomAreaField = getField(superClz, "mKeyguardBottomArea");
            }
        }
    }

    /**
     * Nothing is returned, so a missing method or a failing call shows up only in the log.
     */
    public void requestScrollerTopPaddingUpdate(boolean expanded) {
        if (null == mRequestScrollerTopPaddingUpdateMethod) {
            return;
        }
        try {
            mRequestScrollerTopPaddingUpdateMethod.invoke(mObject, expanded);
        } catch (Exception e) {
            Log.e(TAG, "requestScrollerTopPaddingUpdate e:" + e);
        }
    }

    /**
     * Returns the raw value as Object; null covers a missing field, a failed read and a field that
     * holds null, and callers cannot tell these apart.
     */
    public Object getStatusBar() {
        if (null == mStatusBarField) {
            return null;
        }

        Object obj = null;
        try {
            obj = mStatusBarField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getStatusBar e:" + e);
        }

        return obj;
    }

    /**
     * Field.get boxes a primitive float field into a Float, which the cast accepts; if the field
     * has another type, the ClassCastException is caught and null is returned.
     */
    public Float getInitialTouchX() {
        if (null == mInitialTouchXField) {
            return null;
        }
        Float x = null;
        try {
            x = (Float) mInitialTouchXField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getInitialTouchX e:" + e);
        }

        return x;
    }

    /**
     * The float is autoboxed here and unwrapped again by Field.set, so a primitive float field
     * receives the value directly.
     */
    public void setInitialTouchX(float x) {
        if (null == mInitialTouchXField) {
            return;
        }
        try {
            mInitialTouchXField.set(mObject, x);
        } catch (Exception e) {
            Log.e(TAG, "setInitialTouchX e:" + e);
        }
    }

    /**
     * Same contract as getInitialTouchX for the Y coordinate: a Float on success, and null on a
     * missing field or a failed read.
     */
    public Float getInitialTouchY() {
        if (null == mInitialTouchYField) {
            return null;
        }
        Float y = null;
        try {
            y = (Float) mInitialTouchYField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getInitialTouchY e:" + e);
        }

        return y;
    }

    public void setInitialTouchY(float y) {
        if (null == mInitialTouchYField) {
            return;
        }
        try {
            mInitialTouchYField.set(mObject, y);
        } catch (Exception e) {
            Log.e(TAG, "setInitialTouchY e:" + e);
        }
    }

    /**
     * The event is handed on exactly as given; a missing method or a failure is logged and
     * otherwise ignored.
     */
    public void trackMovement(MotionEvent event) {
        if (null == mTrackMovementMethod) {
            return;
        }
        try {
            mTrackMovementMethod.invoke(mObject, event);
        } catch (Exception e) {
            Log.e(TAG, "trackMovement e:" + e);
        }
    }

    public void initVelocityTracker() {
        if (null == mInitVelocityTrackerMethod) {
            return;
        }
        try {
            mInitVelocityTrackerMethod.invoke(mObject);
        } catch (Exception e) {
            Log.e(TAG, "mInitVelocityTrackerMethod e:" + e);
        }
    }

    /**
     * Returns the boxed result of the invoked method, or null when the method is missing or the
     * call fails, so callers must null-check before unboxing into a float.
     */
    public Float getCurrentVelocity() {
        if (null == mGetCurrentVelocityMethod) {
            return null;
        }

        Float vel = null;
        try {
            vel = (Float)mGetCurrentVelocityMethod.invoke(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getCurrentVelocity e:" + e);
        }
        return vel;
    }

    /**
     * Writes straight into mIntercepting without calling any panel method, so only the stored flag
     * changes.
     */
    public void setIntercepting(boolean intercepting) {
        if (null == mInterceptingField) {
            return;
        }
        try {
            mInterceptingField.set(mObject, intercepting);
        } catch (Exception e) {
            Log.e(TAG, "setIntercepting e:" + e);
        }
    }

    /**
     * Reads from whichever class the constructor found mQsTracking on; null means neither lookup
     * succeeded or the read failed, not false.
     */
    public Boolean getQsTracking() {
        if (null == mQsTrackingField) {
            return null;
        }

        Boolean tracking = null;
        try {
            tracking = (Boolean)mQsTrackingField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getQsTracking e:" + e);
        }

        return tracking;
    }

    public void setQsTracking(boolean tracking) {
        if (null == mQsTrackingField) {
            return;
        }
        try {
            mQsTrackingField.set(mObject, tracking);
        } catch (Exception e) {
            Log.e(TAG, "setQsTracking e:" + e);
        }
    }

    /**
     * The floats are forwarded in the order x, y, yDiff to match the (float, float, float)
     * signature resolved in the constructor; null means no answer was obtained, which differs from
     * a false answer.
     */
    public Boolean shouldQuickSettingsIntercept(float x, float y, float yDiff) {
        if (null == mShouldQuickSettingsInterceptMethod) {
            return null;
        }
        try {
            return (Boolean)mShouldQuickSettingsInterceptMethod.invoke(mObject, x, y, yDiff);
        } catch (Exception e) {
            Log.e(TAG, "requestScrollerTopPaddingUpdate e:" + e);
        }
        return null;
    }

    /**
     * Returns the field untyped; null also covers the case where the field currently holds no
     * animator.
     */
    public Object getQsExpansionAnimator() {
        if (null == mQsExpansionAnimatorField) {
            return null;
        }
        Object object = null;
        try {
            object = mQsExpansionAnimatorField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getQsExpansionAnimator e:" + e);
        }

        return object;
    }

    public void onQsExpansionStarted() {
        if (null == mOnQsExpansionStartedMethod) {
            return;
        }
        try {
            mOnQsExpansionStartedMethod.invoke(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getQsExpansionAnimator e:" + e);
        }
    }

    /**
     * A primitive float field is boxed by Field.get; null means the field is missing or the read
     * failed.
     */
    public Float getQsExpansionHeight() {
        if (null == mQsExpansionHeightField) {
            return null;
        }
        Float height = null;
        try {
            height = (Float) mQsExpansionHeightField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getQsExpansionHeight e:" + e);
        }
        return height;
    }

    /**
     * Unlike the plain field setters, this goes through the panel's setQsExpansion method, so
     * whatever that method does besides storing the height also runs.
     */
    public void setQsExpansion(float height) {
        if (null == mSetQsExpansionMethod) {
            return;
        }
        try {
            mSetQsExpansionMethod.invoke(mObject, height);
        } catch (Exception e) {
            Log.e(TAG, "setQsExpansion e:" + e);
        }
    }

    public void notifyExpandingFinished() {
        if (null == mNotifyExpandingFinishedMethod) {
            return;
        }
        try {
            mNotifyExpandingFinishedMethod.invoke(mObject);
        } catch (Exception e) {
            Log.e(TAG, "notifyExpandingFinished e:" + e);
        }
    }

    /**
     * Read from the superclass field; an int is boxed to Integer by Field.get, and null comes back
     * when the field was not resolved or the read failed.
     */
    public Integer getTouchSlop() {
        if (null == mTouchSlopField) {
            return null;
        }

        Integer slop = null;
        try {
            slop = (Integer) mTouchSlopField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getTouchSlop e:" + e);
        }

        return slop;
    }

    /**
     * Forwards the event to the panel's handleQsDown; with no handle this call does nothing.
     */
    public void handleQsDown(MotionEvent event) {
        if (null == mHandleQsDownMethod) {
            return;
        }
        try {
            mHandleQsDownMethod.invoke(mObject, event);
        } catch (Exception e) {
            Log.e(TAG, "handleQsDown e:" + e);
        }
    }

    /**
     * Forwards the event to the panel's onQsTouch; failures are logged only.
     */
    public void onQsTouch(MotionEvent event) {
        if (null == mOnQsTouchMethod) {
            return;
        }
        try {
            mOnQsTouchMethod.invoke(mObject, event);
        } catch (Exception e) {
            Log.e(TAG, "onQsTouch e:" + e);
        }
    }

    /**
     * Nullable like the other value readers: a null result means the decision could not be
     * obtained, not that the fling would not expand.
     */
    public Boolean flingExpandsQs(float vel) {
        if (null == mFlingExpandsQsMethod) {
            return null;
        }
        Boolean val = null;
        try {
            val = (Boolean) mFlingExpandsQsMethod.invoke(mObject, vel);
        } catch (Exception e) {
            Log.e(TAG, "flingExpandsQs e:" + e);
        }

        return val;
    }

    public void flingSettings(float vel, boolean expand) {
        // Logged at error level on every call, before the null check, so each request shows up in
        // the log even when the method is unresolved.
        Log.e(TAG, "flingSettings vel:" + vel + " expand:" + expand);
        if (null == mFlingSettingsMethod) {
            return;
        }
        try {
            mFlingSettingsMethod.invoke(mObject, vel, expand);
        } catch (Exception e) {
            Log.e(TAG, "flingSettings e:" + e);
        }
    }

    /**
     * The boolean predicates start from false and return it when the handle is missing; a call
     * that throws also leaves false in place.
     */
    public Boolean isFullyExpanded() {
        Boolean expand = false;
        if (null == mIsFullyExpandedMethod) {
            return expand;
        }
        try {
            expand = (Boolean) mIsFullyExpandedMethod.invoke(mObject);
        } catch (Exception e) {
            Log.e(TAG, "isFullyExpanded e:" + e);
        }
        return expand;
    }

    /**
     * This and isFullyExpanded both fall back to false, so when both lookups failed the panel
     * reads as neither fully expanded nor fully collapsed.
     */
    public Boolean isFullyCollapsed() {
        Boolean fullyCollapsed = false;
	    if (null == mIsFullyCollapsedMethod) {
	        return fullyCollapsed;
	    }
	    try {
	        fullyCollapsed = (Boolean) mIsFullyCollapsedMethod.invoke(mObject);
	    } catch (Exception e) {
	        Log.e(TAG, "isFullyCollapsed e:" + e);
	    }
	    return fullyCollapsed;
	}

    /**
     * A missing method or a failed call yields false, the same value as a real "not expanded"
     * answer.
     */
    public Boolean isQsExpanded() {
        Boolean expanded = false;
        if (null == mIsQsExpandedMethod) {
            return expanded;
        }
        try {
            expanded = (Boolean) mIsQsExpandedMethod.invoke(mObject);
        } catch (Exception e) {
            Log.e(TAG, "isQsExpanded e:" + e);
        }
        return expanded;
    }

    /**
     * A missing method yields false, the same as a real negative answer, so callers cannot tell an
     * unresolved check from a "no".
     */
    public Boolean isDispatchMotionEventToQsDetailView(float x, float y) {
        Boolean dispatch = false;
        if (null == mIsDispatchMotionEventToQsDetailViewMethod) {
            return dispatch;
        }

        try {
            dispatch = (Boolean) mIsDispatchMotionEventToQsDetailViewMethod.invoke(mObject, x, y);
        } catch (Exception e) {
            Log.e(TAG, "isDispatchMotionEventToQsDetailView e:" + e);
        }
        return dispatch;
    }

    /**
     * Returns the field value untyped, or null when the field is missing or the read fails.
     */
    public Object getQSPanelContainerBgBlur(){
        if (null == mQSPanelContainerBgBlurField) {
            return null;
        }
        Object object = null;
        try {
            object = mQSPanelContainerBgBlurField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getQSPanelContainerBgBlur e:" + e);
        }

        return object;
    }

    /**
     * Logs at debug level on each call, whether or not the method resolved.
     */
    public void setKeyguardQSPanelContainerBgBlur(boolean blur) {
        Log.d(TAG, "setKeyguardQSPanelContainerBgBlur");
        if (null == mSetKeyguardQSPanelContainerBgBlurMethod) {
            return;
        }
        try {
            mSetKeyguardQSPanelContainerBgBlurMethod.invoke(mObject, blur);
        } catch (Exception e) {
            Log.e(TAG, "setKeyguardQSPanelContainerBgBlur e:" + e);
        }
    }

    /**
     * Reads the field directly instead of calling a panel method; false on a missing field or a
     * failed read.
     */
    public Boolean isKeyguardShowing() {
        Boolean showing = false;
        if (null == mKeyguardShowingField) {
            return showing;
        }

        try {
            showing = (Boolean) mKeyguardShowingField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "isKeyguardShowing e:" + e);
        }

        return showing;
    }

    /**
     * Coordinates are forwarded as x then y; the result defaults to false when no answer can be
     * obtained.
     */
    public Boolean isInQuickSettingsScope(float x, float y) {
        Boolean inQuickSettingsScope = false;
        if (null == mIsInQuickSettingsScopeMethod) {
            return inQuickSettingsScope;
        }
        try {
            inQuickSettingsScope = (Boolean) mIsInQuickSettingsScopeMethod.invoke(mObject, x, y);
        } catch (Exception e) {
            Log.e(TAG, "isInQuickSettingsScope e:" + e);
        }
        return inQuickSettingsScope;
    }

    /**
     * An unresolved method gets its own debug message, which tells a no-op close apart in the log
     * from a failed invocation logged at error level.
     */
    public void animateCloseQs() {
        Log.d(TAG, "animateCloseQs");
        if (null == mAnimateCloseQsMethod) {
            Log.d(TAG, "animateCloseQs method is null");
            return;
        }
        try {
            mAnimateCloseQsMethod.invoke(mObject);
        } catch (Exception e) {
            Log.e(TAG, "animateCloseQs e:" + e);
        }
    }

    /**
     * Reads the clock-position object, then its clockY field through ReflectUtils. For example, a
     * stored clockY of 240 comes back as 240, while a missing outer field, a failed read or a
     * failed cast gives -1.
     */
    public int getClockPositionResultField() {
        if (null == mClockPositionResultField) {
            Log.d(TAG, "mClockPositionResultField == null");
            return -1;
        }

        // Starts at -1 so that any exception below leaves this value in place; a null clockY also
        // ends here, because unboxing it throws a NullPointerException that the catch absorbs.
        int clockY = -1;
        try {
            Object object = mClockPositionResultField.get(mObject);
            clockY = (Integer) ReflectUtils.reflect(object).field("clockY").get();
        } catch (Exception e) {
            Log.e(TAG, "getClockPositionResultField e:" + e);
        }

        return clockY;
    }

    /**
     * A Float on success; null on a missing field or a failed read.
     */
    public Float getInitialHeightOnTouch() {
        if (null == mInitialHeightOnTouchField) {
            return null;
        }
        Float initH = null;
        try {
            initH = (Float) mInitialHeightOnTouchField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getInitialHeightOnTouch e:" + e);
        }

        return initH;
    }

    /**
     * Writes the value directly into the field through Field.set; no panel method runs.
     */
    public void setInitialHeightOnTouch(float value) {
        if (null == mInitialHeightOnTouchField) {
            return;
        }
        try {
            mInitialHeightOnTouchField.set(mObject, value);
        } catch (Exception e) {
            Log.e(TAG, "setInitialHeightOnTouch e:" + e);
        }
    }

    /**
     * Read from the superclass field; null covers a missing field, a failed read and a stored
     * null.
     */
    public Object getStatusBarExpanderHeader() {
        if (null == mStatusBarExpanderHeadeField) {
            return null;
        }

        Object obj = null;
        try {
            obj = mStatusBarExpanderHeadeField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "requestScrollerTopPaddingUpdate e:" + e);
        }

        return obj;
    }

    /**
     * Returns true only when Field.set completed, so the caller can tell whether the replacement
     * handler is now in the field. Only the field reference changes here; nothing already posted
     * to the previous Handler is moved.
     */
    public boolean setHandler(Handler handler) {
        if (null == mHandlerField) {
            return false;
        }

        try {
            mHandlerField.set(mObject, handler);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "setHandler e:" + e);
        }

        return false;
    }

    /**
     * Any exception, including a failed cast to Bitmap, is logged and turned into a null return.
     */
    public Bitmap getBlurBitmap() {
        if (null == mBlurBitmapField) {
            return null;
        }

        try {
            return (Bitmap) mBlurBitmapField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getBlurBitmap e:" + e);
        }

        return null;
    }

    /**
     * Passes the given bitmap to the superclass method and returns its Bitmap result; null also
     * comes back when the method is unresolved or the call fails.
     */
    public Bitmap mergerBgImageView(Bitmap blurBitmap) {
        if (null == mMergerBgImageViewMethod) {
            return null;
        }

        try {
            return (Bitmap) mMergerBgImageViewMethod.invoke(mObject, blurBitmap);
        } catch (Exception e) {
            Log.e(TAG, "mergerBgImageView e:" + e);
        }

        return null;
    }

    /**
     * Reads the stored flag rather than calling isQsExpanded, and returns false on a missing field
     * or a failed read.
     */
    public Boolean isQsFullyExpanded() {
        Boolean expanded = false;
        if (null == mQsFullyExpandedField) {
            return expanded;
        }

        try {
            expanded = (Boolean) mQsFullyExpandedField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "isQsFullyExpanded e:" + e);
        }

        return expanded;
    }

    /**
     * Returns the pointer id as Integer, or null, so a caller comparing it with MotionEvent
     * pointer ids must handle null first.
     */
    public Integer getTrackingPointer() {
        if (null == mTrackingPointerField) {
            return null;
        }

        Integer pointer = null;
        try {
            pointer = (Integer) mTrackingPointerField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getTrackingPointer e:" + e);
        }

        return pointer;
    }

    /**
     * The int is autoboxed and unwrapped by Field.set into the panel's field.
     */
    public void setTrackingPointer(int pointer) {
        if (null == mTrackingPointerField) {
            return;
        }
        try {
            mTrackingPointerField.set(mObject, pointer);
        } catch (Exception e) {
            Log.e(TAG, "setTrackingPointer e:" + e);
        }
    }

    /**
     * Resolved only on the Nougat branch of the constructor, so on other devices this call returns
     * at once and the runnable is never passed on.
     */
    public void setOnKeyguardQsExpansionChangedRunnable(Runnable runnable) {
        if (null == mSetOnKeyguardQsExpansionChangedRunnableMethod) {
            return;
        }

        try {
            mSetOnKeyguardQsExpansionChangedRunnableMethod.invoke(mObject, runnable);
        } catch (Exception e) {
            Log.e(TAG, "setOnKeyguardQsExpansionChangedRunnable e:" + e);
        }
    }

    /**
     * Same rule as the expansion-changed setter: the handle exists only when the constructor's
     * Nougat check passed.
     */
    public void setOnKeyguardQsExpandedChangedRunnable(Runnable runnable) {
        if (null == mSetOnKeyguardQsExpandedChangedRunnableMethod) {
            return;
        }

        try {
            mSetOnKeyguardQsExpandedChangedRunnableMethod.invoke(mObject, runnable);
        } catch (Exception e) {
            Log.e(TAG, "mSetOnKeyguardQsExpandedChangedRunnableMethod e:" + e);
        }
    }

    /**
     * Uses whichever class supplied mKeyguardBottomArea; a value that is not a View makes the cast
     * fail, and null is returned.
     */
    public View getKeyguardBottomArea() {
        if (null == mKeyguardBottomAreaField) {
            return null;
        }

        View keyguardBottomArea = null;
        try {
            keyguardBottomArea = (View) mKeyguardBottomAreaField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getKeyguardBottomArea e:" + e);
        }

        return keyguardBottomArea;
    }

    /**
     * Returns the invoked method's Float, or null on a missing method or a failure; unlike
     * isQsExpanded there is no default value.
     */
    public Float getQsExpansionFraction() {
        if (null == mGetQsExpansionFractionMethod) {
            return null;
        }

        Float fraction = null;
        try {
            fraction = (Float)mGetQsExpansionFractionMethod.invoke(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getQsExpansionFraction e:" + e);
        }
        return fraction;
    }

}
