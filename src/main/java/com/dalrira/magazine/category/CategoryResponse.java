/*
 * Gson model of one category list reply. OnCompleteCallback reads err_code to detect the end of
 * the pages and hands the data list to the activity.
 */
package com.dalrira.magazine.category;

import com.google.gson.annotations.SerializedName;
import com.dalrira.common.proguard.NoNeedProguard;

import java.util.List;

public class CategoryResponse implements NoNeedProguard {
    @SerializedName("err_code")
    public int errCode;
    @SerializedName("err_msg")
    public String errMsg;
    @SerializedName("ip")
    public String ip;
    @SerializedName("last_time")
    public long lastTime;
    @SerializedName("data")
    public List<Category> mCategorys;
    @SerializedName("result")
    public boolean result;
    @SerializedName("time")
    public int time;
}
