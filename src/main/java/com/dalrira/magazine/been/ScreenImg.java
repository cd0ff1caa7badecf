/*
 * Holds one screen image's data for display and download: ids, local, asset and remote URLs,
 * download progress and status, text, a time window, numeric flags, colors, palette, an attached
 * advert and a decoded bitmap. As a DownloadItem subclass, it hands the download base its image
 * id, type id, image URL, md5 and resource type through the overridden accessors. A single
 * pageType field decides whether the item is a magazine page, a wallpaper or an introduction page.
 * Equality and hashing use only img_id and url_local, so two records with the same id and local
 * file count as one item.
 */
package com.dalrira.magazine.been;

import android.graphics.Bitmap;

import com.dalrira.magazine.keyguard.advert.Advert;
import com.dalrira.magazine.linkmask.palette.PaletteColor;
import com.dalrira.magazine.utils.ImageLoaderContract;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.widget.DownloadItem;

import java.util.Objects;

/**
 * DATA BEEN
 * **/

public class ScreenImg extends DownloadItem {
    private int id;
    private int img_id;
    /**
     * url_local is the only URL that takes part in equals and hashCode, and getPrefixedUrl_local
     * derives its value from it; url_assets is stored and returned unchanged.
     */
    private String url_local,url_assets;
    private String url_pv;
    private long down_progress;
    private int down_status;
    private String title;
    private String content;
    private String url_click,url_click_title;
    private long start_time,end_time;
    private int img_type;
    /**
     * These flags are ints rather than booleans, so callers compare them against numbers; nothing
     * in this class limits them to 0 or 1.
     */
    private int is_show,is_zan,is_collection,isResident;
    private int TextColor;
    private long create_time;
    private String bgcolor;
    private String lable_advert,lable_advert_url;
    private String music;
    private int type_id;
    private String type_name;
    private String url_img;
    private long shelves_data;
    private int order;
    private int magazine_id;
    private String tag_list;
    private String resource_type;

    /**
     * Read and written through getPretty and setPretty; the class attaches no meaning to its
     * values.
     */
    private int isPretty;

    public int getPretty() {
        return isPretty;
    }
    public void setPretty(int pretty) {
        isPretty = pretty;
    }

    /**
     * Package-private and separate from the int state field below; setting one never updates the
     * other.
     */
    boolean isLoad;

    public boolean isLoad() {
        return isLoad;
    }

    public void setLoad(boolean load) {
        isLoad = load;
    }

    private String cover_url;

    private String native_data;
    private long content_time;

    public void setNative_data(String native_data) {
        this.native_data = native_data;
    }

    public String getNative_data() {
        return native_data;
    }

    public long getContent_time() {
        return content_time;
    }
    public void setContent_time(long contentTime) {
        content_time=contentTime;
    }

    /**
     * Overrides the DownloadItem accessor, so the download base reads this img_id, the same value
     * that equals and hashCode compare.
     */
    @Override
    public int getImg_id() {
        return img_id;
    }

    /**
     * Changing img_id after the object sits in a hash-based collection changes its hash code, so
     * remove it first and re-add it afterwards.
     */
    @Override
    public void setImg_id(int imgId) {
        img_id=imgId;
    }

    @Override
    public int getType_id() {
        return type_id;
    }

    @Override
    public void setType_id(int magazine_type_id) {
        type_id=magazine_type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String magazine_type_name) {

        type_name=magazine_type_name;
    }

    @Override
    public String getUrl_img() {

        return url_img;
    }

    @Override
    public void setUrl_img(String magazine_img_url) {
        url_img=magazine_img_url;
    }
    
    public String getUrl_local() {
    	return url_local;
    }
    
    /**
     * Like setImg_id, this changes equality and the hash code, and it also changes what
     * getPrefixedUrl_local returns.
     */
    public void setUrl_local(String url) {
    	url_local=url;
    }
    
    public String getUrl_assets() {
    	return url_assets;
    }
    
    public void setUrl_assets(String url) {
    	url_assets = url;
    }

    public String getUrl_pv() {
        return url_pv;
    }

    public void setUrl_pv(String url) {
        url_pv=url;
    }

