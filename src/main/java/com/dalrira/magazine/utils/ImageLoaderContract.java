/*
 * Prefixes a local path with StringImageProcessor's FILE scheme.
 */
package com.dalrira.magazine.utils;

import com.braririo.imagefetcher.StringImageProcessor;

public class ImageLoaderContract {

    public static String prefix(String path) {
        return StringImageProcessor.Scheme.FILE.wrap(path);
    }
}
