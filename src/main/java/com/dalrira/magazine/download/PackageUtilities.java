package com.dalrira.magazine.download;

import android.content.Context;

import com.dalrira.magazine.utils.NLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class PackageUtilities {
    private static final String TAG = "PackageUtilities";

    private PackageUtilities() {
    }

    /**
     * Installs the APK without asking, through "pm install -r" (works only where the app holds
     * INSTALL_PACKAGES). Blocks until pm ends, so it must not run on the main thread. Returns null
     * on success, otherwise pm's output or the exception as the error.
     */
    public static String azPackageSilently(Context context, String path) {
        Process process = null;
        try {
            process = new ProcessBuilder("pm", "install", "-r", path).redirectErrorStream(true).start();
            StringBuilder output = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
            }
            reader.close();
            int exit = process.waitFor();
            String result = output.toString().trim();
            NLog.d(TAG, "azPackageSilently %s exit:%d output:%s", path, exit, result);
            return exit == 0 && result.contains("Success") ? null : "pm_failed:" + result;
        } catch (Exception e) {
            NLog.w(TAG, "azPackageSilently " + path, e);
            return e.toString();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
