package com.dalrira.magazine.lockscreen;

/**
 * Lays out the host's widgets on the widgets page and passes the page's listening state on to
 * them.
 */
public interface WidgetsLayoutManager {
    void start();

    void stop();

    void setHost(LockscreenWidgetHost host);

    void setListening(boolean listening);
}
