/*
 * Loads adverts in the current process by handing each call to an AdvertAgency built on the
 * application context. Every load wraps its listener in its own DirectCallback, so a result
 * reaches the listener given with that request. The callback turns agency updates and errors into
 * AdvertResponse objects, and start is empty because there is nothing to bind.
 */
package com.dalrira.magazine.keyguard.advert.loader;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.magazine.keyguard.advert.process.AdvertAgency;
import com.dalrira.magazine.keyguard.advert.process.AgencyRequest;
import com.dalrira.magazine.keyguard.advert.process.Callback;
import com.dalrira.magazine.keyguard.advert.process.aidl.AdvertInfo;
import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;

import java.util.ArrayList;

public class DirectAdvertLoader implements IAdvertLoader {
    private static final String TAG = "DirectAdvertLoader";
    private final AdvertAgency mAdvertAgency;

    /**
     * The agency gets the application context, not the one passed in; the timeout goes to it
     * unchanged.
     */
    public DirectAdvertLoader(Context context, int timeout) {
        Context appContext = ContextHelper.getApplicationContext(context);
        mAdvertAgency = new AdvertAgency(appContext, timeout);
    }

    /**
     * No setup is needed, so this is empty; stop still stops the agency.
     */
    @Override
    public void start() {

    }

    @Override
    public void stop() {
        mAdvertAgency.stop();
    }

    @Override
    public void load(int advertSlotId, String advertColumnId, AdvertListener advertListener) {
        mAdvertAgency.startDown(advertSlotId, advertColumnId, new DirectCallback(advertListener));
    }

    /**
     * The callback is set on the request itself before the agency starts it.
     */
    public void load(AgencyRequest agencyRequest, AdvertListener advertListener) {
        agencyRequest.setCallback(new DirectCallback(advertListener));
        mAdvertAgency.startDown(agencyRequest);
    }

    /**
     * Same as the two-argument form, plus a download and install listener set on the request
     * before it starts.
     */
    public void load(AgencyRequest agencyRequest, AdvertListener advertListener, DownloadInstallListener downloadInstallListener) {
        agencyRequest.setCallback(new DirectCallback(advertListener));
        agencyRequest.setDownloadInstallListener(downloadInstallListener);
        mAdvertAgency.startDown(agencyRequest);
    }

    @Override
    public void onShow(View view, int state, String id, String click) {
        mAdvertAgency.onNotify(view, state, id, click);
    }

    @Override
    public void onClick(View view, int state, boolean isSelf, int rawX, int rawY, int x, int y, String id, String click) {
        // Argument order differs from the interface: isSelf moves after the four coordinates when
        // passed to the agency.
        mAdvertAgency.onClick(view, state, rawX, rawY, x, y, isSelf, id, click);
    }

    @Override
    public void reset() {
        mAdvertAgency.reset();
    }

    @Override
    public void updateTemplates() {
        mAdvertAgency.updateTemplates();
    }

    @Override
    public void release(ArrayList<String> adIds) {
        // Logs a size of zero for a null or empty list; the list is passed on as given.
        NLog.d(TAG, "release size = %d", CollectionUtils.isEmpty(adIds) ? 0 : adIds.size());
        mAdvertAgency.release(adIds);
    }

    private class DirectCallback implements Callback {

        private final AdvertListener mAdvertListener;

        private DirectCallback(AdvertListener advertListener) {
            mAdvertListener = advertListener;
        }

        @Override
        public void onUpdate(RemoteViews remoteViews, AdvertInfo advertInfo, View view) {
            Log.d(TAG, "onUpdate remoteView:" + remoteViews + " info:" + advertInfo);
            // An update without info becomes an error response with an empty advert id; otherwise
            // the view built by the agency is passed through as is.
            if (advertInfo == null) {
                onError("", "Empty info");
                return;
            }
            // A null listener makes both outcomes silent.
            if (mAdvertListener != null) {
                mAdvertListener.onResponse(AdvertResponse.success(view, advertInfo));
            }
        }

        @Override
        public void onError(String advertId, String errorMessage) {
            Log.d(TAG, "onError");

            if (mAdvertListener != null) {
                // Error responses carry a new AdvertInfo holding only the advert id.
                AdvertInfo advertInfo = new AdvertInfo();
                advertInfo.adId = advertId;
                mAdvertListener.onResponse(AdvertResponse.error(new AdvertError(errorMessage), advertInfo));
            }
        }
    }
}
