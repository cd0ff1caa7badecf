package com.dalrira.magazine.lockscreen.libraries;

import android.widget.RemoteViews;

interface IWidgetHostService {
    void updateWidget(in RemoteViews updateView, IBinder token);
    void onStartSuccessful(IBinder token);
    boolean isSecure();
}
