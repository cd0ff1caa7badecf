/*
 * Wallpaper source used when hasNougatApi is false: getBitmap decodes a fresh bitmap on every call
 * through loadBitmap's fallback chain and unwraps the LoaderResult. WallpaperChangedReceiver
 * listens for COOLSHOW_WALLPAPER_CHANGED and posts a message to a main-looper Handler, which calls
 * notifyWallpaperChanged, so callbacks run on the main thread.
 */
package com.dalrira.magazine.keyguard;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;

import com.dalrira.magazine.R;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;

import java.io.File;

class WallpaperMonitorDefault extends WallpaperMonitor {
    /**
     * First source loadBitmap tries; it is only decoded if the file exists.
     */
    private static final String WALLPAPER_PATH = "data/data/com.android.systemui/wallpaper.png";
    private final Context mContext;

    WallpaperMonitorDefault(Context context) {
        mContext = context;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        LoaderResult res = loadBitmap(mContext);
        if (res.success) {
            bitmap = res.bitmap;
        }
        return bitmap;
    }

    /**
     * Fallback order: the systemui wallpaper file, then this app's default_bg, then the framework
     * default_keyguard_wallpaper, then the one from com.dalrira. The finally block runs the last two
     * even after an exception, so a result is still tried.
     */
    private LoaderResult loadBitmap(Context context) {
        Bitmap bitmap = null;
        try{
            // The inner catch stops exceptions from the first two sources, and the finally block
            // still runs the framework and com.dalrira fallbacks.
            try {
                File wallpaperFile = new File(WALLPAPER_PATH);
                if (wallpaperFile.exists()) {
                    bitmap = BitmapFactory.decodeFile(WALLPAPER_PATH);
                    if (DEBUG) Log.d(TAG, "loadBitmap WALLPAPER_PATH:" + WALLPAPER_PATH + ",bitmap:" + bitmap);
                }

                if (bitmap == null) {
                    Bitmap originBitmap = getKeyguardWallPaperSystem(context);
                    if (originBitmap != null) {
                        // On Lollipop or later, per DeviceUtil, the decoded bitmap is passed
                        // through Bitmap.createBitmap before use.
                        bitmap = DeviceUtil.isLollipopApi() ? Bitmap.createBitmap(originBitmap) : originBitmap;
                    }
                    if (DEBUG) Log.d(TAG, "loadBitmap getKeyguardWallPaperSystem bitmap:" + bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }finally{
            if (bitmap == null) {
                // getIdentifier gives 0 when the drawable is absent; getDefaultWallpaper then
                // returns null and the next source is tried.
                int resId = context.getResources().getIdentifier("default_keyguard_wallpaper",
                        "drawable", WALLPAPER_RES_SUFFIX_ANDROID);
                bitmap = getDefaultWallpaper(context, resId);
                if (DEBUG) Log.d(TAG, "loadBitmap getDefaultWallpaper WALLPAPER_RES_SUFFIX_ANDROID:" + bitmap);
            }

            if (bitmap == null) {
                int resId = context.getResources().getIdentifier("default_keyguard_wallpaper",
                        "drawable", WALLPAPER_RES_SUFFIX_QIKU);
                bitmap = getDefaultWallpaper(context, resId);
                if (DEBUG) Log.d(TAG, "loadBitmap getDefaultWallpaper WALLPAPER_RES_SUFFIX_QIKU:" + bitmap);
            }
        }
        if (DEBUG) {
            Log.d(TAG, "loadBitmap. bitmap:" + bitmap);
        }

        return bitmap != null ? LoaderResult.success(bitmap) : LoaderResult.fail();
    }

    class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (DEBUG) Log.d(TAG, "received broadcast " + action);

                // Other actions are ignored; the work moves to the main-looper Handler rather than
                // running in onReceive.
                if (COOLSHOW_WALLPAPER_CHANGED.equals(action)) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_COOLSHOW_WALLPAPER_CHANGED));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void register(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(COOLSHOW_WALLPAPER_CHANGED);
            // Registers for broadcasts from all users.
            context.registerReceiverAsUser(this, UserHandle.ALL, filter, null, null);
        }

        public void unregister(Context context) {
            // Throws IllegalArgumentException if this receiver is not registered.
            context.unregisterReceiver(this);
        }
    }

    /**
     * Decodes this app's default_bg drawable, not the system wallpaper; null if decoding fails.
     */
    private static Bitmap getKeyguardWallPaperSystem(Context context) {
        WallpaperManager.getInstance(context);
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_bg);
    }

    private static final String COOLSHOW_WALLPAPER_CHANGED = "com.dalrira.android.show.SET_WALLPAPER_KERGUARD";

    private static final int MSG_COOLSHOW_WALLPAPER_CHANGED = 1;

    private WallpaperChangedReceiver mWallpaperChangedReceiver;

    /**
     * Bound to the main looper, so handleMessage runs on the main thread whichever thread sends.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COOLSHOW_WALLPAPER_CHANGED:
                    handleCoolShowWallpaperChanged();
                    break;
            }
        }
    };

    private void handleCoolShowWallpaperChanged() {
        notifyWallpaperChanged();
    }
}
