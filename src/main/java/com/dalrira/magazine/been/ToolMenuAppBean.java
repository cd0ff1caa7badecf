/*
 * Describes one app entry in a tool menu: its name, icon URLs or drawable resource ids for the
 * normal and selected states, a launch intent kept as a string and as an Intent, and lock-screen,
 * online and GIF-icon flags. All members are plain getters and setters; the class implements
 * Serializable so it can be passed through serialization.
 */
package com.dalrira.magazine.been;

import android.content.Intent;

import java.io.Serializable;

public class ToolMenuAppBean implements Serializable {
    private String name;
    private String url;
    private String selectedUrl;
    /**
     * Both drawable ids start at -1 rather than 0, which lets callers tell an unset resource apart
     * from a real id.
     */
    private int drawableId = -1;
    private int selectedDrawable = -1;
    private String intent;
    /**
     * Filled only by setRealIntent; it is never parsed from the intent string.
     */
    private Intent realIntent;
    private boolean launcherOnLockScreen;
    private boolean isOnlineType;
    /**
     * Plain flag, false by default, set through setGifIcon.
     */
    private boolean isGifIcon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSelectedUrl() {
        return selectedUrl;
    }

    public void setSelectedUrl(String selectedUrl) {
        this.selectedUrl = selectedUrl;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public int getSelectedDrawable() {
        return selectedDrawable;
    }

    public void setSelectedDrawable(int selectedDrawable) {
        this.selectedDrawable = selectedDrawable;
    }

    public String getIntent() {
        return intent;
    }

    public Intent getRealIntent() {
        return realIntent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setRealIntent(Intent realIntent) {
        this.realIntent = realIntent;
    }

    /**
     * 设置icon是否在锁屏页面显示
     *
     * @param isShow
     */
    public void setLauncherOnLockScreen(boolean isShow) {
        this.launcherOnLockScreen = isShow;
    }

    /**
     * 获取icon是否在锁屏页面显示
     */
    public boolean getLauncherOnLockScreen() {
        return launcherOnLockScreen;
    }

    public boolean isOnlineType() {
        return isOnlineType;
    }

    public void setOnlineType(boolean onlineType) {
        isOnlineType = onlineType;
    }

    public boolean isGifIcon() {
        return isGifIcon;
    }

    public void setGifIcon(boolean gifIcon) {
        isGifIcon = gifIcon;
    }
}
