/*
 * Runnable that pulls the ad config and the cached category list from a CategoryActivity and hands
 * each to that activity's Handler as a Message. The activity is held weakly, so a pending runnable
 * does not keep it in memory, and nothing is done if it is gone by the time the runnable runs.
 */
package com.dalrira.magazine.category;

import android.os.Handler;
import android.os.Message;

import com.dalrira.magazine.network.config.ad.entry.ItemAdEntry;
import com.dalrira.magazine.utils.NLog;

import java.lang.ref.WeakReference;
import java.util.List;

public class PostRunnable implements Runnable {
    private final static String TAG = "PostRunnable";
    public WeakReference<CategoryActivity> mRef;

    public PostRunnable(CategoryActivity categoryActivity) {
        mRef = new WeakReference<>(categoryActivity);
    }

    @Override
    public void run() {
        // Both a null reference and a collected activity end the run with no message sent.
        CategoryActivity activity = mRef == null ? null : mRef.get();
        if (activity == null) {
            return;
        }
        Handler handler = activity.getHandler();
        ItemAdEntry config = activity.getAds(activity);
        if (config != null) {
            if (handler == null) {
                return;
            }
            Message msg = handler.obtainMessage(1118754);
            msg.obj = config;
            handler.sendMessage(msg);
        } else {
            NLog.d(TAG, "ad config is null");
        }
        // The cache is read whether or not an ad config was found, so the list message is sent in
        // both cases whenever a handler exists.
        List<Category> list = activity.getFromCache(activity.key());
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(1118481);
        msg.obj = list;
        handler.sendMessage(msg);
    }
}
