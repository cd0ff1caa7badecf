package com.dalrira.magazine.aidl;

import com.dalrira.magazine.aidl.IDownloadCallback;
import com.dalrira.magazine.aidl.Request;

interface IDownloadService {
    int getDownloadStatus();
    void requestImageData();
    void startDownload(in Request request);
    void register(IDownloadCallback callback);
    void unregister(IDownloadCallback callback);
}
