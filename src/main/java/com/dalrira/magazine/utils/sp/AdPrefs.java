/*
 * Singleton preference store for ad settings that reuses all BasePrefs accessors but writes to its
 * own file by overriding fileName.
 */
package com.dalrira.magazine.utils.sp;

public class AdPrefs extends BasePrefs {
    private static final String AD_SP_FILE_NAME = "com.dalrira.magazine.ad";
    private static volatile AdPrefs sInstance;

    private AdPrefs() {

    }

    public static AdPrefs get() {
        if (sInstance == null) {
            synchronized (AdPrefs.class) {
                // Double-checked locking, where the volatile field makes the fully built instance
                // visible to other threads.
                if (sInstance == null) {
                    sInstance = new AdPrefs();
                }
            }
        }

        return sInstance;
    }

    @Override
    protected String fileName() {
        return AD_SP_FILE_NAME;
    }
}
