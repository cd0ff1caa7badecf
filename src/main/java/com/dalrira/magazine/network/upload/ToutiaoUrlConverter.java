/*
 * Turns a behaviour's report url into the final request url by appending query parameters the url
 * does not already carry. convert chooses an appender by behaviour kind. pv and click may add
 * duration and time, pv also adds show_type, and share, collect and dislike add only time; any
 * other kind gets the url back unchanged. Each appender builds the suffix first and then puts the
 * url from mBehaviourData in front of it, reading that data without changing it.
 */
package com.dalrira.magazine.network.upload;

/**
 * 头条
 */

class ToutiaoUrlConverter extends UrlConverter {

    ToutiaoUrlConverter(final BehaviourData behaviourData) {
        super(behaviourData);
    }

    @Override
    public String convert() {
        final String behaviour = mBehaviourData.getBehaviour();
        // behaviour must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (behaviour) {
            case "pv":
                return contertPvReportUrl();

            case "click":
                return contertClickReportUrl();

            case "share":
                return contertShareReportUrl();

            case "collect":
                return contertCollectReportUrl();

            case "dislike":
                return contertDislikeReportUrl();

            default:
                break;
        }

        return mBehaviourData.getUrl();
    }

    /**
     * 点击上报
     * @return Url
     */
    public String contertClickReportUrl() {
        final StringBuilder sb = new StringBuilder();
        final String url = mBehaviourData.getUrl();

        // duration
        final long duration = mBehaviourData.getDuration();
        // Both guards are substring tests on the whole url, so a name already present suppresses
        // the append. This keeps a second conversion of an already converted url from duplicating
        // parameters. A zero duration is left out.
        if (duration != 0 && !url.contains("duration=")) {
            sb.append("&").append("duration=").append(duration);
        }

        // time
        if (!url.contains("time=")) {
            // createTime is in milliseconds and is sent as whole seconds, so 12345678 ms becomes
            // time=12345. Each parameter is joined with '&', so the url is expected to already
            // hold a query string.
            sb.append("&").append("time=")
                    .append(mBehaviourData.getCreateTime() / 1000);
        }

        // Putting the url at index 0 after the suffix is built gives url + suffix.
        sb.insert(0, mBehaviourData.getUrl());
        return sb.toString();
    }

    /**
     * 收藏上报
     * @return Url
     */
    public String contertCollectReportUrl() {
        final StringBuilder sb = new StringBuilder();

        // time
        if (!mBehaviourData.getUrl().contains("time=")) {
            sb.append("&").append("time=")
                    .append(mBehaviourData.getCreateTime() / 1000);
        }

        sb.insert(0, mBehaviourData.getUrl());
        return sb.toString();
    }

    /**
     * 负反馈上报
     * @return Url
     */
    public String contertDislikeReportUrl() {
        final StringBuilder sb = new StringBuilder();

        // time
        if (!mBehaviourData.getUrl().contains("time=")) {
            sb.append("&").append("time=")
                    .append(mBehaviourData.getCreateTime() / 1000);
        }

        sb.insert(0, mBehaviourData.getUrl());
        return sb.toString();
    }

    /**
     * 分享上报
     * @return Url
     */
    public String contertShareReportUrl() {
        final StringBuilder sb = new StringBuilder();

        // time
        if (!mBehaviourData.getUrl().contains("time=")) {
            sb.append("&").append("time=")
                    .append(mBehaviourData.getCreateTime() / 1000);
        }

        sb.insert(0, mBehaviourData.getUrl());
        return sb.toString();
    }

    /**
     * pv上报
     * @return Url
     */
    public String contertPvReportUrl() {
        final StringBuilder sb = new StringBuilder();
        final String url = mBehaviourData.getUrl();

        // duration
        final long duration = mBehaviourData.getDuration();
        if (duration != 0 && !url.contains("duration=")) {
            sb.append("&").append("duration=").append(duration);
        }

        // time
        if (!url.contains("time=")) {
            sb.append("&").append("time=")
                    .append(mBehaviourData.getCreateTime() / 1000);
        }

        // show_type
        int showType;
        final String showTypeStr = mBehaviourData.getShowType();
        // Maps the show type to a number: screen_off gives 0, left or right give 1, and anything
        // else (null, or the empty default) gives -1, which means no show_type parameter. Example:
        // a?x=1 with duration 500, createTime 2000 and showType left becomes
        // a?x=1&duration=500&time=2&show_type=1.
        if ("screen_off".equals(showTypeStr)) {
            showType = 0;
        } else if ("left".equals(showTypeStr) || "right".equals(showTypeStr)) {
            showType = 1;
        } else {
            showType = -1;
        }
        if (showType != -1 && !url.contains("show_type=")) {
            sb.append("&").append("show_type=").append(showType);
        }

        sb.insert(0, mBehaviourData.getUrl());
        return sb.toString();
    }

}
