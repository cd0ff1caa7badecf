/*
 * Holds the country and language codes from CommonUtil in one eagerly created instance. init fills
 * both at once, while each getter fills its own value on first use under a lock on the class.
 * Values are only replaced when init runs again.
 */
package com.dalrira.magazine.utils;

import android.content.Context;

public class ParamHoler {
    private static final ParamHoler sInstance = new ParamHoler();
    private String mCountryCode;
    private String mLanguageCode;

    public static ParamHoler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mCountryCode = CommonUtil.getCountryCode(context);
        mLanguageCode = CommonUtil.getLanguageCode(context);
    }

    public String getCountryCode(Context context) {
        // A null result from CommonUtil leaves the field null, so the next call asks CommonUtil
        // again.
        if (mCountryCode == null) {
            synchronized (ParamHoler.class) {
               if (mCountryCode == null) {
                   mCountryCode = CommonUtil.getCountryCode(context);
               }
            }
        }
        return mCountryCode;
    }

    public String getLanguageCode(Context context) {

        if (mLanguageCode == null) {
            synchronized (ParamHoler.class) {
               if (mLanguageCode == null) {
                   mLanguageCode = CommonUtil.getLanguageCode(context);
               }
            }
        }
        return mLanguageCode;
    }
}
