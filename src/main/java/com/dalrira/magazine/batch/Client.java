/*
 * Connects to the download service over AIDL and relays what it reports back to the app.
 * bindService starts and binds the service, and onServiceConnected reads the current status and
 * registers mDownloadCallback. Request results arrive on that callback and go to the
 * IRequestResponse listener through one shared Bundle. DownloadInfo updates are posted onto the
 * caller's Handler, where updateInfo adds image ids to the shared queue or clears it. request,
 * startDownload and stopDownload do nothing until the connection exists, and unBindService
 * unregisters the callback before unbinding.
 */
package com.dalrira.magazine.batch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.magazine.aidl.DownloadInfo;
import com.dalrira.magazine.aidl.IDownloadCallback;
import com.dalrira.magazine.aidl.IDownloadService;
import com.dalrira.magazine.aidl.Request;
import com.dalrira.magazine.service.DownloadService;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;

import java.lang.ref.WeakReference;
import java.util.Set;

public class Client {
    public  static final int BATCH_DOWNLOAD_NUM = 10;
    public static final int BATCH_SHOW_NUM = 6;
    /**
     * Worked value: 10 - 6 = 4.
     */
    public static final int BATCH_GAP =BATCH_DOWNLOAD_NUM-BATCH_SHOW_NUM;

    private static final String TAG = "Client";
    private IDownloadService mDownloadService;
    private boolean mServiceBound;
    /**
     * Holds the value read from getDownloadStatus on connect, then the value from each later
     * onDownloadStateChanged.
     */
    private int mDownloadSatus;
    /**
     * Set from progress reports and reset to false by updateInfo.
     */
    private boolean isDownloading = false;
    /**
     * Owned by the caller and changed here in place, so the caller sees every id added and every
     * clear.
     */
    private Set<String> mQueue ;
    private Handler mHandler;
    private IRequestResponse mResponse;
    /**
     * Reused for every response and cleared before it is filled, so a listener that keeps the
     * Bundle sees it overwritten by the next response.
     */
    private Bundle mBundle;
    private UpdateRunnable updateRunnable;

