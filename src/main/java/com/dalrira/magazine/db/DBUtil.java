/*
 * Static helpers for the image table t_imgs and its companion tables, plus file and JSON utilities
 * used around it. Most queries go through the shared DataBaseHelper.getInstanceDB(context)
 * database, while inserts, lookups and deletes keyed by path or img_id go through the
 * ContentResolver with the Values table URIs. Readers turn cursor rows into ScreenImg lists under
 * different filters: local wallpapers, images still to download, exchange images, and counts or
 * byte sizes of pending downloads. packToValues maps a server JSON object onto ContentValues
 * column by column, and fillField and fillColumn do the same mapping by reflection over
 * Column-annotated fields. Almost every method catches and logs its exceptions and returns a
 * default such as 0, false, an empty string or the rows built so far, so callers see no failures.
 */
package com.dalrira.magazine.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dalrira.magazine.annotation.Column;
import com.dalrira.magazine.annotation.ID;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.network.nativex.NativeHelper;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.TimeManager;
import com.dalrira.magazine.utils.UrlHelper;
import com.dalrira.magazine.utils.Values;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBUtil {

	/**
	 * Log tag used by every message this class writes.
	 */
	private static final String TAG = "DBUtil";
	
	/**
	 * Used by copyFiles both for the source path under the app's databases directory and for the
	 * name of the copy in the external storage root.
	 */
	public static final String DBNAME = "haokan_screen.db"; // 数据库文件名

	static String lock = "lock";


	/**
	 * Returns local wallpapers (img_type 2, not flagged deleted) in query order, and prunes rows
	 * whose file has gone; an empty list comes back on error.
	 */
	public static ArrayList<ScreenImg> getLocalImgs(Context context) {
		ArrayList<ScreenImg> imgs = new ArrayList<ScreenImg>();
		ArrayList<Integer> imgIds = new ArrayList<Integer>();

		Cursor cursor = null;
		try {
			String CONDITION_LOCAL = "img_type = 2 and del_flag = 0";
			// A missing local file gets its row deleted here before the row is skipped, so each
			// call also cleans the table; the delete matches every row with that path, not just
			// the current one.
			cursor = DataBaseHelper.getInstanceDB(context).query("t_imgs", null, CONDITION_LOCAL, null, null, null, null);
			if (cursor != null) {
				Log.d(TAG, "getLocalImgs count = " + cursor.getCount() + CONDITION_LOCAL);
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor.getColumnIndex("url_local"));
					// A null url_local makes the File constructor throw, which ends the loop
					// through the catch below and returns only the images gathered so far.
					if (!new File(path).exists()) {
						DataBaseHelper.getInstanceDB(context).delete("t_imgs", "url_local=?", new String[] { path });
						continue;
					}

					// Every row of this query has img_type 2 and del_flag 0, so the duplicate test
					// in addListFirst always passes and rows sharing an img_id are all listed.
					addListFirst(imgs, imgIds, cursor, false);
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "getLocalImgs Exception " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return imgs;
	}

	/**
	 * Builds one ScreenImg from the cursor's current row and adds it to imgs, recording its id in
	 * imgIds; the caller owns both lists and must pass the same imgIds across calls for the
	 * duplicate check to work. img_id, type_id, url_img and the other plain columns must exist,
	 * since getColumnIndex gives -1 and the read then throws; the later columns are optional and
	 * fall back to defaults.
	 */
	public static void addListFirst(ArrayList<ScreenImg> imgs, ArrayList<Integer> imgIds, Cursor cursor, boolean first) {
		int imgId = cursor.getInt(cursor.getColumnIndex("img_id"));
		int imgType = cursor.getInt(cursor.getColumnIndex("img_type"));
		int delFlag = cursor.getInt(cursor.getColumnIndex("del_flag"));
		// A row is added when its id is new, or when it is a live local wallpaper even if the id
		// repeats. Example: with imgIds holding 7, a row img_id 7, img_type 1 is dropped, while
		// img_id 7, img_type 2, del_flag 0 is added again.
		if (!imgIds.contains(imgId) || (imgType == 2 && delFlag == 0)) // 图片去重 或 本地壁纸
		{
			ScreenImg image = new ScreenImg();
			image.setImg_id(imgId);
			image.setType_id(cursor.getInt(cursor.getColumnIndex("type_id")));
			image.setUrl_img(cursor.getString(cursor.getColumnIndex("url_img")));
			image.setUrl_local(cursor.getString(cursor.getColumnIndex("url_local")));
			image.setUrl_pv(cursor.getString(cursor.getColumnIndex("url_pv")));
			image.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			image.setContent(cursor.getString(cursor.getColumnIndex("content")));
			image.setUrl_click(cursor.getString(cursor.getColumnIndex("url_click")));
			image.setDeeplinkUrl(cursor.getString(cursor.getColumnIndex("deeplink_url")));
			image.setImg_type(imgType);
			image.setIs_zan(cursor.getInt(cursor.getColumnIndex("is_zan")));
			image.setMagazine_id(cursor.getInt(cursor.getColumnIndex("magazine_id")));
			image.setDaily_id(cursor.getInt(cursor.getColumnIndex("daily_id")));
			// For optional columns an index of -1 means the cursor lacks the column, and a fixed
			// default is used: is_collection 1, order 0, create_time -1, magazine_name empty,
			// shelves_data -1, forced_push 0, cover_url empty, resource_type empty.
			int is_collection = cursor.getColumnIndex("is_collection");
			if (is_collection == -1)
				image.setIs_collection(1);
			else
				image.setIs_collection(cursor.getInt(is_collection));
			image.setBgcolor(cursor.getString(cursor.getColumnIndex("bgcolor")));
			image.setMusic(cursor.getString(cursor.getColumnIndex("music")));
			int order_type = cursor.getColumnIndex("order_type");
			if (order_type == -1)
				image.setOrder(0);
			else
				image.setOrder(cursor.getInt(cursor.getColumnIndex("order_type")));

			int createTime = cursor.getColumnIndex("create_time");
			if (createTime == -1)
				image.setCreate_time(-1);
			else
				image.setCreate_time(cursor.getLong(cursor.getColumnIndex("create_time")));

			int magazineName = cursor.getColumnIndex("magazine_name");
			if (magazineName == -1)
				image.setMagazine_name("");
			else
				image.setMagazine_name(cursor.getString(cursor.getColumnIndex("magazine_name")));

			int shelvesDate = cursor.getColumnIndex("shelves_data");
			if (shelvesDate == -1)
				image.setShelves_data(-1);
			else
				image.setShelves_data(cursor.getLong(cursor.getColumnIndex("shelves_data")));

			int forcedPush = cursor.getColumnIndex("forced_push");
			if (forcedPush == -1)
				image.setForced_push(0);
			else
				image.setForced_push(cursor.getInt(cursor.getColumnIndex("forced_push")));

			int coverUrl = cursor.getColumnIndex("cover_url");
			if (coverUrl == -1)
				image.setCover_url("");
			else
				image.setCover_url(cursor.getString(cursor.getColumnIndex("cover_url")));

			int resourceType = cursor.getColumnIndex("resource_type");
			if (resourceType == -1)
				image.setResource_type("");
			else
				image.setResource_type(cursor.getString(cursor.getColumnIndex("resource_type")));

			// With first true the image goes to the front, so repeated calls put the last row read
			// at index 0.
			if (first) {
				imgs.add(0, image);
			} else {
				imgs.add(image);
			}
			// The id is recorded even for repeated local wallpapers, so imgIds can hold
			// duplicates.
			imgIds.add(imgId);
		}
	}
	
	/**
	 * @function 获取已定制杂志的所有壁纸
	 * @return
	 */
	public static ArrayList<ScreenImg> getConditonImages(Context context) {
		ArrayList<ScreenImg> imgs = new ArrayList<ScreenImg>();
		Cursor cursor = null;
		try {
	        // Picks rows that belong to a chosen type in t_ss, are pushed, or have img_type 3,
	        // excluding downloaded (down_status 1), low statuses (-3 and below) and local
	        // wallpapers, newest daily_id first, at most 10.
	        cursor = DataBaseHelper.getInstanceDB(context).rawQuery(                         
					"select * from t_imgs where (type_id in (select type_id from t_ss where is_choose>0) or is_push = 1 or img_type =3) and down_status != 1 and down_status > -3 and img_type != 2 "
					+ " order by " + "daily_id desc limit " + 10, null);
	        if (cursor != null)
	        {
	        	
				ScreenImg img;
				
	            // getColumnIndexOrThrow throws on a missing column; the catch below then returns
	            // the images already added rather than an empty list.
	            while (cursor.moveToNext()) {
					int downStatus = cursor
							.getInt(cursor
										.getColumnIndexOrThrow("down_status"));
					String urlLocalPath = cursor.getString(cursor
							.getColumnIndexOrThrow("url_local"));
					// avoid redownloading the files duplicately.
					if (downStatus == 1 && FileUtil.isFileExist(urlLocalPath))
					{
						NLog.d(TAG, "file %s is exist", urlLocalPath);
						continue;
					}
					img = new ScreenImg();
					img.setImg_id(cursor.getInt(cursor.getColumnIndexOrThrow("img_id")));
					img.setType_id(cursor.getInt(cursor.getColumnIndexOrThrow("type_id")));
					img.setType_name(cursor.getString(cursor.getColumnIndexOrThrow("type_name")));
					img.setUrl_img(cursor.getString(cursor.getColumnIndexOrThrow("url_img")));
					img.setUrl_local(urlLocalPath);
					img.setUrl_pv(cursor.getString(cursor.getColumnIndexOrThrow("url_pv")));
					img.setDown_progress(cursor.getLong(cursor.getColumnIndexOrThrow("down_progress")));
	                img.setDown_status(downStatus);
					img.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
					img.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
					img.setUrl_click(cursor.getString(cursor.getColumnIndexOrThrow("url_click")));
					img.setDeeplinkUrl(cursor.getString(cursor.getColumnIndexOrThrow("deeplink_url")));
					img.setStart_time(cursor.getLong(cursor.getColumnIndexOrThrow("start_time")));
					img.setEnd_time(cursor.getLong(cursor.getColumnIndexOrThrow("end_time")));
					img.setImg_type(cursor.getInt(cursor.getColumnIndexOrThrow("img_type")));
					img.setIs_show(cursor.getInt(cursor.getColumnIndexOrThrow("is_show")));
					img.setIs_zan(cursor.getInt(cursor.getColumnIndexOrThrow("is_zan")));
					img.setIs_collection(cursor.getInt(cursor.getColumnIndexOrThrow("is_collection")));
					img.setCreate_time(cursor.getLong(cursor.getColumnIndexOrThrow("create_time")));
					img.setBgcolor(cursor.getString(cursor.getColumnIndexOrThrow("bgcolor")));
					img.setMusic(cursor.getString(cursor.getColumnIndexOrThrow("music")));
					img.setMagazine_id(cursor.getInt(cursor.getColumnIndexOrThrow("magazine_id"))); // 杂志id
					img.setResource_type(cursor.getString(cursor.getColumnIndexOrThrow("resource_type")));
					img.setMd5(cursor.getString(cursor.getColumnIndexOrThrow("md5")));
					imgs.add(img);

				}
			}
        }
		
		catch (Exception e)
		{
			// Failures are only logged; the list built up to the failing row is still returned.
			Log.d(TAG, "getNeedDownImages Exception " + e);
		} finally
        {
            if(cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }

		return imgs;
	}
	
    /**
     * @function 获取已定制杂志
     * @return
     */
    public static ArrayList<ScreenImg> getNeedDownImages(Context context)
    {

        ArrayList<ScreenImg> imgs = new ArrayList<ScreenImg>();
        Cursor cursor = null;
        try
        {
            // Unlike getConditonImages there is no status filter, no exclusion of local wallpapers
            // and no limit: every row of a chosen type, pushed or of img_type 3 is read, newest
            // daily_id first.
            cursor = DataBaseHelper.getInstanceDB(context).rawQuery("select * from t_imgs where (type_id in (select type_id from t_ss where is_choose>0) or is_push = 1 or img_type =3)"
    				+ " order by " + "daily_id desc", null);
            if (cursor != null)
            {
                
                ScreenImg img;
                while (cursor.moveToNext()) {
					// A row marked downloaded is skipped only while its file still exists, so a
					// downloaded image whose file was removed is listed again for download.
					int downStatus = cursor
							.getInt(cursor
										.getColumnIndexOrThrow("down_status"));
					String urlLocalPath = cursor.getString(cursor
							.getColumnIndexOrThrow("url_local"));
					// avoid redownloading the files duplicately.
					if (downStatus == 1 && FileUtil.isFileExist(urlLocalPath))
					{
						NLog.d(TAG, "file %s is exist", urlLocalPath);
						continue;
					}

					img = new ScreenImg();
					img.setImg_id(cursor.getInt(cursor.getColumnIndexOrThrow("img_id")));
					img.setType_id(cursor.getInt(cursor.getColumnIndexOrThrow("type_id")));
					img.setType_name(cursor.getString(cursor.getColumnIndexOrThrow("type_name")));
					img.setUrl_img(cursor.getString(cursor.getColumnIndexOrThrow("url_img")));
					img.setUrl_local(urlLocalPath);
					img.setUrl_pv(cursor.getString(cursor.getColumnIndexOrThrow("url_pv")));
					img.setDown_progress(cursor.getLong(cursor.getColumnIndexOrThrow("down_progress")));
	                img.setDown_status(downStatus);
					img.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
					img.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
					img.setUrl_click(cursor.getString(cursor.getColumnIndexOrThrow(("url_click"))));
					img.setDeeplinkUrl(cursor.getString(cursor.getColumnIndexOrThrow("deeplink_url")));
					img.setStart_time(cursor.getLong(cursor.getColumnIndexOrThrow("start_time")));
					img.setEnd_time(cursor.getLong(cursor.getColumnIndexOrThrow("end_time")));
					img.setImg_type(cursor.getInt(cursor.getColumnIndexOrThrow("img_type")));
					img.setIs_show(cursor.getInt(cursor.getColumnIndexOrThrow("is_show")));
					img.setIs_zan(cursor.getInt(cursor.getColumnIndexOrThrow("is_zan")));
					img.setIs_collection(cursor.getInt(cursor.getColumnIndexOrThrow("is_collection")));
					img.setCreate_time(cursor.getLong(cursor.getColumnIndexOrThrow("create_time")));
					img.setBgcolor(cursor.getString(cursor.getColumnIndexOrThrow("bgcolor")));
					img.setMusic(cursor.getString(cursor.getColumnIndexOrThrow("music")));
					img.setMagazine_id(cursor.getInt(cursor.getColumnIndexOrThrow("magazine_id"))); // 杂志id
					img.setResource_type(cursor.getString(cursor.getColumnIndexOrThrow("resource_type")));
					img.setMd5(cursor.getString(cursor.getColumnIndexOrThrow("md5")));
					imgs.add(img);
                   
                }
            }
                
        } catch (Exception e)
        {
            Log.d(TAG, "getNeedDownImages Exception " + e);
        } finally
        {
            if(cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }

        return imgs;
    }
    
    public static ArrayList<ScreenImg> getNeedDownExchangeImages(Context context)
    {

        ArrayList<ScreenImg> imgs = new ArrayList<ScreenImg>();
        Cursor cursor = null;
        try
        {
            // Reads every not-yet-downloaded row with a nonzero exchange flag, without ordering,
            // type filtering or any file check.
            cursor = DataBaseHelper.getInstanceDB(context).rawQuery("select * from " + "t_imgs"
                    + " where down_status != 1 and exchange != 0", null);
            if (cursor != null)
            {
            	ScreenImg img;
                while (cursor.moveToNext()) {

					img = new ScreenImg();
					img.setImg_id(cursor.getInt(cursor.getColumnIndexOrThrow("img_id")));
					img.setType_id(cursor.getInt(cursor.getColumnIndexOrThrow("type_id")));
					img.setType_name(cursor.getString(cursor.getColumnIndexOrThrow("type_name")));
					img.setUrl_img(cursor.getString(cursor.getColumnIndexOrThrow("url_img")));
					img.setUrl_local(cursor.getString(cursor.getColumnIndexOrThrow("url_local")));
					img.setUrl_pv(cursor.getString(cursor.getColumnIndexOrThrow("url_pv")));
					img.setDown_progress(cursor.getLong(cursor.getColumnIndexOrThrow("down_progress")));
	                img.setDown_status(cursor.getInt(cursor.getColumnIndexOrThrow("down_status")));
					img.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
					img.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
					img.setUrl_click(cursor.getString(cursor.getColumnIndexOrThrow("url_click")));
					img.setDeeplinkUrl(cursor.getString(cursor.getColumnIndexOrThrow("deeplink_url")));
					img.setStart_time(cursor.getLong(cursor.getColumnIndexOrThrow("start_time")));
					img.setEnd_time(cursor.getLong(cursor.getColumnIndexOrThrow("end_time")));
					img.setImg_type(cursor.getInt(cursor.getColumnIndexOrThrow("img_type")));
					img.setIs_show(cursor.getInt(cursor.getColumnIndexOrThrow("is_show")));
					img.setIs_zan(cursor.getInt(cursor.getColumnIndexOrThrow("is_zan")));
					img.setIs_collection(cursor.getInt(cursor.getColumnIndexOrThrow("is_collection")));
					img.setCreate_time(cursor.getLong(cursor.getColumnIndexOrThrow("create_time")));
					img.setBgcolor(cursor.getString(cursor.getColumnIndexOrThrow("bgcolor")));
					img.setMusic(cursor.getString(cursor.getColumnIndexOrThrow("music")));
					img.setMagazine_id(cursor.getInt(cursor.getColumnIndexOrThrow("magazine_id"))); // 杂志id
					img.setResource_type(cursor.getString(cursor.getColumnIndexOrThrow("resource_type")));
					img.setMd5(cursor.getString(cursor.getColumnIndexOrThrow("md5")));
					imgs.add(img);
                   
                }
            }
                
        } catch (Exception e)
        {
            Log.d(TAG, "getNeedDownImages Exception " + e);
        } finally
        {
            if(cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }

        return imgs;
    }
    
    @Deprecated
    public static int getExchangeImagesCount(Context context)
    {
        // Counts not-downloaded exchange rows of chosen types; returns 0 if the query fails or
        // yields no row.
        int count = 0;
        
        Cursor cursor = null;
        try
        {
            cursor = DataBaseHelper.getInstanceDB(context).rawQuery("select count(*) as imgCount" + " from " + "t_imgs"
                    + " where type_id in (select type_id from t_ss where is_choose>0) " + " and down_status != 1 and exchange !=0", null);
            if (cursor != null)
            {
                if (cursor.moveToNext())
                {
                    count = cursor.getInt(cursor.getColumnIndex("imgCount"));
                }
            }
        } catch (Exception e)
        {
            Log.w(TAG, "getNeedDownImagesCount Exception " + e);
        } finally
        {
            if(cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }

        return count;
        
    }

    /**
     * @return number of the images which is not down of the collect magazines.
     */
    public static int getNeedDownImagesCount(Context context)
    {
        int count = 0;

        Cursor cursor = null;
        try
        {
            // Only non-exchange rows of chosen types are counted, and pushed or img_type 3 rows
            // are not included here.
            cursor = DataBaseHelper.getInstanceDB(context).rawQuery("select down_status, url_local from " + "t_imgs"
                    + " where type_id in (select type_id from t_ss where is_choose>0) and exchange = 0", null);
            if (cursor != null)
            {
                while(cursor.moveToNext())
                {
                	String url_local = cursor.getString(cursor.getColumnIndex("url_local"));
                	int down_status = cursor.getInt(cursor.getColumnIndex("down_status"));
                	// Status 0 always counts; any other status counts only when its file is
                	// missing. Example: rows with status 0, status 1 with file present, and status
                	// 1 with file gone give a count of 2.
                	if (down_status == 0){// download status ==0
                		count++;
                	}else{
                		if(FileUtil.isFileExist(url_local)){// if downloaded == 1, the image should exist
                			
                		}
                		else{
                			count++;
                			NLog.w(TAG, "file : %s not exist", url_local);
                		}
                	}
                }
            }
        } catch (Exception e)
        {
            Log.w(TAG, "getNeedDownImagesCount Exception " + e);
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }

        NLog.d(TAG, "getNeedDownImagesCount: %d", count);
        return count;
    }

    /**
     * @param ctx
     * @return images remaining size
     */
	public static long getNeedDownImagesSize(Context ctx) {
		long returnValue = 0;
		Cursor cursor = null;
		try {
	        // Uses the same filter as getConditonImages but without its limit of 10, so the total
	        // covers every pending row, not only the ten listed there; 0 is returned on error.
	        cursor = DataBaseHelper.getInstanceDB(ctx).rawQuery(
					"select sum(file_size) as file_size from t_imgs where (type_id in (select type_id from t_ss where is_choose>0) or is_push = 1 or img_type =3) and down_status != 1 and down_status > -3 and img_type != 2", null);
	        if (cursor != null) {
	            if (cursor.moveToNext()) {
					returnValue = cursor.getLong(cursor.getColumnIndex("file_size"));
				}
	        }

		} catch (Exception e) {
			Log.d(TAG, " getNeedDownImagesSize e = " + e);
		} finally {
			if (cursor != null) {
                cursor.close();
                cursor = null;
            }
		}
		return returnValue;
	}


    public static void deleteOldImgSync(final Context context, final int count,
            final boolean delete_file, final Handler handler) {
        // Work runs on a new thread and the result is reported through handler, which must be
        // non-null because a message is taken from it before the query runs.
        new Thread() {
            public void run() {
                Message msg = handler.obtainMessage();
                Cursor cursor = null;
                try {
                    // Current time in whole seconds, the unit the start_time and end_time columns
                    // are compared in here and in needsql.
                    String time = (System.currentTimeMillis()/1000) + "";
                    // The inner select is the set to keep: rows of types with is_choise 1 in
                    // t_types, matching img_type 2, or img_type 1 that are downloaded, inside
                    // their time window and not flagged deleted (AND binds tighter than OR),
                    // newest id first, capped at count. Everything else that is not collected
                    // (is_collection 0) is selected for deletion, including rows of unchosen
                    // types.
                    cursor = DataBaseHelper.getInstanceDB(context).rawQuery("select id, url_local from " + "t_imgs"
        					+ " where "
        					+" id not in("
                            +" select i.id as id from t_imgs i join (select * from  t_types where is_choise = 1) t on i.[type_id] =t.type_id"
                            +" where i.img_type = 2 or i.img_type = 1 and i.down_status = 1 and ((i.start_time = 0 and i.end_time = 0) or (i.start_time < "
                            + time
                            + " and i.end_time = 0) or (i.start_time = 0 and i.end_time >"
                            + time
                            + ") or (i.start_time < "
                            + time
                            + " "
                            + "and i.end_time >"
                            + time
                            + ")) and i.del_flag = 0 order by i.id desc limit "+count+" ) "
                            + " and is_collection = 0", null);
        		
                    if (cursor != null) {
                        // Row deletes are grouped into one transaction so they are committed
                        // together by setTransactionSuccessful and endTransaction below.
                        DataBaseHelper.getInstanceDB(context).beginTransaction();
                        while (cursor.moveToNext()) {
                            // File removal is best effort: a failed delete is logged and the row
                            // is still removed.
                            if (delete_file) {
                                try {
                                    String value = cursor.getString(cursor.getColumnIndex("url_local"));
                                    if (!TextUtils.isEmpty(value)) {
                                        File file = new File(value);
                                        file.delete();
                                    }
                                } catch (Exception e) {
                                    Log.w(TAG, "deleteOldImgSync Exception " + e);
                                }
                            }

                            DataBaseHelper.getInstanceDB(context).delete("t_imgs", "id=?",
                                    new String[]{cursor.getString(cursor.getColumnIndex("id"))});
                        }
                        DataBaseHelper.getInstanceDB(context).setTransactionSuccessful();
                        DataBaseHelper.getInstanceDB(context).endTransaction();
                        // arg1 1 reports success; no message is sent at all when the cursor is
                        // null.
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any failure in the query or deletes is reported with arg1 0.
                    Log.d(TAG, "deleteOldImgSync Exception " + e);
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
            }

        }.start();
    }

	public static long insertLocalImg(final Context ctx, final String filePath, final String bgColor) {

		// Registers a local file as a downloaded local wallpaper (down_status 1, img_type 2,
		// daily_id and magazine_id -1), updating the row with the same path if one exists. Returns
		// 1 only when a new row was inserted; an update, a null cursor or an error gives 0.
		long rowId = 0;
		ContentValues cv = new ContentValues();
		cv.put("url_local", filePath);
		// bgcolor is written only when given, so an update keeps the stored colour when bgColor is
		// empty.
		if (!TextUtils.isEmpty(bgColor)) {
			cv.put("bgcolor", bgColor);
		}
		cv.put("down_status", "1");
		cv.put("img_type", "2");
		cv.put("daily_id", "-1");
		cv.put("magazine_id", "-1");
		cv.put("create_time", TimeManager.dateTimeLongToString(System.currentTimeMillis()));
        
    	Cursor cursor = null;
        try
        {
			// The file is made readable by all users before it is registered.
			new File(filePath).setReadable(true, false);

			ContentResolver cr = ctx.getContentResolver();

			cursor = cr.query(Values.TABLE_IMGS_URI, null, "url_local=?",
					new String[] { filePath }, null);
			if (cursor != null) {
				// The path acts as the unique key: an existing row is updated in place rather than
				// duplicated.
				if (cursor.moveToNext()) {
					cr.update(Values.TABLE_IMGS_URI, cv, "url_local=?", new String[] { filePath });
				} else {
					cr.insert(Values.TABLE_IMGS_URI, cv);
					rowId = 1;
				}	
			}
		
        }

        catch (Exception e)
        {
        	Log.w(TAG, "insertLocalImg Exception " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return rowId;
	}
	
	
	/**
	 * Copies cursor values into obj by reflection, for fields of obj's own class that carry a
	 * Column annotation; columns absent from the cursor leave the field unchanged.
	 */
	public static void fillField(Cursor cursor, Object obj) 
	{
		Field mFields[] = obj.getClass().getDeclaredFields();
        for (Field field : mFields) 
        {
            field.setAccessible(true);
            Column column = field.getAnnotation(Column.class);
            if (column != null) 
            {
            	int index = cursor.getColumnIndex(column.value());
            	if(index >= 0)
            	{
	            	Object value; 
	            	// int and long fields read typed values; every other field type gets the
	            	// column as a String, so a field of another type (for example boolean) fails
	            	// in set and is only logged.
	            	if(field.getType() == int.class)
	            	{
	            		value = Integer.valueOf(cursor.getInt(index));
	            	}
	            	else if(field.getType() == long.class)
	            	{
	            		value = Long.valueOf(cursor.getLong(index));
	            	}
	            	else
	            	{
	            		value = cursor.getString(index);
	            	}
	            	
	            	try 
	            	{
						field.set(obj, value);
					} catch (IllegalArgumentException e) {
						Log.w(TAG, "fillField IllegalArgumentException " + e);
					} catch (IllegalAccessException e) {
						Log.w(TAG, "fillField IllegalAccessException" + e);
					}
            	}
            	
            }
        }
	}
	
	/**
	 * 按 Column 注解填充 ContentValues，自增主键除外
	 * @param obj Entity 对象
	 * @param values ContentValues 对象
	 */
    public static void fillColumn(Object obj, ContentValues values) 
    {
    	// Covers only fields declared on obj's own class. Auto-increment ID fields are skipped so
    	// the database assigns the key; non-auto-increment IDs and plain columns are written as
    	// strings.
    	Field mFields[] = obj.getClass().getDeclaredFields();
        for (Field field : mFields) 
        {
            field.setAccessible(true);
            Column column = field.getAnnotation(Column.class);
            if (column != null) 
            { 	
            	ID id = field.getAnnotation(ID.class);
            	if(id != null)
            	{
            		if(!id.autoincrement())
            		{
            			String key = column.value();
    					try {
    						// toString on a null field value throws NullPointerException, which
    						// these catches do not handle, so every annotated field written here
    						// must be non-null.
    						values.put(key, field.get(obj).toString());
    					} catch (IllegalArgumentException e) {
    						Log.w(TAG, "fillColumn IllegalArgumentException " + e);
    					} catch (IllegalAccessException e) {
    						Log.w(TAG, "fillColumn IllegalAccessException " + e);
    					}
            		}
            	}
            	else
            	{
            		String key = column.value();
					try {
						values.put(key, field.get(obj).toString());
					} catch (IllegalArgumentException e) {
						Log.w(TAG, "fillColumn IllegalArgumentException" + e);
					} catch (IllegalAccessException e) {
						Log.w(TAG, "fillColumn IllegalAccessException " + e);
					}
            	}
            }
        }
	}
	

	/**
	 * Builds a WHERE fragment, with the current time in seconds inlined, that matches rows whose
	 * start_time and end_time window contains now, a zero bound meaning open-ended on that side.
	 */
	public static String needsql() {

		String time = (System.currentTimeMillis() / 1000) + "";
		// Example with now 1000: start 0/end 0 matches, start 900/end 0 matches, start 0/end 1200
		// matches, start 900/end 1000 does not, since both bounds are strict.
		String sql = "((start_time = 0 and end_time = 0) " + "or (start_time < " + time + " and end_time = 0) "
				+ "or (start_time = 0 and end_time > " + time + ") " + "or (start_time < " + time + " and end_time >" + time + "))";
		return sql;
	}
	

	/**
	 * 建立目标文件
	 * 
	 * @param DBName
	 * @throws IOException
	 */
	public static File CreateFile(String DBName) throws IOException
	{
		// createNewFile leaves an existing file untouched, and the parent directory must already
		// exist or it throws IOException.
		File dbf = null;
		// 创建文件
		dbf = new File(DBName);
		dbf.createNewFile();
		return dbf;
	}

	/**
	 * 拷贝文件
	 * 
	 * @param origin
	 * @param CopyName
	 */
	public static boolean CopyFile(String origin, String CopyName)
	{
		InputStream istream = null;
		OutputStream ostream = null;
		try
		{
			// 得到源文件的输入流
			istream = new FileInputStream(origin);
			// 得到目标文件的输出流
			ostream = new FileOutputStream(CreateFile(CopyName));

			// Copies in 1024-byte chunks until read returns 0 or -1.
			byte[] buffer = new byte[1024];
			int length;
			while ((length = istream.read(buffer)) > 0)
			{
				ostream.write(buffer, 0, length);
			}

			ostream.flush();
			
			// Success is judged by equal file lengths after the flush; on mismatch the partial
			// copy is deleted and false returned.
			boolean success = new File(origin).length() == new File(CopyName).length();
			if (!success) {
				// 删除无效的文件
				new File(CopyName).delete();
				return false;
			}
			return true;
		} catch (IOException e)
		{
			Log.w(TAG, "CopyFile IOException " + e);
		}
		finally 
		{
			if (ostream != null) 
			{
				try 
				{
					ostream.close();
				} catch (IOException e) {
					Log.w(TAG, "CopyFile IOException " + e);
				}
			}
			
			if (istream != null) 
			{
				try 
				{
					istream.close();
				} catch (IOException e) {
					Log.w(TAG, "CopyFile IOException " + e);
				}
			}
		}
		
		// Reached only after an IOException, so any failure to open, create or copy yields false.
		return false;
	}

	/**
	 * 将应用数据库拷贝到外部存储
	 */
	public static void copyFiles(String packagename)
	{
		try
		{
			// Copies the app database to the root of external storage under the same name; an
			// IOException from creating the target is swallowed and the copy's result is ignored.
			File file = CreateFile(Environment.getExternalStorageDirectory().toString() + "/" + DBNAME);
			CopyFile(File.separator + "data" + File.separator + "data" + File.separator + packagename + "/databases/" + DBNAME, file.toString());
		} catch (IOException e)
		{
		}
	}
	
	public static void copyFileFromAssetsToSDCard(Context context, String assetsFolder, String saveFolder, String fileName)
			throws Exception
	{
		InputStream in = null;
		FileOutputStream fileoutputstream = null;
		try 
		{
			// Paths are joined by plain concatenation, so both folders must end with a separator.
			// Example: saveFolder "/sdcard/img/" and fileName "a.png" give "/sdcard/img/a.png".
			fileoutputstream = new FileOutputStream((new StringBuilder(String.valueOf(saveFolder))).append(fileName).toString());
			in = context.getAssets().open((new StringBuilder(String.valueOf(assetsFolder))).append(fileName).toString());
			int i = 0;
			byte abyte0[] = new byte[1024];
			// Any exception is rethrown to the caller after the finally block flushes and closes
			// the streams.
			for (i = in.read(abyte0); i > 0; i = in.read(abyte0))
			{
				fileoutputstream.write(abyte0, 0, i);
			}
		} catch (Exception e)
		{
			throw e;
		}
		finally 
		{
			if (fileoutputstream != null) 
				fileoutputstream.flush();
			
			if (in != null) 
				in.close();
			
			if (fileoutputstream != null) 
				fileoutputstream.close();
		}
	}

	public static String readFileToString(Context context, String filePathStr)
	{
		// Returns the whole file decoded as UTF-8, with the buffer sized from available(); null
		// when the file does not exist or reading fails.
		String fileContent = null;
		try
		{
			File filePath = new File(filePathStr);
			if (filePath.exists())
			{
				FileInputStream in = new FileInputStream(filePath);
				int length = in.available();
				byte[] buffer = new byte[length];
				in.read(buffer);
				fileContent = new String(buffer, "UTF-8");
				in.close();
			}
		} catch (Exception e)
		{
			Log.w(TAG, "Exception " + e);
		}

		return fileContent;
	}

	public static String readJsonArray(Context context, String filePathStr)
	{
		// Reads a file as UTF-8 text; a missing file raises FileNotFoundException, an IOException,
		// so the result is then an empty string.
		StringBuilder content = new StringBuilder();
		BufferedReader bufferReader = null;
		InputStreamReader streamReader = null;

		try
		{
			streamReader  =  new InputStreamReader(new FileInputStream(filePathStr), "UTF-8");
			bufferReader  =  new BufferedReader(streamReader);
			String line  =  null;
	         while ((line  =  bufferReader.readLine())  !=  null)
	         {
	        	 // Lines are appended without their line breaks, so the text comes back as one
	        	 // joined line; for JSON this changes nothing outside string values.
	        	 content.append(line);
	         }

		} catch (IOException e)
		{
			Log.w(TAG, "readJson Exception " + e);
		}
		finally 
		{
			if (bufferReader != null) 
			{
				try 
				{
					bufferReader.close();
				} catch (IOException e) {
					Log.w(TAG, "readJson Exception " + e);
				}
			}
			
			if (streamReader != null) 
			{
				try 
				{
					streamReader.close();
				} catch (IOException e) {
					Log.w(TAG, "readJson Exception " + e);
				}
			}
		}

		return content.toString();
	}
	
	public static String readJsonArrayFromAsset(Context context, String filePathStr)
	{
		StringBuilder content = new StringBuilder();
		BufferedReader bufferReader = null;
		InputStreamReader streamReader = null;

		try
		{
			// Same joining of lines as readJsonArray, but the path is resolved inside the app's
			// assets.
			streamReader  =  new InputStreamReader(context.getAssets().open(filePathStr), "UTF-8");
			bufferReader  =  new BufferedReader(streamReader);
			String line  =  null;
	         while ((line  =  bufferReader.readLine())  !=  null)
	         {
	        	 content.append(line);
	         }

		} catch (IOException e)
		{
			Log.w(TAG, "readJson Exception " + e);
		}
		finally 
		{
			if (bufferReader != null) 
			{
				try 
				{
					bufferReader.close();
				} catch (IOException e) {
					Log.w(TAG, "readJson Exception " + e);
				}
			}
			
			if (streamReader != null) 
			{
				try 
				{
					streamReader.close();
				} catch (IOException e) {
					Log.w(TAG, "readJson Exception " + e);
				}
			}
		}

		return content.toString();
	}
	
	/**
	 * Writes into values each key of needList that obj supplies, converting types per column, and
	 * returns the chosen file size; returns -1 when needList is null or empty, and 0 when no size
	 * was found. JSONException from a value of the wrong type propagates to the caller.
	 */
	public static long packToValues(Context context, JSONObject obj, ContentValues values, long endTime, ArrayList<String> needList) throws JSONException {
		long filesize = 0;

        if(needList==null || needList.size() == 0)
            return -1;
		for (String key: needList) 
		{
			// A key is handled only when obj has it, with exceptions: file_size is looked up under
			// the JSON name filesize, and create_time and img_type pass this check even when
			// absent.
			if (obj.has(key) || TextUtils.equals("create_time", key) || TextUtils.equals("img_type", key) 
			        || (key.equals("file_size")&&obj.has("filesize"))) {
				if (TextUtils.equals("file_size", key)) {
					// filesize must be a JSON object keyed by resolution. Example: with
					// Settings.SCREEN_SIZE absent and {"1080x1920":2048}, file_size becomes "2048"
					// and 2048 is returned; a plain number instead of an object stores "0".
					if (obj.get("filesize") instanceof  JSONObject) {
                        JSONObject filesizeObj = obj.getJSONObject("filesize");
                        if (filesizeObj.has(Settings.SCREEN_SIZE)) {
                            filesize = filesizeObj.getLong(Settings.SCREEN_SIZE);
                            values.put("file_size", "" + filesize);
                        }else if(filesizeObj.has("1080x1920")){
                            filesize = filesizeObj.getLong("1080x1920");
                            values.put("file_size", "" + filesize);
                        }else{
							values.put("file_size", "" + 0);
						}
					}else
						values.put("file_size", "" + 0);//当没有真实有效的图片文件大小时，我们认为图片文件图片为0
				} else if (TextUtils.equals("start_time", key)) {
					// An empty start_time string stores 0, meaning no start bound for needsql.
					if (!TextUtils.isEmpty(obj.getString(key)))
						values.put(key, obj.getLong(key));
					else
						values.put(key, 0);
				} else if (TextUtils.equals("end_time", key)) {					
					// An empty end_time string falls back to the caller's endTime rather than 0.
					if (!TextUtils.isEmpty(obj.getString(key)))
						values.put(key, obj.getLong(key));
					else
						values.put(key, endTime);
				} else if (TextUtils.equals("url_click", key)) {
					// The click URL is passed through UrlHelper.replacePvUrl before storing.
					values.put(key, UrlHelper.replacePvUrl(context, obj.getString(key)));
				} else if (TextUtils.equals("deeplink_url", key)) {
					values.put(key, obj.getString(key));
				} else if (TextUtils.equals("url_pv", key)) {
					values.put(key, obj.getString(key));
				} else if (TextUtils.equals("order", key)) {
					// The JSON key order is stored in column order_type; an empty value stores 0,
					// and a non-numeric value throws NumberFormatException, which is not a
					// JSONException.
					String order = obj.getString("order");
					if (!TextUtils.isEmpty(order))
						values.put("order_type", Integer.parseInt(obj.getString("order")));
					else
						values.put("order_type", 0);
				} else if (TextUtils.equals("shelves_date", key)) {
					values.put(key, obj.getLong(key));
				} else if (TextUtils.equals("resource_type", key)) {
					values.put(key, obj.getString(key));
				} else if (TextUtils.equals("md5", key)) {
					values.put(key, obj.getString("md5"));
				} else if (TextUtils.equals("tag_list", key)) {
					if (obj.getJSONArray("tag_list") instanceof JSONArray) {
						JSONArray tagsArray = obj.getJSONArray(key);
                        if (tagsArray != null && tagsArray.length() > 0) {
                            values.put(key, tagsArray.toString());
                        } else {
                            values.put(key, "");
                        }
                    } else {
                        values.put(key, "");
                    }
				} else if(TextUtils.equals("is_advert", key)){
					values.put(key, obj.getInt(key));
				} else if (TextUtils.equals("img_id", key)) {
					values.put(key, obj.getInt(key));
				} else if (TextUtils.equals("type_id", key)) {
					values.put(key, obj.getInt(key));
				} else if (TextUtils.equals("type_name", key)) {
					values.put(key, obj.getString(key));
				} else if (TextUtils.equals("url_img", key)) {
					values.put(key, obj.getString(key));
				} else if (TextUtils.equals("title", key)) {
					values.put(key, obj.getString(key));
				} else if (TextUtils.equals("content", key)) {
					values.put(key, obj.getString(key));
				} else if (TextUtils.equals("bgcolor", key)) {
					values.put(key, obj.getString(key));
				} else if (TextUtils.equals("music", key)) {
					values.put(key, obj.getString(key));
				} else if (TextUtils.equals("magazine_id", key)) {
					// magazine_id is taken from type_id, though it is handled only when obj also
					// has a magazine_id key.
					values.put( key, obj.getInt("type_id"));
				} else if (TextUtils.equals("daily_id", key)) {
					values.put(key, obj.getLong(key));
				} else if (TextUtils.equals("magazine_name", key)) {
					// magazine_name likewise copies type_name and requires obj to have a
					// magazine_name key.
					values.put(key, obj.getString("type_name"));
				} else if (TextUtils.equals("is_push", key)) {
					values.put( key, obj.getInt(key));
				} else if (TextUtils.equals("cover_url", key)) {
					values.put(key, obj.getString(key));
				}
				else if(TextUtils.equals("source", key)){
					values.put(key, obj.getString(key));
				}
				else if(TextUtils.equals("forced_push", key)){
					values.put( key, obj.getInt(key));
				}
				else if(TextUtils.equals("url_click_title", key)){
					values.put( key, obj.getString(key));
				}
				else if(TextUtils.equals("url_bg_color", key)){
					values.put( key, obj.getString(key));
				}
				else if(TextUtils.equals("url_font_color", key)){
					values.put( key, obj.getString(key));
				}
				else if(TextUtils.equals("sid", key)){
					values.put( key, obj.getInt(key));
				}
				else if(TextUtils.equals("can_save", key)){
					values.put( key, obj.getInt(key));
				}
				else if(TextUtils.equals("url_click_report", key)){
					values.put( key, obj.getString(key));
				}
				else if(TextUtils.equals("url_share_report", key)){
					values.put( key, obj.getString(key));
				}
				else if(TextUtils.equals("url_collect_report", key)){
					values.put( key, obj.getString(key));
				}
				else if(TextUtils.equals("url_dislike_report", key)){
					values.put( key, obj.getString(key));
				}
				else if(TextUtils.equals("url_like_report", key)){
					values.put( key, obj.getString(key));
				}
				else if(TextUtils.equals("url_click_type", key)){
					values.put( key, obj.getInt(key));
				}
				else if(TextUtils.equals("native", key)){
					// The native key hands all of its column mapping to NativeHelper, which writes
					// into the same values.
					NativeHelper.packToValues(context, values, obj);
				}
				else if(TextUtils.equals("content_time", key)){
					// An empty content_time stores 0, as start_time does.
					if (!TextUtils.isEmpty(obj.getString(key)))
						values.put(key, obj.getLong(key));
					else
						values.put(key, 0);
				}
				else if(TextUtils.equals("is_pretty", key)){
                    values.put("is_pretty", obj.getInt(key));
                }
			}
		}
		
		return filesize;
	}
	
    /**
     * 删除指定 img_id 的已下载图片文件及其记录
     * @param cr
     * @param obj
     */
    public static void dropShelveDateOnline(ContentResolver cr, JSONObject obj)
    {
        Cursor cursor = null;
        try
        {
            // Looks up the row by the JSON img_id; a missing img_id throws JSONException, which is
            // caught and logged.
            cursor = cr.query(Values.TABLE_IMGS_URI, new String[] {"url_local"}, "img_id=?", new String[] { obj.getString("img_id") }, null);
            if (cursor != null)
            {
                // Only the first matching row's file is removed, but the delete below removes
                // every row with that img_id.
                if (cursor.moveToNext())
                {
                    String value = cursor.getString(cursor.getColumnIndex("url_local"));
                    File file = new File(value);
                    if (file.exists())
                    {
                            file.delete();
                    }
                    cr.delete(Values.TABLE_IMGS_URI, "img_id=?", new String[] { obj.getString("img_id") });
                }
            }
        } catch(Exception e)
        {
            Log.d(TAG, e.getMessage());
        } finally
        {
            if(cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
    }
    
    
    /**
     * 功能描述：查询config的值
     *
     * @param config
     */
    public static int getConfig(Context context, String config) {
        // Reads the named column from the first row of t_config; returns 0 when the table is
        // empty, the column does not exist (getInt on index -1 throws and is caught) or any error
        // occurs.
        int value = 0;
        Cursor cursor = null;
        try {
            cursor = DataBaseHelper.getInstanceDB(context).rawQuery("select * from t_config", null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    value = cursor.getInt(cursor.getColumnIndex(config));
                    Log.v(TAG, "getConfig config is " + config + " value is " + value);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getConfig Exception " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }
    
    /**
     * @param context
     * @param magazineId
     * @return
     */
    public static boolean checkSubscribedByMagazineName(Context context, int magazineId) {
        // Checks t_ss through the content provider; only an is_choose value of exactly 1 counts as
        // subscribed, unlike the is_choose>0 test used in the queries above.
        boolean isSubscribed = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Values.TABLE_SS_URI, new String[] {"is_choose"},
                    "type_id = ?", new String[] {magazineId + ""}, null);
            // No row, or a null cursor, falls to the else branch and counts as subscribed.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                int subscribed = cursor.getInt(0);
                isSubscribed = subscribed == 1;
                return isSubscribed;
            } else {
                // ss表中没有该类型数据时视为已订阅
                return true;
            }
        } catch (Exception e) {
            // Any error in the query or read is treated as not subscribed.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }
}
