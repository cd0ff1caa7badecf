/*
 * Supplies the same SyncDownloadTask hooks as the exchange task: the image directory, the pending
 * rows from DBUtil.getNeedDownImages as DownloadItems, the images table URI and selections by
 * img_id or url_img. Its run state combines the global Settings.DownStatus with a per-instance
 * flag, so a task reports running only while both are true, and clearing the global flag through
 * setStatus stops every instance at once.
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

public class SyncDownloadFileTask extends SyncDownloadTask {
    /**
     * Starts false, so getDownloadStatus returns false until setDownloadStatus(true) is called on
     * this instance, whatever the global flag says.
     */
    private boolean mDownStatus = false;


    public SyncDownloadFileTask(Context context, int count, int tag, Handler handler, MagazineManager.DownImgsCallBack callback) {
        super(context, count,tag,handler,callback);
    }

    @Override
    public String getDownLoadPath(Context context) {
        return Settings.getImagePath(context);
    }

    @Override
    public ArrayList<DownloadItem> getDownloadTasks() {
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
        return Settings.DownStatus && mDownStatus;
    }

    @Override
    public void setDownloadStatus(boolean downStatus) {
        mDownStatus = downStatus;
        // This also writes the global flag, so other instances whose own flag is true follow the
        // value set here.
        setStatus(downStatus);
    }

    public static void setStatus(boolean status){
        Settings.DownStatus = status;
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
