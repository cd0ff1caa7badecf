/*
 * Wraps a status bar object and reaches its non-public members by reflection. The constructor
 * looks up two fields and two methods once, on the wrapped object's runtime class. Each accessor
 * then checks its cached handle and falls back to null, false or a no-op when the handle is null
 * or the reflective call throws, so callers never see a reflection exception.
 */
package com.dalrira.magazine.keyguard;

import com.dalrira.magazine.utils.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseStatusBarQKHelper extends ReflectObjectHelper {
	private static final String TAG = "BaseStatusBarQKHelper";

	private Field mIsDefaultLockScreenField;
	private Field mNotificationRedPacketView2Field;

    private Method mPlayLuckyMoneySoundMethod;
    private Method mIsForbidDragMethod;

	public BaseStatusBarQKHelper(Object obj) {
		super(obj);
        Class<?> cls = mObject.getClass();
		mIsDefaultLockScreenField = getField(cls, "mIsDefaultLockScreen");
		mNotificationRedPacketView2Field = getField(cls, "notificationRedPacketView2");

		mPlayLuckyMoneySoundMethod = getMethod(cls,"playLuckyMoneySound");
		mIsForbidDragMethod = getMethod(cls,"isForbidDrag");
	}

	/**
	 * Returns a boxed Boolean, so null means the value could not be read rather than false.
	 */
	public Boolean isDefaultLockScreen() {
        if(mIsDefaultLockScreenField == null)
            return null;
		Boolean value = null;
		try {
			value = (Boolean) mIsDefaultLockScreenField.get(mObject);
		} catch (Exception e) {
			Log.e(TAG, "isDefaultLockScreen e:"+e);
		}
		return value;
	}

	/**
	 * Writes through the cached field, and does nothing when the field was not found.
	 */
	public void setIsDefaultLockScreen(boolean b) {
		if(mIsDefaultLockScreenField == null)
		    return;
        try {
			mIsDefaultLockScreenField.set(mObject, b);
		} catch (Exception e) {
			Log.e(TAG, "setIsDefaultLockScreen e:"+e);
		}
	}

	public Object getNotificationRedPacketView2() {
		if(mNotificationRedPacketView2Field == null)
			return null;
		Object o = null;
		try {
			o = mNotificationRedPacketView2Field.get(mObject);
		} catch (Exception e) {
			Log.e(TAG, "requestScrollerTopPaddingUpdate e:"+e);
		}
		return o;
	}

    public void playLuckyMoneySound() {
        Log.e(TAG,"mPlayLuckyMoneySoundMethod  = "+mPlayLuckyMoneySoundMethod);
        if (mPlayLuckyMoneySoundMethod == null)
            return;
        try {
            mPlayLuckyMoneySoundMethod.invoke(mObject);
        } catch (Exception e) {
            Log.e(TAG, "playLuckyMoneySound e:" + e);
        }
    }

    /**
     * A failed lookup or a throwing call gives false; a null return from invoke fails the unboxing
     * cast and also ends in the catch, returning false.
     */
    public boolean isForbidDrag() {
        if (mIsForbidDragMethod == null)
            return false;
        try {
            return (boolean) mIsForbidDragMethod.invoke(mObject);
        } catch (Exception e) {
            Log.e(TAG, "isForbidDrag e:" + e);
            return false;
        }
    }
}
