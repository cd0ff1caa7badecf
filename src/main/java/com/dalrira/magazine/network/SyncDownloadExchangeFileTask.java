/*
 * Supplies the image-download hooks for SyncDownloadTask: the image directory from Settings, the
 * pending rows from DBUtil.getNeedDownImages as DownloadItems, the images table URI and the
 * selections that match rows by img_id or url_img. Its run state is the shared
 * Settings.ExchangeDownStatus flag, the same one SyncDownloadExchangeFile checks, so a change made
 * here reaches that class too.
 */
package com.dalrira.magazine.network;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.db.DBUtil;
import com.dalrira.magazine.utils.Values;
import com.dalrira.magazine.widget.DownloadItem;

import java.util.ArrayList;

public class SyncDownloadExchangeFileTask extends SyncDownloadTask {
    public SyncDownloadExchangeFileTask(Context context, int tag, int i, Handler handler, MagazineManager.DownImgsCallBack callback) {
        super(context, tag, i, handler, callback);
    }

    @Override
    public String getDownLoadPath(Context context) {
        return Settings.getImagePath(context);

    }

    @Override
    public ArrayList<DownloadItem> getDownloadTasks() {
        // The raw lists mean no element is checked to be a DownloadItem while it is copied; an
        // empty query result gives an empty list.
        ArrayList screenImgs =  DBUtil.getNeedDownImages(mContext);
        ArrayList downloadItems = new ArrayList<DownloadItem>();
        for (int i = 0; i < screenImgs.size(); i++) {
            downloadItems.add(screenImgs.get(i));
        }
        return downloadItems;
    }

    @Override
    public Uri getDatabaseUri() {
        return Values.TABLE_IMGS_URI;
    }

    @Override
    public boolean getDownloadStatus() {
        return Settings.ExchangeDownStatus;
    }

    @Override
    public void setDownloadStatus(boolean downStatus) {
        setExchangeDownStatus(downStatus);

    }
    /**
     * Static, so callers can change the shared flag without an instance.
     */
    public static void setExchangeDownStatus(boolean status){
        Settings.ExchangeDownStatus = status;
    }

    @Override
    public String getDatabaseIdName() {
        return "img_id=?";
    }

    @Override
    public String getDatabaseImageUrlName() {
        return "url_img=?";
    }
}
