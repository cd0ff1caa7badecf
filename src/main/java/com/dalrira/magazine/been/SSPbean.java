/*
 * A magazine record mapped to table "t_ss" through the Column, ID and TableName annotations. It is
 * also a DownloadItem, and the inherited accessors map onto its own fields: image id and type id
 * both come from type_id, and the image URL comes from thumb_url. setImg_id and setUrl_img do
 * nothing, and getMd5 and getResource_type return null. equals and hashCode use the same five
 * identity fields and ignore the counters, status and local path.
 */
package com.dalrira.magazine.been;

import com.dalrira.magazine.annotation.Column;
import com.dalrira.magazine.annotation.ID;
import com.dalrira.magazine.annotation.TableName;
import com.dalrira.magazine.utils.ImageLoaderContract;
import com.dalrira.magazine.widget.DownloadItem;

import java.util.Objects;

@TableName("t_ss")
public class SSPbean extends DownloadItem {

    /**
     * Marked autoincrement; it is not part of equals or hashCode, so a record with an id can equal
     * one without.
     */
    @Column("id")
    @ID(autoincrement = true)
    private int id;
    @Column("magazine_id")
    private int magazine_id;//杂志 ID
    @Column("magazine_name")
    private String magazine_name;//杂志名
    @Column("type_id")
    private int type_id = 0;//杂志分类 ID
    @Column("type_name")
    private String type_name;//杂志分类名
    @Column("needdown_num")
    private int needdown_num =0;//需下载图数量
    @Column("down_progress")
    private int down_progress; //下载进度
    @Column("down_status")
    private String down_status;//下载状态
    /**
     * Kept as formatted text rather than a number; the default uses the same "yyyy年MM月dd日
     * HH:mm:ss" shape a real value would.
     */
    @Column("begin_time")
    private String begin_time ="1970年01月01日 00:00:00";//语刊发布时间
    @Column("down_time")
    private String down_time; //下载时间
    @Column("update_time")
    private long update_time = 0 ;//杂志更新时间
    @Column("thumb_url")
    private String thumb_url; //缩略图地址
    @Column("url_local")
    private String url_local; //缩略图地址 本地
    @Column("is_choose")
    private int is_choose;
    @Column("num_share")
    private int num_share = 0;//杂志分享数
    @Column("num_zan")
    private int num_zan = 0;//杂志点赞数
    @Column("num_collection")
    private int num_collection = 0;//杂志收藏数
    @Column("subscribe_count")
    private long subscribe_count;
    /**
     * Defaults to an empty string rather than null.
     */
    @Column("sid_list")
    private String sid_list = "";//语刊的sid list
    private int order_type = 0;//订阅类型
    @Column("is_default")
    private int is_default = 0;//是否默认


    /**
     * The getter keeps this spelling and pairs with setOrderType below.
     */
    public int getOrderTpey() {
        return order_type;
    }

    public void setOrderType(int order_tpey) {
        this.order_type = order_tpey;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMagazine_id() {
        return magazine_id;
    }

    public void setMagazine_id(int magazine_id) {
        this.magazine_id = magazine_id;
    }

    public String getMagazine_name() {
        return magazine_name;
    }

    public void setMagazine_name(String magazine_name) {
        this.magazine_name = magazine_name;
    }


    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public String getUrl_local() {
        return url_local;
    }

    /**
     * The result depends on ImageLoaderContract.prefix and is recomputed from the current
     * url_local on each call.
     */
    public String getPrefixedUrl_local() {
        return ImageLoaderContract.prefix(url_local);
    }

    public void setUrl_local(String url_local) {
        this.url_local = url_local;
    }


    @Override
    public int getType_id() {
        return type_id;
    }

    /**
     * Returns type_id, so DownloadItem callers see the image id and type id as the same value.
     */
    @Override
    public int getImg_id() {
        return type_id;
    }

    /**
     * Comes from thumb_url; to change it, call setThumb_url, because setUrl_img ignores its
     * argument.
     */
    @Override
    public String getUrl_img() {
        return thumb_url;
    }

    @Override
    public void setType_id(int type_id) {
        this.type_id = type_id;
    }


    /**
     * Ignores the argument; getImg_id keeps returning type_id, which only setType_id changes.
     */
    @Override
    public void setImg_id(int img_id) {

    }

    /**
     * Ignores the argument; getUrl_img keeps returning thumb_url.
     */
    @Override
    public void setUrl_img(String url_img) {

    }


    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }


