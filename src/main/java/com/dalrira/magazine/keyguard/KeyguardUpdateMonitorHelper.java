/*
 * Reaches the system keyguard update monitor through reflection. init loads
 * com.android.keyguard.KeyguardUpdateMonitor with the context's class loader and calls its static
 * getInstance(Context). It then caches the instance and the method and field handles in static
 * fields shared by all callers. Each accessor checks its handle, uses it on the cached instance,
 * and turns a missing handle or a thrown exception into a fallback: null for the Integer and
 * Boolean getters, false for the boolean methods, and no change for the setters. init must run
 * first; until then every handle is null and only getCurrentUser returns a real value.
 */
package com.dalrira.magazine.keyguard;

import android.app.ActivityManager;
import android.content.Context;

import com.dalrira.magazine.utils.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class KeyguardUpdateMonitorHelper {

    private static final String TAG = "kg_UpdateMonitorHelper";
    private static String CLASS_NAME = "com.android.keyguard.KeyguardUpdateMonitor";

    /**
     * Monitor instance shared by every accessor; null until init succeeds.
     */
    private static Object mObject = null;
    private static Method mGetCurrentUserMethod = null;
    private static Field mKeyguardElementColorField = null;
    private static Field mWallpaperBrightnesField = null;
    private static Field mHasNotificationField = null;
    private static Method mSetKeyguardNotificationStateMethod = null;
    private static Method mSetKeyguardIconColorMethod3 = null;
    private static Method mSetKeyguardIconColorMethod2 = null;
    private static Method mGetKeyguardElementColorMethod = null;
    private static Method mGetUserCanSkipBouncerMethod = null;

    static public void init(Context context) {
        Class clazz = null;
        Object instance = null;
        try {
            clazz = context.getClassLoader().loadClass(CLASS_NAME);
            Method getInstanceMethod = ReflectObjectHelper.getMethod(clazz,
                    "getInstance", Context.class);
            // Passing the Class as the target is harmless, since reflection ignores the target for
            // a static method.
            instance = getInstanceMethod.invoke(clazz, context);
        } catch (Exception e) {
            Log.e(TAG, "init e:" + e);
        }
        // Assigned after the try, so a failed load or getInstance leaves it null while the member
        // lookups below are still attempted.
        mObject = instance;
        mGetCurrentUserMethod = ReflectObjectHelper.getMethod(clazz, "getCurrentUser");
        mWallpaperBrightnesField = ReflectObjectHelper.getField(clazz, "mWallpaperBrightnes");
        mKeyguardElementColorField = ReflectObjectHelper.getField(clazz, "mKeyguardElementColor");
        mHasNotificationField = ReflectObjectHelper.getField(clazz, "mHasNotification");
        mSetKeyguardIconColorMethod2 = ReflectObjectHelper.getMethod(clazz, "setKeyguardIconColor",
                int.class, int.class);
        mSetKeyguardIconColorMethod3 = ReflectObjectHelper.getMethod(clazz, "setKeyguardIconColor",
                int.class, int.class, int.class);
        mSetKeyguardNotificationStateMethod = ReflectObjectHelper.getMethod(clazz,
                "setKeyguardNotificationState", boolean.class);
        mGetKeyguardElementColorMethod = ReflectObjectHelper.getMethod(clazz,
                "getKeyguardElementColor", int.class);
        mGetUserCanSkipBouncerMethod = ReflectObjectHelper.getMethod(clazz,
                "getUserCanSkipBouncer", int.class);
    }

    static public Integer getCurrentUser() {
        if (mGetCurrentUserMethod == null) {
            // Without the reflected method, the platform's ActivityManager.getCurrentUser is used
            // instead.
            return ActivityManager.getCurrentUser();
        }
        // Stays null if the call throws, so callers that unbox the result need a null check.
        Integer result = null;
        try {
            result = (Integer) mGetCurrentUserMethod.invoke(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getCurrentUser e:" + e);
        }
        return result;
    }

    static public void setKeyguardElementColor(int value) {
        if (mKeyguardElementColorField == null) {
            return;
        }
        try {
            // With a null mObject the instance-field write throws; that is caught and logged, and
            // nothing changes.
            mKeyguardElementColorField.set(mObject, value);
        } catch (Exception e) {
            Log.e(TAG, "setKeyguardElementColor e:" + e);
        }
    }

    static public Integer getKeyguardElementColor(int type) {
        if (mGetKeyguardElementColorMethod == null) {
            return null;
        }
        Integer result = null;
        try {
            result = (Integer) mGetKeyguardElementColorMethod.invoke(mObject, type);
        } catch (Exception e) {
            Log.e(TAG, "setKeyguardElementColor e:" + e);
        }
        return result;
    }

    static public Integer getWallpaperBrightnes() {
        if (mWallpaperBrightnesField == null) {
            return null;
        }
        Integer result = null;
        try {
            // Null when the field is missing, the read throws, or the stored value is null.
            result = (Integer) mWallpaperBrightnesField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getWallpaperBrightnes e:" + e);
        }
        return result;
    }

    static public void setWallpaperBrightnes(int value) {
        if (mWallpaperBrightnesField == null) {
            return;
        }
        try {
            mWallpaperBrightnesField.set(mObject, value);
        } catch (Exception e) {
            Log.e(TAG, "setmWallpaperBrightnes e:" + e);
        }
    }

    static public Boolean hasNotification() {
        if (mHasNotificationField == null) {
            return null;
        }
        Boolean result = null;
        try {
            result = (Boolean) mHasNotificationField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "hasNotification e:" + e);
        }
        return result;
    }

    static public boolean setKeyguardIconColor(int elementColor, int elementDarkColor) {
        // Tries the three-argument form first, passing elementColor as both of its first two
        // values, so (a, b) becomes (a, a, b). Only if that form is missing or throws is the
        // two-argument (a, b) form used.
        boolean result = setKeyguardIconColor3(elementColor, elementColor, elementDarkColor);
        if (!result) {
            result = setKeyguardIconColor2(elementColor, elementDarkColor);
        }
        // True when either form ran without throwing.
        return result;
    }

    static private boolean setKeyguardIconColor2(int elementColor, int elementDarkColor) {
        if (mSetKeyguardIconColorMethod2 == null) {
            return false;
        }
        boolean result = false;
        try {
            mSetKeyguardIconColorMethod2.invoke(mObject, elementColor, elementDarkColor);
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "setKeyguardIconColor2 e:" + e);
        }
        return result;
    }

    static private boolean setKeyguardIconColor3(int color, int elementColor, int elementDarkColor) {
        if (mSetKeyguardIconColorMethod3 == null) {
            return false;
        }
        boolean result = false;
        try {
            mSetKeyguardIconColorMethod3.invoke(mObject, color, elementColor, elementDarkColor);
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "setKeyguardIconColor3 e:" + e);
        }
        return result;
    }

    static public boolean setKeyguardNotificationState(boolean state) {
        if (mSetKeyguardNotificationStateMethod == null) {
            return false;
        }
        boolean result = false;
        try {
            mSetKeyguardNotificationStateMethod.invoke(mObject, state);
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "setKeyguardNotificationState e:" + e);
        }
        return result;
    }

    static public boolean getUserCanSkipBouncer(int uid) {
        if (mGetUserCanSkipBouncerMethod == null) {
            return false;
        }
        boolean result = false;
        try {
            // A null result fails the unboxing cast, which the catch turns into false, so false
            // covers a missing method, a failed call and a null answer.
            result = (boolean) mGetUserCanSkipBouncerMethod.invoke(mObject, uid);
        } catch (Exception e) {
            Log.e(TAG, "getUserCanSkipBouncer e:" + e);
        }
        return result;
    }
}
