/*
 * The two outcomes of an ad load: onUpdate delivers the rendered remote views, the ad info and a
 * local view, while onError delivers a string code and message.
 */
package com.dalrira.magazine.keyguard.advert.process;

import android.view.View;
import android.widget.RemoteViews;

import com.dalrira.magazine.keyguard.advert.process.aidl.AdvertInfo;

public interface Callback {
    void onUpdate(RemoteViews views, AdvertInfo info, View fakeView);
    void onError(String errorCode, String errorMsg);
}