    public String getDown_status() {
        return down_status;
    }

    public void setDown_status(String down_status) {
        this.down_status = down_status;
    }

    public int getIs_choose() {
        return is_choose;
    }

    public void setIs_choose(int is_choose) {
        this.is_choose = is_choose;
    }

    public long getSubscribe_count() {
        return subscribe_count;
    }

    public void setSubscribe_count(long subscribe_count) {
        this.subscribe_count = subscribe_count;
    }

    public int getNum_share() {
        return num_share;
    }

    public void setNum_share(int num_share) {
        this.num_share = num_share;
    }

    public int getNum_zan() {
        return num_zan;
    }

    public void setNum_zan(int num_zan) {
        this.num_zan = num_zan;
    }

    public int getNum_collection() {
        return num_collection;
    }

    public void setNum_collection(int num_collection) {
        this.num_collection = num_collection;
    }

    public int getNeeddown_num() {
        return needdown_num;
    }

    public void setNeeddown_num(int needdown_num) {
        this.needdown_num = needdown_num;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getSid_list() {
        return sid_list;
    }

    public void setSid_list(String sid_list) {
        this.sid_list = sid_list;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }


    /**
     * Compares magazine_id, type_id, magazine_name, type_name and thumb_url; Objects.equals treats
     * two nulls as equal. For example, two records for the same magazine that differ only in
     * down_progress or url_local are equal. The instanceof check lets a subclass instance compare
     * equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SSPbean)) return false;
        SSPbean sspBean = (SSPbean) o;
        return magazine_id == sspBean.magazine_id &&
                type_id == sspBean.type_id &&
                Objects.equals(magazine_name, sspBean.magazine_name) &&
                Objects.equals(type_name, sspBean.type_name) &&
                Objects.equals(thumb_url, sspBean.thumb_url);
    }

    /**
     * Uses the same five fields as equals, as the equals/hashCode contract requires; change both
     * together. Changing one of these fields while the bean is a HashSet element or HashMap key
     * changes its hash, and the entry can no longer be found.
     */
    @Override
    public int hashCode() {
        return Objects.hash(magazine_id, magazine_name, type_id, type_name, thumb_url);
    }

    /**
     * Always returns null for this record type.
     */
    @Override
    public String getMd5() {
        return null;
    }

    @Override
    public String getResource_type() {
        return null;
    }

    /**
     * Includes order_type and down_progress, which have no column-free or public accessor
     * counterpart here beyond the order_type getter and setter.
     */
    @Override
    public String toString() {
        return "SSPbean{" +
                "id=" + id +
                ", magazine_id=" + magazine_id +
                ", magazine_name='" + magazine_name + '\'' +
                ", type_id=" + type_id +
                ", type_name='" + type_name + '\'' +
                ", needdown_num=" + needdown_num +
                ", down_progress=" + down_progress +
                ", down_status='" + down_status + '\'' +
                ", begin_time='" + begin_time + '\'' +
                ", down_time='" + down_time + '\'' +
                ", update_time=" + update_time +
                ", thumb_url='" + thumb_url + '\'' +
                ", url_local='" + url_local + '\'' +
                ", is_choose=" + is_choose +
                ", num_share=" + num_share +
                ", num_zan=" + num_zan +
                ", num_collection=" + num_collection +
                ", subscribe_count=" + subscribe_count +
                ", sid_list='" + sid_list + '\'' +
                ", order_type=" + order_type +
                ", is_default=" + is_default +
                '}';
    }
}
