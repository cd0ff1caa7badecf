/*
 * Reports download and install progress of an advert, with int codes for three stages.
 */
package com.dalrira.magazine.keyguard.advert.loader;

public interface DownloadInstallListener {

    int STATE_DOWNLOADING = 1;
    int STATE_DOWNLOADED = 2;
    int STATE_INSTALLED = 3;

    void onDownloading(String adInfo);
    void onDownloaded(String adInfo, boolean isSuccess);
    void onInstalled(String adInfo, boolean isSuccess);
}
