package com.dalrira.magazine.download;

import com.dalrira.magazine.utils.MD5Util;

import java.util.Locale;

public class MonitorUtilities {

    private MonitorUtilities() {
    }

    /**
     * Lower-case hex MD5 of the text.
     */
    public static String getMD5Digest(String text) {
        return MD5Util.md5(text).toLowerCase(Locale.US);
    }
}
