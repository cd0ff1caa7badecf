/*
 * Lock screen widget backed by a remote component, identified by a spec string of the form
 * "custom(" + flattened component + ")". The factory validates the spec and builds the widget,
 * whose constructor obtains a service wrapper from the host's services and registers for change
 * callbacks. Listening toggles the bind request and start/stop calls on the remote service;
 * destroy hands the wrapper back to the host. The RemoteViews received through updateWidget are
 * kept for the host view to read.
 */
package com.dalrira.magazine.lockscreen;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.RemoteViews;

import com.dalrira.magazine.lockscreen.libraries.IWidgetClientService;
import com.dalrira.magazine.utils.Log;

public class CustomWidget extends LockscreenWidgetImpl implements WidgetLifecycleManager.WidgetChangeListener {
    public static final String PREFIX = "custom(";
    private static final long UNBIND_DELAY = 30000L;

    private static final boolean DEBUG = false;

    private final ComponentName mComponent;
    private final WidgetServiceManager mServiceManager;

    private boolean mListening;

    private RemoteViews mRemoteViews;
    private final IWidgetClientService mService;

    private final IBinder mToken = new Binder();

    private CustomWidget(LockscreenWidgetHost host, String component) {
        super(host);

        mComponent = ComponentName.unflattenFromString(component);

        // The wrapper and its remote service are fixed for the widget's life and released only in
        // handleDestroy through freeService.
        mServiceManager = host.getWidgetHostServices().getWidgetWrapper(this);
        mService = mServiceManager.getWidgetService();

        mServiceManager.setWidgetChangeListener(this);
    }

    private boolean isSystemApp(PackageManager pm) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = pm.getApplicationInfo(mComponent.getPackageName(), 0);
        return info.isSystemApp();
    }

    @Override
    protected void handleUpdateState(Object arg) {
    }

    public ComponentName getComponent() {
        return mComponent;
    }

    public RemoteViews getRemoteViews() {
        return mRemoteViews;
    }

    public void updateWidget(RemoteViews rv) {
        Log.d(TAG, "updateWidget mComponent:" + mComponent + " views:" + rv +" mRemoteViews:"+mRemoteViews);
        // rv must be non-null; a clone is stored so later changes to the caller's RemoteViews
        // object do not alter what the host view shows.
        mRemoteViews = rv.clone();
    }

    @Override
    public void onWidgetChanged(ComponentName componentName) {
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void handleSetListening(boolean listening) {
        // Repeated calls with the same value are ignored, so start and stop are each sent once per
        // transition.
        if (mListening == listening) return;
        mListening = listening;

        try {
            if (listening) {
                refreshState();
                // Binding is requested and onStartListening sent only when the wrapper is not
                // already active; stopping always sends onStopListening and clears the bind
                // request.
                if (!mServiceManager.isActiveWidget()) {
                    mServiceManager.setBindRequested(true);
                    mService.onStartListening();
                }
            } else {
                mService.onStopListening();
                mServiceManager.setBindRequested(false);
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    protected void handleDestroy() {
        super.handleDestroy();
        mHost.getWidgetHostServices().freeService(this, mServiceManager);
    }

    public void startUnlockAndRun() {
    }

    public static String toSpec(ComponentName name) {
        // For example, a component whose short form is "pkg/.W" yields "custom(pkg/.W)"; create
        // and getComponentFromSpec reverse this.
        return PREFIX + name.flattenToShortString() + ")";
    }

    public static ComponentName getComponentFromSpec(String spec) {
        // Assumes an already well-formed spec: the prefix and the final ")" are cut by length
        // without checking them.
        final String action = spec.substring(PREFIX.length(), spec.length() - 1);
        if (action.isEmpty()) {
            throw new IllegalArgumentException("Empty custom widget spec action");
        } else {
            return ComponentName.unflattenFromString(action);
        }
    }

    public static LockscreenWidget create(LockscreenWidgetHost host, String spec) {
        // A spec is rejected unless it begins with the prefix and ends with ")"; "custom()" passes
        // this check but gives an empty action and fails below.
        if (spec == null || !spec.startsWith(PREFIX) || !spec.endsWith(")")) {
            throw new IllegalArgumentException("Bad custom widget spec: " + spec);
        }
        final String action = spec.substring(PREFIX.length(), spec.length() - 1);
        if (action.isEmpty()) {
            throw new IllegalArgumentException("Empty custom widget spec action");
        } else {
            return new CustomWidget(host, action);
        }
    }
}
