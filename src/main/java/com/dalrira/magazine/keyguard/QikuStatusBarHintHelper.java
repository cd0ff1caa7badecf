/*
 * Wraps an object and calls two of its methods through reflection. The methods are looked up once
 * in the constructor. Each call returns false when its method was not found or when invocation
 * throws.
 */
package com.dalrira.magazine.keyguard;

import android.view.MotionEvent;

import com.dalrira.magazine.utils.Log;

import java.lang.reflect.Method;

public class QikuStatusBarHintHelper extends ReflectObjectHelper {
	private static final String TAG = "QikuStatusBarHintHelper";
	private Method mDealStatusBarHintMethod;
	private Method mDispatchMotionEventMethod;

	public QikuStatusBarHintHelper(Object o) {
		super(o);
		Class clazz = mObject.getClass();
		mDealStatusBarHintMethod = getMethod(clazz, "dealStatusBarHint", int.class);
		mDispatchMotionEventMethod = getMethod(clazz, "dispatchMotionEvent", MotionEvent.class);
	}

	public boolean dealStatusBarHint(int systemUiVisibility) {
		boolean res = false;
		if (mDealStatusBarHintMethod == null) {
			Log.d(TAG, "dealStatusBarHint method is null");
			return res;
		}
		try {
			mDealStatusBarHintMethod.invoke(mObject, systemUiVisibility);
			// True only means the invocation did not throw; the target's own return value is
			// ignored.
			res = true;
		} catch (Exception e) {
			Log.e(TAG, "dealStatusBarHint e:" + e);
		}
		return res;
	}

	public boolean dispatchMotionEvent(MotionEvent ev) {
		boolean res = false;
		if (mDispatchMotionEventMethod == null) return res;
		try {
			// If the target returns null, unboxing it into res throws, and the catch turns that
			// into false.
			res = (Boolean)mDispatchMotionEventMethod.invoke(mObject, ev);
		} catch (Exception e) {
			Log.e(TAG, "dispatchMotionEvent e:" + e);
		}
		return res;
	}
}
