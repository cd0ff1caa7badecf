package com.dalrira.magazine.lockscreen.libraries;

interface IWidgetClientService {
    void onWidgetAdded();
    void onWidgetRemoved();
    void onStartListening();
    void onStopListening();
    void onUpdate();
}
