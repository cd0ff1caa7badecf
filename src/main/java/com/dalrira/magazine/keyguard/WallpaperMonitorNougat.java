package com.dalrira.magazine.keyguard;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.dalrira.magazine.utils.Log;

import java.io.IOException;

/**
 * Nougat and later keep a lock-screen wallpaper apart from the home one. getBitmap() decodes the
 * lock wallpaper, or the home wallpaper when none is set, on the calling thread. Between start()
 * and stop() wallpaper changes reach the callbacks on the main thread.
 */
class WallpaperMonitorNougat extends WallpaperMonitor {
    private static final String COOLSHOW_WALLPAPER_CHANGED = "com.dalrira.android.show.SET_WALLPAPER_KERGUARD";

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mStarted;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DEBUG) Log.d(TAG, "received broadcast " + intent.getAction());
            mHandler.post(mNotifyRunnable);
        }
    };

    private final Runnable mNotifyRunnable = new Runnable() {
        @Override
        public void run() {
            notifyWallpaperChanged();
        }
    };

    WallpaperMonitorNougat(Context context) {
        mContext = context;
    }

    @Override
    public void start() {
        if (mStarted) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        filter.addAction(COOLSHOW_WALLPAPER_CHANGED);
        mContext.registerReceiver(mReceiver, filter);
        mStarted = true;
    }

    @Override
    public void stop() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        mHandler.removeCallbacks(mNotifyRunnable);
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            if (DEBUG) Log.e(TAG, "stop " + e);
        }
    }

    @Override
    public Bitmap getBitmap() {
        WallpaperManager wm = WallpaperManager.getInstance(mContext);
        Bitmap bitmap = null;
        try {
            bitmap = decode(wm, WallpaperManager.FLAG_LOCK);
            if (bitmap == null) {
                bitmap = decode(wm, WallpaperManager.FLAG_SYSTEM);
            }
            if (bitmap == null) {
                Drawable drawable = wm.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            if (DEBUG) Log.e(TAG, "getBitmap " + e);
        }
        if (bitmap == null) {
            int resId = mContext.getResources().getIdentifier("default_keyguard_wallpaper",
                    "drawable", WALLPAPER_RES_SUFFIX_ANDROID);
            bitmap = getDefaultWallpaper(mContext, resId);
        }
        if (bitmap == null) {
            int resId = mContext.getResources().getIdentifier("default_keyguard_wallpaper",
                    "drawable", WALLPAPER_RES_SUFFIX_QIKU);
            bitmap = getDefaultWallpaper(mContext, resId);
        }
        if (DEBUG) Log.d(TAG, "getBitmap bitmap:" + bitmap);
        return bitmap;
    }

    private static Bitmap decode(WallpaperManager wm, int which) throws IOException {
        ParcelFileDescriptor pfd = wm.getWallpaperFile(which);
        if (pfd == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
        } finally {
            pfd.close();
        }
    }
}
