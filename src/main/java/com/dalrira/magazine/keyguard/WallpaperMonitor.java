/*
 * Base for one process-wide wallpaper source: getInstance creates a subclass chosen by
 * DeviceUtil.hasNougatApi, subclasses supply getBitmap, start and stop, and they call
 * notifyWallpaperChanged to pass a change on to the registered Callbacks. getDefaultWallpaper is a
 * shared helper that decodes a drawable by reading its file through the system AssetManager, and
 * LoaderResult pairs a load's success flag with its bitmap.
 */
package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class WallpaperMonitor {
    static protected final boolean DEBUG = true;
    static protected final String TAG = "WallpaperMonitor";

    public interface Callback {
        public void onWallpaperChanged();
    }

    /**
     * Created on the first addCallback.
     */
    private List<Callback> mCallbacks;

    private static WallpaperMonitor sInstance;

    static class LoaderResult {
        public final boolean success;
        public final Bitmap bitmap;

        LoaderResult(boolean success, Bitmap bitmap) {
            this.success = success;
            this.bitmap = bitmap;
        }

        static LoaderResult success(Bitmap bitmap) {
            return new LoaderResult(true, bitmap);
        }

        static LoaderResult fail() {
            return new LoaderResult(false, null);
        }
    }

    /**
     * Keeps the application context when one exists; only the first call's context is used, and
     * later contexts are ignored.
     */
    public static WallpaperMonitor getInstance(Context context) {

        if (context != null && context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }

        if (sInstance == null) {
            if (DeviceUtil.hasNougatApi()) {
                sInstance = new WallpaperMonitorNougat(context);
            } else {
                sInstance = new WallpaperMonitorDefault(context);
            }
        }

        return sInstance;
    }

    static String WALLPAPER_RES_SUFFIX_ANDROID = "android";
    static String WALLPAPER_RES_SUFFIX_QIKU = "com.dalrira";

    /**
     * TypedValue resolves the resource to an asset cookie and file path, which are opened as a
     * stream. Any exception, including the one thrown for id 0 from a failed getIdentifier, or
     * running out of memory while decoding, returns null.
     */
    static Bitmap getDefaultWallpaper(Context context, int resId) {
        InputStream wallpaperInputStream = null;
        try{
            TypedValue value = new TypedValue();
            context.getResources().getValue(resId, value, true);
            wallpaperInputStream = AssetManager.getSystem().openNonAsset(value.assetCookie, value.string.toString(), AssetManager.ACCESS_STREAMING);
            if (wallpaperInputStream != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                try {
                    return BitmapFactory.decodeStream(wallpaperInputStream, null, options);
                } catch (OutOfMemoryError e) {
                    if (DEBUG) Log.e(TAG, e.getMessage());
                } finally {
                    try {
                        wallpaperInputStream.close();
                    } catch (IOException e) {
                        if (DEBUG) Log.e(TAG, e.getMessage());
                    }
                }
            }
        }catch(Exception e){
            if (DEBUG) Log.e(TAG, e.getMessage());
        }
        return null;
    }

    public abstract Bitmap getBitmap();

    public abstract void start();

    public abstract void stop();

    /**
     * Duplicates are found by identity; a repeat add is refused and logged with a stack trace
     * showing the caller.
     */
    public void addCallback(Callback callback) {
        if (mCallbacks == null) {
            mCallbacks = new ArrayList<Callback>();
        }
        for (int i = 0; i < mCallbacks.size(); i++) {
            if (mCallbacks.get(i) == callback) {
                if (DEBUG) Log.e(TAG, "Object tried to add another callback",
                        new Exception("Called by"));
                return;
            }
        }

        mCallbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        if (mCallbacks != null) {
            mCallbacks.remove(callback);
        }
    }

    /**
     * Calls each non-null callback in order on the caller's thread.
     */
    protected void notifyWallpaperChanged() {
        if (mCallbacks == null) {
            return;
        }
        for (int i = 0; i < mCallbacks.size(); i++) {
            Callback callback = mCallbacks.get(i);
            if (callback != null) {
                callback.onWallpaperChanged();
            }
        }
    }

}
