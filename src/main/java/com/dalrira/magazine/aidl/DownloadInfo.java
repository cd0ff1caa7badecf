package com.dalrira.magazine.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Progress of one image in a download run, sent to IDownloadCallback.onDownloadProgressChangedV2.
 */
public class DownloadInfo implements Parcelable {
    private int status;
    private int percent;
    private String imageId;
    private boolean batch;

    public DownloadInfo() {
    }

    protected DownloadInfo(Parcel in) {
        status = in.readInt();
        percent = in.readInt();
        imageId = in.readString();
        batch = in.readInt() != 0;
    }

    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public boolean isBatch() {
        return batch;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeInt(percent);
        dest.writeString(imageId);
        dest.writeInt(batch ? 1 : 0);
    }
}
