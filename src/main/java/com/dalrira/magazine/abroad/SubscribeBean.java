/*
 * Gson model of the subscription list response fetched by SubscribeLoader and consumed by
 * SubscribeResponse. The top level carries the status fields, server ip and time, the data
 * payload, and the last_up_t and zone pair that SubscribeResponse stores as the "list" timestamp.
 * data wraps the category entries as CustomImagesBean objects inside DataBean; if data is absent
 * from the JSON it stays null, a case SubscribeResponse checks.
 */
package com.dalrira.magazine.abroad;

import com.google.gson.annotations.SerializedName;
import com.dalrira.common.proguard.NoNeedProguard;

import java.util.List;

public class SubscribeBean implements NoNeedProguard {

    /**
     * result : true
     * err_code : 0
     * err_msg :
     * ip :
     * time : 1490605810
     * data : {"custom_type":"0","custom_name":"6price","custom_images":[{"type_name":"Travel","type_id":"100","magazine_id":100,"magazine_name":"Travel","width":854,"height":480,"is_choose":"0","magazine_desc":"","order_type":"1","url_assets":""},{"type_name":"Nature","type_id":"101","magazine_id":101,"magazine_name":"Nature","width":854,"height":480,"is_choose":"0","magazine_desc":"","order_type":"2","url_assets":""},{"type_name":"Animal","type_id":"102","magazine_id":102,"magazine_name":"Animal","width":854,"height":480,"is_choose":"0","magazine_desc":"","order_type":"3","url_assets":""},{"type_name":"Food","type_id":"103","magazine_id":103,"magazine_name":"Food","width":854,"height":480,"is_choose":"0","magazine_desc":"","order_type":"4","url_assets":""},{"type_name":"Festval","type_id":"104","magazine_id":104,"magazine_name":"Festval","width":854,"height":480,"is_choose":"0","magazine_desc":"","order_type":"5","url_assets":""},{"type_name":"Architect","type_id":"105","magazine_id":206,"magazine_name":"Architect","width":854,"height":480,"is_choose":"0","magazine_desc":"","order_type":"6","url_assets":""}]}
     * last_up_t : 1490605810
     * zone : CN
     */

    @SerializedName("result")
    public boolean result;
    @SerializedName("err_code")
    public int errCode;
    @SerializedName("err_msg")
    public String errMsg;
    @SerializedName("ip")
    public String ip;
    /**
     * Read as an int; the separate last_up_t below is the value kept for later requests.
     */
    @SerializedName("time")
    public int time;
    @SerializedName("data")
    public DataBean data;
    /**
     * Copied by SubscribeResponse into a Timestamps entry with prefix "list".
     */
    @SerializedName("last_up_t")
    public long lastUpTime;
    /**
     * Paired with last_up_t in the same Timestamps entry, and SharedPref skips entries whose zone
     * is empty.
     */
    @SerializedName("zone")
    public String zone;

    /**
     * Holds the payload under data; custom_images becomes the list SubscribeResponse merges into
     * the screen's entries and passes to Helper.updateSSTable, and an empty or missing list makes
     * it stop before either step.
     */
    public static class DataBean implements NoNeedProguard {

        /**
         * custom_type : 0
         * custom_name : 6price
         * custom_images : [{"type_name":"Travel","type_id":"100","magazine_id":100,"magazine_name":"Travel","width":854,"height":480,"is_choose":"0","magazine_desc":"","order_type":"1","url_assets":""},{"type_name":"Nature","type_id":"101","magazine_id":101,"magazine_name":"Nature","width":854,"height":480,"is_choose":"0","magazine_desc":"","order_type":"2","url_assets":""},{"type_name":"Animal","type_id":"102","magazine_id":102,"magazine_name":"Animal","width":854,"height":480,"is_choose":"0","magazine_desc":"","order_type":"3","url_assets":""},{"type_name":"Food","type_id":"103","magazine_id":103,"magazine_name":"Food","width":854,"height":480,"is_choose":"0","magazine_desc":"","order_type":"4","url_assets":""},{"type_name":"Festval","type_id":"104","magazine_id":104,"magazine_name":"Festval","width":854,"height":480,"is_choose":"0","magazine_desc":"","order_type":"5","url_assets":""},{"type_name":"Architect","type_id":"105","magazine_id":206,"magazine_name":"Architect","width":854,"height":480,"is_choose":"0","magazine_desc":"","order_type":"6","url_assets":""}]
         */

        @SerializedName("custom_type")
        public String customType;
        @SerializedName("custom_name")
        public String customName;
        @SerializedName("custom_images")
        public List<CustomImagesBean> customImages;

        /**
         * customImages is printed through each element's own toString.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "customType='" + customType + '\'' +
                    ", customName='" + customName + '\'' +
                    ", customImages=" + customImages +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Omits lastUpTime, so log output from this method does not show the stored time.
        return "SubscribeBean{" +
                "result=" + result +
                ", errCode=" + errCode +
                ", errMsg='" + errMsg + '\'' +
                ", ip='" + ip + '\'' +
                ", time=" + time +
                ", data=" + data +
                ", zone=" + zone +
                '}';
    }
}
