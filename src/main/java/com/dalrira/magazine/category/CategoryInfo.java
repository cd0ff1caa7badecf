/*
 * Parcelable holder for how a category screen was opened: its title, source value, pretty flag and
 * type id. The adapter reads the source value to set from_activity.
 */
package com.dalrira.magazine.category;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryInfo implements Parcelable {
    private String mTitle;
    private int mFrom;
    private int mPretty;
    private int mTypeId;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getFrom() {
        return mFrom;
    }

    public void setFrom(int from) {
        mFrom = from;
    }

    public int getPretty() {
        return mPretty;
    }

    public void setPretty(int pretty) {
        mPretty = pretty;
    }

    public int getTypeId() {
        return mTypeId;
    }

    public void setTypeId(int typeId) {
        mTypeId = typeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mPretty);
        dest.writeInt(this.mTypeId);
        dest.writeInt(this.mFrom);
        dest.writeString(this.mTitle);
    }

    public CategoryInfo() {
    }

    protected CategoryInfo(Parcel in) {
        this.mPretty = in.readInt();
        this.mTypeId = in.readInt();
        this.mFrom = in.readInt();
        this.mTitle = in.readString();
    }

    /**
     * Lets the Android framework rebuild instances from a Parcel, as Intents and Bundles require.
     */
    public static final Parcelable.Creator<CategoryInfo> CREATOR = new Parcelable.Creator<CategoryInfo>() {
        @Override
        public CategoryInfo createFromParcel(Parcel source) {
            return new CategoryInfo(source);
        }

        @Override
        public CategoryInfo[] newArray(int size) {
            return new CategoryInfo[size];
        }
    };
}
