package com.dalrira.magazine.aidl;

import com.dalrira.magazine.aidl.IMagazineAdCallback;

interface IMagazineAdAidlInterface {
    void onStartDownLoadAd(int type, String pkgName, IMagazineAdCallback callBack);
    void onShowLastAd();
    void onEndShow();
    void onAdClick();
    void onUpdateTemplate();
}
