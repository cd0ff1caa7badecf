/*
 * Counts the image rows that still need downloading, as a Callable to run off the main thread.
 * typeIds reads the subscription table for rows with type_id and is_choose above zero.
 * countOfUnDownloaded matches image rows of those types, plus pushed rows and rows with img_type
 * 3. It then counts every row whose down_status is not 1, or is 1 but whose local file is gone. It
 * returns -1 once the Context has been collected.
 */
package com.dalrira.magazine.batch;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.magazine.been.SSPbean;
import com.dalrira.magazine.db.DBUtil;
import com.dalrira.magazine.keyguard.source.DatabaseConstants;
import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.Values;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class QueryTask implements Callable<Integer> {

    private static final String TAG = "QueryTask";

    /**
     * Held weakly so a queued task does not keep a Context alive.
     */
    private WeakReference<Context> mRef;

    public QueryTask(Context context){
        mRef = new WeakReference<Context>(context);
    }
    @Override
    public Integer call() throws Exception {
        // -1 tells a collected Context apart from a real count of zero.
        if(mRef.get() == null)
            return -1;
        return countOfUnDownloaded();
    }

    // Counts images not downloaded yet, or marked downloaded but whose local file is missing.
    private int countOfUnDownloaded(){
        Context ctx = ContextHelper.userContext(mRef.get());
        String[] ids = typeIds();
        // With no subscriptions the type list is empty, so only the push and img_type conditions
        // can select rows.
        if (ids == null) {
            ids = new String[0];
        }
        // The ids are numbers joined without quotes; for ids 2 and 7 this builds "(type_id  IN (
        // 2,7) ) OR  (is_push = 1)  OR  (img_type = 3) ".
        String where = new StringBuilder()
                .append("("+  "type_id  IN ( "+ TextUtils.join(",", ids) + ") )")
                .append(" OR ").append(" (is_push = 1) ")
                .append(" OR ").append(" (img_type = 3) ")
                .toString();
        Cursor c = null;
        int count = 0;
        try {
            c = ctx.getContentResolver().query(DatabaseConstants.TABLE_IMGS_URI, null, where, null, "daily_id desc");
            if(c!=null){
                NLog.d(TAG,"countOfUnDownloaded:count = %d",c.getCount());
                while(c.moveToNext()){

                    String localUrl = c.getString(c.getColumnIndex("url_local"));
                    int status = c.getInt(c.getColumnIndex("down_status"));

                    // For example, rows with down_status 1 and file present, 1 and file missing,
                    // and 0 give a count of 2.
                    if(status == 1 && FileUtil.isFileExist(localUrl)){
                        continue;
                    }else if(status == 1 && !FileUtil.isFileExist(localUrl)){
                        NLog.w(TAG,"file : %s not exist",localUrl);
                        count++;
                    }else{
                        count++;
                    }

                }
            }
        } catch (Exception e) {
            // The error is logged and the count reached so far is returned.
            Log.w(TAG, "countOfUnDownloaded:Exception " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        NLog.d(TAG,"countOfUnDownloaded: %d",count);
        return count;
    }




    /**
     * Returns null when the subscription query yields no rows, no cursor or an error.
     */
    public String[] typeIds(){
        List<SSPbean> list = findAllSubsciption();
        if(CollectionUtils.isEmpty(list)) {
            NLog.w(TAG,"typeIds:SSPBean size:0");
            return null;
        }
        List<String> typeIds = new ArrayList<String>(list.size());
        for(SSPbean b:list){
            if(b == null)
                continue;
            typeIds.add(String.valueOf(b.getType_id()));
        }
        return typeIds.toArray(new String[0]);
    }


    /**
     * The two placeholders are bound to "0", so the query keeps rows with type_id > 0 AND
     * is_choose > 0, newest begin_time first.
     */
    private List<SSPbean> findAllSubsciption() {
        List<SSPbean> columns = findByCondition(
                Values.TABLE_SS_URI, null,
                new StringBuilder()
                        .append("type_id")
                        .append(">?")
                        .append(" AND ")
                        .append("is_choose")
                        .append(">?")
                        .toString(),
                new String[] {"0","0"}, "begin_time desc");
        NLog.d(TAG, "disdefault = %s", columns == null ? 0 : columns.size());
        return columns;
    }

    /**
     * Each row is copied into a new SSPbean by DBUtil.fillField. The result is null if no cursor
     * is returned or the query throws, and partial if reading fails partway through the rows.
     */
    private List<SSPbean> findByCondition(Uri uri, String[] projection,
                                  String selection, String[] selectionArgs, String sortOrder) {
        List<SSPbean> list = null;
        Cursor c = null;
        try {
            Context ctx = ContextHelper.userContext(mRef.get());
            c = ctx.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            if(c == null)
                return list;
            list = new ArrayList<SSPbean>();
            while (c.moveToNext()) {
                SSPbean info = new SSPbean();
                DBUtil.fillField(c, info);
                list.add(info);
            }
        }catch (Exception e){
            Log.w(TAG, "findByCondition Exception " + e);
        }finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

}
