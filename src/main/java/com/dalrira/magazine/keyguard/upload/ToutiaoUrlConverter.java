/*
 * Builds the report URL for records handled by this converter by choosing a per-behaviour method
 * that appends query parameters to the stored URL. Every known behaviour adds a time parameter in
 * seconds; click and pv also add the duration, and pv adds a numeric show type. A parameter is
 * skipped when its name already appears anywhere in the URL, and each addition starts with "&", so
 * it follows an existing query string.
 */
package com.dalrira.magazine.keyguard.upload;

class ToutiaoUrlConverter extends UrlConverter {

    ToutiaoUrlConverter(BehaviourData behaviourData) {
        super(behaviourData);
    }

    @Override
    public String convert() {
        String url;
        // Unrecognised behaviour names fall to the default branch and keep the URL unchanged.
        switch (mBehaviourData.getBehaviour()) {
            case "click":
                url = contertClickReportUrl();
                break;
            case "collect":
                url = contertCollectReportUrl();
                break;
            case "dislike":
                url = contertDislikeReportUrl();
                break;
            case "share":
                url = contertShareReportUrl();
                break;
            case "pv":
                url = contertPvReportUrl();
                break;
            default:
                url = mBehaviourData.getUrl();
                break;
        }
        return url;
    }


    /**
     * Example: URL "…?a=1", duration 3500 and createTime 12345678 give
     * "…?a=1&duration=3500&time=12345".
     */
    public String contertClickReportUrl() {
        StringBuilder urlExt = new StringBuilder();
        String urlOrg = mBehaviourData.getUrl();
        long duration = mBehaviourData.getDuration();
        // A duration of 0 is treated as unset and adds nothing.
        if (duration != 0 && !urlOrg.contains("duration=")) {
            urlExt.append("&");
            urlExt.append("duration=");
            urlExt.append(duration);
        }

        // Plain substring test, so any parameter whose name ends in "time=" also suppresses this
        // one.
        if (!urlOrg.contains("time=")) {
            urlExt.append("&");
            urlExt.append("time=");
            // Integer division truncates milliseconds to whole seconds.
            urlExt.append(mBehaviourData.getCreateTime() / 1000);
        }

        return mBehaviourData.getUrl() + urlExt;
    }

    /**
     * Collect, dislike and share reports only gain the time parameter.
     */
    public String contertCollectReportUrl() {
        StringBuilder urlExt = new StringBuilder();

        if (!mBehaviourData.getUrl().contains("time=")) {
            urlExt.append("&");
            urlExt.append("time=");
            urlExt.append(mBehaviourData.getCreateTime() / 1000);
        }

        return mBehaviourData.getUrl() + urlExt;
    }


    public String contertDislikeReportUrl() {
        StringBuilder urlExt = new StringBuilder();
        if (!mBehaviourData.getUrl().contains("time=")) {
            urlExt.append("&");
            urlExt.append("time=");
            urlExt.append(mBehaviourData.getCreateTime() / 1000);
        }

        return mBehaviourData.getUrl() + urlExt;
    }

    public String contertShareReportUrl() {
        StringBuilder urlExt = new StringBuilder();
        if (!mBehaviourData.getUrl().contains("time=")) {
            urlExt.append("&");
            urlExt.append("time=");
            urlExt.append(mBehaviourData.getCreateTime() / 1000);
        }

        return mBehaviourData.getUrl() + urlExt;
    }


    /**
     * Same duration and time handling as click, plus a show type code derived from the stored text
     * value.
     */
    public String contertPvReportUrl() {
        StringBuilder urlExt = new StringBuilder();
        String urlOrg = mBehaviourData.getUrl();
        long duration = mBehaviourData.getDuration();
        if (duration != 0 && !urlOrg.contains("duration=")) {
            urlExt.append("&");
            urlExt.append("duration=");
            urlExt.append(duration);
        }

        if (!urlOrg.contains("time=")) {
            urlExt.append("&");
            urlExt.append("time=");
            urlExt.append(mBehaviourData.getCreateTime() / 1000);
        }

        String showType = mBehaviourData.getShowType();
        // 0- screen off ; 1- slide to left or right. -1- unknown
        int showTypeInt = -1;
        // "screen_off" maps to 0, "left" or "right" to 1, and anything else, including null, stays
        // -1 and adds no parameter.
        if ("screen_off".equals(showType)) {
            showTypeInt = 0;
        } else if ("left".equals(showType) || "right".equals(showType)) {
            showTypeInt = 1;
        }
        if (showTypeInt != -1 && !urlOrg.contains("show_type=")) {
            urlExt.append("&");
            urlExt.append("show_type=");
            urlExt.append(showTypeInt);
        }

        return mBehaviourData.getUrl() + urlExt;
    }

}
