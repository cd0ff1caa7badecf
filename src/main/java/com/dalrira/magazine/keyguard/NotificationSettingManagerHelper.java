/*
 * Holds, in static state, an instance of a class loaded by name and its mIsDefaultLockScreen
 * field. init loads that class through the context's class loader, calls its static
 * getInstance(Context) and keeps the result and the field. setIsDefaultLockScreen does nothing
 * useful until init has run, because the field stays null until then.
 */
package com.dalrira.magazine.keyguard;

import android.content.Context;

import com.dalrira.magazine.utils.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationSettingManagerHelper {
    private static final String TAG = "NotificationSettingManagerHelper";
    private static String CLASS_NAME = "com.dalrira.systemui.Utils";
    private static Object mObject;
    private static Field mIsDefaultLockScreenField;


    public static void init(Context context) {
        Object instance = null;
        Class clz = null;
        try {
            clz = context.getClassLoader().loadClass(CLASS_NAME);
            Method method = ReflectObjectHelper.getMethod(clz, "getInstance", Context.class);
            // The method is static, so the receiver passed to invoke is ignored.
            instance = method.invoke(clz, context);
        } catch (Exception e) {
            Log.e(TAG, "init e:" + e);
        }
        // If loading or invoking failed, the stored instance stays null.
        mObject = instance;
        mIsDefaultLockScreenField = ReflectObjectHelper.getField(clz, "mIsDefaultLockScreen");

    }

    public static void setIsDefaultLockScreen(boolean isDefaultLockscreen) {
        Log.d(TAG, "setIsDefaultLockScreen isDefault:" + isDefaultLockscreen);
        if (mIsDefaultLockScreenField == null) {
            Log.d(TAG, "setIsDefaultLockScreen is null");
            return;
        }

        try {
            // With a null instance, setting an instance field throws, and the exception is caught
            // and logged below.
            mIsDefaultLockScreenField.set(mObject, isDefaultLockscreen);
        } catch (Exception e) {
            Log.e(TAG, "setIsDefaultLockScreen e:" + e);
        }

    }
}
