/*
 * Base for lock screen widgets that turns each public request (listening, callbacks, refresh, user
 * switch, destroy) into a message for the handler H on the background looper, so the handle*
 * methods here run one at a time on that thread. Subclasses supply handleSetListening and
 * handleUpdateState. handleRefreshState updates state, notifies callbacks, then re-arms a stale
 * timer. When the timer fires, handleStale adds a private listener token, which starts listening
 * if no one else listens, and the next refresh removes it. An exception thrown in any handler is
 * logged and passed to the host's warn instead of propagating.
 */
package com.dalrira.magazine.lockscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.ArraySet;

import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.ThreadPoolUtil;

import java.util.ArrayList;

public abstract class LockscreenWidgetImpl implements LockscreenWidget {

    /**
     * Built from the runtime class, so each subclass logs under its own name with the "Wgt."
     * prefix.
     */
    protected final String TAG = "Wgt." + getClass().getSimpleName();
    protected static final boolean DEBUG = true;

    /**
     * 10 * 60 * 1000 = 600000 ms, ten minutes; subclasses change it by overriding getStaleTimeout.
     */
    private static final long DEFAULT_STALE_TIMEOUT = 10 * 60 * 1000;

    /**
     * Listener tokens; only a change between empty and non-empty sends a SET_LISTENING message.
     */
    private final ArraySet<Object> mListeners = new ArraySet<Object>();
    /**
     * Posting to this handler serializes all message-driven work, so mCallbacks and the announce
     * flag are read and written without locks.
     */
    protected final H mHandler = new H(ThreadPoolUtil.BG_LOOPER);
    protected final Handler mUiHandler = new Handler(Looper.getMainLooper());
    protected final LockscreenHost mHost;
    protected final Context mContext;

    private String mWidgetSpec;
    private final ArrayList<Callback> mCallbacks = new ArrayList<Callback>();
    /**
     * Kept true across state changes only while shouldAnnouncementBeDelayed returns true.
     */
    private boolean mAnnounceNextStateChange;

    public LockscreenWidgetImpl(LockscreenHost host) {
        Log.d(TAG, "LockscreenWidgetImpl");
        mHost = host;
        mContext = host.getContext();
    }

    @Override
    public synchronized void setListening(Object listener, boolean listening) {
        if (listening) {
            if (mListeners.add(listener) && mListeners.size() == 1) {
                Log.d(TAG, "setListening true");
                mHandler.obtainMessage(H.SET_LISTENING, 1, 0).sendToTarget();
            }
        } else {
            if (mListeners.remove(listener) && mListeners.size() == 0) {
                Log.d(TAG, "setListening false");
                mHandler.obtainMessage(H.SET_LISTENING, 0, 0).sendToTarget();
            }
        }
    }

    protected abstract void handleSetListening(boolean listening);

    /**
     * Counts in mListeners like any other listener, so it starts listening only if the set was
     * empty.
     */
    private final Object mStaleListener = new Object();

