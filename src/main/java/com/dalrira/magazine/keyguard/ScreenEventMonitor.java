/*
 * Turns screen-on and screen-off broadcasts into callbacks delivered on one Handler's looper. The
 * receiver installed by start() calls the dispatch methods, which post messages. Registering and
 * removing callbacks are also posted, so the callback list is read and changed only on that
 * looper, which is the main looper unless the Builder sets another. Callbacks are held weakly, so
 * a listener no longer referenced elsewhere drops out on its own. The process-wide instance comes
 * from getInstance or setSingletonInstance, whichever runs first.
 */
package com.dalrira.magazine.keyguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.collect.Lists;
import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ScreenEventMonitor {
    private static final String TAG = "ScreenEventMonitor";
    private static final boolean DEBUG = true;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ScreenEventMonitor sInstance;

    private DispatchHandler mHandler;
    private Context mContext;
    private boolean mScreenOn;
    private ScreenEventReceiver mScreenEventReceiver;

    private static final int MSG_REGISTER_CALLBACK = 1;
    private static final int MSG_REMOVE_CALLBACK = 2;
    private static final int MSG_SCREEN_TURNED_ON = 3;
    private static final int MSG_SCREEN_TURNED_OFF = 4;
    /**
     * Weak references to listeners, touched only by handler messages, so no locking is needed.
     */
    private final ArrayList<WeakReference<ScreenEventCallback>> mCallbacks = Lists.newArrayList();

    private ScreenEventMonitor(Context context, Looper looper) {
        mContext = context;
        mHandler = new DispatchHandler(looper);

        if(DEBUG) {
            Log.d(TAG, "constructor");
        }

    }

    /**
     * Uses the application context from ContextHelper and the default main looper; the context
     * argument matters only on the call that builds the instance.
     */
    public static ScreenEventMonitor getInstance(Context context){
        if(sInstance == null){
            synchronized (ScreenEventMonitor.class){
                if(sInstance == null){
                    sInstance = new Builder(
                            ContextHelper.getApplicationContext(context)).build();
                }
            }
        }

        return sInstance;
    }

    /**
     * Installs a custom-built monitor, for example one with another looper; it takes effect only
     * before any instance exists, and later calls are logged and ignored.
     */
    public static void setSingletonInstance(ScreenEventMonitor instance){
        synchronized (ScreenEventMonitor.class){
            if(sInstance != null){
                Log.d(TAG,"Singleton instance already exists.");
                return;
            }
            if(DEBUG) {
                Log.d(TAG, "set Singleton");
            }
            sInstance = instance;
        }
    }

    /**
     * A second start while a receiver exists does nothing; stop unregisters it, and a later start
     * registers a new one.
     */
    public void start() {
        if(mScreenEventReceiver == null) {
            mScreenEventReceiver = new ScreenEventReceiver();
            mScreenEventReceiver.register(mContext);
        }
    }

    public void stop() {
        if(mScreenEventReceiver != null) {
            mScreenEventReceiver.unregister(mContext);
            mScreenEventReceiver = null;
        }
    }

    /**
     * May be called from any thread; the callbacks run later, on the handler's looper.
     */
    public void dispatchScreenTurnedOn()  {
        if(DEBUG) {
            Log.d(TAG, "dispatchScreenTurnedOn");
        }
        mScreenOn = true;
        mHandler.sendEmptyMessage(MSG_SCREEN_TURNED_ON);
    }

    public void dispatchScreenTurnedOff() {
        if(DEBUG) {
            Log.d(TAG, "dispatchScreenTurnedOff");
        }
        mScreenOn = false;
        mHandler.sendEmptyMessage(MSG_SCREEN_TURNED_OFF);
    }

    private void handleScreenTurnedOn() {
        if(DEBUG) {
            Log.d(TAG, "handleScreenTurnedOn");
        }
        // Cleared references are skipped here, not removed; the list cannot change during the
        // loop, because changes are posted to this same looper.
        for (int i = 0, size = mCallbacks.size(); i < size; i++) {
            ScreenEventCallback cb = mCallbacks.get(i).get();
            if (cb != null) {
                cb.onScreenTurnedOn();
            }
        }
    }

    private void handleScreenTurnedOff() {
        if(DEBUG) {
            Log.d(TAG, "handleScreenTurnedOff");
        }
        for (int i = 0, size = mCallbacks.size(); i < size; i++) {
            ScreenEventCallback cb = mCallbacks.get(i).get();
            if (cb != null) {
                cb.onScreenTurnedOff();
            }
        }
    }

    /**
     * Posted rather than applied at once, so the callback may still receive events that were
     * queued before this call.
     */
    public void removeCallback(ScreenEventCallback callback) {
        Message message = mHandler.obtainMessage(MSG_REMOVE_CALLBACK, callback);
        mHandler.sendMessage(message);
    }

    public void registerCallback(ScreenEventCallback callback) {
        Message message = mHandler.obtainMessage(MSG_REGISTER_CALLBACK, callback);
        mHandler.sendMessage(message);
    }

    private void handleRemoveCallback(ScreenEventCallback callback) {
        Log.v(TAG, "*** unregister callback for " + callback);
        // Walks backward so that a removal does not skip the next entry; a null argument matches
        // every cleared reference, which is how registration prunes the list.
        for (int i = mCallbacks.size() - 1; i >= 0; i--) {
            if (mCallbacks.get(i).get() == callback) {
                mCallbacks.remove(i);
            }
        }
    }

    private void handleRegisterCallback(ScreenEventCallback callback) {
        Log.v(TAG, "*** register callback for " + callback);
        // Registering an object that is already present is logged with a stack trace and ignored.
        for (int i = 0; i < mCallbacks.size(); i++) {
            if (mCallbacks.get(i).get() == callback) {
                Log.e(TAG, "Object tried to add another callback",
                        new Exception("Called by"));
                return;
            }
        }
        mCallbacks.add(new WeakReference<ScreenEventCallback>(callback));
        // as long as we're adding callbacks, it's OK to remove some.
        handleRemoveCallback(null);
    }

    public static class Builder {
        private final Context mContext;
        private Looper mLooper;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setLooper(Looper looper) {
            mLooper = looper;
            return this;
        }

        /**
         * Falls back to the main looper when setLooper was not called.
         */
        public ScreenEventMonitor build() {
            if (mLooper == null) {
                mLooper = Looper.getMainLooper();
            }

            return new ScreenEventMonitor(mContext, mLooper);
        }
    }

    class DispatchHandler extends Handler {

        DispatchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CALLBACK:
                    handleRegisterCallback((ScreenEventCallback)msg.obj);
                    break;
                case MSG_REMOVE_CALLBACK:
                    handleRemoveCallback((ScreenEventCallback)msg.obj);
                    break;
                case MSG_SCREEN_TURNED_ON:
                    handleScreenTurnedOn();
                    break;
                case MSG_SCREEN_TURNED_OFF:
                    handleScreenTurnedOff();
                    break;
                default:
                    break;
            }
        }
    }

    class ScreenEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if(DEBUG) {
                Log.d(TAG, "ScreenEventReceiver onReceive action:" + intent.getAction());
            }
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                // user present is ignored
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                dispatchScreenTurnedOff();
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                dispatchScreenTurnedOn();
            }
        }

        /**
         * Registers for user-present, screen-off and screen-on on the given context; stop later
         * unregisters it from the same stored context.
         */
        public void register(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            context.registerReceiver(this, filter);
        }

        public void unregister(Context context) {
            context.unregisterReceiver(this);
        }
    }
}
