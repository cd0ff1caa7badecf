/*
 * Contract for a single lockscreen widget. It covers availability, token-keyed listening, its spec
 * string, user switches and refresh, and reports state changes and announcements through Callback.
 */
package com.dalrira.magazine.lockscreen;

public interface LockscreenWidget {

    void addCallback(Callback callback);
    void removeCallback(Callback callback);
    boolean isAvailable();
    void setListening(Object token, boolean listening);
    void destroy();
    String getWidgetSpec();
    void setWidgetSpec(String widgetSpec);
    void userSwitch(int userId);
    void refreshState();
    void removeCallbacks();

    interface Callback {
        void onStateChanged();
        void onAnnouncementRequested(CharSequence announcement);
    }
}
