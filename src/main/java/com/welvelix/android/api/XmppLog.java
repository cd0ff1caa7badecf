/*
 * Static wrappers over android.util.Log that send every message under one tag, prefixed with the
 * caller-supplied label in brackets.
 */
package com.welvelix.android.api;

import android.util.Log;

public class XmppLog {

    private static String tag = "XMPP.SDK";

    public static void debug(String thread, String message) {
        // For label "ConnMgr" and message "done", the logged text is "[ConnMgr] done".
        Log.d(tag, "[" + thread + "] " + message);
    }

    public static void info(String thread, String message) {
        Log.i(tag, "[" + thread + "] " + message);
    }

    public static void error(String thread, String message) {
        Log.e(tag, "[" + thread + "] " + message);
    }

    public static void errorWithCause(String thread, String message, Throwable throwable) {
        Log.e(tag, "[" + thread + "] " + message, throwable);
    }

}
