package com.dalrira.magazine.aidl;

import com.dalrira.magazine.aidl.DownloadInfo;

interface IDownloadCallback {
    void onRequestStateChanged(boolean status, String reason);
    void onDownloadStateChanged(int status);
    void onDownloadProgressChanged(int value, int maxValue);
    void onDownloadProgressChangedV2(in DownloadInfo info);
}
