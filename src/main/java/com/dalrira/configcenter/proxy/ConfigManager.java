/*
 * Keeps one process-wide list of config requests, each pairing a RequestInfo with a
 * ConfigStateListener, and mirrors that list to the remote config service. Each call updates the
 * local list first and then forwards to the service if it is connected. When it is not connected,
 * onConnected later registers every stored request, so requests made before the connection
 * completes still reach the service. Removing the last listener unbinds, and the next register
 * binds again. mListenerList serves as the lock for list changes and for the bind state.
 */
package com.dalrira.configcenter.proxy;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dalrira.configcenter.proxy.internal.IConfigService;

import java.util.Set;

/**
 * Get the config changes from service.
 */
public class ConfigManager extends ConfigServiceProxy {
    private static final String TAG = "ConfigManager";

    /**
     * Created once by getInstance; the synchronized method keeps two threads from each building an
     * instance and binding twice.
     */
    private static ConfigManager sInstance;
    /**
     * Set in onConnected and cleared on unbind; while it is null, calls only change the local
     * list.
     */
    private IConfigService mService;
    /**
     * True after unbindService has unbound, which tells addRequest to bind again before storing a
     * request.
     */
    private volatile boolean mUnbind = false;

    /**
     * Get instance of ConfigManager
     *
     * @param context used to bindService.
     * @return the instance of {@link ConfigManager}
     */
    public static synchronized ConfigManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConfigManager(context);
        }
        return sInstance;
    }

    private ConfigManager(Context context) {
        super(context);
    }

    /**
     * Register your {@link RequestInfo} into service.
     * If the listener is already registered, its request info is replaced.
     *
     * @param reqInfo  {@link RequestInfo} to register
     * @param listener {@link ConfigStateListener} to listen
     */
    public void register(RequestInfo reqInfo, ConfigStateListener listener) {
        if (reqInfo == null || listener == null) {
            Log.e(TAG, "Parameters must not be null.");
            return;
        }
        // The request is stored before the remote call so that, if the service is not connected
        // yet, onConnected can still register it.
        addRequest(reqInfo, listener);
        if (mService != null) {
            try {
                mService.register(reqInfo, listener.callback);
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        } else {
            Log.w(TAG, "Service has not init yet.");
        }
    }

    private void addRequest(RequestInfo reqInfo, ConfigStateListener listener) {
        synchronized (mListenerList) {
            if (mUnbind) {
                bind();
                mUnbind = false;
            }
            // Listeners are matched by identity, so registering the same listener again replaces
            // its RequestInfo instead of adding a second entry.
            Request request = findRequest(listener);
            if (request == null) {
                request = new Request();
                request.mReqInfo = reqInfo;
                request.mListener = listener;
                mListenerList.add(request);
            } else {
                request.mReqInfo = reqInfo;
            }
        }
    }

    /**
     * Returns the first request whose listener is the same object, or null; the caller holds the
     * mListenerList lock.
     */
    private Request findRequest(ConfigStateListener listener) {
        Request foundRequest = null;
        for (Request request : mListenerList) {
            if (request.mListener == listener) {
                foundRequest = request;
                break;
            }
        }
        return foundRequest;
    }

    /**
     * Unregister {@link ConfigStateListener} from service.
     */
    public void unregister(ConfigStateListener listener) {
        removeListener(listener);
        if (mService != null) {
            try {
                mService.unregister(listener.callback);
                Log.i(TAG, "Size is " + mListenerList.size());
                unbindService(); //unbinds once no listener is left
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        } else {
            Log.w(TAG, "Service has not init yet.");
        }
    }

    /**
     * Unbinds only when the list is empty, so unregistering one of several listeners keeps the
     * connection.
     */
    private void unbindService() {
        synchronized (mListenerList) {
            if (mListenerList.size() == 0) {
                unbind();
                mService = null;
                mUnbind = true;
            }
        }
    }

    private void removeListener(ConfigStateListener listener) {
        synchronized (mListenerList) {
            for (Request request : mListenerList) {
                if (request.mListener == listener) {
                    // Breaking right after remove keeps the for-each iterator from going on over
                    // the changed list, which would throw ConcurrentModificationException.
                    mListenerList.remove(request);
                    break;
                }
            }
        }
    }

    public void updateRequestInfo(RequestInfo reqInfo) {
        if (reqInfo == null) {
            Log.e(TAG, "Parameters must not be null.");
            return;
        }
        updateRequest(reqInfo);
        if (mService != null) {
            try {
                mService.updateRequestInfo(reqInfo);
            } catch (RemoteException e) {
                Log.d(TAG, e.toString());
            }
        } else {
            Log.w(TAG, "Service has not init yet.");
        }
    }

    private void updateRequest(RequestInfo reqInfo) {
        synchronized (mListenerList) {
            // When needSyncAllData is true, the stored requests are left unchanged and only the
            // service receives the new info.
            if (!reqInfo.needSyncAllData()) {
                Bundle apiFilters = reqInfo.getApiFilters();
                for (Request request : mListenerList) {
                    if (request.mReqInfo.getAppName().equals(reqInfo.getAppName()) &&
                            request.mReqInfo.getVersion().equals(reqInfo.getVersion())) {
                        Bundle registerFilters = request.mReqInfo.getApiFilters();
                        Set<String> keySet = registerFilters.keySet();
                        for (String key : keySet) {
                            // Only filter keys that both the stored request and the new info
                            // contain are replaced. For example, stored keys {a, b} and new keys
                            // {b, c} replace b, keep a and ignore c.
                            if (apiFilters.containsKey(key)) {
                                request.mReqInfo.setApiFilters(key,
                                        reqInfo.getApiFilters().getBundle(key));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onConnected(IBinder service) {
        // Runs on each connection, including after a rebind, and registers every stored request,
        // which covers those added while mService was null.
        mService = IConfigService.Stub.asInterface(service);
        synchronized (mListenerList) {
            for (Request request : mListenerList) {
                try {
                    mService.register(request.mReqInfo, request.mListener.callback);
                } catch (RemoteException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    }
}
