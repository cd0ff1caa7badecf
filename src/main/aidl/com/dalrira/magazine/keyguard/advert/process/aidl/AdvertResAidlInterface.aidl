package com.dalrira.magazine.keyguard.advert.process.aidl;

import android.widget.RemoteViews;
import com.dalrira.magazine.keyguard.advert.process.aidl.AdvertInfo;

interface AdvertResAidlInterface {
    void onUpdate(in RemoteViews remoteViews, in AdvertInfo advertInfo);
    void onError(String advertId, String errorMessage);
}
