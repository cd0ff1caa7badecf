/*
 * The input to a Support chain: the requested width and height, the candidate sizes that each link
 * searches, and the weighter that picks one template once a link resolves.
 */
package com.dalrira.magazine.ad.picker;

import com.dalrira.magazine.been.AdSizeEntry;

import java.util.List;

public class Request {
    private int mReqWidth;
    private int mReqHeight;
    private List<AdSizeEntry> mPending;
    private IWeighter mWeighter;

    public Request(int reqWidth, int reqHeight) {
        mReqWidth = reqWidth;
        mReqHeight = reqHeight;
    }

    public int getReqWidth() {
        return mReqWidth;
    }

    public int getReqHeight() {
        return mReqHeight;
    }

    public List<AdSizeEntry> getPending() {
        return mPending;
    }

    public void setPending(List<AdSizeEntry> pending) {
        mPending = pending;
    }

    public IWeighter getWeighter() {
        return mWeighter;
    }

    /**
     * Must be set before a link resolves, since Support.support calls it without checking for
     * null.
     */
    public void setWeighter(IWeighter weighter) {
        mWeighter = weighter;
    }
}
