/*
 * Carries the one slot picked for display (type, resolved title text, background drawable and
 * bottom colour) in a form Android can pass between components through a Parcel. writeToParcel and
 * the Parcel constructor must keep the same field order, and CREATOR is the entry point the
 * framework uses to rebuild an instance.
 */
package com.dalrira.magazine.activity.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

public class LockScreenNewsEntry implements Parcelable {
    private String type;
    private String title;
    private @DrawableRes int bgId;
    private @ColorRes int bottomColor;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBgId() {
        return bgId;
    }

    public void setBgId(int bgId) {
        this.bgId = bgId;
    }

    public int getBottomColor() {
        return bottomColor;
    }

    public void setBottomColor(int bottomColor) {
        this.bottomColor = bottomColor;
    }

    /**
     * Takes the title as text already resolved from a string resource, unlike the config entry,
     * which may hold only a resource id.
     */
    public LockScreenNewsEntry(String type, String title, int bgId, int bottomColor) {
        this.type = type;
        this.title = title;
        this.bgId = bgId;
        this.bottomColor = bottomColor;
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is type, title, bgId, bottomColor; a new field must be added at the same
        // position in the Parcel constructor, or the reads shift.
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeInt(this.bgId);
        dest.writeInt(this.bottomColor);
    }

    protected LockScreenNewsEntry(Parcel in) {
        this.type = in.readString();
        this.title = in.readString();
        this.bgId = in.readInt();
        this.bottomColor = in.readInt();
    }

    public static final Parcelable.Creator<LockScreenNewsEntry> CREATOR = new Parcelable.Creator<LockScreenNewsEntry>() {
        @Override
        public LockScreenNewsEntry createFromParcel(Parcel source) {
            return new LockScreenNewsEntry(source);
        }

        @Override
        public LockScreenNewsEntry[] newArray(int size) {
            return new LockScreenNewsEntry[size];
        }
    };
}
