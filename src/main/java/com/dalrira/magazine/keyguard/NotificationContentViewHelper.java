/*
 * Wraps an object and calls its reset(boolean), setContractedChild, setExpandedChild and
 * setHeadsUpChild(View) methods, and writes its mHeadsUpHeight field, all by reflection. The
 * methods and the field are looked up once, on the object's runtime class, in the constructor.
 * Each wrapper returns silently when its lookup gave null, and logs any exception thrown while
 * invoking, so callers never see a failure.
 */
package com.dalrira.magazine.keyguard;

import android.view.View;

import com.dalrira.magazine.utils.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationContentViewHelper extends ReflectObjectHelper {
    private static final String TAG = "ContentViewHelper";
    private Method mResetMethod;
    private Method mSetContractedChild;
    private Method mSetExpandedChild;
    private Method mSetHeadsUpChild;

    private Field mHeadsUpHeightField;

    public NotificationContentViewHelper(Object obj) {
        super(obj);

        // obj must be non-null, since getClass is called on it directly.
        Class clz = obj.getClass();
        mResetMethod = getMethod(clz, "reset", boolean.class);
        mSetContractedChild = getMethod(clz, "setContractedChild", View.class);
        mSetExpandedChild = getMethod(clz, "setExpandedChild", View.class);
        mSetHeadsUpChild = getMethod(clz,"setHeadsUpChild", View.class);
        mHeadsUpHeightField = getField(clz, "mHeadsUpHeight");
    }

    public void reset(boolean likeNew) {
        if (mResetMethod == null) {
            return;
        }

        try {
            mResetMethod.invoke(mObject, likeNew);
        } catch (Exception e) {
            Log.e(TAG, "reset e:" + e);
        }
    }

    public void setContractedChild(View child) {
        if (mSetContractedChild == null) {
            return;
        }
        try {
            mSetContractedChild.invoke(mObject, child);
        } catch (Exception e) {
            Log.e(TAG, "setContractedChild e:" + e);
            // InvocationTargetException wraps whatever the target method threw, so it is unwrapped
            // to log the actual cause.
            if (e instanceof InvocationTargetException) {
                Log.e(TAG, "setHeadsUpChild e:" + ((InvocationTargetException) e).getTargetException());
            }
        }
    }

    public void setExpandedChild(View child) {
        if (mSetExpandedChild == null) {
            return;
        }

        try {
            mSetExpandedChild.invoke(mObject, child);
        } catch (Exception e) {
            Log.e(TAG, "setExpandedChild e:" + e);
        }
    }

    public void setHeadsUpChild(View child) {
        if (mSetHeadsUpChild == null) {
            return;
        }

        try {
            mSetHeadsUpChild.invoke(mObject, child);
        } catch (Exception e) {
            Log.e(TAG, "setHeadsUpChild e:" + e);
            if (e instanceof InvocationTargetException) {
                Log.e(TAG, "setHeadsUpChild e:" + ((InvocationTargetException) e).getTargetException());
            }
        }
    }

    public void setHeadsUpHeight(int headsUpHeight) {
        if (mHeadsUpHeightField == null) {
            return;
        }

        try {
            // The int is boxed, and Field.set unboxes it when the field is a primitive int.
            mHeadsUpHeightField.set(mObject, headsUpHeight);
            Log.e(TAG, "setHeadsUpHeight headsUpHeight:" + headsUpHeight);
        } catch (Exception e) {
            Log.e(TAG, "setHeadsUpHeight e:" + e);
        }
    }
}
