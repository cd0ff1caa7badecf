/*
 * Holds one tool entry's configuration: name, type, version, a launch intent kept both as a string
 * and as a built Intent, four icon URLs, selected and unselected image paths, a category, two
 * positions, a list of app infos, and lock-screen and online flags. Every member is a plain getter
 * and setter pair. Nothing in the class builds realIntent from the intent string or keeps the two
 * in step, so whoever fills the object must set each one.
 */
package com.dalrira.magazine.been;

import android.content.Intent;

import java.util.ArrayList;

public class ToolConfig {
    private String name;
    private String type;
    private int version;
    private String intent;
    /**
     * Set independently of the intent string; it stays null unless setRealIntent is called.
     */
    private Intent realIntent;
    private int id;
    /**
     * Four icon URL variants, each returned unchanged; this class does not choose between them.
     */
    private String icon_h;
    private String icon_xh;
    private String icon_xxh;
    private String icon_xxxh;
    private String category;
    private int position;
    private int pos_right;
    /**
     * The getter returns the stored list itself, not a copy, so changes a caller makes to it show
     * up in this object.
     */
    private ArrayList<ToolAppInfo> appInfos;
    /**
     * Starts false, so the icon stays off the lock screen until setLauncherOnLockScreen(true) is
     * called.
     */
    private boolean launcherOnLockScreen;
    /**
     * Plain flag, false by default, set through setOnlineType.
     */
    private boolean isOnlineType;


    /**
     * A remote image URL, stored beside the local paths for the selected and unselected states;
     * nothing here picks between the remote and local images.
     */
    private String image_url;
    private String image_local_select;
    private String image_local_unselect;

    public Intent getRealIntent() {
        return realIntent;
    }

    public void setRealIntent(Intent realIntent) {
        this.realIntent = realIntent;
    }

    public String getImage_local_select() {
        return image_local_select;
    }

    public void setImage_local_select(String image_local_select) {
        this.image_local_select = image_local_select;
    }

    public String getImage_local_unselect() {
        return image_local_unselect;
    }

    public void setImage_local_unselect(String image_local_unselect) {
        this.image_local_unselect = image_local_unselect;
    }


    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getVersion() {
        return version;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public ArrayList<ToolAppInfo> getAppInfos() {
        return appInfos;
    }

    public void setAppInfos(ArrayList<ToolAppInfo> appInfos) {
        this.appInfos = appInfos;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getIcon_h() {
        return icon_h;
    }

    public void setIcon_h(String icon_h) {
        this.icon_h = icon_h;
    }

    public String getIcon_xh() {
        return icon_xh;
    }

    public void setIcon_xh(String icon_xh) {
        this.icon_xh = icon_xh;
    }

    public String getIcon_xxh() {
        return icon_xxh;
    }

    public void setIcon_xxh(String icon_xxh) {
        this.icon_xxh = icon_xxh;
    }

    public String getIcon_xxxh() {
        return icon_xxxh;
    }

    public void setIcon_xxxh(String icon_xxxh) {
        this.icon_xxxh = icon_xxxh;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPos_right() {
        return pos_right;
    }

    public void setPos_right(int pos_right) {
        this.pos_right = pos_right;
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
}
