package com.dalrira.configcenter.proxy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrira.configcenter.proxy.internal.IConfigStateListener;

/**
 * Listener to get notifies
 */
public class ConfigStateListener {
    /**
     * Null when no looper was given. In that case callbacks run on the binder thread.
     */
    private Handler mHandler;

    /**
     * The constructor of ConfigStateListener, optionally specify which Looper
     * would be used for ConfigStateListener.
     * @param looper the Looper that you expected.
     */
    public ConfigStateListener(Looper looper) {
        if (looper != null) {
            mHandler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    onConfigChanged((Bundle) msg.obj);
                }
            };
        }
    }

    public ConfigStateListener() {
        // On a thread without a Looper, myLooper returns null, so onConfigChanged is then called
        // directly from the binder thread.
        this(Looper.myLooper()); //the looper of the calling thread, if any.
    }

    /**
     * The binder stub handed to the service. It is public so both ConfigManagers (this package's
     * and proxysdk.custom's) can register it.
     */
    public IConfigStateListener callback = new IConfigStateListener.Stub() {

        @Override
        public void onConfigChanged(Bundle componentInfo) {
            if (mHandler != null) {
                // what, arg1 and arg2 are 0; only obj carries the bundle, which handleMessage
                // casts back.
                Message.obtain(mHandler, 0, 0, 0, componentInfo).sendToTarget();
            } else {
                ConfigStateListener.this.onConfigChanged(componentInfo);
            }
        }

        @Override
        public Bundle getNewFilterInfo() {
            // Runs synchronously on the binder thread, without the handler.
            return ConfigStateListener.this.getNewFilterInfo();
        }

    };

    /**
     * Override this method to get {@link Bundle} <b>componentInfo</b> when the config changes.
     *
     * @param componentInfo changes from service
     */
    public void onConfigChanged(Bundle componentInfo) {
    }

    /**
     * Get latest filter info from outside side.
     *
     * @return new filters
     */
    public Bundle getNewFilterInfo() {
        // The default offers no new filters.
        return null;
    }

}
