/*
 * Keeps a process-wide list of IOuterEvent receivers, held through weak references, and fans each
 * outer event out to the receivers still reachable. Because the references are weak, registering
 * does not keep a receiver alive. Entries whose receiver has been collected are skipped at
 * dispatch and purged by register. Each dispatch method snapshots the list and calls the
 * same-named method on every live receiver, in registration order.
 */
package com.dalrira.magazine.newimpl;

import com.google.android.collect.Lists;
import com.dalrira.magazine.utils.NLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OuterReceivers {
    private static final String TAG = "OuterReceivers";
    /**
     * Entries stay in registration order, and register keeps each receiver in the list at most
     * once, compared by identity.
     */
    private final ArrayList<WeakReference<IOuterEvent>> mReceivers = Lists.newArrayList();

    private OuterReceivers() {
    }

    /**
     * The instance is created when InstanceHolder is first initialized, on the first getInstance
     * call. JVM class initialization guarantees this happens once, so all callers share one list.
     */
    private static class InstanceHolder {
        private static OuterReceivers sInstance = new OuterReceivers();
    }

    public static OuterReceivers getInstance() {
        return InstanceHolder.sInstance;
    }

    public void register(IOuterEvent receiver) {
        if (null == receiver) return;
        // The duplicate check compares with ==, not equals, so registering the same object twice
        // leaves a single entry.
        for (int i = 0; i < mReceivers.size(); i++) {
            WeakReference<IOuterEvent> ref = mReceivers.get(i);
            if (ref.get() == receiver) {
                return;
            }
        }
        mReceivers.add((new WeakReference(receiver)));
        // drop references whose receivers have been collected
        unregister(null);
    }

    public void unregister(IOuterEvent receiver) {
        // Walks backward so that removing index i does not shift entries not yet visited. A null
        // argument matches every entry whose receiver has been collected; otherwise every entry
        // holding that exact receiver is removed.
        for (int i = mReceivers.size() - 1; i >= 0; i--) {
            WeakReference<IOuterEvent> ref = mReceivers.get(i);
            IOuterEvent event = ref.get();
            if (event == receiver) {
                mReceivers.remove(i);
            }
        }
    }

    public void onScreenTurnedOn() {
        NLog.d(TAG, "onScreenTurnedOn");
        // Events are dispatched over a copy of the list, so receivers may change it meanwhile. An
        // exception from a receiver stops delivery to the later ones and reaches the caller.
        ArrayList<WeakReference<IOuterEvent>> receivers = new ArrayList<WeakReference<IOuterEvent>>(mReceivers);
        for (int i = 0, size = receivers.size(); i < size; i++) {
            IOuterEvent event = receivers.get(i).get();
            if (null != event) {
                event.onScreenTurnedOn();
            }
        }
    }

    public void onScreenTurnedOff() {
        NLog.d(TAG, "onScreenTurnedOff");
        ArrayList<WeakReference<IOuterEvent>> receivers = new ArrayList<WeakReference<IOuterEvent>>(mReceivers);
        for (int i = 0, size = receivers.size(); i < size; i++) {
            IOuterEvent event = receivers.get(i).get();
            if (null != event) {
                event.onScreenTurnedOff();
            }
        }
    }

    public void onElderModeChanged() {
        NLog.d(TAG, "onElderModeChanged");
        ArrayList<WeakReference<IOuterEvent>> receivers = new ArrayList<WeakReference<IOuterEvent>>(mReceivers);
        for (int i = 0, size = receivers.size(); i < size; i++) {
            IOuterEvent event = receivers.get(i).get();
            if (null != event) {
                event.onElderModeChanged();
            }
        }
    }

    public void onConfigChanged() {
        NLog.d(TAG, "onConfigChanged");
        ArrayList<WeakReference<IOuterEvent>> receivers = new ArrayList<WeakReference<IOuterEvent>>(mReceivers);
        for (int i = 0, size = receivers.size(); i < size; i++) {
            IOuterEvent event = receivers.get(i).get();
            if (null != event) {
                event.onConfigChanged();
            }
        }
    }

    /**
     * Unlike the other dispatchers, this one catches and logs an exception from a receiver, so the
     * exception does not reach the caller. Receivers after the failing one are still skipped.
     */
    public void updateWallpaper() {
        try {
            NLog.d(TAG, "updateWallpaper");
            ArrayList<WeakReference<IOuterEvent>> receivers = new ArrayList<WeakReference<IOuterEvent>>(mReceivers);
            for (int i = 0, size = receivers.size(); i < size; i++) {
                IOuterEvent event = receivers.get(i).get();
                if (null != event) {
                    event.updateWallpaper();
                }
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    /**
     * The successful flag is passed unchanged to each live receiver.
     */
    public void onUnlock(boolean successful) {
        NLog.d(TAG, "onUnlock");
        ArrayList<WeakReference<IOuterEvent>> receivers = new ArrayList<WeakReference<IOuterEvent>>(mReceivers);
        for (int i = 0, size = receivers.size(); i < size; i++) {
            IOuterEvent event = receivers.get(i).get();
            if (null != event) {
                event.onUnlock(successful);
            }
        }
    }
}
