/*
 * A Category copy used as an adapter row. The field-by-field constructor copies the parsed data,
 * and the extra fields carry what only the list needs: nativeXString keeps the native list as JSON
 * so it can be passed as a string extra, and mAdView holds the view for an ad row.
 */
package com.dalrira.magazine.category;

import android.view.View;

import com.google.gson.Gson;

public class CategoryBean extends Category {
    /**
     * Only read for ad rows, where initAdView moves it into the card.
     */
    public View mAdView;
    String nativeXString;

    CategoryBean() {
    }

    CategoryBean(Gson gson, Category category) {
        this.imgId = category.imgId;
        this.isPretty = category.isPretty;
        this.typeId = category.typeId;
        this.dailyId = category.dailyId;
        this.typeName = category.typeName;
        this.sid = category.sid;
        this.title = category.title;
        this.previewUrl = category.previewUrl;
        this.content = category.content;
        this.urlImg = category.urlImg;
        this.urlPv = category.urlPv;
        this.urlClick = category.urlClick;
        this.startTime = category.startTime;
        this.shelvesDate = category.shelvesDate;
        this.endTime = category.endTime;
        this.contentTime = category.contentTime;
        this.source = category.source;
        this.order = category.order;
        this.resourceType = category.resourceType;
        this.md5 = category.md5;
        this.filesize = category.filesize;
        this.urlClickReport = category.urlClickReport;
        this.urlShareReport = category.urlShareReport;
        this.urlCollectReport = category.urlCollectReport;
        this.urlDislikeReport = category.urlDislikeReport;
        this.urlClickTitle = category.urlClickTitle;

        this.urlBgColor = category.urlBgColor;
        this.urlFontColor = category.urlFontColor;

        this.nativeX = category.nativeX;
        // A null native list stores an empty string instead of going through Gson.
        this.nativeXString = category.nativeX == null ? "" : gson.toJson(category.nativeX);
    }

}
