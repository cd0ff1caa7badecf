/*
 * Binds to one widget client service named by the given intent, adding the host's binder and this
 * instance's token as extras. Lifecycle calls (added, removed, start/stop listening, update) go
 * through a WidgetClientServiceWrapper while connected. Added, removed and update are queued
 * otherwise, and replayed in a fixed order once the connection comes up. When a call fails or the
 * binder dies, the wrapper is dropped and binding is retried after a delay, up to a limit. If the
 * package or component is missing, or the retries are used up, it registers for package and
 * user-unlock broadcasts and rebinds when one arrives. Static helpers keep a per-component "added"
 * flag in shared preferences.
 */
package com.dalrira.magazine.lockscreen;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.ArraySet;

import com.dalrira.magazine.lockscreen.libraries.IWidgetClientService;
import com.dalrira.magazine.lockscreen.libraries.IWidgetHostService;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.ObjectsUtil;

import java.util.Set;

public class WidgetLifecycleManager extends BroadcastReceiver implements ServiceConnection,
        IBinder.DeathRecipient, IWidgetClientService {
    public static final boolean DEBUG = true;

    private static final String TAG = "Wgt.WidgetLifecycleManager";
    /**
     * Retry delay in milliseconds, which setBindRetryDelay can change. The attempt counter resets
     * on a connection or an unbind.
     */
    private static final int DEFAULT_BIND_RETRY_DELAY = 1000;
    private static final int MAX_BIND_RETRIES = 5;

    /**
     * Queued message ids are kept in a set, so repeated failures of the same call replay it only
     * once.
     */
    private static final int MSG_ON_ADDED = 0;
    private static final int MSG_ON_REMOVED = 1;
    private static final int MSG_ON_UPDATE = 3;

    private static final String WIDGETS = "widgets_prefs";

    /**
     * Sent to the service as the "token" extra; the host uses it to identify this binding.
     */
    private final IBinder mToken = new Binder();

    private final Context mContext;
    private final Intent mIntent;
    private final Handler mHandler;
    private final PackageManagerAdapter mPackageManagerAdapter;

    /**
     * Lets handleDestroy unregister only when startPackageListening has registered.
     */
    boolean mReceiverRegistered;

    /**
     * mBound is whether binding is wanted; mIsBound is whether bindService succeeded and an unbind
     * is owed.
     */
    private boolean mBound;
    private boolean mIsBound;

    /**
     * Guarded by synchronizing on the set itself, because callers and the connection callback can
     * reach it.
     */
    private Set<Integer> mQueuedMessages = new ArraySet<>();
    /**
     * Remembered even while disconnected, so handlePendingMessages can replay onStartListening
     * after reconnecting.
     */
    private boolean mListening;
    private WidgetClientServiceWrapper mWrapper;

    private int mBindTryCount;
    private int mBindRetryDelay = DEFAULT_BIND_RETRY_DELAY;
    private WidgetChangeListener mChangeListener;
    private boolean mUnbindImmediate;

    WidgetLifecycleManager(Handler handler, Context context, IWidgetHostService host, Intent intent, PackageManagerAdapter adapter) {
        mContext = context;
        mHandler = handler;
        mIntent = intent;
        // The extras are written into the caller's own Intent object.
        mIntent.putExtra("service", host.asBinder());
        mIntent.putExtra("token", mToken);

        mPackageManagerAdapter = adapter;
        if (DEBUG) Log.d(TAG, "Creating " + mIntent + " ");
    }

    public WidgetLifecycleManager(Handler handler, Context context, IWidgetHostService host, Intent intent) {
        this(handler, context, host, intent, new PackageManagerAdapter(context));
    }

    public ComponentName getComponent() {
        return mIntent.getComponent();
    }

    public void setBindRetryDelay(int delay) {
        mBindRetryDelay = delay;
    }

    public boolean isActiveWidget() {
        boolean isActive = false;
        try {
            // Reads a boolean from the service's meta-data. A missing service, missing meta-data
            // or missing key all give false.
            ServiceInfo info = mPackageManagerAdapter.getServiceInfo(mIntent.getComponent(),
                    PackageManager.GET_META_DATA | PackageManager.MATCH_UNINSTALLED_PACKAGES);
            Bundle metaData = info.metaData;
            if (metaData != null
                    && metaData.getBoolean("com.dalrira.magazine.lockscreen.ACTIVE_WIDGET", false)) {
                isActive = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isActive;
    }

    /**
     * If already bound, setBindService just clears the flag and the binding stays. Otherwise it
     * binds with the flag set, and handlePendingMessages unbinds once the queue has been replayed.
     */
    public void flushMessagesAndUnbind() {
        mUnbindImmediate = true;
        setBindService(true);
    }

    public void setBindService(boolean bind) {
        if (mBound && mUnbindImmediate) {
            // Treat this as being bound indefinitely until we flush the messages
            mUnbindImmediate = false;
            return;
        }

        mBound = bind;
        if (mBound) {
            // After five attempts without a connection, no more binding is tried here; rebinding
            // waits for a package or unlock broadcast.
            if (mBindTryCount == MAX_BIND_RETRIES) {
                // Too many failures, wait for a package change or user unlock
                startPackageListening();
                return;
            }
            if (!checkComponentState()) {
                return;
            }

            if (DEBUG) Log.d(TAG, "Binding service " + mIntent + " ");
            // Counted before each attempt; onServiceConnected and an unbind reset it to zero.
            mBindTryCount++;
            try {
                // mIsBound keeps bindService's result. A SecurityException counts as not bound, so
                // the unbind branch won't call unbindService.
                mIsBound = mContext.bindService(mIntent, this,
                        Context.BIND_AUTO_CREATE | 0x02000000);
            } catch (SecurityException e) {
                Log.e(TAG, "Failed to bind to service", e);
                mIsBound = false;
            }
        } else {
            Log.d(TAG, "Unbinding service " + mIntent + " ");
            mBindTryCount = 0;
            // Dropping the wrapper makes later added, removed and update calls queue instead of
            // going out.
            mWrapper = null;
            if (mIsBound) {
                try {
                    mContext.unbindService(this);
                    mIsBound = false;
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (DEBUG) Log.d(TAG, "onServiceConnected " + name);
        // The wrapper is published only after the death link is set up, and before the queue is
        // replayed, so replayed calls go out through it.
        mBindTryCount = 0;
        WidgetClientServiceWrapper wrapper = new WidgetClientServiceWrapper(
                IWidgetClientService.Stub.asInterface(service), mIntent, mContext);
        try {
            service.linkToDeath(this, 0);
        } catch (RemoteException e) {
        }
        mWrapper = wrapper;
        handlePendingMessages();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (DEBUG) Log.d(TAG, "onServiceDisconnected " + name);
        handleDeath();
    }

    private void handlePendingMessages() {
        ArraySet<Integer> pendingMessages;
        // Copies and clears the queue under the lock; anything queued during the replay waits for
        // the next connection.
        synchronized (mQueuedMessages) {
            pendingMessages = new ArraySet<>(mQueuedMessages);
            mQueuedMessages.clear();
        }

        // Ordering should be preserved
        if (pendingMessages.contains(MSG_ON_ADDED)) {
            if (DEBUG) Log.d(TAG, "Handling pending onAdded");
            onWidgetAdded();
        }
        if (mListening) {
            if (DEBUG) Log.d(TAG, "Handling pending onStartListening");
            onStartListening();
        }
        if (pendingMessages.contains(MSG_ON_UPDATE)) {
            if (DEBUG) Log.d(TAG, "Handling pending onUnlockComplete");
            if (!mListening) {
                Log.w(TAG, "Managed to get unlock on non-listening state...");
            } else {
                onUpdate();
            }
        }
        // A remove that arrives while still listening first sends onStopListening, so the service
        // sees the stop before the remove.
        if (pendingMessages.contains(MSG_ON_REMOVED)) {
            if (DEBUG) Log.d(TAG, "Handling pending onRemoved");
            if (mListening) {
                Log.w(TAG, "Managed to get remove in listening state...");
                onStopListening();
            }
            onWidgetRemoved();
        }
        // Handle unbind immediate after flushing the pending messages
        if (mUnbindImmediate) {
            mUnbindImmediate = false;
            setBindService(false);
        }
    }

    public void handleDestroy() {
        if (DEBUG) Log.d(TAG, "handleDestroy");
        if (mReceiverRegistered) {
            stopPackageListening();
        }
    }

    private void handleDeath() {
        // Also reached from the on* methods when not connected, where this early return stops a
        // retry from being scheduled.
        if (mWrapper == null) {
            // Return early if we are not connected to the service
            return;
        }
        mWrapper = null;
        if (!mBound) {
            // No retry when binding is not wanted
            return;
        }

        if (DEBUG) Log.d(TAG, "handleDeath");
        // Retry only if the package and component are still available
        if (checkComponentState()) {
            // Retry after a while
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rechecked at run time, because an unbind during the delay clears mBound.
                    if (mBound) { // Check if this hasn't been cancelled already
                        setBindService(true);
                    }
                }
            }, mBindRetryDelay);
        }
    }

    private boolean checkComponentState() {
        if (isPackageAvailable() && isComponentAvailable()) {
            return true;
        }
        startPackageListening();
        return false;
    }

    private void startPackageListening() {
        if(DEBUG) Log.d(TAG, "startPackageListening");
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        // The receiver is registered twice with different filters, and onReceive runs on
        // mHandler's thread. The single unregisterReceiver in stopPackageListening removes both
        // registrations.
        mContext.registerReceiver(this, filter, null, mHandler);
        // Register for the USER_UNLOCKED broadcast as well
        filter = new IntentFilter(Intent.ACTION_USER_UNLOCKED);
        mContext.registerReceiver(this, filter, null, mHandler);
        mReceiverRegistered = true;
    }

    private void stopPackageListening() {
        if(DEBUG) Log.d(TAG, "stopPackageListening");
        mContext.unregisterReceiver(this);
        mReceiverRegistered = false;
    }

    public void setWidgetChangeListener(WidgetChangeListener listener) {
        mChangeListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"onReceive: " + intent);
        // Reacts to any user unlock, or to a package broadcast whose URI's scheme-specific part,
        // the package name, matches this component's package. A package change also notifies the
        // listener. Then it stops listening and rebinds if binding is still wanted.
        if (Intent.ACTION_USER_UNLOCKED.equals(intent.getAction()) ||
                ObjectsUtil.equal(intent.getData().getEncodedSchemeSpecificPart(),
                        mIntent.getComponent().getPackageName())) {
            WidgetChangeListener listener = mChangeListener;
            if (Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())
                    && listener != null) {
                // The package changed, notify listener.
                listener.onWidgetChanged(mIntent.getComponent());
            }
            stopPackageListening();
            if (mBound) {
                Log.d(TAG, "Trying to rebind");
                setBindService(true);
            }
        }
    }

    private boolean isComponentAvailable() {
        String pkgName = mIntent.getComponent().getPackageName();
        boolean found = false;
        try {
            // Looks up the service for user 0; a null result or a RemoteException means
            // unavailable.
            ServiceInfo info = mPackageManagerAdapter.getServiceInfo(mIntent.getComponent(), 0 /* flags */,
                    0 /* user */);
            if (info == null) {
                if (DEBUG) Log.d(TAG, "Can't find component " + mIntent.getComponent());
            }
            found = info != null;
        } catch (RemoteException e) {
        }
        return found;
    }

    private boolean isPackageAvailable() {
        String pkgName = mIntent.getComponent().getPackageName();
        try {
            // Only whether this throws matters; the returned info is ignored.
            mPackageManagerAdapter.getPackageInfoAsUser(pkgName, 0 /* flags */);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Package not available: " + pkgName, e);
            return false;
        }
    }

    private void queueMessage(int message) {
        synchronized (mQueuedMessages) {
            mQueuedMessages.add(message);
        }
    }

    @Override
    public void onWidgetAdded() {
        if (DEBUG) Log.d(TAG, "onWidgetAdded");
        WidgetClientServiceWrapper wrapper = mWrapper;
        // A failed or unconnected call is queued for replay. handleDeath then drops a broken
        // wrapper and schedules a rebind.
        if (wrapper == null || !wrapper.onWidgetAdded()) {
            queueMessage(MSG_ON_ADDED);
            // Handle death to prevent loss of callback
            handleDeath();
        }
    }

    @Override
    public void onWidgetRemoved() {
        if (DEBUG) Log.d(TAG, "onWidgetRemoved");
        WidgetClientServiceWrapper wrapper = mWrapper;
        if (wrapper == null || !wrapper.onWidgetRemoved()) {
            queueMessage(MSG_ON_REMOVED);
            handleDeath();
        }
    }

    @Override
    public void onStartListening() {
        if (DEBUG) Log.d(TAG, "onStartListening");
        // Listening is not queued; the mListening flag is what handlePendingMessages replays.
        mListening = true;
        WidgetClientServiceWrapper wrapper = mWrapper;
        if (wrapper != null && !wrapper.onStartListening()) {
            handleDeath();
        }
    }

    @Override
    public void onStopListening() {
        if (DEBUG) Log.d(TAG, "onStopListening");
        mListening = false;
        WidgetClientServiceWrapper wrapper = mWrapper;
        if (wrapper != null && !wrapper.onStopListening()) {
            handleDeath();
        }
    }

    @Override
    public void onUpdate() {
        if (DEBUG) Log.d(TAG, "onUpdate");
        WidgetClientServiceWrapper wrapper = mWrapper;
        if (wrapper == null || !wrapper.onUpdate()) {
            queueMessage(MSG_ON_UPDATE);
            handleDeath();
        }
    }

    @Override
    public IBinder asBinder() {
        // Returns null while not connected.
        WidgetClientServiceWrapper wrapper = mWrapper;
        return wrapper != null ? wrapper.asBinder() : null;
    }

    @Override
    public void binderDied() {
        if (DEBUG) Log.d(TAG, "binderDeath");
        handleDeath();
    }

    public IBinder getToken() {
        return mToken;
    }

    public static boolean isWidgetAdded(Context context, ComponentName componentName) {
        // Keyed by the component's flattened name in the "widgets_prefs" file; missing entries
        // read as false.
        return context.getSharedPreferences(WIDGETS, 0)
            .getBoolean(componentName.flattenToString(), false);
    }

    public static void setWidgetAdded(Context context, ComponentName componentName,
            boolean value) {
        // commit writes synchronously, so the flag is stored before this returns.
        context.getSharedPreferences(WIDGETS, 0).edit()
                .putBoolean(componentName.flattenToString(), value)
                .commit();
    }

    public interface WidgetChangeListener {
        void onWidgetChanged(ComponentName componentName);
    }
}
