package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.view.View;

import com.dalrira.magazine.utils.Log;

import java.lang.reflect.Constructor;

/**
 * Holds the host's keyguard battery status controller, built through the host's class loader for
 * a status view and the status bar it belongs to.
 */
public class QKKeyguardBatteryStatusControllerHelper extends ReflectObjectHelper {
    private static final String TAG = "QKKeyguardBatteryStatusControllerHelper";
    private static final String[] CLASS_NAMES = {
            "com.dalrira.systemui.keyguard.QKKeyguardBatteryStatusController",
            "com.android.keyguard.QKKeyguardBatteryStatusController"
    };

    private QKKeyguardBatteryStatusControllerHelper(Object obj) {
        super(obj);
    }

    /**
     * Null when the host has no such controller or none of its constructors takes these
     * arguments.
     */
    public static QKKeyguardBatteryStatusControllerHelper newInstance(Context context, View statusView, Object statusBar) {
        for (String name : CLASS_NAMES) {
            Class<?> clazz;
            try {
                clazz = context.getClassLoader().loadClass(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            Object[] args = {context, statusView, statusBar};
            for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
                if (!accepts(constructor.getParameterTypes(), args)) {
                    continue;
                }
                try {
                    constructor.setAccessible(true);
                    return new QKKeyguardBatteryStatusControllerHelper(constructor.newInstance(args));
                } catch (Exception e) {
                    Log.e(TAG, "newInstance e:" + e);
                }
            }
        }
        Log.d(TAG, "no battery status controller in host");
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (types[i].isPrimitive() || (args[i] != null && !types[i].isInstance(args[i]))) {
                return false;
            }
        }
        return true;
    }
}
