/*
 * Palette strategy that samples the Generator's crop region with OpenUtils.getBrightness. It
 * records the brightness, the colour written into mResult and whether the brightness reaches the
 * Generator's threshold. A temporary cropped bitmap is made only when the crop differs from the
 * source size, and it is recycled afterwards.
 */
package com.dalrira.magazine.linkmask.palette;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.dalrira.magazine.keyguard.OpenUtils;
import com.dalrira.magazine.utils.NLog;

public class Default implements IPalette {
    private final static String TAG = "Default";
    /**
     * The last result. Each call makes a new one, so a result handed out earlier stays as it is.
     */
    private  PaletteColor mPaletteColor;
    /**
     * One-element out-parameter that getBrightness fills with the sampled colour.
     */
    private int mResult[]  = new int[1];
    /**
     * One-element out-parameter for the time getBrightness reports; it is only logged.
     */
    private long mCostTimes[] = new long[1];
    public Default() {
    }

    @Override
    public PaletteColor onPalette(Generator generator) {
        if (null == generator) {
            return null;
        }

        final Bitmap bitmap = generator.getBitmap();
        final Rect   cropRect = generator.getCropRect();

        Bitmap cropBitmap = null;
        try{

            boolean skipCrop = false;
            final int w = bitmap.getWidth();
            final int h = bitmap.getHeight();
            final int cropWidth = cropRect.width();
            final int cropHeight = cropRect.height();
            // Comparing sizes alone decides whether to skip cropping, so a full-size rect is used
            // as-is without checking its offsets.
            if (w == cropWidth && h == cropHeight) {
                //图像尺寸已经裁剪好了，直接使用图像
                skipCrop = true;
            } else {
                //Bitmap new for当前绘制区域的实际图片
                cropBitmap = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
            }
            mPaletteColor = new PaletteColor();
            mPaletteColor.mBrightness = OpenUtils.getBrightness(skipCrop ? bitmap : cropBitmap, null, generator.getSamplePoints(),mResult,mCostTimes);
            NLog.d(TAG,"LY:onPalette %d",(int)mCostTimes[0]);
            mPaletteColor.mColor = mResult[0];

            // For example, with the Builder's default threshold of 180, a brightness of 180 or
            // more sets the flag and 179 clears it.
            mPaletteColor.mThresholdBigger = mPaletteColor.mBrightness >= generator.getThreshold();
            // mCal = 1 marks the result as computed, which Processor checks before reusing a
            // cached palette.
            mPaletteColor.mCal = 1;
        } catch (Exception e) {
            NLog.printStackTrace(e);
            return null;
        } finally {
            if (cropBitmap != null && !cropBitmap.isRecycled()) {
                cropBitmap.recycle();
            }
        }

        return mPaletteColor;
    }

}
