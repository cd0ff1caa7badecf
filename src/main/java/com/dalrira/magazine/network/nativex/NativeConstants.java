/*
 * Holds the JSON keys and protocol version string shared by the native-item loader and helper in
 * this package.
 */
package com.dalrira.magazine.network.nativex;

/**
 * 常量定义
 */
public class NativeConstants {
    static final boolean ENABLED = true; // 开关控制
    static final String PROTOCAL_VERSION = "6";

    public static final String NATIVE = "native"; //native
    public static final String NATIVE_URL = "native_url"; //native url

    public static final String CONTENT_TIME = "content_time";
}
