/*
 * Data model for one ad, built by Gson from the ad JSON. It holds display text, images, the
 * landing page, tracking URL lists, and type and timing fields. Gson binds by field name, so the
 * fields must match the JSON keys. The nested ImgListBean defines value equality, so image lists
 * from two separate parses can be compared entry by entry.
 */
package com.dalrira.magazine.keyguard.advert;

import com.dalrira.common.proguard.NoNeedProguard;
import com.dalrira.magazine.keyguard.advert.adapter.IThirdAdCallback;

import java.util.List;

public class InterstitialAdBean implements NoNeedProguard {

    private long expirationTime;
    private TitleBean title;
    /**
     * Chooses the click handling in InstreamAds.clickAdView: 1 opens the landing page, while 2 and
     * 3 are accepted but do nothing.
     */
    private int adType;
    private String desc;
    private int adDuration;
    /**
     * Impression URLs, requested by DisplayCallBack when the ad starts showing.
     */
    private List<String> showUrlList;
    /**
     * Click URLs, requested by Browse after the landing page launches.
     */
    private List<String> clickUrlList;
    /**
     * The landing page opened on click; when it is empty Browse opens nothing. It is also the url
     * field of the show and click statistics.
     */
    private String squeezePageUrl;
    /**
     * DispatcherHandler compares this list between old and new data to decide whether the visible
     * content changed.
     */
    private List<ImgListBean> imgList;
    private List<String> startDownloadUrlList;
    private String sourceTxt;
    private String buttonTxt;

    //第三方广告添加字段
    private IThirdAdCallback iThirdAdCallback;

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getAdDuration() {
        return adDuration;
    }

    public void setAdDuration(int adDuration) {
        this.adDuration = adDuration;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public String getSourceTxt() {
        return sourceTxt;
    }

    public void setSourceTxt(String sourceTxt) {
        this.sourceTxt = sourceTxt;
    }

    public String getButtonTxt() {
        return buttonTxt;
    }

    public void setButtonTxt(String buttonTxt) {
        this.buttonTxt = buttonTxt;
    }

    public TitleBean getTitle() {
        return title;
    }

    public void setTitle(TitleBean title) {
        this.title = title;
    }

    public List<ImgListBean> getImgList() {
        return imgList;
    }

    public void setImgList(List<ImgListBean> imgList) {
        this.imgList = imgList;
    }

    public List<String> getShowUrlList() {
        return showUrlList;
    }

    public void setShowUrlList(List<String> showUrlList) {
        this.showUrlList = showUrlList;
    }

    public List<String> getClickUrlList() {
        return clickUrlList;
    }

    public void setClickUrlList(List<String> clickUrlList) {
        this.clickUrlList = clickUrlList;
    }

    public List<String> getStartDownloadUrlList() {
        return startDownloadUrlList;
    }

    public void setStartDownloadUrlList(List<String> startDownloadUrlList) {
        this.startDownloadUrlList = startDownloadUrlList;
    }

    public String getSqueezePageUrl() {
        return squeezePageUrl;
    }

    public void setSqueezePageUrl(String squeezePageUrl) {
        this.squeezePageUrl = squeezePageUrl;
    }

    public IThirdAdCallback getiThirdAdCallback() {
        return iThirdAdCallback;
    }

    public void setiThirdAdCallback(IThirdAdCallback iThirdAdCallback) {
        this.iThirdAdCallback = iThirdAdCallback;
    }


    /**
     * The title is a nested object that wraps its text, matching a JSON shape of title: {text:
     * ...}.
     */
    public static class TitleBean implements NoNeedProguard {
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public static class ImgListBean implements NoNeedProguard {
        private int height;
        private String url;
        private int width;
        private String md5;
        private int type;

        /**
         * Two entries are equal only when height, width, type, url and md5 all match; md5 counts
         * as equal when null on both sides and as different when null on one side.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ImgListBean)) return false;

            ImgListBean that = (ImgListBean) o;

            if (height != that.height) return false;
            if (width != that.width) return false;
            if (type != that.type) return false;
            if (!url.equals(that.url)) return false;
            return md5 != null ? md5.equals(that.md5) : that.md5 == null;
        }

        @Override
        public int hashCode() {
            // Mixes the same five fields as equals in the usual multiply-by-31 pattern, so equal
            // entries get equal hashes, as hash-based collections require.
            int result = height;
            result = 31 * result + url.hashCode();
            result = 31 * result + width;
            result = 31 * result + (md5 != null ? md5.hashCode() : 0);
            result = 31 * result + type;
            return result;
        }

        @Override
        public String toString() {
            return "ImgListBean{" +
                    "height=" + height +
                    ", url='" + url + '\'' +
                    ", width=" + width +
                    ", md5='" + md5 + '\'' +
                    ", type=" + type +
                    '}';
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

}
