/*
 * Hosts the client services behind lockscreen widgets and is the binder endpoint those services
 * call back into. getWidgetWrapper creates a WidgetServiceManager for each CustomWidget and
 * indexes it three ways: by widget, by component and by the manager's token. Incoming calls
 * (updateWidget, onStartSuccessful) carry that token, which is how the sender's widget is found,
 * and the caller's uid is checked before any state changes. recalculateBindAllowance caps how many
 * managers may bind at once, ranking them when there are more than the cap. A broadcast for one
 * component can ask its service to start listening. destroy tears everything down and unregisters
 * that receiver.
 */
package com.dalrira.magazine.lockscreen;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.widget.RemoteViews;

import com.dalrira.magazine.lockscreen.libraries.IWidgetHostService;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class WidgetHostService extends IWidgetHostService.Stub {
    /**
     * Negating the comparison sorts the highest bind priority first. For priorities 5 and 2,
     * -compare(5, 2) is -1, so 5 comes first. Negation is safe here because compare only returns
     * -1, 0 or 1.
     */
    private static final Comparator<WidgetServiceManager> SERVICE_SORT = new Comparator<WidgetServiceManager>() {
        @Override
        public int compare(WidgetServiceManager lhs, WidgetServiceManager rhs) {
            return -Integer.compare(lhs.getBindPriority(), rhs.getBindPriority());
        }
    };

    /**
     * Slot counts for recalculateBindAllowance: 3 normally, 1 under memory pressure.
     */
    static final int DEFAULT_MAX_BOUND = 3;
    static final int REDUCED_MAX_BOUND = 1;

    private static final String TAG = "Wgt.WidgetHostService";
    /**
     * Status codes for event(); they choose the key written into the report map.
     */
    private static final int SUCCESS = 0;
    private static final int FAIL = 1;
    private static final int NULL = 2;

    /**
     * The three maps are changed together while holding the mServices lock. mTokenMap lets a
     * binder callback, which only carries a token, find its widget.
     */
    private final ArrayMap<CustomWidget, WidgetServiceManager> mServices = new ArrayMap<>();
    private final ArrayMap<ComponentName, CustomWidget> mWidgets = new ArrayMap<>();
    private final ArrayMap<IBinder, CustomWidget> mTokenMap = new ArrayMap<>();
    private final LockscreenWidgetHost mHost;
    private final Handler mHandler;
    private final Context mContext;
    /**
     * Read by recalculateBindAllowance to decide how many services keep binding; changed through
     * setMemoryPressure.
     */
    private int mMaxBound = DEFAULT_MAX_BOUND;

    /**
     * Listens for a broadcast naming a component in EXTRA_COMPONENT_NAME and forwards it to
     * requestListening.
     */
    private final BroadcastReceiver mRequestListeningReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dalrira.magazine.lockscreen.action.REQUEST_LISTENING".equals(intent.getAction())) {
                requestListening((ComponentName) intent
                        .getParcelableExtra(Intent.EXTRA_COMPONENT_NAME));
            }
        }
    };

    public WidgetHostService(LockscreenWidgetHost host, Looper backgroundLooper) {
        super();
        mHost = host;
        mContext = mHost.getContext();
        // Registered for the whole lifetime of this object; destroy is the only place it is
        // unregistered.
        mContext.registerReceiver(mRequestListeningReceiver, new IntentFilter(
                "com.dalrira.magazine.lockscreen.action.REQUEST_LISTENING"));
        // Every manager made by onCreateWidgetService shares this background handler; destroy
        // drops its pending messages.
        mHandler = new Handler(backgroundLooper);
    }

    public Context getContext() {
        return mContext;
    }

    public LockscreenWidgetHost getHost() {
        return mHost;
    }

    /**
     * Creates a service manager for the widget and registers it.
     * @param widget {@link CustomWidget}
     * @return {@link WidgetServiceManager}
     */
    public WidgetServiceManager getWidgetWrapper(CustomWidget widget) {
        ComponentName componentName = widget.getComponent();
        // The manager is built outside the lock, and only the registration is locked. A second
        // widget with the same component replaces the mWidgets entry, so component lookups find
        // the newest one.
        WidgetServiceManager widgetService = onCreateWidgetService(componentName);
        synchronized (mServices) {
            mServices.put(widget, widgetService);
            mWidgets.put(componentName, widget);
            mTokenMap.put(widgetService.getToken(), widget);
            return widgetService;
        }
    }

    /**
     * Factory hook that getWidgetWrapper calls for each widget, so a subclass can supply its own
     * manager.
     */
    protected WidgetServiceManager onCreateWidgetService(ComponentName name) {
        return new WidgetServiceManager(this, mHandler, name);
    }

    public void freeService(CustomWidget widget, WidgetServiceManager widgetService) {
        synchronized (mServices) {
            // Binding is forbidden before the manager is destroyed.
            widgetService.setBindAllowed(false);
            widgetService.handleDestroy();
            mServices.remove(widget);
            mTokenMap.remove(widgetService.getToken());
            // The component entry is removed only if it still points at this widget. Freeing an
            // older widget therefore keeps a newer widget's mapping for the same component.
            if (mWidgets.get(widget.getComponent()) == widget) mWidgets.remove(widget.getComponent());
        }
    }

    public void setMemoryPressure(boolean memoryPressure) {
        mMaxBound = memoryPressure ? REDUCED_MAX_BOUND : DEFAULT_MAX_BOUND;
        recalculateBindAllowance();
    }

    public void recalculateBindAllowance() {
        final List<WidgetServiceManager> services;
        synchronized (mServices) {
            // The values are copied under the lock, then ranked and updated without holding it.
            services = new ArrayList<>(mServices.values());
        }
        final int N = services.size();
        // Ranking is only needed when services outnumber slots. Example with 4 services and a cap
        // of 3: all four compute priority against the same now, are sorted in descending order,
        // the first three are allowed and the fourth is denied.
        if (N > mMaxBound) {
            long now = System.currentTimeMillis();
            for (int i = 0; i < N; i++) {
                services.get(i).calculateBindPriority(now);
            }
            Collections.sort(services, SERVICE_SORT);
        }
        // i carries over, so the second loop denies exactly the services past the cap.
        int i = 0;
        for (; i < mMaxBound && i < N; i++) {
            services.get(i).setBindAllowed(true);
        }
        for (; i < N; i++) {
            services.get(i).setBindAllowed(false);
        }
    }

    @Override
    public boolean isSecure() {
        return false;
    }

    /**
     * Looks up the uid of the widget's package for the calling user. Throws SecurityException if
     * the binder caller's uid differs, or if the package cannot be found.
     */
    private void verifyCaller(CustomWidget widget) {
        try {
            String widgetPkg = widget.getComponent().getPackageName();
            int widgetUid = mContext.getPackageManager().getPackageUidAsUser(widgetPkg,
                    Binder.getCallingUserHandle().getIdentifier());
            if (Binder.getCallingUid() != widgetUid) {
                throw new SecurityException("Component outside caller's uid");
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new SecurityException(e);
        }
    }

    private void requestListening(ComponentName componentName) {
        synchronized (mServices) {
            // Unknown components are logged and ignored. Only widgets whose manager reports them
            // as active get a bind request and an onStartListening call. A RemoteException from
            // that call is swallowed.
            CustomWidget widget = getWidgetForComponent(componentName);
            if (widget == null) {
                Log.d("WidgetHostService", "Couldn't find widget for " + componentName);
                return;
            }
            WidgetServiceManager widgetService = mServices.get(widget);
            if (!widgetService.isActiveWidget()) {
                return;
            }
            widgetService.setBindRequested(true);
            try {
                widgetService.getWidgetService().onStartListening();
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void updateWidget(RemoteViews updateView, IBinder token) {
        Log.d(TAG, "updateWidget RemoteViews = " + updateView);
        // A token with no registered widget is ignored, so the update is dropped without a report.
        CustomWidget widget = getWidgetForToken(token);
        if (widget != null) {
            verifyCaller(widget);
            // The pending bind is cleared and the update time is stamped under the lock before the
            // view is applied.
            synchronized (mServices) {
                WidgetServiceManager widgetService = mServices.get(widget);
                widgetService.clearPendingBind();
                widgetService.setLastUpdate(System.currentTimeMillis());
            }
            // A null view is reported with the "null" status and leaves the widget unchanged.
            if (updateView != null) {
                widget.updateWidget(updateView);
                widget.refreshState();
                event(widget, SUCCESS);
            } else {
                event(widget, NULL);
            }
        }
    }

    private void event(CustomWidget widget, int tag) {
        if(widget == null) return;

        // The status string becomes the map key and the package the value, for example {"success":
        // package}.
        String status = tag == SUCCESS ? "success" : tag == NULL ? "null" : "fail";
        HashMap<String, String> map = new HashMap<>();
        map.put(status, widget.getComponent().getPackageName());
        ReportUtils.getInstance(mContext).onEvent("modules_request", map);
    }

    @Override
    public void onStartSuccessful(IBinder token) {
        // Sent when a client service starts; after the uid check it clears the pending bind and
        // refreshes the widget state.
        CustomWidget widget = getWidgetForToken(token);
        if (widget != null) {
            verifyCaller(widget);
            synchronized (mServices) {
                mServices.get(widget).clearPendingBind();
            }
            widget.refreshState();
        }
    }

    private CustomWidget getWidgetForToken(IBinder token) {
        synchronized (mServices) {
            return mTokenMap.get(token);
        }
    }

    private CustomWidget getWidgetForComponent(ComponentName name) {
        synchronized (mServices) {
            return mWidgets.get(name);
        }
    }

    /**
     * Destroys each manager, unregisters the receiver and empties the maps. Tokens stop resolving,
     * so later callbacks are ignored.
     */
    public void destroy() {
        synchronized (mServices) {
            for (WidgetServiceManager sm : mServices.values()) {
                sm.handleDestroy();
            }
            mContext.unregisterReceiver(mRequestListeningReceiver);
            mServices.clear();
        }
        mWidgets.clear();
        mTokenMap.clear();
        mHandler.removeCallbacksAndMessages(null);
    }
}
