package com.dalrira.magazine.utils;

import android.content.Context;
import android.os.SystemProperties;

public class DefaultValues {

    private DefaultValues() {
    }

    /**
     * Default of "allow_use_mobile_data" before the user answers: where the mobile data warning is
     * on (persist.qiku.express.dialog = 1) use is not allowed until agreed, elsewhere it is.
     */
    public static boolean getAllowUseMobileData(Context context) {
        return SystemProperties.getInt("persist.qiku.express.dialog", 0) != 1;
    }
}
