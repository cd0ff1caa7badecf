/*
 * Works out a mask colour and brightness for a lock-screen image and stores them in the images
 * table through the content resolver. Callers reach it through the single shared instance, via
 * findColor (returns a colour) or process (stores one). Bitmaps come either from an IBitmapLoader
 * or directly from the caller. Each path builds a Generator cropped to a band at the bottom of the
 * bitmap, or to the whole bitmap when masking is off, and runs the Default strategy. Non-wallpaper
 * results are cached on the ScreenImg and written to the database.
 */
package com.dalrira.magazine.linkmask;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.linkmask.palette.Default;
import com.dalrira.magazine.linkmask.palette.Generator;
import com.dalrira.magazine.linkmask.palette.IPalette;
import com.dalrira.magazine.linkmask.palette.PaletteColor;
import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.DensityUtil;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.Values;

public class Processor {
    private final static String TAG = "Processor";
    /**
     * Height of the sampled bottom band in dp, 13 * 16 = 208; it is converted to pixels with
     * DensityUtil before use.
     */
    private final int CROP_HEIGHT = 13 * 16;
    /**
     * Created eagerly when the class loads, so isMaskEnable is read from Helper once for the life
     * of the process.
     */
    private static Processor handler = new Processor();
    /**
     * One strategy object serves every Generator this class builds.
     */
    private IPalette mPalette = new Default();
    private final boolean isMaskEnable;

    private Processor(){
        // When Helper.isAbroad() is true, cropping is turned off and the whole bitmap is sampled.
        isMaskEnable = !Helper.isAbroad();
    }
    public static Processor getInstance() {
        return handler;
    }

    /**
     * Returns null without loading anything when the context or loader is missing or the path is
     * empty; otherwise it loads the bitmap and falls through to the bitmap overload.
     */
    public PaletteColor findColor(Context context, ScreenImg img, IBitmapLoader loader, String imagePath) {
        if (null == context || null == loader || TextUtils.isEmpty(imagePath )) {
            return null;
        }

        final Bitmap bitmap = loader.load(imagePath);

        return findColor(context,img,bitmap);
    }

    public PaletteColor findColor(Context context, ScreenImg img, Bitmap bitmap) {
        PaletteColor colorMatcher = null;
        if (bitmap == null || bitmap.isRecycled()) {
            return colorMatcher;
        }

        // Non-wallpaper images reuse the palette cached on the ScreenImg. Wallpapers and a null
        // img always recompute, and they skip the database write.
        if(null!= img && !img.isWallpaper()) {

            colorMatcher = img.getPalette();
            if (null == colorMatcher) {
                colorMatcher = generate(context, bitmap);
                img.setPalette(colorMatcher);
                updateDB(context,colorMatcher, img.getImageId());
            }else {
                NLog.d(TAG,"findColor:imgId=%s isCal=%d color=%d",img.getImageId(),colorMatcher.mCal,colorMatcher.mColor );
                // An mCal other than 1 marks a cached palette as not yet computed. It is
                // recomputed, copied onto the cached object and persisted, and the fresh result is
                // what gets returned.
                if(1 != colorMatcher.mCal){
                    PaletteColor generateColor = generate(context,bitmap);
                    if(null != generateColor){
                        colorMatcher.mColor= generateColor.mColor;
                        colorMatcher.mBrightness= generateColor.mBrightness;
                        colorMatcher.mThresholdBigger = generateColor.mThresholdBigger;
                        colorMatcher.mCal = generateColor.mCal;
                        updateDB(context,generateColor, img.getImageId());
                    }
                    colorMatcher = generateColor;
                }
            }

        } else {
            //壁纸直接获取颜色
            colorMatcher = generate(context, bitmap);
            // A wallpaper's result is still stored on the img, so later calls on the same object
            // see it.
            if(null != img){
                img.setPalette(colorMatcher);
            }
        }

        return colorMatcher;
    }

    public void process(Context context, IBitmapLoader loader, String imagePath, String imgId) {
        if (null == loader || TextUtils.isEmpty(imagePath )) {
            return;
        }
        final Bitmap bitmap = loader.load(imagePath);

        process(context,imgId,bitmap);
    }

    private void process(Context context, String imgId, Bitmap bitmap) {
        // An id of "0" marks an image with no database row, so nothing is generated for it.
        if (null == bitmap || bitmap.isRecycled() || "0".equals(imgId) || context ==  null) {
            return;
        }

        final int h = bitmap.getHeight() ;
        // For example, a 1920-pixel-tall bitmap where 208 dp comes to 624 pixels gives top = 1296,
        // so only the bottom 624 rows are sampled.
        final int top = isMaskEnable ? h - DensityUtil.dip2px(context,CROP_HEIGHT) : 0 ;
        PaletteColor colorMatcher = generate(top,bitmap);
        updateDB(context,colorMatcher, imgId);
    }

    private PaletteColor generate( Context context, Bitmap bitmap){
        PaletteColor colorMatcher = null;
        if (null == bitmap || bitmap.isRecycled() || context ==  null) {
            return colorMatcher;
        }

        // Same crop computation as process, used by the findColor paths.
        final int h = bitmap.getHeight() ;
        final int top = isMaskEnable ? h - DensityUtil.dip2px(context,CROP_HEIGHT) : 0 ;

        return  generate(top,bitmap);

    }

    private PaletteColor generate(int top ,Bitmap bitmap){


        PaletteColor colorMatcher = null;
        if (null == bitmap || bitmap.isRecycled() ) {
            NLog.w(TAG,"generate:src bitmap is null or recycled!");
            return colorMatcher;
        }

        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight() ;
        // the crop starts at the given value
        final int cropTop = isMaskEnable ? top : 0;

        // The crop spans the full width from cropTop down to the bitmap's bottom edge, and the
        // Generator hands it to mPalette.
        colorMatcher = Generator.from(bitmap).setStrategy(mPalette).setCropRect(0,cropTop,w,h).build().generate();

        return colorMatcher;

    }

    /**
     * Updates the row whose img_id matches; an empty id, "0" or a null context only logs and
     * returns.
     */
    private void updateDB(Context context, PaletteColor paletteColor, String imgId) {
        if (TextUtils.isEmpty(imgId) || imgId.equals("0") || context == null) {
            NLog.w(TAG, "updateDB:params error!");
            return;
        }
        final int defaultColor = Color.parseColor("#994B4B4B");
        final int defaultBrightness = 116;
        // A failed generation still writes a fixed fallback colour and brightness 116, with the
        // brightness flag false.
        if (paletteColor == null) {
            NLog.d(TAG, "updateDB:not find color! ");
            paletteColor = new PaletteColor(defaultColor, defaultBrightness, false,0);
        }
        NLog.d(TAG, "updateDB:imageid = %s",imgId);
        ContentValues values = new ContentValues();
        values.put("mask_color", paletteColor.mColor);
        values.put("mask_brightness", paletteColor.mBrightness);
        values.put("mask_bigger", paletteColor.mThresholdBigger ? 1 : 0);
        // is_cal is written as 1 even for the fallback values, which marks the row as computed.
        values.put("is_cal",1);
        ContextHelper.userContext(context).getContentResolver().update(Values.TABLE_IMGS_URI, values, "img_id=?", new String[]{imgId});

    }
}
