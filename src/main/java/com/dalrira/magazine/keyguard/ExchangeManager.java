/*
 * Runs one image-exchange download through a bound remote service and passes the outcome to a
 * keyguard controller. startDownload either calls the service that is already bound, or binds
 * first so that onServiceConnected starts the download. In both cases mUpdating is set and a
 * 60-second timeout is scheduled on the main-thread handler. The service reports back through the
 * callback stub. The success, failure, timeout and disconnect paths clear mUpdating and post
 * controller updates to the main thread. finishUpdating is the synchronized gate that lets the
 * success callback or the timeout, whichever comes first, finish a run.
 */
package com.dalrira.magazine.keyguard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dalrira.magazine.R;
import com.dalrira.magazine.aidl.ICallback;
import com.dalrira.magazine.aidl.IMagazineInterface;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.utils.Log;

import java.util.HashMap;

class ExchangeManager {

    private static final String TAG = "kg_MagazineExchange";
    /**
     * Milliseconds: 60 * 1000 = 60000 is the delay before mDownloadTimeout ends a download that
     * has had no terminal callback.
     */
    private static final int DOWNLOAD_TIMEOUT = 60 * 1000;// 60s

    private static final String BIND_MAGAZINE_ACTION = "com.dalrira.magazine.action.EXCHANGE";

    /**
     * Error strings that onDownloadFailed compares against to choose which toast, if any, the
     * controller gets.
     */
    private static final String IMG_IS_THE_LATEST = "already_the_latest";
    private static final String IMG_DOWNLOAD_FIALED = "download_failed";

    private Context mContext;
    private Handler mHandler;

    /**
     * Volatile because binder callback threads and the main thread both read and write it; it is
     * true from a successful remote startDownload until a terminal callback, the timeout or a
     * disconnect clears it.
     */
    private volatile boolean mUpdating = false;
    /**
     * Only used to tag the success report as WIFI or Mobile Data; each startDownload call sets it.
     */
    private boolean mIsWifi = true;

    private IMagazineInterface mMgzService;
    private KeyguardMagazineController mController;

