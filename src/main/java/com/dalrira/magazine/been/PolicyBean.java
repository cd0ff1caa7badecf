/*
 * Holds an icon resource id, a title and a detail text for one entry. Each setter returns this, so
 * an entry can be filled in one chained expression, and the fields are also public.
 */
package com.dalrira.magazine.been;

public class PolicyBean {
    public int mIconResourceId;
    public String mDetail;
    public String mTitle;

    public int getIconResourceId() {
        return mIconResourceId;
    }

    public PolicyBean setIconResourceId(int iconResourceId) {
        mIconResourceId = iconResourceId;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public PolicyBean setTitle(String title) {
        mTitle = title;
        return this;
    }

    public String getDetail() {
        return mDetail;
    }

    public PolicyBean setDetail(String detail) {
        mDetail = detail;
        return this;
    }
}
