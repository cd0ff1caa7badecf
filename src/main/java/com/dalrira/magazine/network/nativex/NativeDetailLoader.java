/*
 * Extends the inherited detail loader so its feature parameters also carry a "v" entry set to the
 * protocol version, added only when that version parses to 6 or higher.
 */
package com.dalrira.magazine.network.nativex;

import android.content.Context;

import com.dalrira.magazine.network.autocheck.InternalDetailLoader;
import com.dalrira.magazine.utils.NLog;

import java.util.HashMap;

public class NativeDetailLoader extends InternalDetailLoader {
    private static final String TAG = "NativeDetailLoader";

    public NativeDetailLoader(Context context) {
        super(context);
    }

    /**
     * 协议版本不低于 6 时启用
     */
    private static boolean isEnable() {
        // With the version fixed at "6" this returns true; a non-numeric value would throw
        // NumberFormatException and fall through to false.
        try {
            int version = Integer.parseInt(NativeConstants.PROTOCAL_VERSION);
            return version >= 6;
        } catch (Exception e) {}
        return false;
    }

    @Override
    protected HashMap<String, String> getFeatureParams() {
        HashMap<String, String> params = super.getFeatureParams();
        try {
            if (!isEnable()) {
                return params;
            }

            // Builds a map when the parent returned none, so the version is still sent.
            if (params == null) {
                params = new HashMap<>(1);
            }

            // Overwrites any "v" value the parent already put.
            params.put("v", NativeConstants.PROTOCAL_VERSION);

        } catch (Exception e) {
            // Any failure is logged and whatever params holds at that point is still returned.
            NLog.printStackTrace(e);
        }
        return params;
    }
}
