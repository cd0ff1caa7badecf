/*
 * Stand-in for the stats SDK's set-up class (obfuscated com.qihoo.sdk.report.a, named a_2 where the
 * code uses it), which no registry serves. It keeps and logs the settings it is given; the
 * QHStatAgent stand-in sends nothing anywhere.
 */
package com.qihoo.sdk.report;

import android.content.Context;
import android.util.Log;

public class a_2 {
    private static final String TAG = "QHStatAgent";

    static volatile String sTag;
    static volatile String sAppKey;
    static volatile String sPackage;
    static volatile b_2 sServers;

    public static void c(String tag) {
        sTag = tag;
        Log.d(TAG, "tag=" + tag);
    }

    public static void a(Context context, String appKey) {
        sAppKey = appKey;
        Log.d(TAG, "appKey=" + appKey);
    }

    public static void b(String packageName) {
        sPackage = packageName;
        Log.d(TAG, "package=" + packageName);
    }

    public static void a(b_2 servers) {
        sServers = servers;
        Log.d(TAG, "servers " + servers);
    }
}
