/*
 * Thin logging front end over the package's Log class. The format-style methods build their text
 * with buildWholeMessage; the Throwable overloads either hand the throwable on or turn it into a
 * stack-trace string first.
 */
package com.dalrira.magazine.utils;

public final class NLog {
    /**
     * With no arguments the format is returned untouched, so a lone % is never parsed. Otherwise
     * String[] arguments are replaced inside the args array itself before String.format; for
     * example, format "%s=%s" with "k" and {"a","b"} gives "k=[a, b]".
     */
    private static String buildWholeMessage(final String format, final Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String[]) {
                args[i] = prettyArray((String[]) args[i]);
            }
        }
        return String.format(format, args);
    }

    /**
     * Joins the elements with ", " inside brackets: {"x"} gives "[x]" and an empty array gives
     * "[]".
     */
    private static String prettyArray(final String[] array) {
        if (array.length == 0) {
            return "[]";
        }
        final StringBuilder builder = new StringBuilder("[");
        final int last = array.length - 1;
        for (int index = 0; index < last; index++) {
            builder.append(array[index]);
            builder.append(", ");
        }
        return builder.append(array[last]).append("]").toString();
    }

    public static void printStackTrace(final Throwable throwable) {
        NLog.e("QIKUException", throwable);
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, buildWholeMessage(format, args));
    }

    /**
     * Passing a Throwable as the third argument selects this overload over the varargs one, so the
     * throwable is logged rather than formatted; the same holds for e.
     */
    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, buildWholeMessage(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, buildWholeMessage(format, args));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void e(String tag, Throwable throwable) {
        final String stackTrace = android.util.Log.getStackTraceString(throwable);
        Log.e(tag, stackTrace);
    }

    public static void v(String tag, String format, Object... args) {
        Log.v(tag, buildWholeMessage(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, buildWholeMessage(format, args));
    }
}
