/*
 * Holds seven values, an image id and six strings, which only the nested Builder can set; the
 * class offers getters and no setters, so callers read the values back through those getters.
 */
package com.dalrira.magazine.keyguard;

public class MagazineBottomData {
    /**
     * Stays 0 when the builder never sets it; each string field likewise stays null, because
     * nothing is checked or given a default.
     */
    private int mImgId;
    private String mTitle;
    private String mContent;
    private String mClickUrl;
    private String mClickUrlTitle;
    /**
     * @hide
     **/
    private String mMagazineName;
    /**
     * @hide
     **/
    private String mSourceId;

    public static class Builder {
        /**
         * One instance is created along with the builder and filled in place by each setter, and
         * each setter returns the builder so that calls can chain.
         */
        private final MagazineBottomData mBottomData = new MagazineBottomData();

        public Builder imgId(int imgId) {
            mBottomData.mImgId = imgId;
            return this;
        }

        public Builder title(String title) {
            mBottomData.mTitle = title;
            return this;
        }

        public Builder content(String content) {
            mBottomData.mContent = content;
            return this;
        }

        public Builder clickUrl(String clickUrl) {
            mBottomData.mClickUrl = clickUrl;
            return this;
        }

        /**
         * @Description: set magazine click url title
         */
        public Builder clickUrlTitle(String clickUrlTitle) {
            mBottomData.mClickUrlTitle = clickUrlTitle;
            return this;
        }

        /**
         * @hide
         */
        public Builder magazineName(String magazineName) {
            mBottomData.mMagazineName = magazineName;
            return this;
        }

        /**
         * @hide
         */
        public Builder sourceId(String sourceId) {
            mBottomData.mSourceId = sourceId;
            return this;
        }


        /**
         * Returns that same instance on every call, without a copy, so setter calls made after
         * build() still change the object already returned.
         */
        public MagazineBottomData build() {
            return mBottomData;
        }
    }

    public int getImgId() {
        return mImgId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public String getClickUrl() {
        return mClickUrl;
    }

    /**
     * @hide
     * */
    public String getMagazineName() {
        return mMagazineName;
    }

    /**
     * @hide
     * */
    public String getSourceId() {
        return mSourceId;
    }

    /**
     * @Description: get magazine click url title
     */
    public String getClickUrlTitle() {
        return mClickUrlTitle;
    }
}
