/*
 * Runnable that asks Processor.findColor to pick a color for one ScreenImg from its local file,
 * using the given bitmap loader and context. Loader and context are held weakly, so if either is
 * collected before run executes, the task only logs and returns.
 */
package com.dalrira.magazine.linkmask;

import android.content.Context;

import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.utils.NLog;

import java.lang.ref.WeakReference;

public class FindRunnable implements Runnable {

    private static final String TAG = "FindRunnable";
    private WeakReference<IBitmapLoader> mLoaderRef;
    private WeakReference<Context> mPartyRef;
    private ScreenImg mImg;

    public FindRunnable(IBitmapLoader loader, Context context, ScreenImg img) {
        mLoaderRef = new WeakReference<>(loader);
        mPartyRef = new WeakReference<>(context);
        mImg = img;
    }

    @Override
    public void run() {
        // Also skipped when the image or its local url is null.
        if (mImg == null || mImg.getUrl_local() == null || mLoaderRef.get()==null||mPartyRef.get()==null) {
            NLog.w(TAG, "FindRunnable params not vaild!");
            return;
        }

        try {
            Processor.getInstance().findColor(mPartyRef.get(),mImg, mLoaderRef.get(), mImg.getUrl_local());
        } catch (Exception e) {
            NLog.w(TAG, "findColor fail! %s", e.getMessage());
        }
    }
}
