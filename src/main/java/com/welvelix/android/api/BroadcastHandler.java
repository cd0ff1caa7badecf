/*
 * One-shot broadcast receiver that waits for a single reply identified by an action and a "thread"
 * extra. Callers register it before triggering the request. onReceive ignores broadcasts whose
 * action or thread differ. For the matching broadcast, it hands the "output" bundle to the
 * onResult hook and then unregisters itself.
 */
package com.welvelix.android.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class BroadcastHandler extends BroadcastReceiver {

    private Context context = null;
    private String action = null;
    private String threadName = null;
    /**
     * Separate one-way flags: after the first register and the first unregister, further calls are
     * no-ops, so an instance serves a single request.
     */
    private boolean registered = false;
    private boolean unregistered = false;

    public BroadcastHandler(Context context, String action, String threadName) {
        if (context == null) {
            throw new IllegalArgumentException("context cann't be null");
        }
        if (StringUtils.isEmpty(action)) {
            throw new IllegalArgumentException("empty callback action");
        }
        if (StringUtils.isEmpty(threadName)) {
            throw new IllegalArgumentException("empty thread");
        }
        // The receiver is registered on the application context rather than the context passed in.
        this.context = context.getApplicationContext();
        this.action = action;
        this.threadName = threadName;
    }

    public synchronized void register() {
        if (!this.registered) {
            XmppLog.debug("BroadcastHandler", "register the broadcast receiver{" + this.hashCode() + "}");
            IntentFilter filter = new IntentFilter(this.action);
            this.context.registerReceiver(this, filter);
            this.registered = true;
        }
    }

    public synchronized void unregister() {
        if (!this.unregistered) {
            XmppLog.debug("BroadcastHandler", "unregister the broadcast receiver{" + this.hashCode() + "}");
            this.context.unregisterReceiver(this);
            this.unregistered = true;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        XmppLog.debug("BroadcastHandler", "[" + intent + "] on receive ...");
        boolean matched = false;
        try {
            // only handle the bound action and thread
            String action = intent.getAction();
            String thread = intent.getStringExtra("thread");
            // A non-matching broadcast leaves matched false, so the receiver stays registered for
            // the real reply.
            if (!StringUtils.equals(this.action, action)
                    || !StringUtils.equals(this.threadName, thread)) {
                return;
            }
            matched = true;
            // get the return data
            Bundle bundle = null;
            bundle = intent.getBundleExtra("output");
            // For action "a.b" and thread "7", the key is "[a.b][7]".
            String key = "[" + this.action + "][" + this.threadName + "]";
            onResult(key, bundle);
        } catch (Exception e) {
            XmppLog.error("BroadcastHandler", "[" + intent
                    + "] handle broadcast failed(Exception): " + e.getMessage());
        } finally {
            // This runs even when onResult throws, so a matching broadcast ends the registration
            // either way.
            if (matched) {
                unregister();
            }
        }
    }

    /**
     * Hook for subclasses. The result is whatever "output" bundle the reply carried, possibly
     * null.
     */
    protected void onResult(String key, Bundle result) {
    }

}
