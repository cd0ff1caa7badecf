package com.dalrira.magazine.lockscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.dalrira.magazine.lockscreen.libraries.IWidgetClientService;
import com.dalrira.magazine.utils.Log;

/**
 * Owns the binding of one widget's service for WidgetHostService. The service is bound while
 * the widget asks for it (setBindRequested) and WidgetHostService allows it (setBindAllowed,
 * which it hands out by getBindPriority when too many widgets ask at once). A binding no longer
 * requested is dropped after UNBIND_DELAY.
 */
public class WidgetServiceManager {
    private static final String TAG = "Wgt.WidgetServiceManager";

    // A fresh binding is kept at least this long before it can lose its place to others.
    static final long MIN_BIND_TIME = 5000;
    static final long UNBIND_DELAY = 30000;

    private final WidgetHostService mServices;
    private final WidgetLifecycleManager mStateManager;
    private final Handler mHandler;

    private boolean mBindRequested;
    private boolean mBindAllowed;
    private boolean mBound;
    private boolean mJustBound;
    private boolean mPendingBind = true;
    private int mPriority;
    private long mLastUpdate;

    private final Runnable mUnbind = new Runnable() {
        @Override
        public void run() {
            if (mBound && !mBindRequested) {
                unbindService();
            }
        }
    };

    private final Runnable mJustBoundOver = new Runnable() {
        @Override
        public void run() {
            mJustBound = false;
            mServices.recalculateBindAllowance();
        }
    };

    WidgetServiceManager(WidgetHostService services, Handler handler, ComponentName component) {
        mServices = services;
        mHandler = handler;
        Context context = services.getContext();
        mStateManager = new WidgetLifecycleManager(handler, context, services,
                new Intent().setComponent(component));
        // The service hears onWidgetAdded once per component, not on every start of the host.
        if (!WidgetLifecycleManager.isWidgetAdded(context, component)) {
            WidgetLifecycleManager.setWidgetAdded(context, component, true);
            mStateManager.onWidgetAdded();
            mStateManager.flushMessagesAndUnbind();
        }
    }

    public IWidgetClientService getWidgetService() {
        return mStateManager;
    }

    public IBinder getToken() {
        return mStateManager.getToken();
    }

    public void setWidgetChangeListener(WidgetLifecycleManager.WidgetChangeListener listener) {
        mStateManager.setWidgetChangeListener(listener);
    }

    public boolean isActiveWidget() {
        return mStateManager.isActiveWidget();
    }

    public void setBindRequested(boolean bindRequested) {
        if (mBindRequested == bindRequested) return;
        mBindRequested = bindRequested;
        if (mBindAllowed && mBindRequested && !mBound) {
            mHandler.removeCallbacks(mUnbind);
            bindService();
        } else {
            mServices.recalculateBindAllowance();
        }
        if (mBound && !mBindRequested) {
            mHandler.removeCallbacks(mUnbind);
            mHandler.postDelayed(mUnbind, UNBIND_DELAY);
        }
    }

    public void setLastUpdate(long lastUpdate) {
        mLastUpdate = lastUpdate;
        // An active widget is bound only to deliver one update it asked for.
        if (mBound && isActiveWidget()) {
            mStateManager.onStopListening();
            setBindRequested(false);
        }
    }

    public void handleDestroy() {
        setBindAllowed(false);
        mHandler.removeCallbacks(mUnbind);
        mHandler.removeCallbacks(mJustBoundOver);
        mStateManager.handleDestroy();
    }

    public void setBindAllowed(boolean allowed) {
        if (mBindAllowed == allowed) return;
        mBindAllowed = allowed;
        if (!mBindAllowed && mBound) {
            unbindService();
        } else if (mBindAllowed && mBindRequested && !mBound) {
            bindService();
        }
    }

    public void clearPendingBind() {
        mPendingBind = false;
    }

    private void bindService() {
        if (mBound) {
            Log.e(TAG, "Service already bound");
            return;
        }
        mPendingBind = true;
        mBound = true;
        mJustBound = true;
        mHandler.postDelayed(mJustBoundOver, MIN_BIND_TIME);
        mStateManager.setBindService(true);
    }

    private void unbindService() {
        if (!mBound) {
            Log.e(TAG, "Service not bound");
            return;
        }
        mBound = false;
        mJustBound = false;
        mHandler.removeCallbacks(mJustBoundOver);
        mStateManager.setBindService(false);
    }

    /**
     * Higher keeps the binding: a service that has not answered its bind yet, then one just
     * bound, then the one waiting longest for an update; one no longer requested comes last.
     */
    public void calculateBindPriority(long currentTime) {
        if (mBound && mPendingBind) {
            mPriority = Integer.MAX_VALUE;
        } else if (mJustBound) {
            mPriority = Integer.MAX_VALUE - 1;
        } else if (!mBindRequested) {
            mPriority = Integer.MIN_VALUE;
        } else {
            long timeSinceUpdate = currentTime - mLastUpdate;
            if (timeSinceUpdate > Integer.MAX_VALUE - 2) {
                mPriority = Integer.MAX_VALUE - 2;
            } else {
                mPriority = (int) timeSinceUpdate;
            }
        }
    }

    public int getBindPriority() {
        return mPriority;
    }
}
