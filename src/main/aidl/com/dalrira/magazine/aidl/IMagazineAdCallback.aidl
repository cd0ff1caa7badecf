package com.dalrira.magazine.aidl;

interface IMagazineAdCallback {
    void onLoadSuccess(String result, String showType);
    void onLoadFailed(String result);
    void onMoveUp();
    void onEndShow();
}
