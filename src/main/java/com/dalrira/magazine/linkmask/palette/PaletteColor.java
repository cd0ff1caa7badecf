package com.dalrira.magazine.linkmask.palette;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Mask colour of an image: the colour, its brightness, whether the brightness reaches the
 * threshold, and mCal 1 once it was computed from the image.
 */
public class PaletteColor implements Parcelable, Serializable {
    public int mColor;
    public int mBrightness;
    public boolean mThresholdBigger;
    public int mCal;

    public PaletteColor() {
    }

    public PaletteColor(int color, int brightness, boolean thresholdBigger, int cal) {
        mColor = color;
        mBrightness = brightness;
        mThresholdBigger = thresholdBigger;
        mCal = cal;
    }

    protected PaletteColor(Parcel in) {
        mColor = in.readInt();
        mBrightness = in.readInt();
        mThresholdBigger = in.readInt() != 0;
        mCal = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mColor);
        dest.writeInt(mBrightness);
        dest.writeInt(mThresholdBigger ? 1 : 0);
        dest.writeInt(mCal);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaletteColor> CREATOR = new Creator<PaletteColor>() {
        @Override
        public PaletteColor createFromParcel(Parcel in) {
            return new PaletteColor(in);
        }

        @Override
        public PaletteColor[] newArray(int size) {
            return new PaletteColor[size];
        }
    };

    @Override
    public String toString() {
        return "PaletteColor{color=" + Integer.toHexString(mColor) + ", brightness=" + mBrightness
                + ", thresholdBigger=" + mThresholdBigger + ", cal=" + mCal + "}";
    }
}
