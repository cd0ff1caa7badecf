/*
 * Binds to the config center service by explicit component and passes the connected binder to the
 * subclass through onConnected. Binding runs on a new thread that waits at most 300 ms for the
 * connection and only logs whether it came in time. bind therefore returns at once, and callers
 * cannot assume a connection afterwards. mListenerList is declared here but is filled and locked
 * by the subclass.
 */
package com.dalrira.configcenter.proxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This is proxy of the config center service.
 */
public abstract class ConfigServiceProxy {
    private static final String TAG = "ConfigManager";

    private final Intent mIntent = new Intent()
            .setClassName("com.dalrira.configcenter", "com.dalrira.configcenter.ConfigCenterService");

    private final Context mContext;
    private final ServiceConnection mConnection = new ProxyConnection();
    private CountDownLatch mCountDownLatch;
    protected final List<Request> mListenerList = new ArrayList<Request>();

    public ConfigServiceProxy(Context context) {
        // Binding through the application context, when there is one, ties the connection to the
        // application rather than to the context that was passed in.
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            mContext = appContext;
        } else {
            mContext = context;
        }
        bind();
    }

    protected void bind() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Each bind gets a fresh latch, which onServiceConnected counts down.
                mCountDownLatch = new CountDownLatch(1);
                mContext.bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
                try {
                    boolean res = mCountDownLatch.await(300, TimeUnit.MILLISECONDS);
                    Log.i(TAG, String.format("Await result is %s", res));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    protected void unbind() {
        mContext.unbindService(mConnection);
    }

    protected abstract void onConnected(IBinder service);

    private class ProxyConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "Service connected");
            if (mCountDownLatch != null) {
                mCountDownLatch.countDown();
            }
            // Counting down first releases the waiting bind thread before the subclass handles the
            // binder.
            onConnected(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "Service died");
        }
    }


    //an item which you registered
    protected static class Request {
        /**
         * The listener identifies the entry; the RequestInfo is what gets sent to the service for
         * that listener.
         */
        protected ConfigStateListener mListener;
        protected RequestInfo mReqInfo;
    }
}
