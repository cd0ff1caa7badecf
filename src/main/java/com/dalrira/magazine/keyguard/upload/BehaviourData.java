/*
 * Holds one user-behaviour report (sid, behaviour kind, report URL, creation time in milliseconds,
 * duration and show type) and converts it to and from a Bundle, a ContentValues row and a Cursor
 * row. Bundle keys are camelCase while ContentValues and Cursor use snake_case column names, so
 * toContentValues and fromCursor must stay paired. sid, behaviour and url are fixed after
 * construction; the time fields and show type can be updated before the record is sent or stored.
 */
package com.dalrira.magazine.keyguard.upload;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

public class BehaviourData {

    private static final String KEY_SID = "sid";
    private static final String KEY_BEHAVIOUR = "behaviour";
    private static final String KEY_URL = "url";
    private static final String KEY_CREATE_TIME = "createTime";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_SHOW_TYPE = "showType";

    /**
     * Milliseconds since the epoch; the URL converters divide it by 1000, and setDuration()
     * measures from it.
     */
    private long createTime;
    private long duration;
    private String showType;
    private final int sid;
    private final String behaviour;
    private final String url;

    /**
     * Copies the builder's values as they are, so unlike the full constructor a createTime of 0
     * stays 0; fromCursor relies on this path.
     */
    public BehaviourData(Builder builder){
        sid = builder.sid;
        behaviour = builder.behaviour;
        url = builder.url;
        createTime = builder.createTime;
        duration = builder.duration;
        showType = builder.showType;
    }

    public BehaviourData(int sid,
                         String behaviour,
                         String url,
                         long createTime){
        // Shorthand with duration 0 and an empty show type; a createTime of 0 still becomes the
        // current time through the delegated constructor.
        this(sid, behaviour, url, createTime, 0, "");
    }

    public BehaviourData(int sid,
                         String behaviour,
                         String url,
                         long createTime,
                         long duration,
                         String showType){
        this.sid = sid;
        this.behaviour = behaviour;
        this.url = url;
        // A createTime of 0 means "not given": passing 0 stamps the record with the current time,
        // any other value is kept as is.
        this.createTime = createTime == 0 ? System.currentTimeMillis() : createTime;
        this.duration = duration;
        this.showType = showType;
    }

    public int getSid(){
        return sid;
    }

    public String getBehaviour(){
        return behaviour;
    }

    public String getUrl(){
        return url;
    }

    public long getCreateTime(){
        return createTime;
    }

    public long getDuration(){
        return duration;
    }

    public void setShowType(String showType){
        this.showType = showType;
    }

    /**
     * Elapsed time since createTime, so it must be called after createTime is final; for example
     * createTime 1000 and a clock of 4500 give a duration of 3500.
     */
    public void setDuration(){
        duration = System.currentTimeMillis() - createTime;
    }

    public void setDuration(long duration){
        this.duration = duration;
    }

    public void setCreateTime(long createTime){
        this.createTime = createTime;
    }

    public String getShowType(){
        return showType;
    }

    public Bundle toBundle(){
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SID, sid);
        bundle.putString(KEY_BEHAVIOUR, behaviour);
        bundle.putString(KEY_URL, url);
        bundle.putLong(KEY_CREATE_TIME, createTime);
        bundle.putLong(KEY_DURATION, duration);
        bundle.putString(KEY_SHOW_TYPE, showType);
        return bundle;
    }

    /**
     * Missing keys read as 0 or null, and because this goes through the full constructor a missing
     * createTime becomes the current time.
     */
    public static BehaviourData fromBundle(Bundle bundle){
        return new BehaviourData(
                bundle.getInt(KEY_SID),
                bundle.getString(KEY_BEHAVIOUR),
                bundle.getString(KEY_URL),
                bundle.getLong(KEY_CREATE_TIME),
                bundle.getLong(KEY_DURATION),
                bundle.getString(KEY_SHOW_TYPE));
    }

    /**
     * Column names here must match the ones fromCursor looks up.
     */
    public ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("sid", Integer.valueOf(sid));
        values.put("behaviour", behaviour);
        values.put("url", url);
        values.put("create_time", Long.valueOf(createTime));
        values.put("duration", Long.valueOf(duration));
        values.put("show_type", showType);
        return values;
    }

    /**
     * Each column is optional: an absent one leaves the builder default (0 or null), and no
     * current time is substituted for a createTime of 0.
     */
    public static BehaviourData fromCursor(Cursor cursor){
        Builder builder = new Builder();
        int index = cursor.getColumnIndex("sid");
        if(index != -1){
            builder.sid(cursor.getInt(index));
        }
        index = cursor.getColumnIndex("behaviour");
        if(index != -1){
            builder.behaviour(cursor.getString(index));
        }
        index = cursor.getColumnIndex("url");
        if(index != -1){
            builder.url(cursor.getString(index));
        }
        index = cursor.getColumnIndex("create_time");
        if(index != -1){
            builder.createTime(cursor.getLong(index));
        }
        index = cursor.getColumnIndex("duration");
        if(index != -1){
            builder.duration(cursor.getLong(index));
        }
        index = cursor.getColumnIndex("show_type");
        if(index != -1){
            builder.showType(cursor.getString(index));
        }
        return builder.build();
    }

    /**
     * Mutable collector of fields whose build() uses the copying constructor without any
     * defaulting.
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
