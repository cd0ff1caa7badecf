package com.dalrira.magazine.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state a client asks IDownloadService.startDownload to go to, and whether the run is a batch.
 */
public class Request implements Parcelable {
    private final int status;
    private final boolean batch;

    public Request(int status, boolean batch) {
        this.status = status;
        this.batch = batch;
    }

    protected Request(Parcel in) {
        status = in.readInt();
        batch = in.readInt() != 0;
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };

    public int getStatus() {
        return status;
    }

    public boolean isBatch() {
        return batch;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeInt(batch ? 1 : 0);
    }
}
