/*
 * Reports lock-screen news toggles and popup or flow visibility as single-attribute "news_post"
 * events. Each public method picks the attribute key and passes its value to reportLockScreenNews,
 * which builds an Event and hands it to EventReporter.
 */
package com.dalrira.magazine.network.report;

import android.content.Context;
import android.text.TextUtils;

/**
 * 锁屏 news 相关打点
 * */
public class LockScreenNewsReportUtil {

    /**
     * Substituted for a null or empty value, so the attribute never goes out blank.
     */
    private static final String DEFAULT_TYPE = "empty";

    /**
     * news 开关
     * @param switchOn
     */
    public static void switchOff(Context context,boolean switchOn){
        // Both states are reported, as "on" or "off", whatever the method name suggests.
        reportLockScreenNews(context,"news_on_off",switchOn? "on": "off");
    }

    /**
     * 上报锁屏可见消息流activity
     * @param context
     * @param languageType 语言环境
     */
    public static void show(Context context,String languageType){
        reportLockScreenNews(context,"show_news_popup",languageType);
    }

    /**
     * 上报全屏消息流
     * @param context
     * @param languageType
     */
    public static void fullScreen(Context context,String languageType) {
        reportLockScreenNews(context,"show_news_flow",languageType);
    }

    /**
     * 当锁屏可见消息流activity  关闭时
     * @param context
     * @param languageType
     */
    public static void pageClosed(Context context,String languageType){
        reportLockScreenNews(context,"close_news_popup",languageType);
    }

    private static void reportLockScreenNews(Context context , String key , String value){

        // Activity mode is never set, so the id stays "news_post" without "_ac", and with its one
        // attribute EventReporter takes the attribute branch.
        Event event = new Event.Builder("news_post")
                .addAttrs(key ,TextUtils.isEmpty(value)? DEFAULT_TYPE: value)
                .build();

        EventReporter.report(context,event);
    }
}