    protected void handleStale() {
        Log.d(TAG, "handleStale");
        setListening(mStaleListener, true /* listening */);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getWidgetSpec() {
        return mWidgetSpec;
    }

    @Override
    public void setWidgetSpec(String spec) {
        mWidgetSpec = spec;
    }

    public LockscreenHost getHost() {
        return mHost;
    }

    @Override
    public void addCallback(Callback callback) {
        // The callback is added on the handler thread, where it gets an immediate onStateChanged
        // in order with other queued messages.
        mHandler.obtainMessage(H.ADD_CALLBACK, callback).sendToTarget();
    }

    @Override
    public void removeCallback(Callback callback) {
        mHandler.obtainMessage(H.REMOVE_CALLBACK, callback).sendToTarget();
    }

    @Override
    public void removeCallbacks() {
        mHandler.sendEmptyMessage(H.REMOVE_CALLBACKS);
    }

    protected abstract void handleUpdateState(Object arg);

    /**
     * Default ignores newUserId and refreshes with a null argument.
     */
    protected void handleUserSwitch(int newUserId) {
        handleRefreshState(null);
    }

    protected boolean shouldAnnouncementBeDelayed() {
        return false;
    }

    protected long getStaleTimeout() {
        return DEFAULT_STALE_TIMEOUT;
    }

    @Override
    public void refreshState() {
        refreshState(null);
    }

    /**
     * arg reaches handleUpdateState unchanged through msg.obj.
     */
    protected final void refreshState(Object arg) {
        mHandler.obtainMessage(H.REFRESH_STATE, arg).sendToTarget();
    }

    @Override
    public void userSwitch(int newUserId) {
        mHandler.obtainMessage(H.USER_SWITCH, newUserId, 0).sendToTarget();
    }

    @Override
    public void destroy() {
        mHandler.sendEmptyMessage(H.DESTROY);
    }

    private void handleAddCallback(Callback callback) {
        // The list allows duplicates, so a callback added twice is notified twice per change.
        mCallbacks.add(callback);
        callback.onStateChanged();
    }

    private void handleRemoveCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    private void handleRemoveCallbacks() {
        mCallbacks.clear();
    }

    protected void handleRefreshState(Object arg) {
        handleUpdateState(arg);
        handleStateChanged();

        // Let listeners know we're stale.
        mHandler.removeMessages(H.STALE);
        // Removing then re-sending makes STALE fire one timeout after the latest refresh, not the
        // first.
        mHandler.sendEmptyMessageDelayed(H.STALE, getStaleTimeout());

        // Clear out stale listener
        setListening(mStaleListener, false);
    }

    private void handleStateChanged() {
        final boolean delay = shouldAnnouncementBeDelayed();
        if (mCallbacks.size() != 0) {
            for (int i = 0; i < mCallbacks.size(); i++) {
                mCallbacks.get(i).onStateChanged();
            }
            // Only the first registered callback receives the announcement, and only when it is
            // not delayed.
            if (mAnnounceNextStateChange && !delay) {
                String contentDescription = composeChangeAnnouncement();
                if (contentDescription != null) {
                    mCallbacks.get(0).onAnnouncementRequested(contentDescription);
                }
            }
        }
        // Example: flag true with delay true stays true for the next change; with delay false it
        // is cleared after the announcement attempt.
        mAnnounceNextStateChange = mAnnounceNextStateChange && delay;
    }

    /**
     * Compose a string that indicates the new state of the control if the change needs to be
     * announced. Returning {@code null} skips the announcement.
     * @return the content description of the widget when the update is announced.
     */
    protected String composeChangeAnnouncement() {
        return null;
    }

    protected void handleDestroy() {
        // Dropping a pending STALE first stops handleStale from re-enabling listening after
        // destroy; mListeners itself is not cleared.
        mHandler.removeMessages(H.STALE);
        handleSetListening(false);
        mCallbacks.clear();
    }

    /**
     * Message codes; any other code throws and is caught below.
     */
    protected final class H extends Handler {
        private static final int ADD_CALLBACK = 1;
        private static final int REFRESH_STATE = 2;
        private static final int USER_SWITCH = 3;
        private static final int DESTROY = 4;
        private static final int REMOVE_CALLBACKS = 5;
        private static final int REMOVE_CALLBACK = 6;
        private static final int SET_LISTENING = 7;
        private static final int STALE = 8;

        private H(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Stays null for an unknown code, so that warning reads "Error in null".
            String name = null;
            try {
                if (msg.what == ADD_CALLBACK) {
                    name = "handleAddCallback";
                    handleAddCallback((LockscreenWidget.Callback) msg.obj);
                } else if (msg.what == REMOVE_CALLBACKS) {
                    name = "handleRemoveCallbacks";
                    handleRemoveCallbacks();
                } else if (msg.what == REMOVE_CALLBACK) {
                    name = "handleRemoveCallback";
                    handleRemoveCallback((LockscreenWidget.Callback) msg.obj);
                } else if (msg.what == REFRESH_STATE) {
                    name = "handleRefreshState";
                    handleRefreshState(msg.obj);
                } else if (msg.what == USER_SWITCH) {
                    name = "handleUserSwitch";
                    handleUserSwitch(msg.arg1);
                } else if (msg.what == DESTROY) {
                    name = "handleDestroy";
                    handleDestroy();
                } else if (msg.what == SET_LISTENING) {
                    name = "handleSetListening";
                    handleSetListening(msg.arg1 != 0);
                } else if (msg.what == STALE) {
                    name = "handleStale";
                    handleStale();
                } else {
                    throw new IllegalArgumentException("Unknown msg: " + msg.what);
                }
            } catch (Throwable t) {
                final String error = "Error in " + name;
                Log.w(TAG, error, t);
                mHost.warn(error, t);
            }
        }
    }
}
