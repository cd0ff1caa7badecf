/*
 * Reads two icon view fields, "icon" and "iconKeyguard", from a wrapped object by reflection. The
 * fields are looked up once on its runtime class in the constructor. Both getters return null when
 * the field was not found or reading it throws.
 */
package com.dalrira.magazine.keyguard;

import com.dalrira.magazine.utils.Log;

import java.lang.reflect.Field;

public class EntryHelper extends ReflectObjectHelper {
    private static final String TAG = "EntryHelper";

    private Field mStatusBarIconViewField = null;
    private Field mKeyguardStatusBarIconViewField = null;

    public EntryHelper(Object obj) {
        super(obj);

        Class<?> cls = mObject.getClass();
        mStatusBarIconViewField = getField(cls, "icon");
        mKeyguardStatusBarIconViewField = getField(cls, "iconKeyguard");
    }

    /**
     * Returns the value of "icon", or null when the field is missing or reading it fails.
     */
    public Object getStatusBarIconView() {
        if(mStatusBarIconViewField == null)
            return null;
        Object value = null;
        try {
            value = mStatusBarIconViewField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "requestScrollerTopPaddingUpdate e:"+e);
        }
        return value;
    }

    /**
     * Same as getStatusBarIconView, but reads "iconKeyguard".
     */
    public Object getKeyguardStatusBarIconView() {
        if(mKeyguardStatusBarIconViewField == null)
            return null;
        Object value = null;
        try {
            value = mKeyguardStatusBarIconViewField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "requestScrollerTopPaddingUpdate e:"+e);
        }
        return value;
    }
}
