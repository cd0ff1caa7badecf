package com.dalrira.magazine.upgrade.utils;

import android.content.Context;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.dalrira.magazine.upgrade.UpgradeManager;
import com.dalrira.magazine.utils.NLog;

/**
 * 下载apk工具类
 * <p>
 *     1.调用 {@link #startDownload(Context, String)} 参数为下载apk的Url, 开始下载
 *     2.下载完成后自动安装
 *     3.使用 {@link FileDownloader} 功能下载.
 * <p>
 *     - 下载过程中的进度可以从 {@link #mFileDownloadListener} 中的progress中获取.
 * <p>
 */
public class DownloadUtil {

    private static final String TAG = "Upgrade_Download";

    private static final int AUTO_RETRY_TIMES = 3;

    /**
     * 私有构造函数
     */
    private DownloadUtil(){
    }

    private static class Holder {
        private static DownloadUtil INSTANCE = new DownloadUtil();
    }

    public static DownloadUtil getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 启动下载
     * @param url 下载地址
     */
    public void startDownload(Context context, String url) {

        NLog.d(TAG, "startDownload: url = " + url);

        if (TextUtils.isEmpty(url)) {
            /* 没有下载地址直接返回 */
            return;
        }

        /* 下载文件自定义数据 */
        DownloadData downloadData = new DownloadData(context, url);

        /* 根据Url获取保存路径 */
        String path = UpgradeManager.getInstance().getPathFromUrl(context, url);

        NLog.d(TAG, "onStartCommand: path = " + path);

        /* 启动下载 */
        FileDownloader.getImpl().create(url)
                .setPath(path)
                .setTag(downloadData)
                .setAutoRetryTimes(AUTO_RETRY_TIMES)
                .setWifiRequired(false)
                .setListener(mFileDownloadListener)
                .start();

        /* 上报开始下载 */
        UpgradeManager.getInstance().report(context, "begin_download_apk");
    }


    /**
     * 下载监听
     */
    private FileDownloadListener mFileDownloadListener = new FileDownloadListener() {

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            NLog.d(TAG, "pending: task = " + task + ", soFarBytes = " + soFarBytes + ", totalBytes = " + totalBytes);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            NLog.d(TAG, "connected: task = " + task + ", etag = " + etag + ", isContinue = " + isContinue + ", soFarBytes = " + soFarBytes + ", totalBytes = " + totalBytes);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            NLog.d(TAG, "progress: task = " + task + ", soFarBytes = " + soFarBytes + ", totalBytes = " + totalBytes);
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
            NLog.d(TAG, "blockComplete: task = " + task);
        }

        @Override
        protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
            NLog.d(TAG, "retry: task = " + task + ", ex = " + ex + ", retryingTimes = " + retryingTimes + ", soFarBytes = " + soFarBytes);
        }

        @Override
        protected void completed(BaseDownloadTask task) {

            NLog.d(TAG, "completed: task = " + task + ", targetFilePath=" + task.getTargetFilePath());

            /* 下载完成, 获取自定义数据, 调用完成方法处理 */
            Object obj = task.getTag();
            DownloadData downloadData = obj instanceof DownloadData ? (DownloadData)obj : null;
            handleDownloadCompleted(downloadData.context, task.getTargetFilePath());
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            NLog.d(TAG, "paused: task = " + task + " , soFarBytes = " + soFarBytes + ", totalBytes = " + totalBytes);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            String url = task.getUrl();
            NLog.d(TAG, "error: task = " + task + ", url = " + url + ", e = " + e);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            NLog.d(TAG, "warn: task = " + task);
        }
    };


    /**
     * 下载完成时的回调
     */
    private void handleDownloadCompleted(Context context, String filePath) {

        if (context == null) {
            NLog.e(TAG, "handleDownloadCompleted: context is null");
        }

        /* 上报下载完成 */
        UpgradeManager.getInstance().report(context, "finish_download_apk");

        /* 安装APK */
        PackageInstallUtil.installApkAsync(context, filePath);
    }


    /**
     * 传递自定义数据类
     */
    class DownloadData {

        String url;
        Context context;

        DownloadData(Context context, String url) {
            this.url = url;
            this.context = context;
        }

        @Override
        public String toString() {
            return "DownloadData : url = " + url;
        }
    }
}
