/*
 * Static helpers that decide whether the network may be used for downloads and that build the
 * folders where magazine images are stored. Each folder method prefers <external files
 * dir>/.magazine/<subfolder>/ when external storage is mounted and that directory is returned.
 * Otherwise it falls back to an app-private internal directory from getDir. It then calls mkdirs
 * so the returned path exists before callers write into it. The network checks combine the
 * mobile-data permission or the auto-download preference with live ConnectivityManager state.
 */
package com.dalrira.magazine.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public class MagazineUtils {
    private static final String TAG = "MagazineUtils";

    /**
     * Returns true only over Wi-Fi when the user has not allowed mobile data; otherwise any
     * connected network counts.
     */
    public static boolean checkNetwork(Context context) {
        if (!MobileDataWarning.getInstance(context).allowUseMobileData()) {
            return CommonUtil.isWifiConnected(context);
        } else {
            return CommonUtil.isNetworkConnected(context);
        }
    }

    /**
     * 检查自动更新时的网络状态，根据是否只允许WIFI自动下载资源.
     *
     * @return 是否有可用网络
     */
    public static boolean checkAutoUpdateNetwork(Context context) {

        boolean bResult = false;
        // True (the default) means only Wi-Fi may be used for automatic downloads; when false, the
        // checks below can replace the Wi-Fi result.
        boolean bAutoDownload = SharePreference.getInstance(context).readBoolean("setting_img_down_auto", true);
        // 检测是否有网络连接

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        bResult = networkinfoWifi != null && networkinfoWifi.isConnectedOrConnecting() ? true : false;

        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Each later check overwrites bResult rather than combining with it, so when the
        // preference is off the last available network state decides.
        if (networkInfo != null && !bAutoDownload) {
            bResult = networkInfo.isConnectedOrConnecting();
        }

        // The active network, if present, has the final say: with the preference off and Wi-Fi
        // connected and active, the result is true even if the mobile check reported disconnected.
        networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && !bAutoDownload) {
            bResult = networkInfo.isConnectedOrConnecting();
        }
        NLog.d(TAG, "checkAutoUpdateNetwork state:" + bResult);
        return bResult;
    }

    public static String getTypesImagePath(Context ctx) {
        final String Dir = ".magazine";
        final String AdverDir = "types";
        String imageFolderName = null;
        // is external storage mounted
        if (FileUtil.isExternalStorageMounted()) {
            File filesDir = ctx.getExternalFilesDir(null);
            if (filesDir != null) {
                imageFolderName = filesDir.getAbsolutePath() + "/" + Dir + "/" + AdverDir + "/";// 获取SD卡目录
            }
        }

        // 使用内部存取
        if (imageFolderName == null) {
            // getDir creates the private directory if needed, so this fallback always yields a
            // path.
            File filesDir = ctx.getDir(AdverDir, Context.MODE_PRIVATE);
            imageFolderName = filesDir.getAbsolutePath() + "/";
        }

        // ensure the folder it exist
        if (imageFolderName != null) {
            try {
                File f = new File(imageFolderName);
                f.mkdirs();
            } catch (Exception e) {
                NLog.w(TAG, "Exception " + e);
            }
        }
        return imageFolderName;
    }

    public static String getImagePath(Context ctx, String... paths) {
        if (ctx == null) {
            return null;
        }
        final String Dir = ".magazine";
        // Only the first vararg is used; with none, the default subfolder "image/" applies. The
        // value is appended as given, so it should end with a slash.
        String imagePath = (paths != null && paths.length > 0) ? paths[0] : "image/";
        String imageFolderName = null;
        // is external storage mounted
        if (FileUtil.isExternalStorageMounted()) {
            File filesDir = ctx.getExternalFilesDir(null);
            if (filesDir != null) {
                imageFolderName = filesDir.getAbsolutePath() + "/" + Dir + "/" + imagePath;// 获取SD卡目录
            }
        }

        if (imageFolderName == null) {
            // The internal fallback keeps only the segment before the first slash, e.g.
            // "image/thumbs/" becomes getDir("image"). A value with no slash leaves the path null.
            int index = imagePath.indexOf("/");
            if (index != -1) {
                File filesDir = ctx.getDir(imagePath.substring(0, index), Context.MODE_PRIVATE);
                imageFolderName = filesDir.getAbsolutePath() + "/";
            }
        }

        // ensure the folder it exist
        try {
            // With a null path the File constructor throws NullPointerException, which is caught
            // and logged, and null is returned.
            File f = new File(imageFolderName);
            f.mkdirs();
        } catch (Exception e) {
            NLog.w(TAG, "Exception " + e);
        }
        NLog.d(TAG, "getImagePath imageFolderName:" + imageFolderName);
        return imageFolderName;
    }

    public static String getAdverImagePath(Context ctx) {
        final String Dir = ".magazine";
        final String AdverDir = "adver";
        String imageFolderName = null;
        // is external storage mounted
        if (FileUtil.isExternalStorageMounted()) {
            File filesDir = ctx.getExternalFilesDir(null);
            if (filesDir != null) {

                imageFolderName = filesDir.getAbsolutePath() + "/" + Dir + "/" + AdverDir + "/";// 获取SD卡目录
            }
        }

        // 使用内部存取
        if (imageFolderName == null) {
            // Same fallback as the types folder, but under the private "adver" directory.
            File filesDir = ctx.getDir(AdverDir, Context.MODE_PRIVATE);
            imageFolderName = filesDir.getAbsolutePath() + "/";
        }

        // ensure the folder it exist

        if (imageFolderName != null) {
            try {
                File f = new File(imageFolderName);
                f.mkdirs();
            } catch (Exception e) {
                NLog.w(TAG, "Exception " + e);
            }
        }
        NLog.d(TAG, "getImagePath adver imageFolderName:" + imageFolderName);
        return imageFolderName;
    }
}
