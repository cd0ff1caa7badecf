/*
 * Serializable pair of a ScreenImg list and a current position, both set by the constructor.
 */
package com.dalrira.magazine.been;

import java.io.Serializable;
import java.util.List;

public class MagazineScanBean implements Serializable{

    private List<ScreenImg> mScreenImgs;
    private int mCurPosition;

    /**
     * Nothing checks the position against the list size, and serializing needs the list and its
     * elements to be serializable.
     */
    public MagazineScanBean(List<ScreenImg> mScreenImgs, int mCurPosition) {
        this.mScreenImgs = mScreenImgs;
        this.mCurPosition = mCurPosition;
    }

    public List<ScreenImg> getmScreenImgs() {
        return mScreenImgs;
    }

    public void setmScreenImgs(List<ScreenImg> mScreenImgs) {
        this.mScreenImgs = mScreenImgs;
    }

    public int getmCurPosition() {
        return mCurPosition;
    }

    public void setmCurPosition(int mCurPosition) {
        this.mCurPosition = mCurPosition;
    }
}
