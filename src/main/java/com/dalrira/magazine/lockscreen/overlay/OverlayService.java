/*
 * Hands out one OverlayBinder per URI authority of the binding intent's data, caching them in a
 * concurrent map so repeated binds with the same authority share one binder. Binding needs an
 * intent with data, a non-empty authority and the window-overlay action. Unbinding that authority
 * calls windowDetached(false) on its binder and drops it from the map.
 */
package com.dalrira.magazine.lockscreen.overlay;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.dalrira.magazine.utils.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class OverlayService extends Service {
    private static final String TAG = "OverlayService";

    private final ConcurrentHashMap<String, OverlayBinder> mHashMap = new ConcurrentHashMap<>();

    private static final String WINDOW_OVERLAY_ACTION = "com.dalrira.magazine.lockscreen.WINDOW_OVERLAY";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each missing piece (intent, data, authority, action) returns null, so no binder is
        // handed out.
        if (intent == null) {
            return null;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }

        String authority = uri.getAuthority();
        if (TextUtils.isEmpty(authority)) {
            return null;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return null;
        }

        Log.d(TAG, "onBind authority = " + authority);

        if (TextUtils.equals(action, WINDOW_OVERLAY_ACTION)) {
            // A repeat bind with the same authority gets the cached binder rather than a new one.
            if (mHashMap.containsKey(authority)) {
                return mHashMap.get(authority);
            } else {
                OverlayBinder overlayBinder = new OverlayBinder(this);
                mHashMap.put(authority, overlayBinder);
                return overlayBinder;
            }
        } else {
            Log.e(TAG, "intent = " + intent + ", mHashMap = " + mHashMap);
            return null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (intent == null) {
            return false;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return super.onUnbind(intent);
        }

        String authority = uri.getAuthority();
        if (TextUtils.isEmpty(authority)) {
            return super.onUnbind(intent);
        }

        String action = intent.getAction();
        Log.d(TAG, "onUnbind authority = " + authority);
        // An empty action is accepted here too, so an unbind intent without an action still
        // detaches and forgets the binder for its authority.
        if (TextUtils.isEmpty(action) || TextUtils.equals(action, WINDOW_OVERLAY_ACTION)) {
            Set<Map.Entry<String, OverlayBinder>> entrySet = mHashMap.entrySet();
            // Removal goes through the entry-set iterator and stops at the first match;
            // authorities are map keys, so there is at most one.
            for (Iterator<Map.Entry<String, OverlayBinder>> iterator = entrySet.iterator(); iterator.hasNext(); ) {
                Map.Entry<String, OverlayBinder> entry = iterator.next();
                if (TextUtils.equals(entry.getKey(), intent.getData().getAuthority())) {
                    OverlayBinder overlayBinder = entry.getValue();
                    overlayBinder.windowDetached(false);
                    iterator.remove();
                    break;
                }
            }
            Log.d(TAG, "mHashMap.size() = " + mHashMap.size());
        }

        return super.onUnbind(intent);
    }
}