    public long getDown_progress() {
        return down_progress;
    }

    public void setDown_progress(long progress) {
        down_progress=progress;
    }

    public int getDown_status() {
        return down_status;
    }

    public void setDown_status(int status) {
        down_status=status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String string) {
        title=string;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String text) {
        content=text;
    }
    
    public String getUrl_click() {
        return url_click;
    }

    public void setUrl_click(String url) {
        url_click=url;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long startTime) {
        start_time=startTime;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long endTime) {
        end_time=endTime;
    }

    public int getImg_type() {
        return img_type;
    }

    public void setImg_type(int imgType) {
        img_type=imgType;
    }

    public int getIs_show() {
        return is_show;
    }

    public void setIs_show(int isShow) {
        is_show=isShow;
    }

    public int getIs_zan() {
        return is_zan;
    }

    public void setIs_zan(int isZan) {
        is_zan=isZan;
    }

    public int getIs_collection() {
        return is_collection;
    }

    public void setIs_collection(int isCollection) {
        is_collection=isCollection;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long createTime) {
        create_time=createTime;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String color) {
        bgcolor=color;
    }

    public String getMusic() {
        return music;
    }
    public void setMusic(String musicUrl) {
        music=musicUrl;
    }

    public void setOrder(int param) {
        order = param;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Defaults to true, so an item is shareable until a caller turns it off.
     */
    private boolean shareable = true;
    public boolean isShareable() {
        return shareable;
    }

    public void setShareable(boolean sharable) {
        this.shareable = sharable;
    }

    public int getMagazine_id() {
        return magazine_id;
    }

    public void setMagazine_id(int magazine_id) {
        this.magazine_id = magazine_id;
    }

    public int getDaily_id() {
        return daily_id;
    }

    public void setDaily_id(int daily_id) {
        this.daily_id = daily_id;
    }


    private int daily_id;

    public int getZan_num() {
        return zan_num;
    }

    public void setZan_num(int zan_num) {
        this.zan_num = zan_num;
    }

    private int zan_num;

    public String getMagazine_name() {
        return magazine_name;
    }

    public void setMagazine_name(String magazine_name) {
        this.magazine_name = magazine_name;
    }

    private String magazine_name;

    public long getShelves_data() {
        return shelves_data;
    }

    public void setShelves_data(long shelves_data) {
        this.shelves_data = shelves_data;
    }

    public int getForced_push() {
        return forced_push;
    }

    public void setForced_push(int forced_push) {
        this.forced_push = forced_push;
    }

    private int forced_push;

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getUrl_click_title() {
        return url_click_title;
    }

    public void setUrl_click_title(String url_click_title) {
        this.url_click_title = url_click_title;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Marked transient so serializers that honour the modifier skip the decoded pixels; after such
     * a round trip this field is null until set again.
     */
    private transient  Bitmap bitmap;

    public int getTextColor() {
        return TextColor;
    }

    public void setTextColor(int try_colorString) {
        TextColor=try_colorString;
    }

    /**
     * Meant to hold one of the STATE_ constants below, but setState stores any int it is given
     * without checking.
     */
    private int state;
    public static int STATE_IDLE = 0;
    public static int STATE_LOADING = 1;
    public static int STATE_LOADED = 2;

    public int getState() {
        return state;
    }

    public void setState(int isLoad) {
        this.state = isLoad;
    }

    private boolean needshow;

    public boolean isNeedshow() {
        return needshow;
    }

    public void setNeedshow(boolean needshow) {
        this.needshow = needshow;
    }

    /**
     * Selection flag, starting false, changed only through setChecked.
     */
    private boolean isChecked;

    // Page Data Type.

    public static int PAGE_TYPE_MAGAZINE = 0;

    public static int PAGE_TYPE_WALLPAPER = 1;

    public static int PAGE_TYPE_INTRODUCTION = 2;

    /**
     * Starts as a magazine page; the wallpaper and introduction helpers overwrite this one field,
     * so an item has exactly one page type at a time.
     */
    private int pageType = PAGE_TYPE_MAGAZINE;

    /**
     * Shortcut for setPageType(PAGE_TYPE_WALLPAPER); isWallpaper then returns true and
     * isIntroduction returns false.
     */
    public void setIsWallpaper() {
        setPageType(PAGE_TYPE_WALLPAPER);
    }

    public boolean isWallpaper() {
        return getPageType() == PAGE_TYPE_WALLPAPER;
    }

    /**
     * Reached through getInsertAd and setInsertAd, and printed by toString.
     */
    private Advert advert;

    public Advert getInsertAd() {
        return advert;
    }

    public void setInsertAd(Advert insertAd) {
        this.advert = insertAd;
    }

    public boolean isIntroduction() {
        return getPageType() == PAGE_TYPE_INTRODUCTION;
    }

    public void setIsIntroduction() {
        setPageType(PAGE_TYPE_INTRODUCTION);
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public int getPageType() {
        return pageType;
    }

    public String getTag_list() {
        return tag_list;
    }

    public void setTag_list(String tag_list) {
        this.tag_list = tag_list;
    }

    public int getIsResident() {
        return isResident;
    }

    public void setIsResident(int isResident) {
        this.isResident = isResident;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    private PaletteColor mPalette;

    public PaletteColor getPalette() {
        return mPalette;
    }

    public void setPalette(PaletteColor color) {
        this.mPalette = color;
    }

    private int sid;
    private String source;

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getSid() {
        return sid;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    private String md5;

    /**
     * Overrides the DownloadItem accessor, so the md5 set here is the one the download base
     * receives.
     */
    @Override
    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    @Override
    public String getResource_type() {
        return resource_type;
    }

    public void setResource_type(String resource_type) {
        this.resource_type = resource_type;
    }

    /**
     * Passes url_local through ImageLoaderContract.prefix on every call and leaves url_local
     * itself unchanged.
     */
    public String getPrefixedUrl_local() {
        return ImageLoaderContract.prefix(url_local);
    }

    private String deeplink_url;

    public void setDeeplinkUrl(String deeplink_url) {
        this.deeplink_url = deeplink_url;
    }

    public String getDeeplinkUrl() {
        return deeplink_url;
    }

    /**
     * Starts as an empty string, not null, and is independent of the int img_id; getImageId
     * derives its text from img_id instead.
     */
    private String imagIdStr = "";

    public String getImag_id_str() {
        return imagIdStr;
    }

    public void setImag_id_str(String imag_id_str) {
        this.imagIdStr = imag_id_str;
    }

    /**
     * Starts as "unknown" until setShowType replaces it.
     */
    private String show_type = "unknown";

    public String getShowType() {
        return show_type;
    }

    public void setShowType(String showType) {
        show_type = showType;
    }

    /**
     * Defaults to true, so an item counts as exposed unless a caller clears the flag.
     */
    private boolean exposure = true;

    public boolean isExposure() {
        return exposure;
    }

    public void setExposure(boolean exposure) {
        this.exposure = exposure;
    }

    /**
     * Builds the decimal text of getImg_id, so an img_id of 42 gives "42"; if that call throws,
     * the stack trace is logged and "" is returned.
     */
    public String getImageId() {
        try{
            return String.valueOf(getImg_id());
        }catch (Exception e){
            NLog.printStackTrace(e);
        }
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o){
            return true;
        }
        // Compares exact runtime classes, so an instance of a subclass never equals a plain
        // ScreenImg even when both fields match.
        if (o == null || getClass() != o.getClass()){
            return false;
        }
        ScreenImg screenImg = (ScreenImg) o;
        // Title, URLs other than url_local and every other field are ignored, so two items with
        // img_id 7 and the same url_local are equal even if their titles differ.
        return img_id == screenImg.img_id && Objects.equals(url_local, screenImg.url_local);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps equal objects on equal hash
        // codes.
        return Objects.hash(img_id, url_local);
    }

    @Override
    public String toString() {
        // Prints only img_id, url_local and the advert's own toString, not the rest of the record.
        return "ScreenImg{" +
                "img_id=" + img_id +
                ", url_local='" + url_local + '\'' +
                ", advert=" + advert +
                '}';
    }
}
