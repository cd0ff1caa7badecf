package com.dalrira.magazine.lockscreen.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.view.WindowManager;

import com.dalrira.magazine.lockscreen.client.libraries.ILockscreenOverlay;
import com.dalrira.magazine.lockscreen.client.libraries.ILockscreenOverlayCallback;
import com.dalrira.magazine.utils.NLog;

/**
 * The lock screen's side of the widgets overlay: binds lockscreen/overlay/OverlayService and
 * forwards the lock screen's lifecycle, screen and scroll events to it. The overlay's answers come
 * back through ILockscreenOverlayCallback and reach the IScrollCallback on the main thread.
 * The StaticInteger holds the page the overlay last settled on (0 default, 1 widgets).
 */
public class LockscreenClient {
    private static final String TAG = "LockscreenClient";

    private static final String WINDOW_OVERLAY_ACTION = "com.dalrira.magazine.lockscreen.WINDOW_OVERLAY";
    private static final String OVERLAY_PACKAGE = "com.dalrira.magazine";

    // Activity state bits read by OverlayCallback: bit 2 (resumed) brings up the overlay window.
    private static final int STATE_STARTED = 1;
    private static final int STATE_RESUMED = 2;

    private static final int PAGE_DEFAULT = 0;
    private static final int PAGE_WIDGETS = 1;

    private final Context mContext;
    private final IScrollCallback mScrollCallback;
    private final StaticInteger mPage;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Intent mServiceIntent;

    private ILockscreenOverlay mOverlay;
    private boolean mBound;
    private boolean mAttached;
    private int mActivityState;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NLog.d(TAG, "onServiceConnected %s", name);
            mOverlay = ILockscreenOverlay.Stub.asInterface(service);
            if (mAttached) {
                sendWindowAttached();
            }
            sendActivityState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            NLog.d(TAG, "onServiceDisconnected %s", name);
            mOverlay = null;
            onOverlayGone();
        }
    };

    private final ILockscreenOverlayCallback.Stub mOverlayCallback = new ILockscreenOverlayCallback.Stub() {
        @Override
        public void overlayScrollChanged(final float progress) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (Float.compare(progress, 1.0f) == 0) {
                        mPage.set(PAGE_WIDGETS);
                    } else if (Float.compare(progress, 0.0f) == 0) {
                        mPage.set(PAGE_DEFAULT);
                    }
                    mScrollCallback.onOverlayScrollChanged(progress);
                }
            });
        }

        @Override
        public void overlayStatusChanged(final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    NLog.d(TAG, "overlayStatusChanged %d", status);
                    if (status == 1) {
                        mScrollCallback.onServiceStateChanged(true);
                    } else {
                        onOverlayGone();
                    }
                }
            });
        }

        @Override
        public void startUnlockAndRun() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mScrollCallback.onStartUnlockAndRun();
                }
            });
        }
    };

    public LockscreenClient(Context context, IScrollCallback callback, StaticInteger page) {
        mContext = context;
        mScrollCallback = callback;
        mPage = page;
        // OverlayService keeps one overlay per data authority, so each client process gets its own.
        mServiceIntent = new Intent(WINDOW_OVERLAY_ACTION)
                .setPackage(OVERLAY_PACKAGE)
                .setData(Uri.parse("app://" + context.getPackageName() + ":" + Process.myUid()));
    }

    public void onStart() {
        mActivityState |= STATE_STARTED;
        if (!mBound) {
            mBound = mContext.bindService(mServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
            NLog.d(TAG, "bindService %b", mBound);
        }
        sendActivityState();
    }

    public void onStop() {
        mActivityState &= ~STATE_STARTED;
        sendActivityState();
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }
        mOverlay = null;
    }

    public void onResume() {
        mActivityState |= STATE_RESUMED;
        sendActivityState();
    }

    public void onPause() {
        mActivityState &= ~STATE_RESUMED;
        sendActivityState();
    }

    public void onAttachedToWindow() {
        mAttached = true;
        sendWindowAttached();
    }

    public void onDetachedFromWindow() {
        mAttached = false;
        ILockscreenOverlay overlay = mOverlay;
        if (overlay == null) {
            return;
        }
        try {
            overlay.windowDetached(false);
        } catch (RemoteException e) {
            NLog.w(TAG, "windowDetached", e);
        }
    }

    public void onScreenTurnedOn() {
        ILockscreenOverlay overlay = mOverlay;
        if (overlay == null) {
            return;
        }
        try {
            overlay.onScreenTurnedOn();
        } catch (RemoteException e) {
            NLog.w(TAG, "onScreenTurnedOn", e);
        }
    }

    public void onScreenTurnedOff() {
        ILockscreenOverlay overlay = mOverlay;
        if (overlay == null) {
            return;
        }
        try {
            overlay.onScreenTurnedOff();
        } catch (RemoteException e) {
            NLog.w(TAG, "onScreenTurnedOff", e);
        }
    }

    public void onUnlockComplete() {
        ILockscreenOverlay overlay = mOverlay;
        if (overlay == null) {
            return;
        }
        try {
            overlay.onUnlockComplete();
        } catch (RemoteException e) {
            NLog.w(TAG, "onUnlockComplete", e);
        }
    }

    public void startScroll() {
        ILockscreenOverlay overlay = mOverlay;
        if (overlay == null) {
            return;
        }
        try {
            overlay.startScroll();
        } catch (RemoteException e) {
            NLog.w(TAG, "startScroll", e);
        }
    }

    public void setScroll(float progress) {
        ILockscreenOverlay overlay = mOverlay;
        if (overlay == null) {
            return;
        }
        try {
            overlay.onScroll(progress);
        } catch (RemoteException e) {
            NLog.w(TAG, "onScroll", e);
        }
    }

    public void endScroll() {
        ILockscreenOverlay overlay = mOverlay;
        if (overlay == null) {
            return;
        }
        try {
            overlay.endScroll();
        } catch (RemoteException e) {
            NLog.w(TAG, "endScroll", e);
        }
    }

    private void sendActivityState() {
        ILockscreenOverlay overlay = mOverlay;
        if (overlay == null) {
            return;
        }
        try {
            overlay.setActivityState(mActivityState);
        } catch (RemoteException e) {
            NLog.w(TAG, "setActivityState", e);
        }
    }

    /**
     * OverlayCallback reads both entries of the bundle, so neither may be missing.
     */
    private void sendWindowAttached() {
        ILockscreenOverlay overlay = mOverlay;
        if (overlay == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putParcelable("layout_params", new WindowManager.LayoutParams());
        params.putParcelable("configuration", mContext.getResources().getConfiguration());
        try {
            overlay.windowAttached2(params, mOverlayCallback);
        } catch (RemoteException e) {
            NLog.w(TAG, "windowAttached2", e);
        }
    }

    /**
     * The overlay window is gone: a lock screen left on the widgets page slides back first.
     */
    private void onOverlayGone() {
        if (mPage.get() != PAGE_DEFAULT) {
            mPage.set(PAGE_DEFAULT);
            mScrollCallback.onOverlayScrollChanged(0.0f);
        }
        mScrollCallback.onServiceStateChanged(false);
    }
}
