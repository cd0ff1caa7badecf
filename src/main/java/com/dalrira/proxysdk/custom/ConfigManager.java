/*
 * Keeps a process-wide list of config requests, each pairing request info with a listener, and
 * mirrors that list onto a bound remote config service. Register, unregister and update
 * synchronize on the singleton. When the service is not bound, they change only the local list and
 * start a bind; once the binder arrives, attachService replays every stored request, so
 * registrations made while disconnected are not lost. Removing the last request unbinds and marks
 * the manager to bind again on the next registration, while a dropped connection only clears the
 * service reference.
 */
package com.dalrira.proxysdk.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.dalrira.configcenter.proxy.ConfigStateListener;
import com.dalrira.configcenter.proxy.RequestInfo;
import com.dalrira.configcenter.proxy.internal.IConfigService;

import java.util.Set;

public class ConfigManager extends ConfigServiceProxy {

    private static final String LOG_TAG = "ConfigManager";
    private static final String VERSION = "proxy_jar_1.1.0";
    /**
     * The base class stores the application context when one is available, so in that case the
     * static instance does not hold on to an activity.
     */
    @SuppressLint("StaticFieldLeak")
	private static volatile ConfigManager instance;
    private IConfigService configService;
    /**
     * Set when the service is released because no requests are left; storeRequest then binds again
     * before adding the next request.
     */
    private volatile boolean needsRebind = false;

    public static ConfigManager getInstance(Context context) {

        // Double-checked locking: the volatile field makes the fully built manager visible to
        // threads that skip the lock. Only the first caller's context is used, and later contexts
        // are ignored.
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager(context);
                    Log.d(LOG_TAG, VERSION);
                }
            }
        }
        return instance;
    }

    private ConfigManager(Context context) {

        super(context);
        // Binding runs on a background thread, so configService is still null when the constructor
        // returns, and early calls take the store-and-bind path.
        bindToService();
    }

    public synchronized void register(RequestInfo requestInfo, ConfigStateListener listener) {

        if (requestInfo == null || listener == null) {
            Log.e(LOG_TAG, "Parameters must not be null.");
            return;

        }
        try {
            // The request is stored first, so attachService replays it later even if the remote
            // call below is skipped or throws.
            storeRequest(requestInfo, listener);
            if (configService != null) {
                configService.register(requestInfo, listener.callback);

            } else {
                // Not connected yet: the stored request is registered by attachService once the
                // bind completes.
                bindToService();
            }
        } catch (Throwable e) {
            e.printStackTrace();

        }
    }

    public synchronized void unregister(ConfigStateListener listener) {

        try {
            removeRequest(listener);
            if (configService != null) {
                configService.unregister(listener.callback);
                Log.i(LOG_TAG, "Size is " + requests.size());
                releaseIfIdle();

            } else {
                // The local entry is already removed, but with no service reference there is
                // nothing to unregister or unbind.
                Log.w(LOG_TAG, "Service has not init yet.");

            }
        } catch (Throwable e) {
            e.printStackTrace();

        }
    }

    public synchronized void updateRequestInfo(RequestInfo requestInfo) {

        if (requestInfo == null) {
            Log.e(LOG_TAG, "Parameters must not be null.");
            return;

        }
        try {
            // Local copies are merged before the remote call, so a later replay sends the merged
            // filters.
            mergeApiFilters(requestInfo);
            if (configService != null) {
                configService.updateRequestInfo(requestInfo);
            } else {
                bindToService();
            }
        } catch (Throwable e) {
            e.printStackTrace();

        }

    }

    private void storeRequest(RequestInfo requestInfo, ConfigStateListener listener) {

        if (needsRebind) {
            bindToService();
            needsRebind = false;
        }

        // Listeners are matched by identity, so registering the same listener again replaces its
        // request info instead of adding a second entry.
        Request existRequest = findRequest(listener);
        if (existRequest == null) {
            Request newRequest = new Request();
            newRequest.requestInfo = requestInfo;
            newRequest.listener = listener;
            requests.add(newRequest);
        } else {
            existRequest.requestInfo = requestInfo;
        }

    }

    private Request findRequest(ConfigStateListener listener) {

        Request foundRequest = null;
        for (Request request : requests) {
            if (request.listener == listener) {
                foundRequest = request;
                break;
            }
        }
        return foundRequest;
    }

    private void releaseIfIdle() {

        if (requests.size() == 0) {
            unbindFromService();
            // Cleared so later calls take the bind path instead of using the binder that was just
            // released.
            configService = null;
            needsRebind = true;
        }
    }

    private void removeRequest(ConfigStateListener listener) {

        for (Request request : requests) {
            if (request.listener == listener) {
                requests.remove(request);
                break;
            }
        }
    }

    /**
     * Runs only for partial syncs. For each stored request with the same app name and version,
     * every filter key the request already has that also appears in the new info is overwritten
     * with the new bundle; keys found only in the new info are not added. Example: stored keys
     * {a,b} and new keys {b,c} replace only b.
     */
    private void mergeApiFilters(RequestInfo requestInfo) {

        if (!requestInfo.needSyncAllData()) {
            Bundle filters = requestInfo.getApiFilters();
            for (Request request : requests) {
                if (request.requestInfo.getAppName().equals(requestInfo.getAppName())
                        && request.requestInfo.getVersion().equals(requestInfo.getVersion())) {
                    Set<String> keys = request.requestInfo.getApiFilters().keySet();
                    for (String key : keys) {
                        if (filters.containsKey(key)) {
                            request.requestInfo.setApiFilters(key, requestInfo.getApiFilters().getBundle(key));
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onServiceBound(IBinder serviceBinder) {

        try {
            attachService(serviceBinder);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onServiceDied() {

        // Only drops the reference; stored requests stay and are replayed on the next
        // onServiceBound.
        clearService();
    }

    private synchronized void attachService(IBinder serviceBinder) throws Throwable {

        // For a null binder, asInterface returns null and nothing is replayed.
        configService = IConfigService.Stub.asInterface(serviceBinder);
        if (configService == null) {
            return;
        }
        // Replays every stored request in list order; a remote failure stops the loop and is
        // printed by onServiceBound.
        for (Request request : requests) {
            configService.register(request.requestInfo, request.listener.callback);
        }

    }

    private synchronized void clearService() {

        configService = null;
    }

}
