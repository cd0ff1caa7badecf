/*
 * Holds one app suggestion for the suggestion list and carries it across a Parcel. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so the two must
 * change together.
 */
package com.dalrira.magazine.cards.appsuggestion;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class AppSuggest implements Parcelable {
    public String title;    //应用显示名
    /**
     * The icon is never written to the Parcel, so a copy rebuilt from one has a null icon.
     */
    public Drawable icon;  //APP显示图标
    public String packageName;
    public Intent intent;   //APP意图
    /**
     * Install or last-update time in milliseconds, taken from PackageInfo.lastUpdateTime;
     * AppSuggestManager saves it to time out new installs.
     */
    public long appUpdateTime;

    public int id; //appsuggest所对应的id
    public int persistentId;
    public long firstActiveTime;
    public long lastActiveTime;
    public int activeNum;
    public int quantumNum;

    public AppSuggest() {
    }

    @Override
    public String toString() {
        String result = "";
        result += "title = " + title + "   icon=" + icon + "    package=" + packageName;
        return result;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(packageName);
        parcel.writeParcelable(intent, i);
        parcel.writeInt(this.id);
        parcel.writeInt(this.persistentId);
        parcel.writeLong(this.firstActiveTime);
        parcel.writeLong(this.lastActiveTime);
        parcel.writeInt(this.activeNum);
        parcel.writeInt(this.quantumNum);
        parcel.writeLong(this.appUpdateTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AppSuggest> CREATOR = new Parcelable.Creator<AppSuggest>() {
        public AppSuggest createFromParcel(Parcel in) {
            return new AppSuggest(in);
        }

        public AppSuggest[] newArray(int size) {
            return new AppSuggest[size];
        }
    };

    protected AppSuggest(Parcel in) {
        title = in.readString();
        packageName = in.readString();
        // Intent's class loader is passed so the Intent can be rebuilt from the parcel.
        intent = in.readParcelable(Intent.class.getClassLoader());
        this.id = in.readInt();
        this.persistentId = in.readInt();
        this.firstActiveTime = in.readLong();
        this.lastActiveTime = in.readLong();
        this.activeNum = in.readInt();
        this.quantumNum = in.readInt();
        this.appUpdateTime = in.readLong();
    }


}
