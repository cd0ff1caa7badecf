/*
 * One entry in a list of magazine items. The entry is a normal item, a header or a footer, as set
 * by itemType. It can also mark an ad slot that holds an ad View, its ids and two report flags.
 * The three-string constructor builds a header. Every other constructor path keeps
 * ITEM_TYPE_NORMAL unless a type is passed in or set later.
 */
package com.dalrira.magazine.been;

import android.view.View;

public class MagazineNativeBean {

    /**
     * The three type values differ from each other; setItemType and the int constructor accept any
     * int without checking it against them.
     */
    public static final int ITEM_TYPE_NORMAL = 0x1001;//正常正文类型，用于默认类型
    public static final int ITEM_TYPE_HEADER = 0x1002;//头布局类型
    public static final int ITEM_TYPE_FOOTER = 0x1003;//尾布局类型


    public int native_id;
    public String native_content;
    public String native_url;
    /**
     * Holds a strong reference to the ad View, so the view stays reachable for as long as this
     * bean does.
     */
    public View mAdView;
    /**
     * Independent of mReaperReported below; nothing in this class sets one flag from the other.
     */
    public boolean mHasReport = false;
    public String adName;
    private boolean mReaperReported = false;
    private boolean isAdPos = false;
    private String adId;
    private String title;
    private String source;
    private String date;
    //magazine 在 titlepager中使用到的样式类型
    private int itemType = ITEM_TYPE_NORMAL;
    private String adSdkId;

    /**
     * Leaves itemType at ITEM_TYPE_NORMAL and every other field null, false or 0.
     */
    public MagazineNativeBean() {
    }

    public MagazineNativeBean(int itemType) {
        this.itemType = itemType;
    }

    /**
     * 构建头布局的时候使用这个方法
     */
    public MagazineNativeBean(String title, String source, String date) {
        this.title = title;
        this.source = source;
        this.date = date;
        this.itemType = ITEM_TYPE_HEADER;
    }

    /**
     * Reads and writes the same public native_id field that callers can also access directly.
     */
    public int getNativeId() {
        return native_id;
    }

    public void setNativeId(int native_id) {
        this.native_id = native_id;
    }

    public boolean isAdPos() {
        return isAdPos;
    }

    public void setAdPos(boolean adPos) {
        isAdPos = adPos;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdSdkId() {
        return adSdkId;
    }

    public void setAdSdkId(String adSdkId) {
        this.adSdkId = adSdkId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Only this setter changes the flag read by hasReaperPvReported; it starts false.
     */
    public void setReaperReported(boolean reaperReported) {
        mReaperReported = reaperReported;
    }

    public boolean hasReaperPvReported() {
        return mReaperReported;
    }

    /**
     * Includes mAdView through its own toString but leaves out mReaperReported.
     */
    @Override
    public String toString() {
        return "MagazineNativeBean{" +
                "native_id=" + native_id +
                ", native_content='" + native_content + '\'' +
                ", native_url='" + native_url + '\'' +
                ", mAdView=" + mAdView +
                ", mHasReport=" + mHasReport +
                ", adName='" + adName + '\'' +
                ", isAdPos=" + isAdPos +
                ", adId='" + adId + '\'' +
                ", title='" + title + '\'' +
                ", source='" + source + '\'' +
                ", date='" + date + '\'' +
                ", itemType=" + itemType +
                ", adSdkId='" + adSdkId + '\'' +
                '}';
    }
}
