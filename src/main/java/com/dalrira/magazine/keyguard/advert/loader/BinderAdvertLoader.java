/*
 * Loads adverts through a bound remote service instead of in this process. start binds to a
 * service found by action within a fixed package, and the bind intent carries a local callback
 * binder. Once connected, the remote interface is stored and load, show, click, reset, template
 * and release calls are forwarded over it. Results come back through the callback binder's
 * onUpdate and onError, which build AdvertResponse objects for the listener from the latest load
 * call. A disconnect, a dead binder or a failed load schedules a delayed rebind when the platform
 * allows it, and stop cancels that retry and unbinds.
 */
package com.dalrira.magazine.keyguard.advert.loader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.RemoteViews;

import com.dalrira.magazine.keyguard.advert.AsyncHandler;
import com.dalrira.magazine.keyguard.advert.ImageEngine;
import com.dalrira.magazine.keyguard.advert.process.AdvertViewFit;
import com.dalrira.magazine.keyguard.advert.process.aidl.AdvertInfo;
import com.dalrira.magazine.keyguard.advert.process.aidl.AdvertMagazineAidlInterface;
import com.dalrira.magazine.keyguard.advert.process.aidl.AdvertResAidlInterface;
import com.dalrira.magazine.network.report.Event;
import com.dalrira.magazine.network.report.EventReporter;
import com.dalrira.magazine.platform.LMPlatform;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;

import java.util.ArrayList;

public class BinderAdvertLoader implements IAdvertLoader {
    private static final String TAG = "BinderAdvertLoader";

    /**
     * Delay given to AsyncHandler.postDelayed before each rebind attempt.
     */
    private static final int DEFAULT_BIND_RETRY_DELAY = 1000;
    private static final int API_VERSION = 1;
    private final Context mContext;
    private final ImageEngine mImageEngine;
    /**
     * Listener from the most recent load call; a later load replaces it, so results still arriving
     * for an earlier request go to the newer listener.
     */
    private AdvertListener mAdvertListener;
    /**
     * Last view built in onUpdate, either inflated from RemoteViews or built from the advert info.
     */
    private View mAdView;
    /**
     * Holds the result of the last bindService call and is cleared by unBindRemoteService, so
     * unbinding is only attempted after a reported bind.
     */
    private boolean mIsBound;
    /**
     * Posted by handleDeath and removed by stop; any exception from the rebind is swallowed so it
     * does not escape the posted task.
     */
    private final Runnable mRebind = new Runnable() {
        public void run() {
            try {
                bindRemoteService();
            } catch (Exception ignored) {
            }
        }
    };

    public BinderAdvertLoader(Context context, ImageEngine imageEngine) {
        mContext = context;
        mImageEngine = imageEngine;
    }

    @Override
    public void start() {
        bindRemoteService();
    }

    @Override
    public void stop() {
        // Cancel a pending rebind first, otherwise it could bind again after the loader was
        // stopped.
        AsyncHandler.remove(mRebind);
        unBindRemoteService();
    }

    private void unBindRemoteService() {
        if (mIsBound) {
            try {
                mContext.unbindService(serviceConnection);
            } catch (Exception e) {
                Log.d(TAG, "unBindRemoteService exception " + e);
            }
            // Cleared even when unbindService threw, so a second stop does not try again.
            mIsBound = false;
        }
    }

    private void bindRemoteService() {
        try {
            // The intent carries the local callback binder and the API version along with the
            // request.
            Intent intent = new Intent("com.dalrira.magazine.keyguard.ADVERT_REQUEST");
            intent.setPackage("com.dalrira.magazine");
            intent.putExtra("extra_binder", mAdvertResAidlInterface.asBinder());
            intent.putExtra("extra_api_version", API_VERSION);
            // BIND_AUTO_CREATE creates the service if needed; any throwable from building the
            // intent or binding is caught and recorded as not bound.
            mIsBound = mContext.bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
            Log.d(TAG, "bindRemoteService " + mIsBound);
        } catch (Throwable throwable) {
            mIsBound = false;
            Log.d(TAG, "bindRemoteService error:" + throwable);
        }

    }

