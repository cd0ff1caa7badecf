/*
 * Answers API-level questions by comparing the device's SDK_INT, read once into API_VERSION, with
 * platform version codes. The has methods test "at least" that level, and the is methods test
 * exact equality, where Oreo, Nougat and Lollipop also accept their MR1 codes.
 */
package com.dalrira.magazine.utils;

import android.os.Build;

/**
 * 设备帮助类
 */
public class DeviceUtil {

    public static final int API_VERSION = Build.VERSION.SDK_INT;

    public static boolean hasTargetApi(int api) {
        return API_VERSION >= api;
    }

    public static boolean hasPieApi() {
        return hasTargetApi(Build.VERSION_CODES.P);
    }

    public static boolean hasOreoApi() {
        return hasTargetApi(Build.VERSION_CODES.O);
    }

    public static boolean hasNougatApi() {
        return hasTargetApi(Build.VERSION_CODES.N);
    }

    public static boolean hasMarshmallowApi() {
        return hasTargetApi(Build.VERSION_CODES.M);
    }

    public static boolean hasLollipopApi() {
        return hasTargetApi(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isTargetApi(int api) {
        return API_VERSION == api;
    }

    public static boolean isPieApi() {
        return isTargetApi(Build.VERSION_CODES.P);
    }

    public static boolean isOreoApi() {
        // On API 27, O_MR1, this returns true while isTargetApi(O) is false, hasOreoApi is true
        // and hasPieApi is false.
        return isTargetApi(Build.VERSION_CODES.O) || isTargetApi(Build.VERSION_CODES.O_MR1);
    }

    public static boolean isNougatApi() {
        return isTargetApi(Build.VERSION_CODES.N) || isTargetApi(Build.VERSION_CODES.N_MR1);
    }

    public static boolean isMarshmallowApi() {
        return isTargetApi(Build.VERSION_CODES.M);
    }

    public static boolean isLollipopApi() {
        return isTargetApi(Build.VERSION_CODES.LOLLIPOP) || isTargetApi(Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    public static boolean isQ(){
        return isTargetApi(Build.VERSION_CODES.Q);
    }
}
