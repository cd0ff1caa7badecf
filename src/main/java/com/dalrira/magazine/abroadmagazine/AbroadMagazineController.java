/*
 * Keeps one shared controller object for the app, built lazily on the first getInstance call, with
 * a static isAbroad check that never needs that object. Callers reach every instance method
 * through getInstance.
 */
package com.dalrira.magazine.abroadmagazine;

import android.content.ContentValues;
import android.content.Context;

public class AbroadMagazineController {

    /**
     * Stays null until the first getInstance call; the shown code assigns it only there, so once
     * set it is never replaced.
     */
    private static AbroadMagazineController mInstance = null;

    public static AbroadMagazineController getInstance(Context context){
        // Only the first caller's context reaches the constructor; contexts passed on later calls
        // are ignored.
        if (mInstance == null){
            mInstance = new AbroadMagazineController(context);
        }
        return mInstance;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private AbroadMagazineController(Context context) {

    }

    public void downloadMagazineImage(boolean showToast) {

    }

    public void updateMagazineImageInMain() {

    }

    public void setShuffleSwitch(boolean switchChecked) {

    }

    public void setImgUpDateNetwork(boolean switchChecked) {

    }

    public void updateScheme() {

    }

    public void updateImagStatus(String table, ContentValues values, String whereClause, String[] whereArgs) {

    }

    public void subscribeSchemeCase(boolean isSubscribeInClick, int subscription_type_id) {

    }

    public void setAbroadMagazine(Context context, int magazine_type) {
    }

    public void setChannelCode(Context context, String channelCode) {
    }

    //事件
    public void onScreenEvent(String screencolor, String current_notify_pv, boolean issecurity) {
    }

    public void onImageChangeEvent(String current_notify_mid, String notify_mid, String notify_index_name, int type, boolean isDefValue) {
    }

    public void onImgAutoChangedEvent(long value) {
    }

    public void onLinkClickEvent(String current_notify_mid, String link_url, boolean isCommonLnk) {
    }

    public void onLinkDetailEvent(String link_url, int link_type) {
    }

    public void onSettingEvent(boolean is_modify) {
    }

    /**
     * Returns false for any context, null included, because the argument is never read.
     */
    public static boolean isAbroad(Context context) {
        return false;
    }

    public void onSubCenterEvent(boolean is_back) {
    }



}
