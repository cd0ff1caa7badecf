/*
 * Base holder for a third-party ad request. It stores the context, the result controller, the
 * requested size, an extra Bundle and a Handler, plus descriptive strings exposed through getters.
 * Subclasses reach the protected fields directly; the version, channel and request status have
 * getters but no setters here.
 */
package com.dalrira.magazine.keyguard.advert.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.widget.TextView;

/**
 * 第三方SDK广告基类
 */
public class Advertisement {

    private static final String TAG = "Advertisement";

    /**
     * Null until setStartTime is called, unlike the other strings, which start empty.
     */
    protected String mStartTime;
    protected String mAdvertisementId = "";
    protected String mSdkType = "";
    protected String mAdType = "";
    protected String mVersion = "";
    protected String mChannel = "";
    protected String mRequestStatus = "";
    protected Activity mActivity = null;
    protected Context mContext;
    protected Bundle mBundle;
    protected Handler mHandle;
    protected INotifiableController mController;
    protected int mRequestWidth = 0;
    protected int mRequestHeight = 0;

    /**
     * Public and never assigned in this class, so getAdTagTextView returns null until something
     * sets it.
     */
    public TextView adTagTextView;

    public Advertisement(Context context){
        super();
        mContext = context;
    }

    /**
     * The resolution pair is unboxed into the width and height, so a null pair or a null component
     * throws. The one-argument constructor leaves the size at 0×0 and the controller, bundle and
     * handler null.
     */
    public Advertisement(Context context, INotifiableController controller, Pair<Integer, Integer> resolution, Bundle bundle, Handler handle){
        super();
        mContext = context;
        mHandle = handle;
        mController = controller;
        mBundle = bundle;
        mRequestWidth = resolution.first;
        mRequestHeight = resolution.second;
    }

    public String getSdkType() {
        return mSdkType;
    }

    public void setSdkType(String mSdkType) {
        this.mSdkType = mSdkType;
    }

    public String getADID() {
        return mAdvertisementId;
    }

    public void setADID(String mADID) {
        this.mAdvertisementId = mADID;
    }

    public String getAdType() {
        return mAdType;
    }

    public void setAdType(String mAdType) {
        this.mAdType = mAdType;
    }

    public String getSdkVersion() {
        return mVersion;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
    }

    public String getRequestStatus() {
        return mRequestStatus;
    }

    public TextView getAdTagTextView() {
        return adTagTextView;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

}
