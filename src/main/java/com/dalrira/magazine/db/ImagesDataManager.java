/*
 * Reads and updates image rows of the t_imgs table behind the magazine lock screen. One singleton
 * reaches that table in two ways: it queries SQLite directly through DataBaseHelper, and it
 * imports and deletes through the content resolver at Values.TABLE_IMGS_URI. Rows carry flags such
 * as is_collection, always (the resident image), del_flag, down_status, img_type and exchange, and
 * the query methods filter on them, often removing rows whose local file no longer exists. The
 * reporting methods look up a row's report URL off the calling thread and hand it to UploadUtil or
 * to a callback. The cleanup methods delete expired or orphaned files along with their rows, and
 * several methods that change rows lock on the shared application context.
 */
package com.dalrira.magazine.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.been.Catalogue;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.network.upload.BehaviourData;
import com.dalrira.magazine.network.upload.UploadUtil;
import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.IOUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.Values;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton access layer for image rows; every method works on the t_imgs table, either directly
 * or through the content provider URI.
 */
public class ImagesDataManager {
    private static final String TAG = "ImagesDataManager";
    /**
     * Obtained once in the constructor; every direct query and update in this class opens its
     * database through this helper.
     */
    private DataBaseHelper mDataBaseHelper;
    /**
     * Receives the click BehaviourData built by needLogClick; done is invoked on the thread-pool
     * thread, not on the thread that called needLogClick.
     */
    public interface NeedLogClickCallback {
        void done(BehaviourData data);
    }

    /**
     * Application context, kept so the singleton does not hold a shorter-lived context; it is also
     * the monitor for setResident, setResident_url, delOlddata and delOldExchangedata, so those
     * four never overlap with each other.
     */
    Context mContext;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ImagesDataManager sInstance;

    private ImagesDataManager(Context context){
        Log.d(TAG, "ImagesDataManager context:" + context);

        // Only the application context is stored, whatever kind of context the caller passed in.
        mContext = context.getApplicationContext();
        mDataBaseHelper = DataBaseHelper.getInstance(context);
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static ImagesDataManager getInstance(Context context){
        Log.d(TAG, "getInstance context:" + context);
        if(sInstance == null){
            sInstance = new ImagesDataManager(context);
        }
        return sInstance;
    }

    /**
     * Writes is_zan as 1 or 0 on the rows with this img_id; nothing is inserted, so an unknown id
     * changes no row.
     */
    public void insertZan(boolean active, String imgid) {
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("is_zan", active?1:0);
        int update = db.update("t_imgs", values, "img_id=?", new String[] {imgid});
    }
    /**
     * Returns the first row with this img_id, or null when none matches.
     */
    public ScreenImg getImgInfoByImgid(String img_id){
        List<ScreenImg> imgInfoList = findByCondition("img_id=?",new String[]{img_id},null);
        return null != imgInfoList && imgInfoList.size()>0 ?imgInfoList.get(0):null;
    }
    /**
     * Only downloaded (down_status=1) rows not flagged as deleted are returned, in no particular
     * order.
     */
    public List<ScreenImg> getImgInfoByTypeid(String type_id){
      return findByCondition("type_id=? and del_flag = 0 and down_status=1",new String[]{type_id},null);
    }

    /**
     * Flag 1 sets is_collection to 1 only after confirming a row with this url_local exists; any
     * other flag writes -1 rather than 0. collection_time is refreshed in both branches, and
     * getCollection sorts by it. Exceptions are logged and the cursor is always closed.
     */
    public void setCollection(String urllocal,int flag) {
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            if (flag == 1) {
                cursor = db.query("t_imgs", new String[] { "img_id" }, "url_local=?", new String[] { urllocal }, null, null, null);

                ContentValues values = new ContentValues();
                values.put("is_collection", 1);
                values.put("collection_time", System.currentTimeMillis());
                if (null != cursor && cursor.moveToNext()) {
                    int update = db.update("t_imgs", values, "url_local=?", new String[] { urllocal });
                }
            } else {
                ContentValues values = new ContentValues();
                values.put("is_collection", -1);
                values.put("collection_time", System.currentTimeMillis());
                int update = db.update("t_imgs", values, "url_local=?", new String[] { urllocal });
            }
        } catch (Exception e) {
            Log.w(TAG, "setCollection exception " + e);
        } finally {
            IOUtil.closeQuietly(cursor);
        }
    }

