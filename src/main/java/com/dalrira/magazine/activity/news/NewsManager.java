/*
 * Holds public scene id strings, private fixed values and key names, a package-level listener
 * interface with openDetail, and a static instance field; the class declares no methods.
 */
package com.dalrira.magazine.activity.news;

public class NewsManager {
    private static final String TAG = "NewsManager";

    public static final String SCENE_ID_NATIVE_BOTTOM = "nativepage_bottom";
    public static final String SCENE_ID_TOOL = "tool_module";
    public static final String SCENE_ID_NEWS_POST = "news_post";

    private static final String NEWS_MID = "magazine";
    private static final String NEWS_AD_ID = "1459";
    private static final String NEWS_TT_ID = "360oscardmanager";
    private static final String NEWS_REAPER_SUPPLIER_KEY = "reaper_supplier";
    private static final String NEWS_TT_QID_KEY = "toutiao_qid";
    private static final String NEWS_TT_TYPE_ID_KEY = "toutiao_typeid";

    interface NewsListener {

        void openDetail();
    }

    /**
     * volatile makes a write to this shared instance visible to other threads at once.
     */
    private static volatile NewsManager sInstance;


}
