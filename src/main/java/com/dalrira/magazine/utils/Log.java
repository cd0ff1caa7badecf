package com.dalrira.magazine.utils;

/**
 * Magazine log utils.
 */
public class Log {
    /**
     * Dummy constructor.
     */
    private Log() {
    }

    /**
     * Log global tag.
     */
    public static final String TAG = "Mgz";

    /**
     * Create log tag.
     *
     * @param tag - The log tag.
     * @return log tag.
     */
    public static String createTag(final String tag) {
        return new StringBuffer().append(TAG).append("_").append(tag).toString();
    }

    /**
     * Log for error level.
     *
     * @param tag - The log tag.
     * @param msg - The log message.
     */
    public static void e(final String tag, final String msg) {
        if (!isDebuggable()) {
            return;
        }
        android.util.Log.e(createTag(tag), msg);
    }

    /**
     * Log a error level log.
     *
     * @param tag - Log tag.
     * @param msg - log message.
     * @param tr  - the throwable context
     */
    public static void e(final String tag, final String msg, final Throwable tr) {
        if (!isDebuggable()) {
            return;
        }
        android.util.Log.e(createTag(tag), msg, tr);
    }

    /**
     * Log an info level log.
     *
     * @param tag - The log tag.
     * @param msg - The log message.
     */
    public static void i(final String tag, final String msg) {
        if (!isDebuggable()) {
            return;
        }
        android.util.Log.i(createTag(tag), msg);
    }

    /**
     * Log an info level log.
     *
     * @param tag - Log tag.
     * @param msg - log message.
     * @param tr  - the throwable context
     */
    public static void i(final String tag, final String msg, final Throwable tr) {
        if (!isDebuggable()) {
            return;
        }
        android.util.Log.i(createTag(tag), msg, tr);
    }

    /**
     * Log a debug level log.
     *
     * @param tag - The log tag.
     * @param msg - The log message.
     */
    public static void d(final String tag, final String msg) {
        if (!isDebuggable()) {
            return;
        }
        android.util.Log.d(createTag(tag), msg);
    }

    /**
     * Log a debug level log.
     *
     * @param tag - Log tag.
     * @param msg - log message.
     * @param tr  - the throwable context
     */
    public static void d(final String tag, final String msg, final Throwable tr) {
        if (!isDebuggable()) {
            return;
        }
        android.util.Log.d(createTag(tag), msg, tr);
    }

    /**
     * Log a verbose level log.
     *
     * @param tag - The log tag.
     * @param msg - The log message.
     */
    public static void v(final String tag, final String msg) {
        if (!isDebuggable()) {
            return;
        }
        android.util.Log.v(createTag(tag), msg);
    }

    /**
     * Log a verbose level log.
     *
     * @param tag - Log tag.
     * @param msg - log message.
     * @param tr  - the throwable context
     */
    public static void v(final String tag, final String msg, final Throwable tr) {
        if (!isDebuggable()) {
            return;
        }
        android.util.Log.v(createTag(tag), msg, tr);
    }

    /**
     * Log a warning level log.
     *
     * @param tag - The log tag.
     * @param msg - The log message.
     */
    public static void w(final String tag, final String msg) {
        if (!isDebuggable()) {
            return;
        }
        android.util.Log.w(createTag(tag), msg);
    }

    /**
     * Log a warning level log.
     *
     * @param tag - Log tag.
     * @param msg - log message.
     * @param tr  - the throwable context
     */
    public static void w(final String tag, final String msg, final Throwable tr) {
        if (!isDebuggable()) {
            return;
        }
        android.util.Log.w(createTag(tag), msg, tr);
    }

    /**
     * Log a assert cause terrible failed log.
     *
     * @param tag - The log tag.
     * @param msg - The log message.
     */
    public static void wtf(final String tag, final String msg) {
        if (!isDebuggable()) {
            return;
        }
        android.util.Log.wtf(createTag(tag), msg);
    }

    /** The enable/disable log output switch. */
    private static final boolean DEBUG = true;

    /**
     * Whether debug mode.
     *
     * @return The debug mode status, true for debug.
     */
    public static boolean isDebuggable() {
        return DEBUG;
    }
}
