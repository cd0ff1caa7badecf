package com.dalrira.magazine.aidl;

import com.dalrira.magazine.aidl.ICallback;

interface IMagazineInterface {
    void startDownload(ICallback callback);
    void pauseDownload();
    void stopDownload();
}
