/*
 * Holds one image-download request: how many images to fetch, whether to fetch them as a batch,
 * and the callback to report to. All three are set only in the constructor, and there are no
 * setters.
 */
package com.dalrira.magazine.service;

import com.dalrira.common.proguard.NoNeedProguard;
import com.dalrira.magazine.MagazineManager;

public class RequestInfo implements NoNeedProguard {
    private int mDownloadCount;
    private boolean isBatch;
    private MagazineManager.DownImgsCallBack mCallBack;

    /**
     * The callback is stored as given, so getCallBack returns null if null was passed.
     */
    public RequestInfo(int downloadCount, boolean isBatch, MagazineManager.DownImgsCallBack callback) {
        mDownloadCount = downloadCount;
        this.isBatch = isBatch;
        mCallBack = callback;
    }

    public int getDownloadCount() {
        return mDownloadCount;
    }

    public boolean isBatch() {
        return isBatch;
    }

    public MagazineManager.DownImgsCallBack getCallBack() {
        return mCallBack;
    }
}
