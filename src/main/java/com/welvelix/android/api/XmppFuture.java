/*
 * Completes once with a result handed in by another thread, letting callers block for it without
 * checked exceptions. setResult or cancel store the outcome and call notifyAll under the monitor.
 * get and the timed get wait on that monitor and return the stored result. The result stays null
 * on cancel, timeout or interruption, and the reason is kept in message for toString.
 */
package com.welvelix.android.api;

import android.os.Looper;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class XmppFuture<R> implements Future<R> {

    private boolean done = false;
    private boolean cancelled = false;
    /**
     * Holds the outcome text: "cancelled", "timeout", an interruption message, or whatever a
     * caller set through setMessage.
     */
    private String message = null;
    private R result = null;

    @Override
    public boolean isDone() {
        return this.done;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public R get() {
        // The main thread may read a finished future but must not block on an unfinished one.
        if (!this.done) {
            ensureNotMainThread();
        }
        synchronized (this) {
            if (!this.done) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    XmppLog.errorWithCause("XmppFuture",
                            "wait result failed(InterruptedException)", e);
                    setMessage(e.getMessage());
                    // Restores the interrupt flag that the wait cleared, then falls through to
                    // return the current result, possibly null.
                    Thread.currentThread().interrupt();
                }
            }
        }
        return this.result;
    }

    @Override
    public R get(long timeout, TimeUnit unit) {
        if (!this.done) {
            ensureNotMainThread();
        }
        synchronized (this) {
            if (!this.done) {
                try {
                    // For example, 3 SECONDS gives a 3000 ms wait.
                    long timeoutMS = unit.toMillis(timeout);
                    long currentTimeMillis = System.currentTimeMillis();
                    this.wait(timeoutMS);
                    long waitTimeMS = System.currentTimeMillis() - currentTimeMillis;
                    if (waitTimeMS >= timeoutMS) {
                        // A result that lands right at the deadline is still returned, without the
                        // timeout message.
                        if (!this.done) {
                            XmppLog.error("XmppFuture", "[" + timeout + " " + unit
                                    + "] wait result timeout(" + waitTimeMS + "MS)");
                            setMessage("timeout");
                        }
                    }
                } catch (InterruptedException e) {
                    XmppLog.errorWithCause("XmppFuture", "[" + timeout + " " + unit
                            + "] wait result failed(InterruptedException)", e);
                    setMessage(e.getMessage());
                    Thread.currentThread().interrupt();
                }
            }
        }
        return this.result;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        this.cancelled = true;
        this.message = "cancelled";
        this.result = null;
        // wake up the waiting callers
        synchronized (this) {
            this.notifyAll();
            this.done = true;
        }
        return true;
    }

    public void setResult(R result) {
        // Clears an earlier cancel so the future reads as completed normally.
        this.cancelled = false;
        this.result = result;
        // wake up the waiting callers
        synchronized (this) {
            this.notifyAll();
            this.done = true;
        }
    }

    @Override
    public String toString() {
        return "XmppFuture{"
                + "done=" + this.done
                + ", cancel=" + this.cancelled
                + ", message=" + this.message
                + ", result=" + this.result
                + "}";
    }

    /**
     * Protected access also covers same-package code, which XmppService0 uses to record failure
     * reasons.
     */
    protected void setMessage(String message) {
        this.message = message;
    }

    private void ensureNotMainThread() {
        Looper looper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        if (looper != null && looper == mainLooper) {
            // fire exception if running on main thread
            throw new IllegalStateException("calling on main thread may lead to deadlock and/or ANRs");
        }
    }

}
