package com.dalrira.common.utils;

import android.os.StatFs;

public class AndroidNewApi {

    public static long getBlockSizeLong(StatFs statFs) {
        return statFs.getBlockSizeLong();
    }

    public static long getAvailableBlocks(StatFs statFs) {
        return statFs.getAvailableBlocksLong();
    }
}
