package com.dalrira.magazine.utils;

import java.io.Closeable;
import java.io.File;

public class IOUtil {

    private IOUtil() {
    }

    /**
     * Closes streams, files and cursors, ignoring null and any error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes a file, or a directory with everything under it.
     */
    public static boolean deleteFileOrDir(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFileOrDir(child);
            }
        }
        return file.delete();
    }
}
