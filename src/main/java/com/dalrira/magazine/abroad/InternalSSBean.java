/*
 * Gson model of one subscription category, with each public field filled from the JSON key in its
 * SerializedName annotation, so renaming a field keeps the mapping while changing an annotation
 * breaks it.
 */
package com.dalrira.magazine.abroad;

import com.google.gson.annotations.SerializedName;
import com.dalrira.common.proguard.NoNeedProguard;

public class InternalSSBean implements NoNeedProguard {
    @SerializedName("magazine_id")
    public int magazineId;
    @SerializedName("magazine_name")
    public String magazineName;
    @SerializedName("order_type")
    public int orderType;
    @SerializedName("type_id")
    public int typeId;
    @SerializedName("type_name")
    public String typeName;
    @SerializedName("url_assets")
    public String urlAssets;
    @SerializedName("thumb_url")
    public String thumbUrl;
    @SerializedName("is_choose")
    public int isChoose;
}
