package com.dalrira.magazine.lockscreen.libraries;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.RemoteViews;

import com.dalrira.magazine.utils.Log;

/**
 * A lock-screen widget living in its own service. The host (WidgetLifecycleManager) binds with its
 * IWidgetHostService in the extra "service" and the widget's token in "token"; the host's calls
 * arrive on the main thread in the on* methods below, and updateWidget sends new views back.
 */
public abstract class WidgetService extends Service {
    private static final String TAG = "Wgt.WidgetService";

    private static final String EXTRA_SERVICE = "service";
    private static final String EXTRA_TOKEN = "token";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IWidgetHostService mHost;
    private IBinder mToken;

    public void onWidgetAdded() {
    }

    public void onWidgetRemoved() {
    }

    public void onStartListening() {
    }

    public void onStopListening() {
    }

    public void onUpdate() {
    }

    /**
     * Sends the views to the host. Does nothing until the host has bound.
     */
    public void updateWidget(RemoteViews views) {
        IWidgetHostService host = mHost;
        if (host == null) {
            Log.w(TAG, "updateWidget before the host bound");
            return;
        }
        try {
            host.updateWidget(views, mToken);
        } catch (RemoteException e) {
            Log.e(TAG, "updateWidget failed", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        mHost = IWidgetHostService.Stub.asInterface(intent.getIBinderExtra(EXTRA_SERVICE));
        mToken = intent.getIBinderExtra(EXTRA_TOKEN);
        if (mHost != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mHost.onStartSuccessful(mToken);
                    } catch (RemoteException e) {
                        Log.e(TAG, "onStartSuccessful failed", e);
                    }
                }
            });
        }
        return new IWidgetClientService.Stub() {
            @Override
            public void onWidgetAdded() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WidgetService.this.onWidgetAdded();
                    }
                });
            }

            @Override
            public void onWidgetRemoved() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WidgetService.this.onWidgetRemoved();
                    }
                });
            }

            @Override
            public void onStartListening() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WidgetService.this.onStartListening();
                    }
                });
            }

            @Override
            public void onStopListening() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WidgetService.this.onStopListening();
                    }
                });
            }

            @Override
            public void onUpdate() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WidgetService.this.onUpdate();
                    }
                });
            }
        };
    }
}
