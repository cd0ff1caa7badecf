/*
 * Serializable model for one category item whose fields are filled by Gson from JSON keys named in
 * each SerializedName annotation. It also holds three view-type constants and an unannotated mType
 * field.
 */
package com.dalrira.magazine.category;

import com.google.gson.annotations.SerializedName;
import com.dalrira.common.proguard.NoNeedProguard;

import java.io.Serializable;
import java.util.List;

public class Category implements NoNeedProguard, Serializable {
    /**
     * Package-private view-type codes 1001, 1002 and 1003 for normal, ad and footer rows.
     */
    interface ITEM_TYPE {
        int ITEM_TYPE_NORMAL = 1001;
        int ITEM_TYPE_AD     = 1002;
        int ITEM_TYPE_FOOTER = 1003;
    }

    @SerializedName("filesize")
    public FilesizeBean filesize;
    @SerializedName("url_img")
    public String urlImg;
    @SerializedName("md5")
    public String md5;
    @SerializedName("source")
    public String source;
    @SerializedName("resource_type")
    public String resourceType;
    @SerializedName("is_pretty")
    public int isPretty;
    @SerializedName("type_id")
    public int typeId;
    @SerializedName("url_click_report")
    public String urlClickReport;
    @SerializedName("daily_id")
    public int  dailyId;
    @SerializedName("sid")
    public int  sid;
    @SerializedName("img_id")
    public int imgId;
    @SerializedName("url_pv")
    public String urlPv;
    @SerializedName("url_click")
    public String  urlClick;
    @SerializedName("url_click_title")
    public String urlClickTitle;
    @SerializedName("url_font_color")
    public String urlFontColor ;
    @SerializedName("order")
    public String order;
    @SerializedName("title")
    public String title;
    @SerializedName("url_share_report")
    public String urlShareReport;
    @SerializedName("preview_img")
    public String previewUrl;
    @SerializedName("url_collect_report")
    public String urlCollectReport;
    @SerializedName("type_name")
    public String typeName;
    /**
     * These time fields are ints while contentTime is a long, so they follow whatever units the
     * JSON supplies without conversion.
     */
    @SerializedName("shelves_date")
    public int shelvesDate;
    @SerializedName("end_time")
    public int endTime;
    @SerializedName("start_time")
    public int startTime;
    @SerializedName("content")
    public String content;
    @SerializedName("url_dislike_report")
    public String urlDislikeReport;
    @SerializedName("content_time")
    public long contentTime;
    /**
     * The JSON key is native, a Java keyword, so the field takes a different name.
     */
    @SerializedName("native")
    public List<NativeBean> nativeX;
    @SerializedName("url_bg_color")
    public String urlBgColor;

    /**
     * Without an annotation Gson reads this from an mType key if present; otherwise it stays 0.
     */
    public int    mType;
}
