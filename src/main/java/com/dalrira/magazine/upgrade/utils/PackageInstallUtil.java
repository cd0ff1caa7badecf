package com.dalrira.magazine.upgrade.utils;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.dalrira.magazine.been.UpgradeConfigBean;
import com.dalrira.magazine.download.BackgroundHandler;
import com.dalrira.magazine.download.PackageUtilities;
import com.dalrira.magazine.dpreference.PrefAccessor;
import com.dalrira.magazine.service.SystemuiIntentService;
import com.dalrira.magazine.upgrade.UpgradeManager;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.NLog;

import java.io.File;
import java.io.IOException;

public class PackageInstallUtil {
    private static final String TAG = "Upgrade_PackageInstall";

    /**
     * 安装APK异步
     *
     * @param context context
     * @param filePath apk安装包路径
     */
    public static void installApkAsync(final Context context, final String filePath) {
        BackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (context.getPackageManager().getPackageArchiveInfo(filePath, 0) == null) {
                    NLog.d(TAG, "handleDownloadCompleted is not a apk file");
                    FileUtil.deleteDir(filePath);
                    return;
                }
                installAPK(context, filePath);
            }
        });
    }

    /**
     * 安装APK程序
     *
     * @param context  application context
     * @param filePath apk路径
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private static void installAPK(Context context, String filePath) {

        NLog.d(TAG, "installAPK: START filePath = " + filePath);
        printProcessInfo("installAPK:", context);
        /*升级安装标志 准备安装apk*/
        final UpgradeConfigBean upgradeConfigBean = UpgradeManager.getInstance().getUpgradeConfig(context);
        if (upgradeConfigBean != null) {
            int version_code = upgradeConfigBean.getVersion_code();
            PrefAccessor.setInt(context, "sp_upgrade", "upgrade_install_code", version_code);
        }
        String errorMsg = PackageUtilities.azPackageSilently(context, filePath);
        if (TextUtils.isEmpty(errorMsg)) {
            NLog.d(TAG, "installAPK: silently success ");
            UpgradeManager.getInstance().report(context, "upgrade_success");
            PrefAccessor.setInt(context, "sp_upgrade", "upgrade_install_code", 0);
            // delete source apk
            FileUtil.deleteDir(filePath);
            return;
        } else {
            //失败需要启动安装界面安装
            NLog.d(TAG, "installAPK: silently errorMsg= " + errorMsg);
        }

        setPermission(filePath);
        File apkFile = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri apkUri;
        int sdkInt = Build.VERSION.SDK_INT;
        NLog.d(TAG, "installAPK:  sdkInt=" + sdkInt);
        if (sdkInt >= Build.VERSION_CODES.N) {/*7.0以上*/
            apkUri = FileProvider.getUriForFile(context, "com.dalrira.magazine.fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            NLog.d(TAG, "installAPK: getUriForFile apkUri=" + apkUri);
        } else/*7.0一下*/ {
            apkUri = Uri.fromFile(apkFile);
            NLog.d(TAG, "installAPK: fromFile apkUri=" + apkUri);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        //whether device lock the screen
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean dismissingKeyguard = mKeyguardManager != null && mKeyguardManager.inKeyguardRestrictedInputMode();
        if (dismissingKeyguard) {
            //try to dismiss keyguard before start activity
            NLog.d(TAG, "installAPK: dismissingKeyguard delay 200");
            SystemuiIntentService.dismissingKeyguard(context, 200);
        }
        context.startActivity(intent);
        NLog.d(TAG, "installAPK: startActivity ");
    }

    private static void printProcessInfo(String msg, Context context) {
        NLog.d(TAG, msg + " pid= " + android.os.Process.myPid() + " ,tid=" + Thread.currentThread().getId());
        NLog.d(TAG, msg + " pkgName=" + context.getPackageName());
    }


    private static void setPermission(String filePath) {
        String command = "chmod 777 " + filePath;
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
