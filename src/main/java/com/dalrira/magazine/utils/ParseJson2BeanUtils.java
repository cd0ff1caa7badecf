/*
 * Fills a new instance of a class by reflection, copying only the JSON keys that match primitive
 * fields or fields able to hold a String.
 */
package com.dalrira.magazine.utils;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class ParseJson2BeanUtils {
    private static final String TAG = "ParseJson2BeanUtils";
    public static <T> T parseJson2Bean(JSONObject o, Class<T> clazz) throws Exception {
        Field[] fields = clazz.getDeclaredFields();
        T t = null;
        try {
            // If the no-argument constructor fails, the exception is only logged and the method
            // ends up returning null.
            t = clazz.newInstance();
        } catch (Exception e) {
            Log.w(TAG ,"Exception " + e);
        }
        for(Field f : fields) {
            String name = f.getName();
            Class<?> type = f.getType();
            try {
                // Example: {"id":5,"name":"a"} sets int id and String name and skips a List field;
                // a value of the wrong type makes set fail, which is only logged.
                if(o.has(name) && (type.isPrimitive() || type.isAssignableFrom(String.class))) {
                    f.setAccessible(true);
                    f.set(t, o.get(name));
                }
            } catch (Exception e) {
                  Log.w(TAG, "parseJson2Bean Exception " + e);
            }
        }
        return t;
    }
}