    /**
     * AIDL stub methods run on binder threads; only the V2 progress report moves to mHandler,
     * while the others write fields directly.
     */
    private IDownloadCallback mDownloadCallback = new IDownloadCallback.Stub()
    {
        @Override
        public void onRequestStateChanged(boolean status, String reason) throws RemoteException {
            Log.d(TAG, "onRequestStateChanged status = " + status + " reason = " + reason);
            mBundle.clear();
            mBundle.putBoolean("status",status);
            mBundle.putString("reason",reason);
            if(mResponse!=null)
                mResponse.onResponse(mBundle);
        }

        @Override
        public void onDownloadStateChanged(int status) throws RemoteException {
            mDownloadSatus = status;
            Log.d(TAG, "onDownloadStateChanged status = " + status);
        }

        @Override
        public void onDownloadProgressChanged(int value, int maxValue) throws RemoteException {
            // For example, value 3 of maxValue 10 gives true, and 10 of 10 gives false.
            isDownloading = value<maxValue;
            Log.d(TAG, "onDownloadStateChanged value = " + value  + " maxValue = " + maxValue);
        }

        @Override
        public void onDownloadProgressChangedV2(DownloadInfo downloadInfo) throws RemoteException {
            if (downloadInfo == null) {
                return;
            }
            // The runnable holds this Client only weakly, so a queued post does not keep it alive.
            updateRunnable = new UpdateRunnable(Client.this ,downloadInfo);
            mHandler.removeCallbacks(updateRunnable);
            mHandler.post(updateRunnable);
        }

    };
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NLog.d(TAG,"onServiceConnected mServiceBinder: %s",service);
            mDownloadService = IDownloadService.Stub.asInterface(service);
            if(mDownloadService == null){
                NLog.w(TAG,"service is null");
                return;
            }
            try {
                // The status is read before registering, so getDownloadSatus has a value before
                // the first callback arrives.
                mDownloadSatus = mDownloadService.getDownloadStatus();
                mDownloadService.register(mDownloadCallback);
            } catch (RemoteException e) {
                NLog.e(TAG,"onServiceConnected remote exception ",e);
            }
        }
    };

    public Client(Set<String> queue , Handler handler){
        mQueue = queue;
        mHandler = handler;
        mBundle = new Bundle();
    }


    /**
     * The service is started before it is bound, so it keeps running after unbinding.
     * mServiceBound becomes true only when bindService accepts the request; mDownloadService is
     * filled in later by onServiceConnected.
     */
    public void bindService(Context context) {
        Intent serviceIntent = new Intent(context, DownloadService.class);
        context.startService(serviceIntent);
        NLog.d(TAG,"startCalibrateService start mDownloadService:%s",mDownloadService);
        if(mDownloadService != null ){
            return;
        }
        if (context.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE)) {
            Log.d(TAG, "startCalibrateService success");
            mServiceBound = true;
        }
    }


    /**
     * Runs on the Handler's thread. Status 3 adds the image id, and a duplicate id leaves the Set
     * unchanged. Status 5 clears the queue unless the update is part of a batch, and also ends
     * isDownloading. Any other status is ignored.
     */
    public void updateInfo(DownloadInfo info){
        if(info.getStatus()== 3){
            try {
                mQueue.add(info.getImageId());
            } catch (Exception e) {
                NLog.printStackTrace(e);
            }
        }else if(info.getStatus()== 5){
            NLog.d(TAG,"updateInfo:isBatch = %b ",info.isBatch());
            if(!info.isBatch())
                clearQueue();
            isDownloading = false;
        }
    }





    /**
     * Silently skipped while not connected, and a remote failure is only logged.
     */
    public void request(){
        if(mDownloadService != null){
            try {
                mDownloadService.requestImageData();
            } catch (RemoteException e) {
                NLog.e(TAG,"requestImageData remote exception ",e);
            }
        }
    }





    /**
     * Unlike request, a RemoteException here goes to the caller.
     */
    public void startDownload() throws RemoteException {
            NLog.d(TAG,"#downloadImage");
        if(mDownloadService != null){
            mDownloadService.startDownload(new Request(1,true));
        }
    }

    public void stopDownload() throws RemoteException {
        if(mDownloadService != null){
            mDownloadService.startDownload(new Request(3,true));
        }
    }



    /**
     * Acts only after a successful bind. The callback is unregistered first so the service stops
     * calling into this object, and the reference is cleared so that later calls do nothing and
     * bindService will bind again.
     */
    public void unBindService(Context context) {
        if(context == null){
            return;
        }
        if(mServiceBound) {
            if(mDownloadService != null){
                try {
                    mDownloadService.unregister(mDownloadCallback);
                } catch (RemoteException e) {
                    NLog.e(TAG,"unregister remote exception ",e);
                }
            }
            context.unbindService(mConnection);
            mDownloadService = null;
            mServiceBound = false;
        }
    }

    public int getDownloadSatus(){
        return mDownloadSatus;
    }

    public boolean isDownloading(){

        return isDownloading;
    }

    public void clearQueue(){
        if(!CollectionUtils.isEmpty(mQueue)){
            mQueue.clear();
        }
    }

    /**
     * Static, with a weak reference, so it does not hold the Client; the update is dropped if the
     * Client has been collected.
     */
    public static class UpdateRunnable implements Runnable{

        private DownloadInfo mInfo;
        private WeakReference<Client> mRef;
        public UpdateRunnable( Client client,DownloadInfo info){
            mRef = new WeakReference<Client>(client);
            this.mInfo = info;
        }
        @Override
        public void run() {
            if(mRef.get() == null)
                return;
            Client client = mRef.get();
            client.updateInfo(mInfo);
        }
    }

    /**
     * With no listener set, request results are only logged.
     */
    public void setRequestResponse(IRequestResponse response){
        mResponse =response;
    }
}
