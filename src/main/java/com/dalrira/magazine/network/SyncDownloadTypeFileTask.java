package com.dalrira.magazine.network;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.utils.Values;
import com.dalrira.magazine.widget.DownloadItem;

import java.util.ArrayList;

/**
 * Downloads the subscription thumbnails (t_ss.thumb_url) while Settings.TypeDownStatus is set.
 * The SSPbean rows stand as download items: their id is type_id and their url is thumb_url.
 */
public class SyncDownloadTypeFileTask extends SyncDownloadTask {
    public SyncDownloadTypeFileTask(Context context, int count, int tag, Handler handler, MagazineManager.DownImgsCallBack callback) {
        super(context, count, tag, handler, callback);
    }

    @Override
    public String getDownLoadPath(Context context) {
        return Settings.getTypesImagePath(context);
    }

    @Override
    public ArrayList<DownloadItem> getDownloadTasks() {
        return new ArrayList<DownloadItem>(MagazineManager.getInstance(mContext).getNeedToDownload());
    }

    @Override
    public Uri getDatabaseUri() {
        return Values.TABLE_SS_URI;
    }

    @Override
    public boolean getDownloadStatus() {
        return Settings.TypeDownStatus;
    }

    @Override
    public void setDownloadStatus(boolean downStatus) {
        Settings.TypeDownStatus = downStatus;
    }

    @Override
    public String getDatabaseIdName() {
        return "type_id=?";
    }

    @Override
    public String getDatabaseImageUrlName() {
        return "thumb_url=?";
    }
}
