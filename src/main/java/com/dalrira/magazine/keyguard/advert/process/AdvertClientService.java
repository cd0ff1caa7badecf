/*
 * Relays a remote caller's ad requests to an AdvertAgency, and reports the results back through a
 * second binder that the caller supplies. onBind builds the agency and resolves that result binder
 * from the binding intent before it returns the stub, so each stub call finds both in place.
 * Download results come back through mAdvertAgencyCallback, which forwards them over mResBinder.
 * It also keeps the latest local view, which later notify and click calls hand to the agency.
 */
package com.dalrira.magazine.keyguard.advert.process;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.dalrira.magazine.keyguard.advert.process.aidl.AdvertInfo;
import com.dalrira.magazine.keyguard.advert.process.aidl.AdvertMagazineAidlInterface;
import com.dalrira.magazine.keyguard.advert.process.aidl.AdvertResAidlInterface;
import com.dalrira.magazine.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class AdvertClientService extends Service{

    private static final String TAG = "Advert.AdvertClientService";

    public static final String EXTRA_API_VERSION = "extra_api_version";
    public static final String EXTRA_BINDER = "extra_binder";

    private AdvertMagazineAidlInterface.Stub mBinder = new AdvertMagazineAidlInterface.Stub() {
        @Override
        public void startDown(int pos, String sdk) throws RemoteException {
            // Passing mAdvertAgencyCallback makes a finished download reach mResBinder and refresh
            // mFakeView.
            mAdvertAgency.startDown(pos, sdk, mAdvertAgencyCallback);
        }

        @Override
        public void onNotify(int pos, String sdk) throws RemoteException {
            // mFakeView holds the view from the last successful onUpdate, and stays null until one
            // arrives.
            mAdvertAgency.onNotify(mFakeView, pos, "", sdk);
        }

        @Override
        public void onClick(int tag, boolean isFromAd, int touchDownXPos, int touchDownYPos, int touchUpXPos,
                            int touchUpYPos, String pos, String sdk) throws RemoteException {
            mAdvertAgency.onClick(mFakeView, tag, touchDownXPos, touchDownYPos, touchUpXPos, touchUpYPos, isFromAd, pos, sdk);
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
        public void release(List<String> pkgList) {
            // Only an ArrayList is forwarded; any other List implementation is ignored without an
            // error.
            if (pkgList instanceof ArrayList) {
                mAdvertAgency.release((ArrayList<String>) pkgList);
            }
        }
    };

    private AdvertAgency mAdvertAgency;
    private AdvertResAidlInterface mResBinder;
    private View mFakeView;
    private Callback mAdvertAgencyCallback = new Callback() {
        @Override
        public void onUpdate(RemoteViews views, AdvertInfo info, View view) {
            try {
                mResBinder.onUpdate(views, info);
                // The view is stored only after the remote update succeeds; on a RemoteException
                // the previous view is kept.
                mFakeView = view;
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.d(TAG, "mResBinder.onUpdate fail");
            }
        }

        @Override
        public void onError(String errorCode, String errorMsg) {
            try {
                mResBinder.onError(errorCode, errorMsg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        // An intent with no EXTRA_API_VERSION, or with 0, gives version 3; any other value, for
        // example 1, gives version 2.
        int apiVersion = 2;
        if (intent.getIntExtra(EXTRA_API_VERSION, 0) == 0) {
            apiVersion = 3;
        }
        // Each bind creates a fresh agency and replaces the previous one and its state.
        mAdvertAgency = new AdvertAgency(this, apiVersion);
        mResBinder = AdvertResAidlInterface.Stub.asInterface(intent.getIBinderExtra(EXTRA_BINDER));
        return mBinder;
    }
}
