/*
 * Delivers background results to a CategoryActivity on the handler's thread through a weak
 * reference. Message 1118481 carries a cached item list passed to addCacheItems, and 1118754
 * carries an ItemAdEntry passed to setAdConfigEntry.
 */
package com.dalrira.magazine.category;

import android.os.Handler;
import android.os.Message;

import com.dalrira.magazine.network.config.ad.entry.ItemAdEntry;
import com.dalrira.magazine.utils.NLog;

import java.lang.ref.WeakReference;
import java.util.List;

public class AHandler extends Handler {
    /**
     * A weak reference keeps queued messages from holding a finished activity in memory.
     */
    private WeakReference<CategoryActivity> mRef;
    private static final String TAG = "AHandler";

    public AHandler(CategoryActivity activity) {
        mRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            //获取缓存数据
            case 1118481:
                NLog.d(TAG, "handleMessage:get cache!");
                // If the activity has been collected the message is dropped and the return also
                // skips the superclass call.
                if(null == mRef.get()) {
                    return;
                }
                // msg.obj is cast as a raw List, so its element type is not checked here.
                List list = (List) msg.obj;
                mRef.get().addCacheItems(list);
                break;
            case 1118754:
                NLog.d(TAG, "handleMessage:get Ads!");
                if(null == mRef.get()) {
                    return;
                }
                ItemAdEntry entry = (ItemAdEntry) msg.obj;
                mRef.get().setAdConfigEntry(entry);
                break;
        }
        super.handleMessage(msg);
    }
}
