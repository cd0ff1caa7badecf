/*
 * Owns the Android binding to the config center service and the shared request list that the
 * subclass maintains. bindToService starts a thread that binds with auto-create, then waits up to
 * 300 ms on a latch that the connection callback counts down, only to log whether the connection
 * arrived in time. The binder itself reaches the subclass through onServiceBound, and a lost
 * connection is reported through onServiceDied.
 */
package com.dalrira.proxysdk.custom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.dalrira.configcenter.proxy.ConfigStateListener;
import com.dalrira.configcenter.proxy.RequestInfo;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

abstract class ConfigServiceProxy
{
    private static final String LOG_TAG = "ConfigManager";
    private final Intent serviceIntent = new Intent()
            .setClassName("com.dalrira.configcenter", "com.dalrira.configcenter.ConfigCenterService");
    private final Context appContext;
    private final ServiceConnection connection = new ProxyConnection();
    /**
     * A Vector, so single add, remove and size calls are synchronized; the subclass iterates it
     * inside its own synchronized methods.
     */
    Vector<Request> requests = new Vector<>();
    private CountDownLatch connectLatch;

    ConfigServiceProxy(Context context)
    {
         // The application context outlives activities, so the binding is not tied to the caller's
         // lifecycle; the given context is the fallback when none is returned.
         final Context appCtx = context.getApplicationContext();
         if(appCtx != null)
             appContext = appCtx;
        else
             appContext = context;
    }

    private class ProxyConnection implements ServiceConnection
    {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            Log.i(LOG_TAG,"Service connected");
            if(connectLatch != null)
                connectLatch.countDown();
             onServiceBound(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            Log.i(LOG_TAG,"Service died");
            onServiceDied();
        }
    }

    void bindToService() {
       Thread task = new Thread()
        {
            @Override
            public void run()
            {
                connectLatch = new CountDownLatch(1);
                appContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
                try
                {
                    // The wait result only feeds the log. The thread ends either way, and the
                    // connection callback still arrives later if the bind is slow.
                    Log.i(LOG_TAG, String.format("Await result is %s", connectLatch.await(300, TimeUnit.MILLISECONDS)));
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        };
       task.start();
    }

    void unbindFromService() {
         // Unbinding does not trigger onServiceDisconnected, so the subclass clears its own
         // service reference itself.
         appContext.unbindService(connection);
    }

    protected abstract void onServiceDied();
    protected abstract void onServiceBound(IBinder serviceBinder);

    protected static class Request
    {
        protected RequestInfo requestInfo;
        protected ConfigStateListener listener;
    }
}
