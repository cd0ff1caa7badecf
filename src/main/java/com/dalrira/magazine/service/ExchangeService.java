/*
 * A bound service that runs one exchange download for a client. `startDownload` stores the
 * client's `ICallback`, then, on the handler's thread, resets the counters and asks
 * `MagazineManager` to request exchange data. When that request completes, `mExchangeCallBack`
 * checks how many images are needed and starts the image download. `mDownExchangeCallBack` counts
 * finished images, records the expected total, and on its final status reports success only when
 * the count reaches that total. Failures at any step go to the client's `onDownloadFailed`.
 * Unbinding clears the callback and counters and stops the service.
 */
package com.dalrira.magazine.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.aidl.ICallback;
import com.dalrira.magazine.aidl.IMagazineInterface;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.network.BaseProtocol;
import com.dalrira.magazine.utils.Log;

public class ExchangeService extends Service {
    public static final String TAG = "ExchangeService";
    /**
     * Client callback from the latest `startDownload`. Every reporting path checks it for null, so
     * results arriving after unbind are dropped.
     */
    private ICallback mCallback;
    /**
     * Number of images reported with status 3 in the current run. It is reset on each start and on
     * unbind.
     */
    private int mExchangeValue = 0; //current exchangeValue
    /**
     * Expected image total, taken from a status-1 report. It stays 0 if no such report arrives.
     */
    private int mMaxExchangeCount = 0;//need update value
    MagazineManager mMgzManager;
    private Context mContext;
    private Handler mHandler = new Handler();
    IMagazineInterface.Stub mBinder = new IMagazineInterface.Stub() {
        @Override
        public void startDownload(ICallback callback) throws RemoteException {
            Log.v(TAG, "startDownload");
            mCallback = callback;
            // The counter reset and the request run as a posted task on the handler's thread, not
            // on the binder thread that delivered this call.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mExchangeValue = 0;
                    mMaxExchangeCount = 0;
                    requestExchangeImage();
                }
            });
        }

        @Override
        public void pauseDownload() throws RemoteException {
            Log.v(TAG, "pauseDownload");
        }

        @Override
        public void stopDownload() throws RemoteException {
            Log.v(TAG, "stopDownload");
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mMgzManager = MagazineManager.getInstance(this);
        Log.v(TAG, "onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "onBind");
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v(TAG, "onUnbind");
        // Unbinding ends the run, so a client that disconnects mid-download gets no further
        // callbacks.
        stopService();
        return super.onUnbind(intent);
    }

    //stop service
    private void stopService() {
        // Clears a shared flag in `Settings` along with this service's own state before stopping.
        Settings.ExchangeDownStatus = false;
        mExchangeValue = 0;
        mMaxExchangeCount = 0;
        mCallback = null;
        stopSelf();
    }

    //xml download
    public BaseProtocol.OnCompleteCallback mExchangeCallBack = new BaseProtocol.OnCompleteCallback() {
        @Override
        public void onComplete(boolean status, String reason) {
            // Image download starts only after the exchange data request reports success;
            // otherwise the reason string goes straight to the client.
            if (status) {
                downloadExchangeImage();//download image data
            } else {
                dealDownloadFailed(reason);//onDownloadFail
            }
            Log.v(TAG, "mExchangeCallBack status = " + status + " reason = " + reason);
        }
    };

    //download callbackImg
    private void downloadExchangeImage() {
        int needDownCount = mMgzManager.getExchangeImagesCount();
        Log.d(TAG, "downloadExchangeImage needDownCount " + needDownCount);
        // A zero or negative count is reported to the client as a failure with reason
        // "already_the_latest", not as a success.
        if (needDownCount > 0) {
            mMgzManager.downloadExchangeImages(mDownExchangeCallBack);
        } else {
            dealDownloadFailed("already_the_latest");//onDownloadFail
        }

    }

    //download callback
    private MagazineManager.DownImgsCallBack mDownExchangeCallBack = new MagazineManager.DownImgsCallBack() {
        @Override
        public void imageStatus(int status, String img_id, int percent) {
            Log.d(TAG,"mDownImgsCallBack imageStatus status = " + status + " img_id = " + img_id + " percent = " +percent);
            // Each status-3 report adds one. A status-4 report sends a failure but does not stop
            // the count, so several failed images produce several `onDownloadFailed` calls.
            if(status == 3){
                mExchangeValue ++;//download succeed
            } else if(status ==4){
                dealDownloadFailed("download_failed");//onDownloadFail
            }
        }

        @Override
        public void callBack(int status, int maxCount) {
            Log.d(TAG,"mDownImgsCallBack callBack status = " + status + " MaxCount = " +maxCount);
            // Status 1 stores the total the final check compares against. Status 5 triggers that
            // check.
            if(status == 1){//DOWN loading
                mMaxExchangeCount = maxCount;
            }else if(status == 5){//all call back success
                onDownloadSucceed();
            }
        }
    };

    //do request
    private void requestExchangeImage() {
        mMgzManager.requestExchangeImage(mExchangeCallBack);
    }

    /**
     * A `RemoteException` from a client that has gone away is only logged.
     */
    private void dealDownloadFailed(String reason) {
        if (mCallback != null) {
            try {
                mCallback.onDownloadFailed(reason);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void onDownloadSucceed() {
        // Example: total 6 and 6 successes deletes old data and notifies the client; 5 successes
        // sends nothing at all. With no total recorded (0), any positive count passes.
        if(mExchangeValue > 0 && mExchangeValue >= mMaxExchangeCount) {
            mMgzManager.deleteOldExchangedata();
            if (mCallback != null) {
                try {
                    mCallback.onDownloadSucceed();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onUpdateImageData(){
        if(mExchangeValue > 0 && mExchangeValue == mMaxExchangeCount/3) {
            mMgzManager.deleteOldExchangedata();
            if (mCallback != null) {
                try {
                    mCallback.onUpdateData();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
