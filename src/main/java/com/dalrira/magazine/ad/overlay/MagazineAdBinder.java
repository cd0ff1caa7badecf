/*
 * Relays remote calls on the ad interface to the MagazineAdService instance given at construction.
 * Each method returns without doing anything when that service is null, and otherwise forwards the
 * call. A download request wraps the client's callback in a local adapter, so that load and
 * move-up events from the service reach the remote client. Any exception raised while delivering
 * those events is dropped.
 */
package com.dalrira.magazine.ad.overlay;

import android.os.RemoteException;

import com.dalrira.magazine.aidl.IMagazineAdAidlInterface;
import com.dalrira.magazine.aidl.IMagazineAdCallback;
import com.dalrira.magazine.service.MagazineAdService;

public class MagazineAdBinder extends IMagazineAdAidlInterface.Stub {

    private String TAG = "MagazineAdBinder";

    private MagazineAdService mMgzAdService;
    private IMagazineAdCallback mIMagazineAdCallback;

    public MagazineAdBinder(MagazineAdService mMgzAdService){
        this.mMgzAdService = mMgzAdService;
    }

    @Override
    public void onStartDownLoadAd(int type, String pkgName, IMagazineAdCallback callBack) throws RemoteException {

        if (mMgzAdService == null)return;
        // The adapter below uses the callback captured for its own request, so each request's
        // events go to the client that made it.
        this.mIMagazineAdCallback = callBack;
        final IMagazineAdCallback requestCallback = callBack;
        // Each adapter method forwards one event to requestCallback and catches every exception,
        // including a RemoteException after the client process has died. Without the catch, the
        // exception would be thrown back into the service code that raised the event.
        MagazineAdService.MagazineAdCallback magazineAdCallback = new MagazineAdService.MagazineAdCallback() {
            @Override
            public void onLoadSuccess(String appName, String title) {
                try {
                    requestCallback.onLoadSuccess(appName, title);
                }catch (Exception e){

                }

            }

            @Override
            public void onMoveUp() {
                try {
                    requestCallback.onMoveUp();
                }catch (Exception e){

                }

            }

            @Override
            public void onLoadFailed(String reason) {
                try {
                    requestCallback.onLoadFailed(reason);
                }catch (Exception e){

                }
            }
        };
        // The service only ever receives the local adapter, never the AIDL callback object itself.
        mMgzAdService.onStartDownLoadAd(type,pkgName,magazineAdCallback);

    }

    @Override
    public void onShowLastAd() throws RemoteException {
        // This method and the ones after it follow the same pattern: a null guard, then a direct
        // forward to the matching service method.
        if (mMgzAdService == null)return;
        mMgzAdService.showLastAd();
    }

    @Override
    public void onEndShow() throws RemoteException {
        if (mMgzAdService == null)return;
        mMgzAdService.onEndShow();
    }

    @Override
    public void onAdClick() throws RemoteException {
        if (mMgzAdService == null)return;
        mMgzAdService.onClick();
    }

    @Override
    public void onUpdateTemplate() throws RemoteException {
        if (mMgzAdService == null)return;
        mMgzAdService.updateTemplate();
    }
}
