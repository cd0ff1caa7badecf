/*
 * Decides when a pinned wallpaper should get an ad, using an ad ID and a show interval read from
 * AdConfigHelper. The constructor reads both settings and, if the ID is still empty, reads them
 * once more after one second. refreshPinnedAdInfo or the setters can replace them later. The
 * caller sets the pinned position, calls needLoadPinnedWallpaperAd on each show, and calls reset
 * to clear the count and the position.
 */
package com.dalrira.magazine.keyguard.advert;

import android.content.Context;
import android.text.TextUtils;

import com.dalrira.magazine.network.config.ad.AdConfigHelper;
import com.dalrira.magazine.utils.NLog;

public class PinnedWallpaperShowAdManager {

    private static final String TAG = PinnedWallpaperShowAdManager.class.toString();

    private Context mContext;

    /**
     * −1 means nothing is pinned, and needLoadPinnedWallpaperAd returns false until a position of
     * 0 or more is set.
     */
    private int mPinnedWallpaperPosition = -1;

    private int mPinnedWallpaperShowTimes;

    private int mPinnedWallpaperShowAdFrequency;

    private String mPinnedWallpaperShowAdSDK;

    public PinnedWallpaperShowAdManager(Context context, final boolean isActivity) {
        mContext = context;
        mPinnedWallpaperPosition = -1;
        mPinnedWallpaperShowTimes = 0;
        mPinnedWallpaperShowAdSDK = AdConfigHelper.getFixedPageAdId(mContext, isActivity);
        mPinnedWallpaperShowAdFrequency = AdConfigHelper.getFixedPageAdInterval(mContext, isActivity);
        if (TextUtils.isEmpty(mPinnedWallpaperShowAdSDK)) {
            // Config may not be ready yet; retry once after a delay
            AsyncHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPinnedWallpaperShowAdSDK = AdConfigHelper.getFixedPageAdId(mContext, isActivity);
                    mPinnedWallpaperShowAdFrequency = AdConfigHelper.getFixedPageAdInterval(mContext, isActivity);
                }
            }, 1000L);
        }
    }

    public void setPinnedWallpaperPosition(int position) {
        mPinnedWallpaperPosition = position;
    }

    public int getPinnedWallpaperPosition() {
        return mPinnedWallpaperPosition;
    }

    public void setPinnedWallpaperShowAdFrequency(int frequency) {
        mPinnedWallpaperShowAdFrequency = frequency;
    }

    public void refreshPinnedAdInfo(boolean isActivity) {
        mPinnedWallpaperShowAdSDK = AdConfigHelper.getFixedPageAdId(mContext, isActivity);
        mPinnedWallpaperShowAdFrequency = AdConfigHelper.getFixedPageAdInterval(mContext, isActivity);
    }

    public int getPinnedWallpaperShowAdFrequency() {
        return mPinnedWallpaperShowAdFrequency;
    }

    public void setPinnedWallpaperShowAdSDK(String sdk) {
        mPinnedWallpaperShowAdSDK = sdk;
    }

    public String getPinnedWallpaperShowAdSDK() {
        return mPinnedWallpaperShowAdSDK;
    }

    public boolean needLoadPinnedWallpaperAd() {
        NLog.d(TAG, "mPinnedWallpaperShowAdSDK:%s ,mPinnedWallpaperShowAdFrequency:%s ," +
                "mPinnedWallpaperShowTimes:%s", mPinnedWallpaperShowAdSDK,
                mPinnedWallpaperShowAdFrequency,mPinnedWallpaperShowTimes);

        if (TextUtils.isEmpty(mPinnedWallpaperShowAdSDK)) {
            return false;
        }
        // The counter is compared before it is incremented, and it only advances while the ID is
        // non-empty and a position is set. With an interval of 3, successive calls return false,
        // false, false, true, and then true on every later call until reset.
        return mPinnedWallpaperPosition >= 0 && mPinnedWallpaperShowTimes++ >= mPinnedWallpaperShowAdFrequency;
    }

    public void reset(){
        mPinnedWallpaperShowTimes = 0;
        mPinnedWallpaperPosition = -1;
    }

    public int getPinnedWallpaperShowTimes() {
        return mPinnedWallpaperShowTimes;
    }
}
