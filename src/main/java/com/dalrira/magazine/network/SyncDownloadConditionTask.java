/*
 * Supplies SyncDownloadFileTask with its download list, made of the images that
 * DBUtil.getConditonImages reports; the constructor only forwards its arguments to the superclass.
 */
package com.dalrira.magazine.network;

import android.content.Context;
import android.os.Handler;

import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.db.DBUtil;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.widget.DownloadItem;

import java.util.ArrayList;

public class SyncDownloadConditionTask extends SyncDownloadFileTask {
    private static final String TAG = "SyncDownloadConditionTask";


    public SyncDownloadConditionTask(Context context, int downloadMode, int constraint, Handler mainHandler, MagazineManager.DownImgsCallBack callBack) {
        super(context, downloadMode, constraint, mainHandler, callBack);
    }

    @Override
    public ArrayList<DownloadItem> getDownloadTasks() {
        // The result is a wildcard-typed list, so its items are copied into a plain
        // ArrayList<DownloadItem> to match the return type.
        ArrayList<? extends DownloadItem> conditonImages = DBUtil.getConditonImages(mContext);
        if(CollectionUtils.isEmpty(conditonImages)){
            NLog.d(TAG,"getDownloadTasks:image size  0 ");
            // Null, not an empty list, is returned when there are no such images, so callers must
            // check for null.
            return null;
        }
        NLog.d(TAG,"getDownloadTasks size = %d",conditonImages.size());
        ArrayList<DownloadItem> downloadItems = new ArrayList<>();
        for (int i = 0; i < conditonImages.size(); i++) {
            downloadItems.add(conditonImages.get(i));
        }
        return downloadItems;
    }
}
