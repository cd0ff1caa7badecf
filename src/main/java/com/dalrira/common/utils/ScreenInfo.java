package com.dalrira.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Size of the whole display, system bars included, read once at construction.
 */
public class ScreenInfo {

    private final int mWidth;
    private final int mHeight;
    private final float mStatusBarHeight;

    public ScreenInfo(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;
        mStatusBarHeight = AndroidUtil.getStatusHeight(context);
    }

    public int getScreenWidth() {
        return mWidth;
    }

    public int getScreenHeight() {
        return mHeight;
    }

    public float getStatusBarHeight() {
        return mStatusBarHeight;
    }
}
