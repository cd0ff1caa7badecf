package com.dalrira.common.utils;

import java.util.Locale;

public class StringUtil {

    /**
     * Appends String.format(format, args) to buffer, or to a new buffer when it is null, and
     * returns that buffer. Numbers are written with ASCII digits whatever the device language.
     */
    public static StringBuffer appendFormat(StringBuffer buffer, String format, Object... args) {
        if (buffer == null) {
            buffer = new StringBuffer();
        }
        return buffer.append(String.format(Locale.US, format, args));
    }
}
