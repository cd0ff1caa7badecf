/*
 * Gson model of one native entry; lists of these travel inside a category and reach the native
 * image screen as JSON.
 */
package com.dalrira.magazine.category;

import com.google.gson.annotations.SerializedName;
import com.dalrira.common.proguard.NoNeedProguard;

import java.io.Serializable;

public class NativeBean implements NoNeedProguard, Serializable {
    @SerializedName("native_url")
    public String nativeUrl;
    @SerializedName("native_id")
    public int nativeId;
    @SerializedName("native_content")
    public String nativeContent;
}
