/*
 * Reads the IMEI of a given SIM slot by reflection, with null on any failure.
 */
package com.dalrira.magazine.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyManagerMirror {

    private TelephonyManager mTM;

    public TelephonyManagerMirror(Context ctx) {
        mTM = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getImei(int slot) {
        try {
            // The boxed slot becomes int.class, so the lookup targets getImei(int).
            return RU.tryInvokeT(mTM, "getImei", slot);
        } catch (Exception e) {
            return null;
        }
    }
}
