/*
 * Holds one user-behaviour event to be reported (sid, behaviour kind, report url, creation time in
 * milliseconds, duration, show type) and converts it between forms: a Bundle via toBundle and
 * fromBundle, a database row via toContentValues and fromCursor, and a fluent Builder. The
 * value-taking constructors replace a zero createTime with the current time, but the Builder path
 * keeps every value exactly as given. sid and behaviour are fixed at construction. url,
 * createTime, duration and showType stay mutable, so the upload code can rewrite the url in place
 * before sending.
 */
package com.dalrira.magazine.network.upload;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import java.io.Serializable;

/**
 * 用户行为数据
 */

public class BehaviourData implements Serializable {

    /**
     * These keys are used for the Bundle form only. toContentValues and fromCursor use their own
     * column names, such as create_time and show_type, so a key from one form does not match the
     * other.
     */
    private static final String KEY_SID = "sid";
    private static final String KEY_BEHAVIOUR = "behaviour";
    private static final String KEY_URL = "url";
    private static final String KEY_CREATE_TIME = "createTime";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_SHOW_TYPE = "showType";
    private final int sid;
    private final String behaviour;
    private String url;
    private long createTime;
    private long duration;
    private String showType;

    /**
     * Copies the Builder's values unchanged, so unlike the value constructors, a zero createTime
     * stays 0 here.
     */
    public BehaviourData(Builder builder) {
        sid = builder.sid;
        this.behaviour = builder.behaviour;
        this.url = builder.url;
        this.createTime = builder.createTime;
        this.duration = builder.duration;
        this.showType = builder.showType;
    }

    /**
     * 构造函数
     * @param sid sid
     * @param behaviour 行为
     * @param url 上报地址
     * @param createTime createTime
     */
    public BehaviourData(int sid, String behaviour, String url, long createTime) {
        // Sets duration to 0 and showType to the empty string; ToutiaoUrlConverter turns that show
        // type into no show_type parameter.
        this(sid, behaviour, url, createTime, 0, "");
    }

    /**
     * 构造函数
     * @param sid sid
     * @param behaviour 行为
     * @param url 上报地址
     * @param createTime createTime，为0时取当前时间
     * @param duration duration
     * @param showType showType
     */
    public BehaviourData(int sid, String behaviour, String url, long createTime, long duration,
            String showType) {
        this.sid = sid;
        this.behaviour = behaviour;
        this.url = url;
        // A createTime of 0 means "unset" and is replaced by the current time in milliseconds; any
        // other value, even a negative one, is kept.
        this.createTime = createTime == 0 ? System.currentTimeMillis() : createTime;
        this.duration = duration;
        this.showType = showType;
    }

    /**
     * 获取sid
     * @return sid
     */
    public int getSid() {
        return sid;
    }

    /**
     * 获取behaviour
     * @return behaviour
     */
    public String getBehaviour() {
        return behaviour;
    }

    /**
     * 获取Url
     * @return Url
     */
    public String getUrl() {
        return url;
    }

    /**
     * 设置 Url
     * @param url url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 获取createTime
     * @return createTime
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * 获取duration
     * @return duration
     */
    public long getDuration() {
        return duration;
    }

    /**
     * 设置 showType
     * @param showType showType
     */
    public void setShowType(String showType) {
        this.showType = showType;
    }

    /**
     * 设置 duration
     */
    public void setDuration() {
        // Measures the milliseconds from createTime to now, so call it when the behaviour ends:
        // createTime 1000 and a current time of 4500 give a duration of 3500.
        duration = System.currentTimeMillis() - createTime;
    }

    /**
     * 设置 duration
     * @param duration duration
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * 设置 createTime
     * @param createTime createTime
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * 获取 showType
     * @return showType
     */
    public String getShowType() {
        return showType;
    }

    /**
     * 转化为Bundle
     * @return bundle
     */
    public Bundle toBundle() {
        // Writes under the KEY_ constants; fromBundle reads the same keys back.
        Bundle data = new Bundle();
        data.putInt(KEY_SID, sid);
        data.putString(KEY_BEHAVIOUR, behaviour);
        data.putString(KEY_URL, url);
        data.putLong(KEY_CREATE_TIME, createTime);
        data.putLong(KEY_DURATION, duration);
        data.putString(KEY_SHOW_TYPE, showType);
        return data;
    }
    
    /**
     * Missing keys read as 0 or null. Because this goes through the six-argument constructor, a
     * missing or zero createTime becomes the current time, so a round trip through a Bundle is
     * exact only for non-zero times.
     */
    public static BehaviourData fromBundle(Bundle data) {
        return new BehaviourData(
                data.getInt(KEY_SID),
                data.getString(KEY_BEHAVIOUR),
                data.getString(KEY_URL),
                data.getLong(KEY_CREATE_TIME),
                data.getLong(KEY_DURATION),
                data.getString(KEY_SHOW_TYPE));
    }

    /**
     * 转化为ContentValues
     * @return ContentValues
     */
    public ContentValues toContentValues() {
        // The column names are literal snake_case strings, and fromCursor reads the same names
        // back.
        ContentValues data = new ContentValues();
        data.put("sid", sid);
        data.put("behaviour", behaviour);
        data.put("url", url);
        data.put("create_time", createTime);
        data.put("duration", duration);
        data.put("show_type", showType);
        return data;
    }

    /**
     * 转化为BehaviourData
     * @param cursor cursor
     * @return BehaviourData
     */
    public static BehaviourData fromCursor(Cursor cursor) {
        // Each column is optional: a column absent from the cursor (index -1) leaves the Builder
        // default of 0 or null. The Builder keeps create_time as stored, even when it is 0.
        Builder builder = new Builder();

        int colIdx;

        colIdx = cursor.getColumnIndex("sid");
        if (colIdx != -1) {
            builder.sid(cursor.getInt(colIdx));
        }

        colIdx = cursor.getColumnIndex("behaviour");
        if (colIdx != -1) {
            builder.behaviour(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex("url");
        if (colIdx != -1) {
            builder.url(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex("create_time");
        if (colIdx != -1) {
            builder.createTime(cursor.getLong(colIdx));
        }

        colIdx = cursor.getColumnIndex("duration");
        if (colIdx != -1) {
            builder.duration(cursor.getLong(colIdx));
        }

        colIdx = cursor.getColumnIndex("show_type");
        if (colIdx != -1) {
            builder.showType(cursor.getString(colIdx));
        }

        return builder.build();
    }

    @Override
    public String toString() {
        return "BehaviourData{" +
                "sid=" + sid +
                ", behaviour='" + behaviour + '\'' +
                ", url='" + url + '\'' +
                ", createTime=" + createTime +
                ", duration=" + duration +
                ", showType='" + showType + '\'' +
                '}';
    }

    /**
     * Collects values without any checks; a field that is never set stays 0 or null, and build
     * passes everything unchanged to the Builder constructor.
     */
    public static class Builder {
        private int sid;
        private String behaviour;
        private String url;
        private long createTime;
        private long duration;
        private String showType;

        public Builder sid(int sid) {
            this.sid = sid;
            return this;
        }

        public Builder behaviour(String behaviour) {
            this.behaviour = behaviour;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder createTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder showType(String showType) {
            this.showType = showType;
            return this;
        }

        public BehaviourData build() {
            return new BehaviourData(this);
        }
    }
}
