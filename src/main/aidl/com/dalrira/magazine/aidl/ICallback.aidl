package com.dalrira.magazine.aidl;

interface ICallback {
    void onDownloadSucceed();
    void onUpdateData();
    void onDownloadFailed(String error);
}
