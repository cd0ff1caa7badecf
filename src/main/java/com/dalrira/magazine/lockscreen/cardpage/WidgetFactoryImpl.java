/*
 * Turns widget specs and ad data into widget objects and chooses a host view for each widget kind.
 * Spec strings must start with custom(, and the permission helper then decides between a
 * CustomWidget and a CustomWidgetC. createWidgetView matches the widget's class, and for a
 * CustomWidgetC picks a card page by the package of its component, returning null when nothing
 * matches.
 */
package com.dalrira.magazine.lockscreen.cardpage;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.dalrira.magazine.been.ReaperAd;
import com.dalrira.magazine.lockscreen.CustomWidget;
import com.dalrira.magazine.lockscreen.CustomWidgetAd;
import com.dalrira.magazine.lockscreen.CustomWidgetC;
import com.dalrira.magazine.lockscreen.CustomWidgetHostView;
import com.dalrira.magazine.lockscreen.CustomWidgetHostViewAd;
import com.dalrira.magazine.lockscreen.CustomWidgetHostViewC;
import com.dalrira.magazine.lockscreen.LockscreenWidget;
import com.dalrira.magazine.lockscreen.LockscreenWidgetHost;
import com.dalrira.magazine.lockscreen.LockscreenWidgetView;
import com.dalrira.magazine.lockscreen.WidgetSystemPermissionHelper;
import com.dalrira.magazine.utils.Log;

import java.util.concurrent.Executor;

public class WidgetFactoryImpl implements WidgetFactory {
    private static final String TAG = "Wgt.WidgetFactory";

    private final LockscreenWidgetHost mHost;
    private final Executor mAsyncViewLoadExecutor;

    /**
     * The executor is handed only to CustomWidgetHostView instances, for their view loading.
     */
    public WidgetFactoryImpl(LockscreenWidgetHost host, Executor asyncViewLoadExecutor) {
        mHost = host;
        mAsyncViewLoadExecutor = asyncViewLoadExecutor;
    }

    public LockscreenWidget createWidget(String widgetSpec) {

        // Null or empty specs, and specs without the custom( prefix, return null instead of a
        // widget.
        if (TextUtils.isEmpty(widgetSpec)) {
            Log.w(TAG, "Bad widget spec: null");
            return null;
        }

        if (widgetSpec.startsWith("custom(")) {
            WidgetSystemPermissionHelper permissionHelper = WidgetSystemPermissionHelper.getINSTANCE();
            // With the permission the widget is a CustomWidget; without it, a CustomWidgetC, whose
            // view, if any, is one of the built-in card pages.
            boolean permission = permissionHelper.checkRemoteViewPermission(mHost.getContext());
            if(permission) {
                Log.w(TAG, "widget RemoteView has permission");
                return CustomWidget.create(mHost, widgetSpec);
            } else {
                return CustomWidgetC.create(mHost, widgetSpec);
            }
        }


        Log.w(TAG, "Bad widget spec: " + widgetSpec);
        return null;
    }

    @Override
    public LockscreenWidget createWidget(ReaperAd.DataBean adInfo) {
        return CustomWidgetAd.create(mHost, adInfo);
    }

    public LockscreenWidgetView createWidgetView(LockscreenWidget widget) {

        Context context = mHost.getContext();

        // Checks run in order and a widget takes the first class it is an instance of; any other
        // widget type gets null.
        if (widget instanceof CustomWidget) {
            final CustomWidgetHostView customView = new CustomWidgetHostView(context);
            customView.setExecutor(mAsyncViewLoadExecutor);
            return customView;
        }

        if (widget instanceof CustomWidgetAd) {
            return new CustomWidgetHostViewAd(context);
        }
        if (widget instanceof CustomWidgetC) {
            ComponentName componentName = ((CustomWidgetC) widget).getComponent();

            if (componentName == null) {
                Log.d(TAG, "widget get componentName is null");
                return null;
            }
            String packageName = componentName.getPackageName();
            // The app's own package gets the app suggestion page and three calendar packages get
            // the calendar page; any other package falls through to null.
            if ("com.dalrira.magazine".equals(packageName)) {
                return new CustomWidgetHostViewC(context, new LockscreenCardPageAppSuggest(context));
            } else if (("com.dalrira.android.calendar".equals(packageName) || "com.schedule.calendar".equals(packageName)) || "com.android.calendar".equals(packageName)) {
                return new CustomWidgetHostViewC(context, new LockscreenCardPageCalendar(context));
            }
        }

        return null;
    }
}
