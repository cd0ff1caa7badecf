package com.dalrira.magazine.keyguard.advert.process.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrira.magazine.been.AdTemplateEntry;

import java.util.UUID;

/**
 * One ad as the agency hands it to the loaders, and across processes to AdvertResAidlInterface.
 * Each new info gets its own uuid, which release(...) later names.
 */
public class AdvertInfo implements Parcelable {
    public String adId;
    public String adName;
    public String title;
    public String desc;
    public String imgUrl;
    public int pos;
    public boolean isSmallAd;

    private String size;
    private String adUrl;
    private String adType;
    private String btnText;
    private String adInfoUuId;
    private AdTemplateEntry template;

    public AdvertInfo() {
        adInfoUuId = UUID.randomUUID().toString();
    }

    protected AdvertInfo(Parcel in) {
        adId = in.readString();
        adName = in.readString();
        title = in.readString();
        desc = in.readString();
        imgUrl = in.readString();
        pos = in.readInt();
        isSmallAd = in.readInt() != 0;
        size = in.readString();
        adUrl = in.readString();
        adType = in.readString();
        btnText = in.readString();
        adInfoUuId = in.readString();
        template = in.readParcelable(AdTemplateEntry.class.getClassLoader());
    }

    public static final Creator<AdvertInfo> CREATOR = new Creator<AdvertInfo>() {
        @Override
        public AdvertInfo createFromParcel(Parcel in) {
            return new AdvertInfo(in);
        }

        @Override
        public AdvertInfo[] newArray(int size) {
            return new AdvertInfo[size];
        }
    };

    /**
     * Width and height in pixels, e.g. "1200x672".
     */
    public String getSize() {
        return size;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public String getAdType() {
        return adType;
    }

    public String getBtnText() {
        return btnText;
    }

    public String getAdInfoUuId() {
        return adInfoUuId;
    }

    public AdTemplateEntry getTemplate() {
        return template;
    }

    public void setTemplate(AdTemplateEntry template) {
        this.template = template;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adId);
        dest.writeString(adName);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(imgUrl);
        dest.writeInt(pos);
        dest.writeInt(isSmallAd ? 1 : 0);
        dest.writeString(size);
        dest.writeString(adUrl);
        dest.writeString(adType);
        dest.writeString(btnText);
        dest.writeString(adInfoUuId);
        dest.writeParcelable(template, flags);
    }

    @Override
    public String toString() {
        return "AdvertInfo{adId=" + adId + ", adName=" + adName + ", pos=" + pos + ", size=" + size
                + ", adType=" + adType + ", uuid=" + adInfoUuId + "}";
    }
}
