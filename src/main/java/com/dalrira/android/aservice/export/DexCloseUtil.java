package com.dalrira.android.aservice.export;

import java.io.Closeable;
import java.io.IOException;

public class DexCloseUtil {

    /**
     * Closes quietly: a null argument is skipped and a failure on close is only logged.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            DexLog.e("close failed", e);
        }
    }
}
