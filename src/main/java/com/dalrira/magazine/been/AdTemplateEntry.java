/*
 * Describes one ad template: background and border image strings (remote URL, local path, and a
 * value named Md5), four border integers, two paddings, a weight and several ids. Instances come
 * from the nested Builder or from a Parcel. Android can pass them between components because
 * writeToParcel and the Parcel constructor handle the fields in the same order. After construction
 * only the two local paths (via setters) and the public size field can change. The Prefix getters
 * pass those paths through ImageLoaderContract.prefix on every call.
 */
package com.dalrira.magazine.been;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrira.magazine.utils.ImageLoaderContract;

public class AdTemplateEntry implements Parcelable, Cloneable {
    private int id;
    /**
     * Public, unlike the other fields, so callers can write it directly without a setter.
     */
    public String size;
    private String adSizeId;
    private String templateId;
    private String bgSize;
    private String bgUrl;
    private String bgLocalUrl;
    private String bgMd5;
    private String borderUrl;
    private String borderLocalUrl;
    private String borderMd5;
    /**
     * Stored and returned exactly as given; nothing in this class checks their range or relates
     * them to bgSize.
     */
    private int borderX;
    private int borderY;
    private int borderWidth;
    private int borderHeight;
    private int leftPadding;
    private int topPadding;
    private int weight;
    private int uniqueId;

    /**
     * Copies every Builder field, so any value never set on the Builder arrives as null or 0.
     * Later changes to the Builder do not reach an object already built.
     */
    private AdTemplateEntry(Builder builder) {
        id = builder.id;
        adSizeId = builder.adSizeId;
        size = builder.size;
        templateId = builder.templateId;
        bgSize = builder.bgSize;
        bgUrl = builder.bgUrl;
        bgLocalUrl = builder.bgLocalUrl;
        borderUrl = builder.borderUrl;
        borderLocalUrl = builder.borderLocalUrl;
        borderX = builder.borderX;
        borderY = builder.borderY;
        borderWidth = builder.borderWidth;
        borderHeight = builder.borderHeight;
        leftPadding = builder.leftPadding;
        topPadding = builder.topPadding;
        weight = builder.weight;
        bgMd5 = builder.bgMd5;
        borderMd5 = builder.borderMd5;
        uniqueId = builder.uniqueId;
    }

