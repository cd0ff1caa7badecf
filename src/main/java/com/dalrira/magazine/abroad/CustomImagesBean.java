/*
 * Plain data object that Gson fills from JSON for one subscribable image type: its type and
 * magazine ids and names, a thumbnail URL and a selection flag. The JSON key "is_select" maps to
 * the field isChoose. toString lists every field for logging.
 */
package com.dalrira.magazine.abroad;

import com.google.gson.annotations.SerializedName;
import com.dalrira.common.proguard.NoNeedProguard;

public class CustomImagesBean implements NoNeedProguard {

    @SerializedName("type_id")
    public int typeId;
    @SerializedName("type_name")
    public String typeName;
    @SerializedName("magazine_id")
    public int magazineId;
    @SerializedName("magazine_name")
    public String magazineName;
    @SerializedName("thumb_url")
    public String thumbUrl;
    /**
     * Keeps the raw integer from the JSON key "is_select"; no conversion to a boolean happens
     * here.
     */
    @SerializedName("is_select")
    public int isChoose;

    @Override
    public String toString() {
        return "CustomImagesBean{" +
                "typeId=" + typeId +
                ", typeName='" + typeName + '\'' +
                ", magazineId=" + magazineId +
                ", magazineName='" + magazineName + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", isChoose='" + isChoose + '\'' +
                '}';
    }

}
