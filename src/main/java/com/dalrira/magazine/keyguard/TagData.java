/*
 * Holds a tag's name, URL, colors, display index and image. Instances are built through the nested
 * Builder, either directly or from a JSON object's tag_name and tag_url keys.
 */
package com.dalrira.magazine.keyguard;

import android.text.TextUtils;

import com.dalrira.magazine.been.ScreenImg;

import org.json.JSONObject;

public class TagData {
    private String mName;
    private String mUrl;
    private int mBgColor;
    private int mFontColor;
    private int index = 0;
    private ScreenImg mImg;

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * A tag is usable only when both name and URL are non-null and non-empty.
     */
    public boolean isValid(){
        return !TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mUrl);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ScreenImg getImg() {
        return mImg;
    }

    public void setImg(ScreenImg img) {
        this.mImg = img;
    }

    public static TagData fromJson(JSONObject obj){
        // optString returns an empty string for a missing key, so a JSON object lacking either key
        // gives an invalid tag rather than null fields. Colors and index stay 0.
        return new Builder().name(obj.optString("tag_name"))
                .url(obj.optString("tag_url"))
                .build();
    }

    /**
     * The builder writes straight into the single TagData it created, and build returns that same
     * object, so builder calls made after build still change it.
     */
    public static class Builder{
        private final TagData mTagData;
        public Builder() {
            mTagData = new TagData();
        }

        public Builder name(String name){
            this.mTagData.mName = name;
            return this;
        }

        public Builder url(String url){
            this.mTagData.mUrl = url;
            return this;
        }

        public Builder bgColor(int color){
            this.mTagData.mBgColor = color;
            return this;
        }

        public Builder fontColor(int color){
            this.mTagData.mFontColor = color;
            return this;
        }

        public TagData build(){
            return mTagData;
        }
    }
}
