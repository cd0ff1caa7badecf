/*
 * Contract for a dynamic view: loading content, pausing, resuming, stopping, releasing, and
 * exposing the Android View it draws into.
 */
package com.dalrira.magazine.vlife;

import android.view.View;

public interface IDynamicView {
    public void load();
    public void load(String fileUrl);
    public void stop();
    public void release();
    public void initData(String fileUrl, String imgUrl);
    public void pause(boolean forceRefresh);
    public void resume();
    public View getView();
}
