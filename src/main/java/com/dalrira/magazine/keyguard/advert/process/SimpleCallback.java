/*
 * A Callback whose two methods do nothing; AgencyRequest.Builder uses it when no callback was set,
 * so every built request starts with a callback.
 */
package com.dalrira.magazine.keyguard.advert.process;

import android.view.View;
import android.widget.RemoteViews;

import com.dalrira.magazine.keyguard.advert.process.aidl.AdvertInfo;

public class SimpleCallback implements Callback {
    @Override
    public void onUpdate(RemoteViews views, AdvertInfo info, View fakeView) {

    }

    @Override
    public void onError(String errorCode, String errorMsg) {

    }
}
