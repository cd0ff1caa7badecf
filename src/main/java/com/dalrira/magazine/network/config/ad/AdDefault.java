/*
 * Holds the built-in ad ids, intervals and JSON settings used when no config value has been
 * stored. Also holds the CLOSE marker that config parsing writes for a switched-off ad. Lookups
 * take a boolean to choose the activity or the plain variant.
 */
package com.dalrira.magazine.network.config.ad;

public class AdDefault {

    /**
     * Written in place of an empty config value; readers compare against it to treat the ad as
     * off.
     */
    public static final String CLOSE = "-1000";

    /** 详情页广告id*/
    static final String ID_DETAIL_BANNER = "1406";
    /** 详情页广告间隔*/
    static final int INTERVAL_DETAIL_BANNER = 1;
    
    /** 点阵页广告id*/
    private static final String ID_FIXED_PAGE = "1512";
    /** 点阵页活动广告id*/
    private static final String ID_FIXED_PAGE_ACT = "1429";
    /** 点阵页广告间隔*/
    static final int INTERVAL_FIXED_PAGE = 4;
    /** 点阵页活动广告间隔*/
    static final int INTERVAL_FIXED_PAGE_ACT = INTERVAL_FIXED_PAGE;
    
    /** 锁屏广告id */
    private static final int ID_LOCK_SCREEN = 1512;
    /** 锁屏广告间隔 */
    public static final int INTERVAL_LOCK_SCREEN = 4;

    /** 锁屏自然排列开始位置 */
    public static final int LOCK_SCREEN_START = 3;

    /** 锁屏自然排列数量 */
    public static final int LOCK_SCREEN_COUNT = 50;

    /** 锁屏活动广告id*/
    private static final int ID_LOCK_SCREEN_ACT = 1372;
    
    /**
     * 原生详情页广告
     */
    static final String NATIVE_DETAIL_AD = "[{\"sid\":0,\"headAd\":{\"id\":\"1441\",\"interval\":0},\"itemAd\":{\"id\":\"1442\",\"interval\":0,\"beginIndex\":1,\"step\":2,\"count\":2},\"footAd\":{\"id\":\"1443\",\"interval\":0},\"hoveringFootAd\":{\"id\":\"1444\",\"interval\":1,\"layStyle\": 0}},{\"sid\":25,\"headAd\":{\"id\":\"1500\",\"interval\":0},\"itemAd\":{\"id\":\"1501\",\"interval\":0,\"beginIndex\":1,\"step\":2,\"count\":2},\"footAd\":{\"id\":\"1502\",\"interval\":0},\"hoveringFootAd\":{\"id\":\"1503\",\"interval\":1,\"layStyle\": 0}}]";

    /**
     * 图集列表广告
     */
    static final String CATEGORY_LIST_AD = "{\"id\":\"1512\",\"beginIndex\":4,\"step\":5}";
    
    /**
     * Compares string forms, so the String "-1000" and an int -1000 read back from an interval
     * preference both match.
     */
    static boolean isClose(Object adId) {
        return CLOSE.equals(String.valueOf(adId));
    }
    
    /**
     * 获取定点页广告id
     * @param isActivity  是否活动
     * @return 广告id
     */
    static String fixedPageId(boolean isActivity) {
        return isActivity ? ID_FIXED_PAGE_ACT : ID_FIXED_PAGE;
    }
    
    /**
     * 获取定点页广告间隔
     * @param isActivity  是否活动
     * @return 间隔
     */
    static int fixedPageInterval(boolean isActivity) {
        // INTERVAL_FIXED_PAGE_ACT is defined as INTERVAL_FIXED_PAGE, so both branches return the
        // same number.
        return isActivity ? INTERVAL_FIXED_PAGE_ACT : INTERVAL_FIXED_PAGE;
    }
    
    /**
     * Chooses between the two lock screen ids by the activity flag, returning an int where
     * fixedPageId returns a String.
     */
    public static int lockScreenId(boolean isActivity) {
        return isActivity? ID_LOCK_SCREEN_ACT:ID_LOCK_SCREEN;
    }
}
