/*
 * Looks up getActiveNotifications() and get(String) on the wrapped object's class and exposes them
 * as untyped calls. Each call returns null when its method was not found or the call threw.
 */
package com.dalrira.magazine.keyguard;

import com.dalrira.magazine.utils.Log;

import java.lang.reflect.Method;

public class NotificationDataHelper extends ReflectObjectHelper {
    private static final String TAG = "NotificationDataHelper";
    private Method mGetActiveNotificationsMethod;
    private Method mGetEntryMethod;

    public NotificationDataHelper(Object obj) {
        super(obj);

        Class clz = mObject.getClass();
        if (clz == null) {
            return;
        }

        mGetActiveNotificationsMethod = getMethod(clz, "getActiveNotifications");
        mGetEntryMethod = getMethod(clz, "get", String.class);
    }

    public Object getActiveNotifications() {
        if (mGetActiveNotificationsMethod == null) {
            return null;
        }

        Object result = null;
        try {
            // A null result may mean the call failed or that the target really returned null; the
            // two cases cannot be told apart here.
            result = mGetActiveNotificationsMethod.invoke(mObject);
        } catch (Exception e) {
            Log.e(TAG, "getActiveNotifications e:" + e);
        }

        return result;
    }

    public Object getEntry(String key) {
        if (mGetEntryMethod == null) {
            return null;
        }

        Object result = null;
        try {
            result = mGetEntryMethod.invoke(mObject, key);
        } catch (Exception e) {
            Log.e(TAG, "getEntry e:" + e);
        }

        return result;
    }

}