    /**
     * Posted each time a download starts and removed on the terminal paths. If it still fires,
     * finishUpdating decides whether it or a late success callback ends the run.
     */
    final Runnable mDownloadTimeout = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, " DownloadTimeout run mUpdating:"+ mUpdating);
            if (finishUpdating()) {
                unbindService();

                // Called directly instead of through updateExchangeState because this runnable
                // already runs on the main-looper handler; mUpdating is false here.
                mController.updateExchangeState(mUpdating);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mController) {
                            mController
                                    .onUpdateExchangeFailed(mContext
                                            .getResources()
                                            .getString(
                                                    R.string.magazine_exchange_off_time_toast));
                        }
                    }
                });
            }
        }
    };

    /**
     * Only drops the service reference so the next startDownload rebinds; it does not touch
     * mUpdating or the pending timeout.
     */
    final IBinder.DeathRecipient mDeathMonitor = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.d(TAG, "mDeathMonitor binderDied");
            mMgzService = null;
        }
    };

    ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            mMgzService = IMagazineInterface.Stub.asInterface(service);
            if (null != mMgzService) {
                try {
                    // Prevents a second download when a connection arrives while a run is already
                    // active.
                    if (!mUpdating) {
                        mMgzService.startDownload(mCallBack);
                        mUpdating = true;

                        updateExchangeState();
                        mHandler.postDelayed(mDownloadTimeout,
                                    DOWNLOAD_TIMEOUT);// 60s
                    }
                } catch (RemoteException e) {
                    // The remote call threw before postDelayed, so no timeout exists and the next
                    // startDownload can retry.
                    mUpdating = false;
                    e.printStackTrace();
                }
            }

            try {
                // Linked even when no download was started, so a dying service still clears
                // mMgzService.
                service.linkToDeath(mDeathMonitor, 0);
            } catch (RemoteException e) {
                Log.e(TAG, "Lost connection to ExchangeManager", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected");
            mMgzService = null;
            // A pending mDownloadTimeout is removed and the controller is told updating stopped.
            mUpdating = false;
            mHandler.removeCallbacks(mDownloadTimeout);
            updateExchangeState();
        }
    };

    ICallback.Stub mCallBack = new ICallback.Stub() {

        @Override
        public void onDownloadSucceed() throws RemoteException {
            Log.d(TAG, "onDownloadSucceed");
            // Returns early when the timeout has already finished the run, so a late success
            // produces neither a refresh nor a report.
            if (!finishUpdating()) {
                return;
            }
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (null != mController) {
                        mController.onRefreshExchange(true);
                    }
                }
            });
            // finishUpdating has already made this false; the assignment keeps the check below
            // true, so every success that gets past the gate sends the report.
            mUpdating = false;
            updateExchangeState();
            unbindService();
            // Cancels the pending timeout; even if it ran, finishUpdating would now return false.
            mHandler.removeCallbacks(mDownloadTimeout);
            if (!mUpdating) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("network_type", mIsWifi ? "WIFI" : "Mobile Data");
                ReportUtils.getInstance(mContext).onEvent("exchange_download", params);
            }

        }

        @Override
        public void onUpdateData() throws RemoteException {
            Log.d(TAG, "onUpdateData");
            // Asks the controller to refresh with false, unlike the true sent on success, and does
            // not end the run.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (null != mController) {
                        mController.onRefreshExchange(false);
                    }
                }
            });
        }

        @Override
        public void onDownloadFailed(String error) throws RemoteException {
            Log.d(TAG, "onDownloadFailed error = " + error);
            // "already_the_latest" ends the run with the no-more toast; "download_failed" changes
            // nothing and leaves the run to the timeout.
            if (IMG_IS_THE_LATEST.equals(error)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mController) {
                            mController
                                    .onUpdateExchangeFailed(mContext
                                            .getResources()
                                            .getString(
                                                    R.string.magazine_exchange_no_more_toast));
                        }
                    }
                });
                unbindService();
                mUpdating = false;
                updateExchangeState();
                mHandler.removeCallbacks(mDownloadTimeout);
            } else if (IMG_DOWNLOAD_FIALED.equals(error)) {
            } else {
                // Any other string, null included since equals returns false for it, ends the run
                // with the generic failure toast.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mController) {
                            mController
                                    .onUpdateExchangeFailed(mContext
                                            .getResources()
                                            .getString(
                                                    R.string.magazine_exchange_fialed_toast));
                        }
                    }
                });
                unbindService();
                mUpdating = false;
                updateExchangeState();
                mHandler.removeCallbacks(mDownloadTimeout);
            }
        }
    };

    public ExchangeManager(Context context) {
        mContext = context;
        // The main looper makes controller calls and the timeout run on the UI thread, whichever
        // thread the binder callbacks arrive on.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setMagazineController(KeyguardMagazineController controller) {
        mController = controller;
    }

    public void startDownload(boolean isWifi) {
        // Requests made while a run is active are dropped, not queued.
        if (mUpdating) {
            Log.d(TAG, "updateing is going on......");
            return;
        }
        mIsWifi = isWifi;
        if (null != mMgzService) {
            if (!mUpdating) {
                try {
                    mMgzService.startDownload(mCallBack);
                    mUpdating = true;

                    updateExchangeState();
                    mHandler.postDelayed(mDownloadTimeout, DOWNLOAD_TIMEOUT);
                } catch (RemoteException e) {
                    Log.d(TAG, "startDownload exception");
                    e.printStackTrace();
                }
            }
        } else {
            // The download then starts in onServiceConnected; mIsWifi is already stored for its
            // report.
            binderToService();
        }
    }

    private void binderToService() {
        Log.d(TAG, "binderToService");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(
                "com.dalrira.magazine",
                "com.dalrira.magazine.service.ExchangeService"));
        intent.setAction(BIND_MAGAZINE_ACTION);
        // BIND_AUTO_CREATE creates the service if it is not running; the explicit component
        // selects the target package.
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        try {
            // Exceptions are swallowed, so calling this when not bound, which several paths may
            // do, does not throw; the reference is always cleared.
            mContext.unbindService(mConnection);
        } catch (Exception e) {
        } finally {
            mMgzService = null;
        }
    }

    private void updateExchangeState() {
        if (mController != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Reads mUpdating when the runnable runs, not when it was posted, so the
                    // controller sees the latest value.
                    mController.updateExchangeState(mUpdating);
                }
            });
        }
    }

    /**
     * Test-and-clear under the instance lock: between the success callback and the timeout, only
     * the first caller after a run starts gets true.
     */
    private synchronized boolean finishUpdating() {
        if (!mUpdating) {
            return false;
        }
        mUpdating = false;
        return true;
    }

}
