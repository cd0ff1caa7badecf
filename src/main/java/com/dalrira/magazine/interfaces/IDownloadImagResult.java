package com.dalrira.magazine.interfaces;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Result of DownloadImageUtils.downloadImages: the decoded bitmaps under the keys they were asked
 * for, or a failure when none could be loaded.
 */
public interface IDownloadImagResult {
    void onImageDownloadComplete(HashMap<String, Bitmap> bitmaps);

    void onImageDownloadFail();
}
