/*
 * Value holder passed from CheckImgObs to ColorObserver: a weakly held context, a good-bitmap
 * flag, an image url, an image id and an extra object.
 */
package com.dalrira.magazine.linkmask;

import android.content.Context;

import java.lang.ref.WeakReference;

public class ColorBean {

    /**
     * Weak so a pending bean does not keep the context alive; getContext returns null once it is
     * collected.
     */
    private WeakReference<Context> mRef;
    private boolean isWellBitmap;
    private String mUrl;
    private int mImgId;
    private Object mExtra;

    public ColorBean(Context context,boolean isWellBitmap, String url, int imgId, Object extra) {
        mRef = new WeakReference<>(context);
        this.isWellBitmap = isWellBitmap;
        this.mUrl = url;
        this.mImgId = imgId;
        this.mExtra = extra;
    }

    public Context getContext() {
        return mRef == null ? null : mRef.get();
    }

    public boolean isWellBitmap() {
        return isWellBitmap;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getImgId() {
        return mImgId;
    }

    public Object getExtra() {
        return mExtra;
    }
}
