/*
 * Contract for the container of lockscreen widgets. It covers change callbacks, key-based removal
 * and lookup, the widget service, warnings, the context, and running work once the keyguard is
 * dismissed.
 */
package com.dalrira.magazine.lockscreen;

import android.content.Context;

import java.util.Collection;

public interface LockscreenHost {

    void addCallback(Callback callback);
    void removeCallback(Callback callback);
    void removeWidget(String key);
    int indexOf(String widgetKey);
    WidgetHostService getWidgetHostServices();

    void warn(String message, Throwable t);
    void startRunnableDismissingKeyguard(Runnable runnable);
    Context getContext();
    Collection<LockscreenWidget> getWidgets();

    interface Callback {
        void onWidgetsChanged();
    };

}
