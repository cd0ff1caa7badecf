/*
 * Process-wide facade that forwards each image call to one current engine held in mLoader, which
 * starts as an ImageFetcherEngine. Engines requested by class are created on demand and cached in
 * engineMap, so switching back to a class reuses its instance. Selecting or setting an engine
 * redirects all later load and cache calls. Each forwarding method reads mLoader once and does
 * nothing, or returns null, when it is null.
 */
package com.dalrira.magazine.utils.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrira.magazine.utils.image.impl.ImageFetcherEngine;

import java.util.HashMap;
import java.util.Map;

public class ImageLoaderHelper implements IImageLoaderEngine {


    /**
     * volatile so the double-checked locking in getInstance hands out a fully constructed
     * instance.
     */
    private static volatile ImageLoaderHelper sInstance = null;
    private IImageLoaderEngine mLoader;
    /**
     * Keyed by the engine's concrete class; every access in this class synchronizes on the map
     * itself.
     */
    private final Map<Class<? extends IImageLoaderEngine>, IImageLoaderEngine> engineMap = new HashMap<>(2);

    private ImageLoaderHelper() {
        initImageLoader();
    }

    public static ImageLoaderHelper getInstance() {
        if (sInstance == null) {
            synchronized (ImageLoaderHelper.class) {
                if (sInstance == null) {
                    sInstance = new ImageLoaderHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 返回图片加载器
     */
    public IImageLoaderEngine getImageLoader() {
        // mLoader is null only after setImageLoader(null); this restores a fresh default engine.
        if(mLoader == null){
            initImageLoader();
        }
        return mLoader;
    }

    /**
     * 根据设置的加载引擎返回加载器
     */
    public IImageLoaderEngine getImageLoader(Class<? extends IImageLoaderEngine> clazz) {
        synchronized (engineMap) {
            IImageLoaderEngine eng = engineMap.get(clazz);
            if (eng != null) {
                mLoader = eng;
                return eng;
            }
            try{
                // Requires an accessible no-argument constructor; otherwise the exception is
                // printed and mLoader stays as it was.
                eng = clazz.newInstance();
                engineMap.put(clazz, eng);
                mLoader = eng;
            }catch (InstantiationException e){
                e.printStackTrace();
            }catch (IllegalAccessException ee){
                ee.printStackTrace();
            }
        }
        // On a failed creation this returns the previous engine, or a new default if there was
        // none.
        return getImageLoader();
    }

    /**
     * 设置自定义加载引擎
     */
    public IImageLoaderEngine setImageLoader(@Nullable IImageLoaderEngine engine){
        // Passing null turns every forwarding call into a no-op until getImageLoader() is called,
        // while engines already in the map are kept.
        mLoader = engine;
        synchronized (engineMap){
            if(engine != null) {
                engineMap.put(engine.getClass(), engine);
            }
        }
        return mLoader;
    }

    private void initImageLoader(){
        // Always builds a new instance and overwrites any ImageFetcherEngine already cached in the
        // map.
        mLoader = new ImageFetcherEngine();
        synchronized (engineMap){
            engineMap.put(ImageFetcherEngine.class, mLoader);
        }
    }

    /**
     * 加载图片
     */
    @Override
    public void loadImage(@Nullable Context context,
                          @NonNull ImageView target,
                          @NonNull String imageUrl,
                          int defaultRes, int errorRes,
                          @Nullable IImageLoaderListener listener) {
        // Reading the field once into a local means a concurrent setImageLoader(null) cannot null
        // it between the check and the call.
        IImageLoaderEngine loader = mLoader;
        if(loader != null){
            loader.loadImage(context, target, imageUrl, defaultRes, errorRes, listener);
        }
    }

    @Nullable
    @Override
    public Drawable loadImageSync(@Nullable Context context, @NonNull String imageUrl, int defaultRes, int errorRes) {
        IImageLoaderEngine loader = mLoader;
        return loader == null ? null : loader.loadImageSync(context, imageUrl, defaultRes, errorRes);
    }

    @Override
    public void clearMemoryCache(@Nullable Context context) {
        IImageLoaderEngine loader = mLoader;
        if(loader != null){
            loader.clearMemoryCache(context);
        }
    }

    @Override
    public void clearDiskCache(@Nullable Context context) {
        IImageLoaderEngine loader = mLoader;
        if(loader != null){
            loader.clearDiskCache(context);
        }
    }

}