    /**
     * Reached on binder death, disconnection, or a load that cannot reach the service. When
     * LMPlatform.isRestartable returns false it only logs; otherwise it posts one rebind after the
     * delay.
     */
    private void handleDeath() {
        if (!LMPlatform.isRestartable(mContext)) {
            //TODO 解锁要不要解绑？
            NLog.d(TAG, "handleDeath:unlock unbind! ");
            return;
        }

        // retry binding after a delay, unless the loader is stopped first
        AsyncHandler.postDelayed(mRebind, DEFAULT_BIND_RETRY_DELAY);
    }

    /**
     * The listener is stored first so later results reach it; with no connection the request is
     * not sent, a rebind is scheduled, and this call produces no response.
     */
    @Override
    public void load(int advertSlotId, String advertColumnId, AdvertListener advertListener) {
        mAdvertListener = advertListener;
        if (mAdvertMagazineAidlInterface != null) {
            try {
                // Nothing is returned here; this class receives results only through onUpdate and
                // onError of the callback binder.
                mAdvertMagazineAidlInterface.startDown(advertSlotId, advertColumnId);
            } catch (RemoteException e) {
                Log.d(TAG, "start down error:", e);
                // A RemoteException is handled like a lost service.
                handleDeath();
            }
        } else {
            handleDeath();
        }
    }

    /**
     * Show and click are best effort: without a connection they are dropped, and remote failures
     * are only logged, with no rebind.
     */
    @Override
    public void onShow(View view, int state, String id, String click) {
        if (mAdvertMagazineAidlInterface != null) {
            try {
                mAdvertMagazineAidlInterface.onNotify(state, click);
            } catch (RemoteException e) {
                Log.d(TAG, "onNotify error:", e);
            }
        }
    }

    @Override
    public void onClick(View view, int state, boolean isSelf, int downX, int downY, int upX, int upY, String id, String click) {
        if (mAdvertMagazineAidlInterface != null) {
            try {
                mAdvertMagazineAidlInterface.onClick(state, isSelf, downX, downY, upX, upY, id, click);
            } catch (RemoteException e) {
                Log.d(TAG, "onClick error:", e);
            }
        }
    }

    /**
     * Like the notifications, reset, updateTemplates and release return early when not connected
     * and never trigger a rebind.
     */
    @Override
    public void reset() {
        if (mAdvertMagazineAidlInterface == null) {
            NLog.d(TAG, "#reset mAdvertMagazineAidlInterface is null");
            return;
        }
        try {
            mAdvertMagazineAidlInterface.reset();
        } catch (RemoteException exception) {
            Log.d(TAG, "reset exception " + exception);
        }
    }

    @Override
    public void updateTemplates() {
        if (mAdvertMagazineAidlInterface == null) {
            NLog.d(TAG, "#updateTemplates mAdvertMagazineAidlInterface is null");
            return;
        }
        try {
            mAdvertMagazineAidlInterface.updateTemplates();
            NLog.d(TAG, "#updateTemplates");
        } catch (RemoteException exception) {
            NLog.d(TAG, "updateTemplates exception %s", exception);
        }
    }

    @Override
    public void release(ArrayList<String> adIds) {
        if (mAdvertMagazineAidlInterface == null) {
            NLog.d(TAG, "#release mAdvertMagazineAidlInterface is null");
            return;
        }
        try {
            mAdvertMagazineAidlInterface.release(adIds);
            NLog.d(TAG, "#release");
        } catch (RemoteException exception) {
            NLog.d(TAG, "#release exception %s", exception);
        }
    }

