package com.dalrira.magazine.keyguard.notification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lucky-money reminder settings, kept in the preferences of the context first given (the
 * host's). Every reminder is on until switched off.
 */
public class NotificationUtils {
    private static final String PREF_NAME = "lucky_money_settings";
    private static final String KEY_REMIND = "remind_lucky_money";
    private static final String KEY_REMIND_WECHAT = "remind_wechat_lucky_money";
    private static final String KEY_REMIND_QQ = "remind_qq_lucky_money";
    private static final String KEY_REMIND_ALIPAY = "remind_alipay_lucky_money";
    private static final String KEY_RING = "lucky_money_ring";

    private static NotificationUtils sInstance;

    private final SharedPreferences mPrefs;

    private NotificationUtils(Context context) {
        mPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized NotificationUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotificationUtils(context);
        }
        return sInstance;
    }

    public boolean getRemindLuckyMoney() {
        return mPrefs.getBoolean(KEY_REMIND, true);
    }

    public boolean getRemindWechatLuckyMoney() {
        return mPrefs.getBoolean(KEY_REMIND_WECHAT, true);
    }

    public boolean getRemindQQLuckyMoney() {
        return mPrefs.getBoolean(KEY_REMIND_QQ, true);
    }

    public boolean getRemindAlipayLuckyMoney() {
        return mPrefs.getBoolean(KEY_REMIND_ALIPAY, true);
    }

    public boolean getLuckyMoneyRing() {
        return mPrefs.getBoolean(KEY_RING, true);
    }

    public void setLuckyMoneyRing(boolean ring) {
        mPrefs.edit().putBoolean(KEY_RING, ring).apply();
    }
}