    /**
     * Must read in exactly the order writeToParcel writes: id, the eight strings from adSizeId to
     * borderLocalUrl, the seven ints from borderX to weight, then bgMd5, borderMd5 and uniqueId. A
     * new field has to go at the same position in both methods, or every later value is read into
     * the wrong field.
     */
    protected AdTemplateEntry(Parcel in) {
        id = in.readInt();
        adSizeId = in.readString();
        size = in.readString();
        templateId = in.readString();
        bgSize = in.readString();
        bgUrl = in.readString();
        bgLocalUrl = in.readString();
        borderUrl = in.readString();
        borderLocalUrl = in.readString();
        borderX = in.readInt();
        borderY = in.readInt();
        borderWidth = in.readInt();
        borderHeight = in.readInt();
        leftPadding = in.readInt();
        topPadding = in.readInt();
        weight = in.readInt();
        bgMd5 = in.readString();
        borderMd5 = in.readString();
        uniqueId = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name when it rebuilds an AdTemplateEntry from
     * a Parcel.
     */
    public static final Creator<AdTemplateEntry> CREATOR = new Creator<AdTemplateEntry>() {
        @Override
        public AdTemplateEntry createFromParcel(Parcel in) {
            return new AdTemplateEntry(in);
        }

        @Override
        public AdTemplateEntry[] newArray(int size) {
            return new AdTemplateEntry[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getAdSizeId() {
        return adSizeId;
    }

    public String getSize() {
        return size;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getBgSize() {
        return bgSize;
    }

    public String getBgLocalUrl() {
        return bgLocalUrl;
    }

    /**
     * Computed on each call rather than cached, so it reflects any later setBgLocalUrl.
     */
    public String getBgPrefixLocalUrl() {
        return ImageLoaderContract.prefix(bgLocalUrl);
    }


    /**
     * Replaces only the local path; bgUrl and bgMd5 keep the values they had at construction.
     */
    public void setBgLocalUrl(String bgLocalUrl) {
        this.bgLocalUrl = bgLocalUrl;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public String getBorderUrl() {
        return borderUrl;
    }

    public String getBorderLocalUrl() {
        return borderLocalUrl;
    }
    /**
     * Like getBgPrefixLocalUrl, recomputed on each call from the current borderLocalUrl.
     */
    public String getBorderPrefixLocalUrl() {
        return ImageLoaderContract.prefix( borderLocalUrl);
    }
    public void setBorderLocalUrl(String borderLocalUrl) {
        this.borderLocalUrl = borderLocalUrl;
    }

    public int getBorderX() {
        return borderX;
    }

    public int getBorderY() {
        return borderY;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getBorderHeight() {
        return borderHeight;
    }

    public int getLeftPadding() {
        return leftPadding;
    }

    public int getTopPadding() {
        return topPadding;
    }

    public int getWeight() {
        return weight;
    }

    public String getBgMd5() {
        return bgMd5;
    }

    public String getBorderMd5() {
        return borderMd5;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    @Override
    public String toString() {
        return "AdTemplateEntry{" +
                "id=" + id +
                ", adSizeId='" + adSizeId + '\'' +
                ", size='" + size + '\'' +
                ", templateId='" + templateId + '\'' +
                ", bgSize='" + bgSize + '\'' +
                ", bgUrl='" + bgUrl + '\'' +
                ", bgLocalUrl='" + bgLocalUrl + '\'' +
                ", borderUrl='" + borderUrl + '\'' +
                ", borderLocalUrl='" + borderLocalUrl + '\'' +
                ", borderX=" + borderX +
                ", borderY=" + borderY +
                ", borderWidth=" + borderWidth +
                ", borderHeight=" + borderHeight +
                ", leftPadding=" + leftPadding +
                ", topPadding=" + topPadding +
                ", weight=" + weight +
                ", bgMd5='" + bgMd5 + '\'' +
                ", borderMd5='" + borderMd5 + '\'' +
                ", uniqueId=" + uniqueId +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel carries no file descriptors.
        return 0;
    }

    /**
     * The write order here is the read order of the Parcel constructor; keep the two in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(adSizeId);
        dest.writeString(size);
        dest.writeString(templateId);
        dest.writeString(bgSize);
        dest.writeString(bgUrl);
        dest.writeString(bgLocalUrl);
        dest.writeString(borderUrl);
        dest.writeString(borderLocalUrl);
        dest.writeInt(borderX);
        dest.writeInt(borderY);
        dest.writeInt(borderWidth);
        dest.writeInt(borderHeight);
        dest.writeInt(leftPadding);
        dest.writeInt(topPadding);
        dest.writeInt(weight);
        dest.writeString(bgMd5);
        dest.writeString(borderMd5);
        dest.writeInt(uniqueId);
    }

    /**
     * Fluent builder: each setter stores one value and returns this same Builder, so calls can be
     * chained in any order. Fields never set stay null or 0.
     */
    public static class Builder {
        private int id;
        public String size;
        private String adSizeId;
        private String templateId;
        private String bgSize;
        private String bgUrl;
        private String bgLocalUrl;
        private String bgMd5;
        private String borderUrl;
        private String borderLocalUrl;
        private String borderMd5;
        private int borderX;
        private int borderY;
        private int borderWidth;
        private int borderHeight;
        private int leftPadding;
        private int topPadding;
        private int weight;
        private int uniqueId;

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder uniqueId(int uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder borderMd5(String borderMd5) {
            this.borderMd5 = borderMd5;
            return this;
        }

        public Builder bgMd5(String bgMd5) {
            this.bgMd5 = bgMd5;
            return this;
        }

        public Builder adSizeId(String adSizeId) {
            this.adSizeId = adSizeId;
            return this;
        }

        public Builder size(String size) {
            this.size = size;
            return this;
        }

        public Builder templateId(String templateId) {
            this.templateId = templateId;
            return this;
        }

        public Builder bgSize(String bgSize) {
            this.bgSize = bgSize;
            return this;
        }

        public Builder bgUrl(String bgUrl) {
            this.bgUrl = bgUrl;
            return this;
        }

        public Builder bgLocalUrl(String bgLocalUrl) {
            this.bgLocalUrl = bgLocalUrl;
            return this;
        }

        public Builder borderUrl(String borderUrl) {
            this.borderUrl = borderUrl;
            return this;
        }

        public Builder borderLocalUrl(String borderLocalUrl) {
            this.borderLocalUrl = borderLocalUrl;
            return this;
        }

        public Builder borderX(int borderX) {
            this.borderX = borderX;
            return this;
        }

        public Builder borderY(int borderY) {
            this.borderY = borderY;
            return this;
        }

        public Builder borderWidth(int borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        public Builder borderHeight(int borderHeight) {
            this.borderHeight = borderHeight;
            return this;
        }

        public Builder leftPadding(int leftPadding) {
            this.leftPadding = leftPadding;
            return this;
        }

        public Builder topPadding(int topPadding) {
            this.topPadding = topPadding;
            return this;
        }

        public Builder weight(int weight) {
            this.weight = weight;
            return this;
        }

        /**
         * Each call creates a new entry from the Builder's current values, so one Builder can
         * produce several independent entries.
         */
        public AdTemplateEntry build() {
            return new AdTemplateEntry(this);
        }
    }

    /**
     * A shallow copy, which is enough here because every field is a primitive or an immutable
     * String. AdSizeEntry.clone relies on this for its copied lists.
     */
    @Override
    public AdTemplateEntry clone() {
        try {
            return (AdTemplateEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
