/*
 * Reads the mEmerView field of the wrapped object by reflection. Returns null when the field was
 * not found or reading it threw.
 */
package com.dalrira.magazine.keyguard;

import com.dalrira.magazine.utils.Log;

import java.lang.reflect.Field;

public class NotificationRedPacketView2Helper extends ReflectObjectHelper {
    private static final String TAG = "RedPacketView2Helper";
    private Field mEmerViewField;

    public NotificationRedPacketView2Helper(Object obj) {
        super(obj);

        Class clz = obj.getClass();
        mEmerViewField = getField(clz, "mEmerView");
    }

    public Object getRedPacketEmerView() {
        if (mEmerViewField == null) {
            return null;
        }

        Object emerView = null;
        try {
            emerView = mEmerViewField.get(mObject);
        } catch (Exception e) {
            Log.e(TAG, "requestScrollerTopPaddingUpdate e:" + e);
        }

        return emerView;
    }
}
