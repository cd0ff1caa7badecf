package com.dalrira.magazine.utils;

/**
 * Tag constants are matched exactly and case-sensitively; each "BIG_PIC" variant differs only by
 * the "nativepage2" prefix, and every is-check below accepts both forms.
 */
public class AdConfig {
    public static final String CATEGORY_AD = "typepage_flow_ad";
    public static final String FOOT_AD = "nativepage_bottom_ad";
    public static final String ITEM_AD = "nativepage_content_ad";
    public static final String HEA_AD = "nativepage_title_ad";

    public static final String FOOT_AD_BIG_PIC = "nativepage2_bottom_ad";
    public static final String ITEM_AD_BIG_PIC = "nativepage2_content_ad";
    public static final String HEA_AD_BIG_PIC = "nativepage2_title_ad";
    
    public  static final String CHUAN_SHAN_JIA = "chuanshanjia";
    
    public static final String H5_HOVERING_AD = "h5_bottom_suspend_ad";
    public static final String NATIVE_HOVERING_AD = "nativepage_bottom_suspend_ad";
    public static final String NATIVE_HOVERING_AD_BIG_PIC = "nativepage2_bottom_suspend_ad";

    public static final String AD_SEPARATOR = "_ad_sep_";

    private static final int HOVERING_LAY_DEFAULT_STYLE = -1;
    public static final int HOVERING_LAY_NEW_STYLE = 1;


    /**
     * A null tag returns false, because equals is always called on the constant.
     */
    public static boolean isHoveringAd(String tag){
        return H5_HOVERING_AD.equals(tag) || NATIVE_HOVERING_AD.equals(tag) ||
                NATIVE_HOVERING_AD_BIG_PIC.equals(tag);
    }

    public static boolean isItemAd(String tag){
        return ITEM_AD.equals(tag) || ITEM_AD_BIG_PIC.equals(tag);
    }

    public static boolean isHeaderAd(String tag){
        return HEA_AD.equals(tag) || HEA_AD_BIG_PIC.equals(tag);
    }

    public static boolean isFooterAd(String tag){
        return FOOT_AD.equals(tag) || FOOT_AD_BIG_PIC.equals(tag);
    }

    /**
     * Any value other than -1 counts as new style, so 0 or 2 also return true, not only
     * HOVERING_LAY_NEW_STYLE.
     */
    public static boolean isNewStyle(int style){
        return HOVERING_LAY_DEFAULT_STYLE != style;
    }


}
