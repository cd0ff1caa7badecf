/*
 * Shared constants: an event name, a package name and integer scene ids. getAcPolicy compares the
 * current scene id against NATIVE, treating NATIVE and 0 as the native lock screen and any other
 * id as third-party.
 */
package com.dalrira.magazine.lock;

public class SceneContants {
    public static final String SCREEN_ON_EVENT = "scene_event";

    public static final String POWER_MASTER_PK = "com.dalrira.powermaster";

    public static final int MGZ = 8;
    public static final int NATIVE = 1;
    public static final int COVER = 2;

    //原生主题(裸包)
    public static final int Z_CN = 3;
    //第三方主题(裸包)
    public static final int THIRD = 4;
    //第三方(csj)
    public static final int Z_CT = 6;
    //第三方(csm)
    public static final int Z_CU = 18;
    //第三方(panda)
    public static final int Z_CM = 10;

    public static final int NOFOUNT = 32;
    public static final int UNKNOWN = 16;
    public static final int OC_CN = 65;
    public static final int OS_COVER = 64;
    public static final int OC_CT = 68;
    public static final int OC_CM = 72;
    public static final int OC_CU = 80;
}
