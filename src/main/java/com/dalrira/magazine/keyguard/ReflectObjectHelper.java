/*
 * Wraps an arbitrary object for subclasses and offers static reflection lookups that return
 * members already made accessible. A missing member yields null instead of an exception, so
 * callers must null-check the result.
 */
package com.dalrira.magazine.keyguard;

import com.dalrira.magazine.utils.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectObjectHelper {
    private static final String TAG = "ReflectObjectHelper";

    protected final Object mObject;

    public ReflectObjectHelper(Object obj) {
        mObject = obj;
    }

    public Object get(){
        return mObject;
    }

    /**
     * Looks only at fields declared on clazz itself, not inherited ones, and logs a miss.
     */
    public static Field getField(Class<?> clazz, String fieldName){
        Field field = null;
        try{
            field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
        }catch (NoSuchFieldException e){
            Log.e(TAG, "getField e:"+e);
        }
        return field;
    }

    /**
     * Matches the exact declared parameter types on clazz only; a miss is logged and returns null.
     */
    public static Method getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes){
        Method method = null;
        try {
            method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
        }catch (NoSuchMethodException e){
            Log.e(TAG, "getMethod e:"+e);
        }
        return method;
    }

    /**
     * Walks up the superclass chain on each miss and returns the first declared match, or null
     * after passing the root class; misses are not logged.
     */
    public static Field findFieldNamed(Class<?> clazz,String fieldName){
        Field field = null;
        try{
            field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
        }catch (NoSuchFieldException e){
            Class<?> superClass = clazz.getSuperclass();
            if(superClass != null){
                field = findFieldNamed(superClass,fieldName);
            }
        }

        return field;
    }
}