    /**
     * Returns images with is_collection=1, newest collection_time first, with ties broken by
     * higher id. Rows whose local file is missing are skipped but stay in the table. Each
     * remaining row is passed to DBUtil.addListFirst, which shares rowIdList across the loop.
     */
    public ArrayList<ScreenImg> getCollection(){
        ArrayList<ScreenImg> collectList = new ArrayList<ScreenImg>();
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            ArrayList<Integer> rowIdList = new ArrayList<>();
            String sql = "select * from t_imgs i where i.[is_collection] = 1"
                + " order by collection_time desc, id desc";
            cursor = db.rawQuery(sql, null);
            while(cursor != null && cursor.moveToNext()){
                String url_local = cursor.getString(cursor.getColumnIndex("url_local"));
                File file = new File(url_local);
                // A missing file only excludes the row from this result; unlike getResidentImg,
                // nothing is deleted here.
                if(!file.exists()){
                    continue;
                }
                DBUtil.addListFirst(collectList,rowIdList, cursor, false);
            }
        } catch (Exception e) {
            Log.w(TAG, "getCollectImgs Exception " + e);
        }finally{
            if (null != cursor) cursor.close();
            cursor = null;
        }
        return collectList;
    }

    /**
     * Runs on a fresh thread, so the caller never blocks. It marks the row as shown (is_show=1)
     * and, if the row's url_pv begins with "http", sends a page view through UploadUtil.
     */
    public void logShow(final String img_id){
        new Thread(new Runnable(){
            @Override
            public void run() {
                SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
                Cursor cursor = null;
                try {
                    // The limit "1" together with the break below means at most one url_pv is ever
                    // uploaded per call.
                    cursor = db.query("t_imgs",new String[]{"url_pv"},"img_id=?",new String[]{img_id},null,null,null,"1");
                    ContentValues values = new ContentValues();
                    values.put("is_show", 1);
                    db.update("t_imgs",values,"img_id=?",new String[]{img_id});

                    while(cursor.moveToNext()){
                        String url_pv = cursor.getString(cursor.getColumnIndex("url_pv"));
                        // The "http" prefix test also admits "https" URLs; a null or empty url_pv,
                        // or any other scheme, skips the upload.
                        if(!TextUtils.isEmpty(url_pv) && url_pv.startsWith("http")) {
                            // The inner catch keeps an upload failure from reaching the outer
                            // handler; the is_show update above has already been applied by then.
                            try {
                                UploadUtil.uploadPv(mContext,url_pv,true);
                            }catch (Exception e){
                                Log.w(TAG, "logShow Exception1 " + e);
                            }
                        }
                        break;
                    }
                }catch (Exception e){
                    Log.w(TAG, "logShow Exception2 " + e);
                }finally {
                    if (null != cursor)cursor.close();
                    cursor = null;
                }
            }
        }).start();
    }
    /**
     * Returns without doing anything when the callback is null or both keys are empty. Otherwise
     * the lookup runs on the thread pool and the callback is called once, even when the query
     * fails: in that case it gets sid 0 and an empty URL. The synchronized modifier only covers
     * scheduling the task, not the lookup itself.
     */
    public synchronized void needLogClick(String img_id, String url_click, NeedLogClickCallback callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(img_id) && TextUtils.isEmpty(url_click)) {
            return;
        }
        Log.d(TAG, "needLogClick img_id:" + img_id + " url_click:" + url_click);
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                String url_click_report = null;
                int sid = 0;
                try {
                    SQLiteDatabase db = mDataBaseHelper.getReadableDatabase();

                    // img_id wins over url_click. For example, img_id "" and url_click "u" give
                    // the selection "url_click=?" with args {"u"}. Because the early return rules
                    // out both keys being empty, the selection is never null here.
                    String selection = !TextUtils.isEmpty(img_id)?"img_id=?"
                                    : (!TextUtils.isEmpty(url_click)?"url_click=?":null);
                    String selectionArgs = !TextUtils.isEmpty(img_id)?img_id
                                    : (!TextUtils.isEmpty(url_click)?url_click:null);

                    // The two columns are passed as a single string; the query builder copies it
                    // into the SELECT list, so getColumnIndex still finds both url_click_report
                    // and sid.
                    cursor = db.query("t_imgs", new String[]{"url_click_report,sid"}, selection, new String[]{selectionArgs},
                                                null,null,null,"1");

                    if (cursor != null && cursor.moveToNext()) {
                        url_click_report = cursor.getString(cursor.getColumnIndex("url_click_report"));
                        sid = cursor.getInt(cursor.getColumnIndex("sid"));
                    }
                } catch (Exception e) {
                    Log.w(TAG, "needLogClick exception:" + e);
                    e.printStackTrace();
                } finally {
                    if (cursor != null) cursor.close();
                    cursor = null;
                }
                // A report URL that is null or does not start with "http" is replaced by "", so
                // callers always receive a non-null URL string.
                boolean needLogClick = !TextUtils.isEmpty(url_click_report) && url_click_report.startsWith("http");
                Log.d(TAG, "needLogClick reportUrl:" + url_click_report);
                if (!needLogClick) {
                    url_click_report = "";
                }
                // The timestamp argument is always 0 here.
                BehaviourData data = new BehaviourData(sid, "click", url_click_report,  0L);
                callback.done(data);
            }
        });
    }

    /**
     * Looks up the first row matching the caller's selection and uploads a "collect" behaviour
     * only when that row's url_collect_report starts with "http". The caller gets no result, and a
     * selection that matches nothing does nothing.
     */
    public void logCollect(String selection, String[] selectionArgs) {
        Log.d(TAG, "logCollect selection:" + selection);
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
                String url_collect_report = null;
                int sid = 0;
                Cursor cursor = null;
                try {
                    cursor = db.query("t_imgs", new String[]{"url_collect_report,sid"}, selection, selectionArgs, null, null, null, "1");
                    if (cursor != null && cursor.moveToNext()) {
                        url_collect_report = cursor.getString(cursor.getColumnIndex("url_collect_report"));
                        sid = cursor.getInt(cursor.getColumnIndex("sid"));
                        boolean needLogClick = !TextUtils.isEmpty(url_collect_report) && url_collect_report.startsWith("http");
                        if (needLogClick) {
                            BehaviourData data = new BehaviourData(sid, "collect",
                                                                    url_collect_report, 0L);
                            // Upload errors are caught here so they are logged separately from
                            // query errors.
                            try {
                                UploadUtil.uploadBehaviour(mContext, data, true);
                            } catch (Exception e) {
                                Log.w(TAG, "logCollect uploadBehaviour exception:" + e);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "logCollect exception:" + e);
                    e.printStackTrace();
                } finally {
                    if (cursor != null) cursor.close();
                    cursor = null;
                }
            }
        });
    }

    /**
     * Same flow as logCollect, but reads url_dislike_report and reports the action as "dislike".
     */
    public void logDislike(String selection, String[] selectionArgs) {
        Log.d(TAG, "logDislike selection:" + selection);
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
                String url_dislike_report = null;
                int sid = 0;
                Cursor cursor = null;
                try {
                    cursor = db.query("t_imgs", new String[]{"url_dislike_report,sid"}, selection, selectionArgs, null, null, null, "1");
                    if (cursor != null &&cursor.moveToNext()) {
                        url_dislike_report = cursor.getString(cursor.getColumnIndex("url_dislike_report"));
                        sid = cursor.getInt(cursor.getColumnIndex("sid"));
                        boolean needLogClick = !TextUtils.isEmpty(url_dislike_report) && url_dislike_report.startsWith("http");
                        if (needLogClick) {
                            BehaviourData data = new BehaviourData(sid, "dislike",
                                    url_dislike_report, 0L);
                            try {
                                UploadUtil.uploadBehaviour(mContext, data, true);
                            } catch (Exception e) {
                                Log.w(TAG, "logDislike uploadBehaviour exception:" + e);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "logDislike exception:" + e);
                    e.printStackTrace();
                } finally {
                    if (cursor != null) cursor.close();
                    cursor = null;
                }
            }
        });
    }



    /**
     * In one transaction, clears always on every resident row and then sets always=1 on the rows
     * with this img_id. The returned value reflects only the second update. If no row has this
     * img_id, the transaction still commits: the previous resident is cleared and the method
     * returns false.
     */
    public boolean setResident(String img_id){
        synchronized (mContext){
            SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
            db.beginTransaction();
            int change = 0;
            ContentValues values = new ContentValues();
            values.put("always", 0);
            change = db.update("t_imgs", values, "always=?",  new String[] {"1"});
            values = new ContentValues();
            // Putting img_id into values rewrites it with the same value on the matched rows, so
            // the id is unchanged.
            values.put("img_id",img_id);
            values.put("always", 1);
            change = db.update("t_imgs", values, "img_id=?",  new String[] {img_id});

            db.setTransactionSuccessful();
            db.endTransaction();
            return change>0;
        }
    }
    /**
     * If no row has this url_local, inserts a new resident row with img_id, magazine_id and
     * daily_id set to 0 and down_status set to 1; otherwise it flags the existing rows. Both
     * branches first clear any previous resident inside the same transaction. An exception makes
     * the method return false.
     */
    public boolean setResident_url(String url) {
        synchronized (mContext) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
                db.beginTransaction();

                cursor = db.query("t_imgs", new String[]{"url_local"}, "url_local = ?", new String[]{url}, null, null, null);
                long change = 0;
                if (!cursor.moveToNext()) {  //数据库表中没有该图片
                    ContentValues values = new ContentValues();
                    values.put("always", 0);
                    change = db.update("t_imgs", values, "always=?", new String[]{"1"});

                    values = new ContentValues();
                    values.put("always", 1); //常驻
                    values.put("url_local", url); //常驻图片的url
                    // These placeholder ids let a locally chosen picture live in the same table as
                    // downloaded images.
                    values.put("img_id", 0);
                    values.put("magazine_id", 0);
                    values.put("daily_id",0);
                    values.put("down_status",1);



                    // insert returns the new row id, or -1 on failure, so change > 0 below means
                    // the insert succeeded.
                    change = db.insert("t_imgs", null, values);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("always", 0);
                    change = db.update("t_imgs", values, "always=?", new String[]{"1"});

                    values = new ContentValues();
                    values.put("always", 1);

                    change = db.update("t_imgs", values, "url_local=?", new String[]{url});
                }

                db.setTransactionSuccessful();
                db.endTransaction();
                // In the update branch, change is the number of rows given always=1; the count
                // from clearing the old resident is overwritten and does not affect the result.
                return change > 0;
            }catch (Exception e){
            }finally {
                if(null != cursor)cursor.close();
            }
            return false;
        }
    }

    /**
     * Returns the first row with always=1 if its file still exists. If the file has gone, every
     * row with that url_local is deleted, so the vanished resident is forgotten for good and null
     * is returned.
     */
    public ScreenImg getResidentImg(){

        List<ScreenImg> list = findByCondition("always=?", new String[]{"1"},null);
        if(!list.isEmpty()){
            ScreenImg imgs = list.get(0);
            String url = imgs.getUrl_local();
            File file = new File(url);
            if(file.exists()){
                return imgs;
            }else{
                SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
                db.delete("t_imgs","url_local=?",new String[]{url});
                return null;
            }
        }
        return null;
    }
    /**
     * Deletes the file at oldUrl first, then points the rows that had oldUrl at url. The file at
     * url is not checked. A false return means no row had oldUrl, but the old file has been
     * deleted by then anyway.
     */
    public boolean updateLocalImg(String url,String oldUrl){
        File file = new File(oldUrl);
        if(file.exists()){
            file.delete();
        }
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("url_local",url);
        int change = db.update("t_imgs",values,"url_local=?",new String[]{oldUrl});
        return change>0;
    }


    /**
     * Collects non-deleted img_type 2 rows that are not resident. Any of them whose file is
     * missing is removed both from the table and from the list, then the resident image, if valid,
     * is placed at index 0. The result is never null.
     */
    public List<ScreenImg> getLocalImgsAndResident(){
       // always=0 leaves out the resident row, so adding it below cannot produce a duplicate
       // entry.
       List<ScreenImg> imgs = findByCondition("(img_type = 2 and del_flag = 0) and always=? ",new String[]{"0"},null);
       if(imgs==null){
           imgs = new ArrayList<>();
       }
       SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
       // The iterator's remove is used so entries can be dropped during traversal without a
       // ConcurrentModificationException.
       for(Iterator<ScreenImg> it = imgs.iterator(); it.hasNext();){
           String file_url = it.next().getUrl_local();
           File file = new File(file_url);
           if(!file.exists()){
               db.delete("t_imgs", "url_local=?", new String[]{file_url});
               it.remove();
           }
       }
       ScreenImg resident_img = getResidentImg();  //再把常驻图片添加入列表
       if (null != resident_img) {
           imgs.add(0,resident_img);
       }
       return !imgs.isEmpty()?imgs:new ArrayList<ScreenImg>();
   }

    /**
     * Clears the resident flag everywhere; returns true only if some row was resident.
     */
    public boolean cancelResident(){
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("always",0);
        int change = db.update("t_imgs",values,"always=?",new String[]{"1"});
        return change>0;
    }

    /**
     * For each JSON object, copies its image file into path, then updates the row with the same
     * img_id through the resolver or inserts a new one. The local path is path followed directly
     * by the file name from FileUtil.getFileName, so path must end with a separator. A null or
     * empty string returns false. A JSONException mid-array returns false but keeps the rows and
     * files already written; other exceptions propagate to the caller.
     */
    public boolean addMagazineDefaultImagesDataToDB(String jsonArraystr, String path, boolean from_assets) {
        if (!TextUtils.isEmpty(jsonArraystr)) {
            Cursor cursor = null;
            boolean load_images = false;
            ContentResolver resolver = mContext.getContentResolver();
            try {
                JSONArray jsonArray = new JSONArray(jsonArraystr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String fileName = "";
                    String url_local = "";
                    // from_assets picks the url_assets key and copies from the app assets;
                    // otherwise url_internal is treated as a file path and copied from disk.
                    if(from_assets) {
                        fileName =jsonObject.getString("url_assets");
                        url_local = path +  FileUtil.getFileName(fileName);
                        FileUtil.copyAsset(mContext, fileName, url_local);//将assets目录下的图片复制到app的内部存储中
                    }else{
                        fileName =jsonObject.getString("url_internal");
                        url_local =path +  FileUtil.getFileName(fileName);
                        FileUtil.copy(fileName,url_local);
                    }

                    ContentValues values = new ContentValues();
                    // Each getString here throws JSONException when its key is missing, which
                    // aborts the rest of the import; only magazine_name and sid are optional.
                    values.put("img_id", jsonObject.getString("img_id"));
                    values.put("title", jsonObject.getString("title"));
                    values.put("content", jsonObject.getString("content"));
                    values.put("type_name", jsonObject.getString("type_name"));
                    values.put("type_id", jsonObject.getString("type_id"));
                    values.put("url_local", url_local);
                    values.put("url_img", jsonObject.getString("url_img"));
                    values.put("url_pv", jsonObject.getString("url_pv"));
                    values.put("url_click", jsonObject.getString("url_click"));
                    values.put("deeplink_url", jsonObject.getString("deeplink_url"));
                    // img_type, is_collection, daily_id and sid are read as strings and parsed, so
                    // a non-numeric value throws NumberFormatException, which this method does not
                    // catch.
                    values.put("img_type", Integer.parseInt(jsonObject.getString("img_type")));
                    // magazine_id takes the same JSON value as type_id.
                    values.put("magazine_id", jsonObject.getString("type_id"));
                    values.put("is_pretty", -1);
                    // Fixed defaults: down_status 1 marks the image as already downloaded, which
                    // getImgInfoByTypeid requires, and the mask fields receive preset values.
                    values.put("down_status", 1);
                    values.put("mask_color", Color.parseColor("#9986B3D3"));
                    values.put("mask_brightness", 116);
                    values.put("mask_bigger", 0);
                    values.put("is_cal", 0);
                    if(jsonObject.has("magazine_name")){
                        values.put("magazine_name", jsonObject.getString("magazine_name"));
                    }
                    values.put("is_collection", Integer.parseInt(jsonObject.getString("is_collection")));
                    values.put("daily_id", Integer.parseInt(jsonObject.getString("daily_id")));
                    if(jsonObject.has("sid")) {
                        values.put("sid", Integer.parseInt(jsonObject.getString("sid")));
                    }
                    // An existing row with this img_id is updated in place, and only a new insert
                    // sets load_images.
                    cursor = resolver.query(Values.TABLE_IMGS_URI, null, "img_id=?", new String[]{jsonObject.getString("img_id")}, null, null);
                    if (null != cursor && cursor.moveToNext()) {
                        resolver.update(Values.TABLE_IMGS_URI, values, "img_id=?", new String[]{jsonObject.getString("img_id")});
                    } else {
                        Uri uri = resolver.insert(Values.TABLE_IMGS_URI, values);
                        uri.hashCode();
                        load_images = true;
                    }

                   // The cursor is closed on each pass so only the last one can reach the finally
                   // block.
                   IOUtil.closeQuietly(cursor);
                }

                // The refresh broadcast is sent only when at least one new row was inserted;
                // updates to existing rows alone do not trigger it.
                if (load_images){
                    Intent intent = new Intent("com.levect.lockscreen.proa.ACTION_REFRESH_LOCK_VIEW");
                    ContextHelper.sendBroadcastAsUser(mContext,intent);
                }

                return true;
            } catch (JSONException e) {
                Log.w(TAG, "addMagazineDefaultImagesDataToDB exception " + e);
                e.printStackTrace();
            } finally {
                IOUtil.closeQuietly(cursor);
            }
        }
        return false;
    }

    /**
     * Returns every row with img_type -1, each passed to DBUtil.addListFirst with a scratch
     * rowIdList that is cleared afterwards. Unlike the other listing methods, file existence is
     * not checked.
     */
    public ArrayList<ScreenImg> getDefaultImg() {
        ArrayList<ScreenImg> results = new ArrayList<ScreenImg>();
        Cursor cursor = null;
        ArrayList<Integer> rowIdList = new ArrayList<Integer>();
        try {
            cursor = mDataBaseHelper.getReadableDatabase().query("t_imgs",
                    null, "img_type=?", new String[]{"-1"}, null, null, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    DBUtil.addListFirst(results, rowIdList, cursor, false);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getDefaultImg Exception " + e);
        } finally {
            if (null != cursor) cursor.close();
            cursor = null;
            rowIdList.clear();
        }
        return results;
    }

    /**
     * Returns true when the resolver finds at least one img_type -1 row; a null cursor or an
     * exception gives false.
     */
    public boolean isHasDefaultImg(){
        boolean position = false;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(Values.TABLE_IMGS_URI, null, "img_type=?",new String[]{"-1"}, null, null);
            if(null != cursor){
                position = cursor.moveToNext()?true:false;
            }
        } catch (Exception e) {
            Log.w(TAG, "isHasDefaultImg Exception " + e);
        }finally {
            if (null != cursor) cursor.close();
            cursor = null;
        }
       return position;
    }


    /**
     * Builds one Catalogue per daily_id among the img_type -1 rows, ordered by is_push. For each
     * group it takes the first row, ordered by order_type, with the same magazine_id and daily_id
     * whose file exists, and deletes rows with missing files along the way. Errors are logged and
     * whatever was built so far is returned.
     */
    public ArrayList<Catalogue> getshow_catalogue_df() {
        ArrayList<Catalogue> catalogueList = new ArrayList<Catalogue>();
        Cursor cursor_magazine = null;
        Cursor cursor_magazine_image = null;
        try {
            SQLiteDatabase db =mDataBaseHelper.getWritableDatabase();
            // In this grouped query SQLite takes magazine_id, is_push and the other bare columns
            // from one row of each group, and magazine_num is that group's row count.
            cursor_magazine = db.rawQuery("select count(*) as magazine_num ,magazine_id,is_push,title,url_local,daily_id,img_id from t_imgs where img_type=-1  group by daily_id order by is_push", null);
            while (cursor_magazine.moveToNext()) {
                String magazine_name = "";
                String url_local ="";
                String magazine_url="";
                String title ="";
                Catalogue ImgInfo = new Catalogue();
                int type_id = cursor_magazine.getInt(cursor_magazine.getColumnIndex("magazine_id"));
                String daily_id = cursor_magazine.getString(cursor_magazine.getColumnIndex("daily_id"));
                // This query does not filter on img_type, so rows of any type with the same
                // magazine_id and daily_id are considered and may be deleted.
                cursor_magazine_image = db.query("t_imgs", new String[]{"url_local,url_img,magazine_name,title"},"magazine_id = ? and daily_id = ?", new String[]{String.valueOf(type_id),daily_id}, null, null, "order_type", null);
                while(cursor_magazine_image.moveToNext()){
                    url_local = cursor_magazine_image.getString(cursor_magazine_image.getColumnIndex("url_local"));
                    File file = new File(url_local);
                    // For example, if the group has A with a missing file and then B with an
                    // existing file, A's row is deleted and B's image, name and title are used. If
                    // no file exists, url_local keeps the last missing path while url_img,
                    // magazine_name and title stay "".
                    if(file.exists()){
                        magazine_url = cursor_magazine_image.getString(cursor_magazine_image.getColumnIndex("url_img"));
                        magazine_name = cursor_magazine_image.getString(cursor_magazine_image.getColumnIndex("magazine_name"));
                        title = cursor_magazine_image.getString(cursor_magazine_image.getColumnIndex("title"));break;
                    }else{
                        db.delete("t_imgs", "url_local=?", new String[]{url_local});
                    }
                }
                cursor_magazine_image.close();
                ImgInfo.setIs_push(cursor_magazine.getInt(cursor_magazine.getColumnIndex("is_push")));
                ImgInfo.setMagazine_id(type_id);
                ImgInfo.setTitle(title);
                ImgInfo.setUrl_local(url_local);
                ImgInfo.setUrl_img(magazine_url);
                ImgInfo.setMagazine_name(magazine_name);
                ImgInfo.setDaily_id(daily_id);
                // The count comes from the grouped query, which ran before the deletions above, so
                // it can include rows that were just removed.
                ImgInfo.setMagazine_num(cursor_magazine.getInt(cursor_magazine.getColumnIndex("magazine_num")));
                // Every entry is marked as subscribed.
                ImgInfo.setSubscripion(true);
                catalogueList.add(ImgInfo);
            }
        } catch (Exception e) {
            Log.w(TAG, "getshow_catalogue_df Exception " + e);
        }finally{
            if(null != cursor_magazine){
                cursor_magazine.close();
                cursor_magazine = null;
            }
            if(null != cursor_magazine_image){
                cursor_magazine_image.close();
            }
        }
        return catalogueList;
    }

    /**
     * Picks the default JSON name according to Helper.isAbroad and returns false when no image
     * path is available. It reads the copy under Values.INTERNAL_SYSTEM first; if that is empty,
     * it falls back to the assets copy and tells the importer to copy images from assets. Any
     * exception, including number parsing errors from the import, is logged and gives false.
     */
    public boolean addMagazineDefaultImages(Context context) {

        Log.d(TAG, "addMagazineDefaultImages");

        String defaultJsonName = "default_img_data.json";
        if (Helper.isAbroad()) {
            defaultJsonName = "abroad_default_img_data.json";
        }

        String filePath = Settings.getImagePath(context);
        if (filePath == null) {
            Log.d(TAG, "addMagazineDefaultImages filePath is null");
            return false;
        }

        boolean result = false;
        try {
            String jsonName = Values.INTERNAL_SYSTEM + defaultJsonName;
            String jsonArray = DBUtil.readJsonArray(mContext, jsonName);
            boolean isFromAsset = false;
            if (TextUtils.isEmpty(jsonArray)) {
                isFromAsset = true;
                jsonArray = DBUtil.readJsonArrayFromAsset(mContext, defaultJsonName);
            }
            result = addMagazineDefaultImagesDataToDB(jsonArray, filePath, isFromAsset);
        }catch (Exception e){
            Log.w(TAG, "Exception " + e);
        }
       return result;
    }

    /**
     * Convenience overload: all columns, no grouping, with the given order.
     */
    public List<ScreenImg> findByCondition(String selection,String[] args,String order){
      return  findByCondition(null,selection, args,null,null,order);
    }

    /**
     * db.query runs outside the try, so a query error propagates to the caller. The method returns
     * null only when the cursor is null, and an empty list when nothing matches; each row is
     * mapped by DBUtil.fillField.
     */
    private List<ScreenImg> findByCondition(String[] columns,String selection,String[] selectionArgs,String groupBy,String having,String orderBy) {
        Log.d(TAG, "findByCondition");
        List<ScreenImg> list = null;
        Cursor cursor = null;
        SQLiteDatabase db = mDataBaseHelper.getReadableDatabase();
        cursor = db.query("t_imgs", columns, selection, selectionArgs, groupBy, having, orderBy);
        try {
            if (cursor != null) {
                list = new ArrayList<ScreenImg>();
                while (cursor.moveToNext()) {
                    ScreenImg image = new ScreenImg();
                    DBUtil.fillField(cursor, image);
                    list.add(image);
                }
            }
        }catch (Exception e){
            Log.w(TAG, "findByCondition Exception " + e);
        }finally{
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * Calls deleteImage for each non-collected, non-exchanged row with this type_name. The result
     * is only that of the last call: with three images where the first two succeed and the third
     * fails, it returns false. No match also returns false.
     */
    public boolean deleteMagazine(String typeName) {
        Cursor cursor = null;
        boolean deletSuccess = false;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            cursor = resolver.query(Values.TABLE_IMGS_URI, new String[]{"img_id"}, "type_name=? and is_collection!=? and exchange=?", new String[]{typeName, "1", "0"}, null);
            while (cursor.moveToNext()) {
                int img_id = cursor.getInt(cursor.getColumnIndex("img_id"));
                deletSuccess = deleteImage(img_id, typeName);
            }
            Log.d(TAG, "deleteMagazine deletesuccess=" + deletSuccess);
        } catch (Exception e) {
            Log.w(TAG, "deletmagazine Exception " + e);
        } finally {
            if (cursor != null) cursor.close();
            cursor = null;
        }
        return deletSuccess;
    }

    /**
     * For each row matching the id and type name, deletes the file and then every row with that
     * url_local. The result is true if, for any row, both the file deletion and the row deletion
     * succeeded. Rows with an empty url_local are left alone.
     */
    public boolean deleteImage(int imgid,String typeName){
       Cursor cursor = null;
       boolean deletesuccess = false;
       try {
            boolean deleteFile = false;
            int del = 0;
            ContentResolver resolver = mContext.getContentResolver();
            cursor = resolver.query(Values.TABLE_IMGS_URI, new String[]{"url_local"}, "img_id=? and type_name=?", new String[]{String.valueOf(imgid),typeName}, null);
            while (cursor.moveToNext()) {
                String localurl = cursor.getString(0);
                if (!TextUtils.isEmpty(localurl)) {
                    deleteFile = new File(localurl).delete();
                    del = resolver.delete(Values.TABLE_IMGS_URI, "url_local=?", new String[]{localurl});
                    if (deleteFile && del > 0)
                        deletesuccess = true;
                }
            }
            Log.d(TAG, "deleteImage deletesuccess=" + deletesuccess);
        } catch (Exception e) {
            Log.w(TAG, "deletImg Exception " + e);
        }finally{
            if (cursor != null) cursor.close();
            cursor = null;
        }
        return deletesuccess;
    }

    /**
     * Removes files and rows whose end_time is before the cutoff, keeping collected, resident,
     * daily_id -1 and exchanged rows. Returns false if any file could not be deleted, but the rows
     * are deleted even then.
     */
    public boolean delOlddata() {
        synchronized (mContext){

            Cursor cursor = null;
            boolean result = true;
            String begin_time = "";
            try {
                // download_create_time is divided by 1000 before the comparison with end_time; for
                // example, 90000 gives the cutoff "90".
                begin_time = "" + Settings.download_create_time / 1000L;
                Log.d(TAG, "delOlddata now=" + begin_time);
                ContentResolver mContentResolver = mContext.getContentResolver();
                cursor = mContentResolver.query(Values.TABLE_IMGS_URI, new String[]{"url_local"}, "end_time<? AND is_collection!=1 AND always!=1 AND daily_id!=-1 and exchange =0", new String[]{"" + begin_time}, null);
                int length = cursor!=null ? cursor.getCount():0;
                Log.v(TAG, "delOlddata need_delete count = " + length);
                // When the query finds no rows, the delete is skipped as well.
                if(length>0) {
                    while (cursor.moveToNext()) {
                        String url_local = cursor.getString(0);
                        Log.v(TAG, "delOlddata url_local:" + url_local);
                        if (!TextUtils.isEmpty(url_local)) {
                            boolean ret = new File(url_local).delete();
                            Log.v(TAG, "delOlddata url_local = " + url_local);
                            if (!ret) {
                                result = false;
                            }

                        }
                    }
                    // The cutoff is concatenated into the clause instead of being bound, and the
                    // conditions repeat the query's, so the rows removed are the ones whose files
                    // were just deleted, provided nothing changed in between.
                    mContentResolver.delete(Values.TABLE_IMGS_URI, "end_time < " + begin_time + " AND always!=1 AND is_collection != 1 AND daily_id != -1 and exchange =0", null);
                }
            } catch (Exception e) {
                Log.d(TAG, "delOlddata Exception " + e);
            }
            finally {
                if(cursor != null){
                    cursor.close();
                }
            }

            return result;
        }


    }
    /**
     * Same cleanup as delOlddata, but for exchanged rows (exchange!=0). It compares create_time
     * against Settings.exchange_create_time as is, without dividing by 1000.
     */
    public boolean delOldExchangedata() {
        synchronized (mContext){
            Cursor cursor = null;
            boolean result = true;
            String begin_time = "";
            try {
                begin_time = "" + Settings.exchange_create_time;
                ContentResolver mContentResolver = mContext.getContentResolver();
                cursor = mContentResolver.query(Values.TABLE_IMGS_URI, new String[]{"url_local"}, "create_time < ? AND is_collection!=1 AND exchange!=0 AND always!=1 AND daily_id !=-1", new String[]{begin_time}, null);
                Log.v(TAG, "delOldExchangedata need_delete count = " + cursor.getCount());
                if(cursor!=null && cursor.getCount()>0) {
                    while (cursor.moveToNext()) {
                        String url_local = cursor.getString(0);
                        Log.v(TAG, "delOldExchangedata url_local:" + url_local);
                        if (!TextUtils.isEmpty(url_local)) {
                            boolean ret = new File(url_local).delete();
                            Log.v(TAG, "delOldExchangedata url_local = " + url_local);
                            if (!ret) {
                                result = false;
                            }

                        }
                    }
                    // The conditions mirror the query above, so the rows deleted match the files
                    // just removed.
                    mContentResolver.delete(Values.TABLE_IMGS_URI, "create_time < " + begin_time + " AND exchange != 0 AND is_collection != 1 AND always!=1 AND daily_id !=-1", null);
                }
            } catch (Exception e) {
                Log.d(TAG, "delOldExchangedata Exception " + e);
            }
            finally {
                if(cursor != null){
                    cursor.close();
                }
            }
            return result;
        }
    }
    /**
     * Lists the image directory and hands each entry, as path plus name, to the private overload.
     * Because the path is joined by plain concatenation, it must end with a separator for the
     * url_local match to succeed. The method returns quietly when the path is null or the listing
     * is null or empty.
     */
    public void deleteFileNoMateDB(){
        String filePath = Settings.getImagePath(mContext);
        if (filePath == null) {
            Log.d(TAG, "deleteFileNoMateDB imagePath is null");
            return;
        }
        File dir = new File(filePath);
        String[] file_list =dir.list();
        if(file_list == null|| file_list.length==0 ){
            return;
        }
        for (int i = 0,length = file_list.length; i < length; i++) {
            deleteFileNoMateDB(filePath +file_list[i]);
        }
    }
    private void deleteFileNoMateDB(String filepath){
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(Values.TABLE_IMGS_URI,new String[]{"url_local"},"url_local=?",new String[]{filepath},null);
            // A file is deleted only when the query succeeded and found no row with exactly this
            // url_local; a null cursor or an exception leaves the file in place.
            if(cursor != null && cursor.getCount()<1){
                File file = new File(filepath);
                if(file.exists()){
                    if(file.delete()){
                        Log.v(TAG, "deleteFileNoMateDB filepath = " + filepath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            IOUtil.closeQuietly(cursor);
        }
    }


    /**
     * 更新图片状态
     */
    public void  updateNoFileImage(int id,String type_name){
        // The second value is matched against the title column, not type_name. Setting down_status
        // to 0 removes the image from getImgInfoByTypeid results.
        String []paras = {"" + id,type_name};
        ContentValues values = new ContentValues();
        values.put("down_status",0);
        mContext.getContentResolver().update(Values.TABLE_IMGS_URI,values,"img_id = ?  AND title = ?",paras);
    }


    /**
     * Deletes only rows, leaving their files on disk, for this type_id. Collected, exchanged,
     * daily_id -1 and resident rows are kept. Returns true if any delete removed a row.
     */
    public boolean deleteImagesByTypeId(int typeId){
        Cursor cursor = null;
        boolean deletesuccess = false;
        try {
            int del = 0;
            ContentResolver resolver = mContext.getContentResolver();
            cursor = resolver.query(Values.TABLE_IMGS_URI, new String[]{"url_local"}, "type_id =? and is_collection!=? and exchange=? and daily_id !=? and always !=? ", new String[]{String.valueOf(typeId),"1","0","-1","1"}, null);
            Log.d(TAG, "deleteImagesByTypeId cursor=" + cursor);
            while (cursor.moveToNext()) {
                String localurl = cursor.getString(0);
                Log.d(TAG, "localurl=" + localurl);
                if (TextUtils.isEmpty(localurl)) {
                    continue;
                }
                // Deleting by url_local also removes any other row that shares this path, even one
                // outside the type filter above.
                del = resolver.delete(Values.TABLE_IMGS_URI, "url_local=?", new String[]{localurl});
                if (del > 0)
                    deletesuccess = true;
            }
            Log.d(TAG, "deleteImagesByTypeId deletesuccess=" + deletesuccess);
        } catch (Exception e) {
            Log.w(TAG, "deletImg Exception " + e);
        } finally {
            if (cursor != null) cursor.close();
            cursor = null;
        }
        return deletesuccess;
    }

}
