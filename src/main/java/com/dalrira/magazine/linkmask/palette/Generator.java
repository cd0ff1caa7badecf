/*
 * Holds everything a palette strategy needs for one run: the source bitmap, crop rectangle,
 * sample-point count and brightness threshold. Instances come only from Builder, which checks the
 * bitmap and fills in defaults. generate() passes the Generator itself to the strategy, which
 * reads the inputs back through the getters. No strategy means generate() returns null.
 */
package com.dalrira.magazine.linkmask.palette;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class Generator {
    private final static String TAG = "Generator";
    private Bitmap   mBitmap;
    private Rect     mCropRect;
    private IPalette mPalette;
    private int mSamplePoints;
    private int mThreshold;
    public static Builder from(Bitmap bitmap) {
        return new Builder( bitmap);
    }

    private Generator(Bitmap bitmap,Rect cropRect,IPalette strategy,int samplePoints,int threshold) {
        mBitmap = bitmap;
        mCropRect = cropRect;
        mPalette = strategy;
        mSamplePoints = samplePoints;
        mThreshold = threshold;
    }

    /**
     * Delegates entirely to the strategy set on the Builder; there is no built-in fallback.
     */
    public PaletteColor generate() {
        if(mPalette != null){
            return  mPalette.onPalette(this);
        }

        return null;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * The Rect is the Builder's own instance, so later setCropRect calls on that Builder change
     * what this Generator returns.
     */
    public Rect getCropRect() {
        return  mCropRect;
    }

    public int getSamplePoints() {
        return  mSamplePoints;
    }

    public int getThreshold(){
        return mThreshold;
    }
    /**
     * Builder class for generating {@link Generator} instances.
     */
    public static final class Builder {
       /**
        * Default number of sample points passed to the strategy.
        */
       private static final int DEFAULT_SAMPLE_POINTS = 200;
       /**
        * Default brightness cut-off; results at or above it set mThresholdBigger.
        */
       private static final int BRIGHTNESS_THRESHOLD = 180;

        private Bitmap mBitmap;
        private IPalette mPalette;

        /**
         * Starts as an empty rect at 0,0,0,0 until a setCropRect overload fills it.
         */
        private Rect   mCropRect;

        private int mSamplePoints;//采样点数目

        private int mThreshold;//明暗亮度的阈值
        /**
         * Construct a new {@link Builder} using a source {@link Bitmap}
         * @param bitmap the bitmap to extract the color palette
         */
        public Builder(Bitmap bitmap) {
            // Rejects a null or recycled bitmap up front, so a built Generator always starts with
            // a usable bitmap.
            if (bitmap == null || bitmap.isRecycled()) {
                throw new IllegalArgumentException("Bitmap is not valid");
            }
            mBitmap = bitmap;
            mCropRect = new Rect();
            mSamplePoints = DEFAULT_SAMPLE_POINTS ;
            mThreshold    = BRIGHTNESS_THRESHOLD;
        }

       /**
        * Coordinates are stored as given, with no clamping to the bitmap size.
        */
       public Builder setCropRect(int left,int top,int right,int bottom) {
            mCropRect.left = left;
            mCropRect.top = top;
            mCropRect.right = right;
            mCropRect.bottom = bottom;
            return this;
        }

        public Builder setStrategy(IPalette strategy) {
            mPalette = strategy;
            return this;
        }

        public Builder setSamplePoints(int samplePoints) {
            mSamplePoints   = samplePoints;
            return this;
        }

        public Builder setBrightnessThreshold(int threshold) {
            mThreshold = threshold;
            return this;
        }
        /**
         * Extends the crop to the bitmap's right and bottom edges; for a 1080x1920 bitmap,
         * setCropRect(0, 1296) gives 0,1296,1080,1920.
         */
        public Builder setCropRect(int left,int top) {
             if (mBitmap == null || mBitmap.isRecycled()) {
                 throw new IllegalArgumentException("setCropRect Bitmap is not valid");
             }
            int right  = mBitmap.getWidth();
            int bottom = mBitmap.getHeight();
            if (right <= 0 || bottom <= 0) {
                throw new IllegalArgumentException("right or bottom is not valid!");
            }

            return  setCropRect(left,top,right,bottom);
        }


        /**
         * Passes the Builder's current fields; a missing strategy is allowed here and only shows
         * up as a null result from generate().
         */
        public Generator build() {
            return new Generator(mBitmap,mCropRect,mPalette,mSamplePoints,mThreshold);
        }
    }
}
