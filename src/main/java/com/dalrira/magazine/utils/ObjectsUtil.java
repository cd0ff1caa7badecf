/*
 * Null-safe equality: identical references, including two nulls, are equal; otherwise a.equals(b)
 * decides when a is non-null.
 */
package com.dalrira.magazine.utils;

public class ObjectsUtil {
    private ObjectsUtil() {
    }

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
