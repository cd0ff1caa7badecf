/*
 * Gson model holding one integer, read from the JSON key named after the 1080x1920 size.
 */
package com.dalrira.magazine.category;

import com.google.gson.annotations.SerializedName;
import com.dalrira.common.proguard.NoNeedProguard;

import java.io.Serializable;

public class FilesizeBean implements NoNeedProguard, Serializable {
    @SerializedName("1080x1920")
    public int $1080x1920;
}
