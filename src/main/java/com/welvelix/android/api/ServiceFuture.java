/*
 * Binds to a service described by an Intent and lets worker threads block until the binder
 * arrives, exposing it as a Future. connect starts bindService. The ServiceConnection callbacks
 * convert the binder through the subclass's toInterface and wake waiters with notifyAll.
 * awaitService or get then return the converted interface, or null. The flags connecting, bound,
 * done and cancelled are shared between connect, disconnect, cancel and the callbacks.
 */
package com.welvelix.android.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class ServiceFuture<T extends IInterface> implements Future {

    private Context context = null;
    private Intent intent = null;
    private T service = null;
    private boolean connecting = false;
    private boolean done = false;
    private boolean cancelled = false;
    private boolean bound = false;

    public ServiceFuture(Context context, Intent intent) {
        this.context = context.getApplicationContext();
        if (intent == null) {
            throw new IllegalArgumentException("null intent");
        }
        this.intent = intent;
    }

    /**
     * Converts the raw binder received in onServiceConnected into the typed interface that
     * awaitService returns.
     */
    protected abstract T toInterface(IBinder binder);

    public synchronized Future<T> connect() {
        // already connected, ignored
        if (this.service != null) {
            return this;
        }
        // already connecting, ignored
        if (this.connecting) {
            XmppLog.error("ConnMgr", "[" + this.intent + "] already connecting ...");
            return this;
        }
        // start the connecting
        this.cancelled = false;
        this.done = false;
        // BIND_AUTO_CREATE creates the service if it is not running. A false return marks done
        // with a null service, so awaiting callers return null at once.
        boolean ret = this.context.bindService(this.intent, this.connection, Context.BIND_AUTO_CREATE);
        if (!ret) {
            XmppLog.error("ConnMgr", "[" + this.intent + "] bind service failed");
            this.done = true;
        } else {
            this.connecting = true;
            // bound records that unbindService must be called later, by disconnect or cancel.
            this.bound = true;
        }
        return this;
    }

    public synchronized void disconnect() {
        // already disconnected
        if (!this.bound) {
            return;
        }
        // disconnect
        this.cancelled = false;
        this.context.unbindService(this.connection);
        this.connecting = false;
        this.done = true;
        this.service = null;
        this.bound = false;
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        // already cancel
        if (this.cancelled) {
            XmppLog.error("ConnMgr", "[" + this.intent + "] already cancelled ...");
            return true;
        }
        this.cancelled = true;
        // Unbinding only when bound lets cancel run after a failed bind or after a disconnect.
        if (this.bound) {
            this.context.unbindService(this.connection);
        }
        this.connecting = false;
        this.done = true;
        this.service = null;
        this.bound = false;
        return true;
    }

    /**
     * Returns null if the bind failed or the service was lost.
     */
    public T awaitService() throws InterruptedException, ExecutionException {
        // The main-thread check is skipped once done, since no wait happens then.
        if (!this.done) {
            ensureNotMainThread();
        }
        synchronized (this) {
            if (!this.done) {
                try {
                    // wait done
                    this.wait();
                } catch (InterruptedException e) {
                    XmppLog.error("ConnMgr", "[" + this.intent + "] connect service failed(InterruptedException): "
                            + e.getMessage());
                    throw e;
                }
            }
        }
        return this.service;
    }

    public T awaitServiceTimeout(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        if (!this.done) {
            ensureNotMainThread();
        }
        synchronized (this) {
            if (!this.done) {
                try {
                    // For example, 5 SECONDS becomes a 5000 ms wait.
                    long timeoutMS = unit.toMillis(timeout);
                    long currentTimeMillis = System.currentTimeMillis();
                    // wait done
                    this.wait(timeoutMS);
                    long waitTimeMS = System.currentTimeMillis() - currentTimeMillis;
                    // Timeout is judged by elapsed wall time, not by done. Waking after 1200 of
                    // 5000 ms returns the service; waking at 5000 ms or later throws. A zero
                    // timeout makes wait(0) block until notified, and it then always throws.
                    if (waitTimeMS >= timeoutMS) {
                        String message = "[" + this.intent + "] connect service timeout("
                                + waitTimeMS + "MS)";
                        XmppLog.error("ConnMgr", message);
                        throw new TimeoutException(message);
                    }
                } catch (InterruptedException e) {
                    String message = "[" + this.intent + "] connect service failed(InterruptedException): "
                            + e.getMessage();
                    XmppLog.error("ConnMgr", message);
                    // Rethrown as a new InterruptedException whose message carries the intent.
                    throw new InterruptedException(message);
                }
            }
        }
        return this.service;
    }

    @Override
    public boolean isCancelled() {
        // True only after cancel, since both disconnect and connect reset cancelled to false.
        return (this.cancelled && this.done);
    }

    @Override
    public boolean isDone() {
        return this.done;
    }

    /**
     * ServiceConnection callbacks arrive on the main thread. A waiter there would block the very
     * callback that wakes it, which is why waiting on the main thread is refused.
     */
    private ServiceConnection connection = new ServiceConnection() {
        // Called when the connection with the service is established
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            XmppLog.info("ConnMgr", "[" + ServiceFuture.this.intent + "] on service connected ...");
            onServiceBound(service);
        }

        // Called when the connection with the service disconnects unexpectedly
        @Override
        public void onServiceDisconnected(ComponentName className) {
            XmppLog.info("ConnMgr", "[" + ServiceFuture.this.intent + "] on service disconnected ...");
            onServiceLost();
        }
    };

    private void onServiceBound(IBinder service) {
        this.connecting = false;
        this.service = toInterface(service);
        synchronized (this) {
            // bind service done
            this.notifyAll();
            // done is set while this code still holds the monitor. Woken waiters must reacquire
            // the monitor before they return, so they read done as true.
            this.done = true;
        }
    }

    private void onServiceLost() {
        this.connecting = false;
        // Waiters woken here return null.
        this.service = null;
        synchronized (this) {
            // wake up the waiting callers
            this.notifyAll();
            this.done = true;
        }
    }

    private void ensureNotMainThread() {
        Looper looper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        // Threads without a looper, such as plain worker threads, pass the check.
        if (looper != null && looper == mainLooper) {
            // fire exception if running on main thread
            throw new IllegalStateException("calling on main thread may lead to deadlock and/or ANRs");
        }
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        // implemented method
        return awaitService();
    }

    @Override
    public Object get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // implemented method
        return awaitServiceTimeout(timeout, unit);
    }

}
