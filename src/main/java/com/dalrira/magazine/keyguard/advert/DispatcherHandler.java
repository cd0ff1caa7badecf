/*
 * Runs on a background looper and turns ad JSON into InterstitialAdBean objects for the
 * controller's main handler. One message loads the stored JSON and forwards the parsed bean. The
 * other takes fresh JSON in msg.obj, saves it when it differs from the cached copy, compares the
 * image lists of the old and new data, and forwards the new bean. Both send message 546 with obj
 * set to the bean, arg1 marking the source (0 cached, 1 network) and arg2 the sameness flag (-1
 * when it was not computed).
 */
package com.dalrira.magazine.keyguard.advert;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;

public class DispatcherHandler extends Handler {
    private static final String TAG = "DispatcherHandler";
    private Cache mCache;
    private Handler mHandler;

    public DispatcherHandler(Looper looper, AdController adController) {
        super(looper);
        // Read once at construction, so the controller's mHandler must already be set when this
        // handler is built.
        mHandler = adController.mHandler;
        mCache = new Cache(adController.mSysuiContext);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            // load the ad from the local cache
            case 273: {
                String json = loadCache();
                InterstitialAdBean bean = toBean(json);
                NLog.d(TAG, "BGHandler :handleMessage:loadcache %s", bean);

                // If nothing is stored or the JSON fails to parse, nothing is sent.
                if (bean == null) {
                    return;
                }

                mHandler.sendMessage(mHandler.obtainMessage(546, 0, -1, bean));
                break;
            }

            // ad json received from the network
            case 274: {
                try {
                    String json = (String) msg.obj;
                    // The old JSON is read before the put, so the comparison is against the
                    // previously stored data.
                    String oldJson = loadCache();

                    if (isUpdateCache(json, oldJson)) {
                        mCache.put(json);
                    }

                    InterstitialAdBean newBean = toBean(json);
                    InterstitialAdBean oldBean = toBean(oldJson);
                    int isSame = isVisibleDataSame(newBean, oldBean);

                    NLog.d(TAG, "BGHandler :handleMessage isSame = %d", isSame);

                    // The put above has already run, so new JSON that fails to parse is still
                    // saved when it is non-empty and different.
                    if (newBean == null) {
                        Log.d(TAG, "handleMessage:no need to init ui!");
                        return;
                    }

                    mHandler.sendMessage(mHandler.obtainMessage(546, 1, isSame, newBean));
                } catch (Exception e) {
                    NLog.printStackTrace(e);
                }
                break;
            }

            default:
                break;
        }
    }

    private String loadCache() {
        try {
            return mCache.get();
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

        return null;
    }

    /**
     * Empty input and any Gson parse error both give null, so callers only null-check.
     */
    private InterstitialAdBean toBean(String json) {
        if (TextUtils.isEmpty(json)) {
            NLog.w(TAG, "to Bean ,but json is null!");
            return null;
        }

        try {
            Gson gson = new Gson();
            return gson.fromJson(json, InterstitialAdBean.class);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

        return null;
    }

    /**
     * Example: new "a" with old null gives true; new "a" with old "a" gives false; an empty new
     * value gives false whatever the old one is.
     */
    private boolean isUpdateCache(String newJson, String oldJson) {
        if (!TextUtils.isEmpty(newJson)) {
            if (!TextUtils.isEmpty(oldJson)) {
                if (!newJson.equals(oldJson))
                    return true;
                else
                    return false;
            }
            return true;
        }

        return false;
    }

    // 1 when the visible images are unchanged, otherwise 0
    private int isVisibleDataSame(InterstitialAdBean newBean, InterstitialAdBean oldBean) {
        // With no earlier data to compare, the result is always 0, treated as changed.
        if ( oldBean == null) {
            return 0;
        }

        if (CollectionUtils.sizeOf(CollectionUtils.diff(newBean.getImgList(), oldBean.getImgList())) == 0) {
            return 1;
        }

        return 0;
    }

}