    /**
     * Stores the remote interface on connect and registers a death recipient, so both a dead
     * binder and a disconnect lead to handleDeath.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "Remote service connection success");
            // Wraps the raw binder in the AIDL proxy that every forwarded call uses.
            mAdvertMagazineAidlInterface = AdvertMagazineAidlInterface.Stub.asInterface(service);
            try {
                // linkToDeath throws if the binder is already dead; the exception is only printed,
                // leaving no death hook for that binder.
                service.linkToDeath(new IBinder.DeathRecipient() {

                    @Override
                    public void binderDied() {
                        handleDeath();
                    }
                }, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "Remote service disconnection");
            handleDeath();
        }
    };

    private AdvertMagazineAidlInterface mAdvertMagazineAidlInterface;

    /**
     * Callback binder sent in the bind intent; its methods turn what arrives into AdvertResponse
     * objects for the current listener.
     */
    private AdvertResAidlInterface mAdvertResAidlInterface = new AdvertResAidlInterface.Stub() {
        @Override
        public void onUpdate(RemoteViews remoteViews, AdvertInfo advertInfo) throws RemoteException {

            Log.d(TAG, "onUpdate remoteView:" + remoteViews + " info:" + advertInfo);
            // Missing info becomes an error response with an empty advert id, before any event is
            // reported.
            if (advertInfo == null) {
                onError("", "Empty info");
                return;
            }

            // Each update with info is reported as ad_update before the view is built, so it is
            // counted even if building fails.
            EventReporter.report(mContext, new Event.Builder("ad_update")
                    .addAttrs("Mid", "lock_screen")
                    .addAttrs("AdSource", "chaomeng")
                    .addAttrs("AdSubSource", advertInfo.adName)
                    .addAttrs("AdPosition", String.valueOf(advertInfo.pos))
                    .addAttrs("ADID", advertInfo.adId)
                    .addAttrs("Tag", "sysui")
                    .build());

            // Without RemoteViews the view is built locally from the info and image engine; an
            // AdFill event follows only on success, with an empty template id when no template is
            // set.
            if (remoteViews == null) {
                try {
                    mAdView = AdvertViewFit.applyAdView(mContext, advertInfo, mImageEngine);
                    EventReporter.report(mContext, new Event.Builder("AdFill")
                            .addAttrs("Mid", "lock_screen")
                            .addAttrs("AdSource", "chaomeng")
                            .addAttrs("AdSubSource", advertInfo.adName)
                            .addAttrs("AdPosition", String.valueOf(advertInfo.pos))
                            .addAttrs("ADID", advertInfo.adId)
                            .addAttrs("Tag", "sysui")
                            .addAttrs("AdTemplates_ID",
                                    advertInfo.getTemplate() != null
                                            ? advertInfo.getTemplate().getTemplateId() : "").build());
                } catch (AdvertViewFit.AdvertViewException e) {
                    // A failed build is delivered as an error for this advert id and no success
                    // follows.
                    onError(advertInfo.adId, e.getErrorMessage());
                    Log.d(TAG, "onUpdate applyAdView exception " + e);
                    return;
                }
            } else {
                // RemoteViews are inflated with no parent, and no AdFill event is reported on this
                // path.
                mAdView = remoteViews.apply(mContext, null);
            }

            // The listener is read at delivery time; with none set, the view is built but not
            // delivered.
            if (mAdvertListener != null) {
                mAdvertListener.onResponse(AdvertResponse.success(mAdView, advertInfo));
            }
        }

        @Override
        public void onError(String advertId, String errorMessage) throws RemoteException {
            Log.d(TAG, "onError");

            if (mAdvertListener != null) {
                // The error response carries a fresh AdvertInfo holding only the advert id.
                AdvertInfo advertInfo = new AdvertInfo();
                advertInfo.adId = advertId;
                mAdvertListener.onResponse(
                        AdvertResponse.error(new AdvertError(errorMessage), advertInfo));
            }
        }
    };
}
