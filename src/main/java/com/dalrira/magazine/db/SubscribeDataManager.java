/*
 * Reads and writes subscription rows in the ss table and image rows, mostly through the app's
 * ContentResolver, with one raw query on the image table. Subscriptions are toggled through
 * is_choose and listed for the subscribe and configuration pages. When no subscription is chosen,
 * rows are seeded from a JSON asset. The asset is picked by mode, each entry's image is copied
 * into the types image directory, and only type_ids not yet present are inserted. Query methods
 * catch their exceptions and return whatever they collected up to that point.
 */
package com.dalrira.magazine.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.been.SSPbean;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.IOUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.Values;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeDataManager {

	private static final String TAG = "SubscribeDataManager";
	private Context mContext;

	public SubscribeDataManager(Context context) {
		mContext = context;
	}

	/**
	 * Marks every row with the given type_id as chosen and returns the number of rows updated,
	 * which is 0 when the id is absent.
	 */
	public int subScribeById(int type_id) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("is_choose", 1);
		int result = mContext.getContentResolver().update(
				Values.TABLE_SS_URI, contentValues, "type_id=?",
				new String[] { String.valueOf(type_id)});
		Log.d(TAG, "subScribeById type_id = " + type_id + " result = "
				+ result);
		return result;
	}

	/**
	 * Setting is_choose to 0 keeps the row visible to findAllSubsciption (is_choose>=0) but hides
	 * it from findAllMagazine (is_choose>0).
	 */
	public int cancelSubscripion(int typeId) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("is_choose", 0);
		int cancelResult = mContext.getContentResolver().update(
				Values.TABLE_SS_URI, contentValues, "type_id=?",
				new String[] { String.valueOf(typeId) });

		Log.d(TAG, "cancelSubscripion type_id = " + typeId + " cancelResult = "
				+ cancelResult);
		return cancelResult;

	}

	/**
	 * Returns null when the query gives no cursor or throws before the list exists, and an empty
	 * list when no row matches. Otherwise it returns one SSPbean per row, filled by
	 * DBUtil.fillField. An exception during the scan returns the rows read so far.
	 */
	private List<SSPbean> findByCondition(Uri uri, String[] projection,
										  String selection, String[] selectionArgs, String sortOrder) {

		List<SSPbean> list = null;
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					uri, projection, selection, selectionArgs,
					sortOrder);

			if (null != cursor) {
				list = new ArrayList<>();
				while (cursor.moveToNext()) {
					SSPbean mSSPbean = new SSPbean();
					DBUtil.fillField(cursor, mSSPbean);
					list.add(mSSPbean);
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "findByCondition Exception " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 获取订阅页数据(只显示 只查询所以is_choose>0的杂志)
	 * 
	 * @return SSPBean List
	 */
	public List<SSPbean> findAllMagazine() {
		List<SSPbean> list = findByCondition(
				Values.TABLE_SS_URI,
				null,
				"type_id>? AND is_choose>?",
				new String[]{"0", "0"},
				"begin_time desc");
		Log.d(TAG, "disdefault0=" + list);
		// When nothing is chosen, the defaults are seeded and the query runs again. The result can
		// still be empty if every default type_id already exists with is_choose 0, because seeding
		// never changes existing rows.
		if (list == null || list.size() < 1) {
			addDefaultSubs(mContext);
			 list = findByCondition(
					 Values.TABLE_SS_URI,
					 null,
					 "type_id>? AND is_choose>?",
					 new String[]{"0", "0"},
					 "begin_time desc");
		}
		Log.d(TAG, "disdefault1=" + list);
		return list;
	}

	/**
	 * 获取配置页数据(匹配所有is_choose>=0的杂志)
	 * 
	 * @return SSPBean List
	 */
	public List<SSPbean> findAllSubsciption() {
		List<SSPbean> list = findByCondition(Values.TABLE_SS_URI,
                null,
                "type_id>? AND is_choose>=?",
                new String[]{"0", "0"},
                "begin_time desc");
		NLog.d(TAG, "disdefault = %s", list);
		return list;
	}

	/**
	 * get all unique daily Id
	 * @return DailyIds list
	 */
	public ArrayList<Integer> getDailyIds() {
		ArrayList<Integer> dailyIds = new ArrayList<Integer>();
		Cursor cursor = null;

		try {
			// The GROUP BY is appended to the selection, so the clause becomes daily_id>-1 group
			// by daily_id. Each id therefore comes back once, sorted ascending.
			cursor = mContext.getContentResolver().query(Values.TABLE_IMGS_URI,
					new String[]{"daily_id"},
					"daily_id>? " +
							"group by daily_id",
					new String[]{"-1"},
					"daily_id");
			Log.v(TAG, "getDailyIds = " + cursor.getCount());
			while (cursor.moveToNext()) {
				dailyIds.add(cursor.getInt(0));
			}
		} catch (Exception e) {
			Log.w(TAG, "getDailyIds Exception " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return dailyIds;
	}

	/**
	 * get choosed imgs from daily
	 * @return TypeImgList
	 */
	public	ArrayList<ScreenImg> getDailyImg(int dailyId) {
		return getDailyImg(mContext, dailyId);
	}

	/**
	 * 获取ss表全部数据, is_default=1 的排在前面
	 */
	public ArrayList<SSPbean> getSubscribeData() {
		ArrayList<SSPbean> mSSPBeanList = new ArrayList<>();
		Cursor c = null;

		try {
			c = mContext.getContentResolver()
					.query(Values.TABLE_SS_URI,
							null, null, null,
							"type_id");

			if(c != null){
				Log.v(TAG, "getSubscribeData count = " + c.getCount());
				while (c.moveToNext()) {
					SSPbean mSSPbean = new SSPbean();
					DBUtil.fillField(c, mSSPbean);
					// Skips a bean that equals one already collected, as judged by SSPbean's
					// equals.
					if(mSSPBeanList.contains(mSSPbean)){
						continue;
					}
					mSSPBeanList.add(mSSPbean);
					Log.v(TAG, "getSubscribeData add ");
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "getSubscribeData Exception: " + e);
		} finally {
			IOUtil.closeQuietly(c);
		}

		// Collections.sort is stable, so beans the comparator treats as equal keep the type_id
		// order from the query.
		Collections.sort(mSSPBeanList, new myComparator());
		return mSSPBeanList;
	}
	/**
	 * Puts beans whose is_default is 1 ahead of beans with another value, and returns 0 when both
	 * values match.
	 */
	class myComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			SSPbean bean1 = (SSPbean) o1;
			SSPbean bean2 = (SSPbean) o2;
			int is_default1 = bean1.getIs_default();
			int is_default2 = bean2.getIs_default();
			if (is_default1 != is_default2) {
				return is_default1 == 1 ? -1 : 1;
			}
			return 0;
		}
	}

	public boolean hasSubscribeData() {
		Cursor cursor = null;
		boolean has = false;
		try {
			cursor = mContext.getContentResolver().query(Values.TABLE_SS_URI, null,null,null,null);
			if(cursor != null){
				if(cursor.getCount() > 0){
					has = true;
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "hasSSPDate Exception " + e);
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return has;
	}

	/**
	 *  更新ss表中给定 type_id 的 update_time 字段
	 */
	public void renewUpdateTime(ArrayList<Integer> dailyIds) {
		// Null or empty input returns without touching the table and without clearing anything.
		if(dailyIds == null || dailyIds.size() == 0){
			return;
		}
		ContentValues values = new ContentValues();

		values.put("update_time", System.currentTimeMillis());
		// Example: ids [3, 7, 9] give idStr "3,7,9" and the clause type_id in (3,7,9), and every
		// matched row receives the same current time. The ids are matched against type_id, not
		// daily_id.
		String idStr = "";

		for(int i=0;i<dailyIds.size();i++){
			idStr += String.valueOf(dailyIds.get(i));
			if(i < dailyIds.size() - 1){
				idStr += ",";
			}
		}
		try{
			mContext.getContentResolver().update(Values.TABLE_SS_URI, values, "type_id in ("+ idStr +")", null);
		}catch(Exception e){
			NLog.w(TAG,"update ss table fail!");
		}
		// Empties the caller's list after the update, even when the update threw.
		dailyIds.clear();
	}
	/**
	 * 从文件(json)中读取订阅页面的初始数据
	 * 添加到数据库中(先查询是否已有数据)
	 */

	public boolean addDefaultSubs(Context context) {
		Log.d(TAG, "addDefaultSubs");
		String typeImgPath = Settings.getTypesImagePath(context);
		String defaultSubsData = readDefaultSubDataFromAsset(context);
		if (TextUtils.isEmpty(defaultSubsData)
                || TextUtils.isEmpty(typeImgPath)) {
			return false;
		}
		// Returns false when the asset text or the image directory is empty, or when writing rows
		// throws anything other than a JSONException.
		try {
			return addDefaultSubsDataToDB(defaultSubsData, typeImgPath);
		} catch (Exception e) {
			Log.w(TAG, "Exception " + e);
		}
		return false;
	}

	public String readDefaultSubDataFromAsset(Context context) {
		String filePath = null;
        // A disabled subscription takes precedence over abroad mode, and each branch picks exactly
        // one asset file name.
        if (Helper.isSubscribeDisable(context)){
            filePath = "disable_sub_default_subs.json";
        }else if (Helper.isAbroad()){
            filePath = "abroad_default_subs_data.json";
        }else {
            filePath = "default_subs_data.json";
        }
		if (TextUtils.isEmpty(filePath)) {
			NLog.d(TAG, "addDefaultSubs filePath is null | %s" , filePath);
			return null;
		} else {
			return DBUtil.readJsonArrayFromAsset(context, filePath);
		}
	}
	private boolean addDefaultSubsDataToDB(String defaultSubsData,
                                           String typePath) {
		if (TextUtils.isEmpty(defaultSubsData)) {
			return false;
		}

		Cursor cursor = null;
		boolean result = true;
		// Returns true unless the JSON fails to parse. Rows inserted before a parse error stay in
		// the table, and exceptions other than JSONException propagate to addDefaultSubs.
		try {
			ContentResolver resolver = mContext.getContentResolver();
			JSONArray jsonArray = new JSONArray(defaultSubsData);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String  oldPath  = jsonObj.getString("url_assets");
				String val = null;
				if(!TextUtils.isEmpty(oldPath)){
					// The asset image is copied to typePath followed by the asset's file name, and
					// that destination becomes url_local.
					val = typePath + FileUtil.getFileName(oldPath);
					FileUtil.copyAsset(mContext, oldPath, val);
				}
				ContentValues values = new ContentValues();
				values.put( "type_id",
						jsonObj.getInt( "type_id"));

				values.put( "type_name",
						jsonObj.getString( "type_name"));
				// magazine_id and magazine_name take the same values as type_id and type_name.
				values.put( "magazine_id",
						jsonObj.getInt( "type_id"));

				values.put( "magazine_name",
						jsonObj.getString( "type_name"));
				values.put( "thumb_url",
						jsonObj.getString( "thumb_url"));
				values.put(
						"down_status", 0);
				// down_status becomes 1 only when an asset image was copied. Otherwise it stays 0,
				// and getNeedToDownload will list the row.
				if(!TextUtils.isEmpty(val)){
					values.put( "url_local", val);
					values.put(
							"down_status", 1);
				}
				values.put( "is_choose",
						jsonObj.getInt( "is_choose"));
				values.put( "order_type",
						jsonObj.getInt( "order_type"));
				cursor = resolver
						.query(Values.TABLE_SS_URI,
								null, "type_id=?",
								new String[] { jsonObj
										.getInt( "type_id") + "" },
								null);
				// Inserts only when no row has this type_id, so repeated seeding never duplicates
				// or overwrites rows.
				if (cursor == null || !cursor.moveToNext()) {
					resolver.insert(Values.TABLE_SS_URI,
							values);
				}
				// The cursor is closed on each pass because the variable is reused. The finally
				// block covers a JSON error raised in the middle of the loop.
				IOUtil.closeQuietly(cursor);
			}
		} catch (JSONException e) {
			Log.w(TAG, "addDefaultSubsDataToDB Exception " + e);
			result = false;
		} finally {
			IOUtil.closeQuietly(cursor);
		}
		return result;
	}

	public ArrayList<SSPbean> getNeedToDownload() {
		ArrayList<SSPbean> list = new ArrayList<SSPbean>();
		Cursor cursor = null;

		// Selects every row whose down_status is not 1, ordered by type_id.
		String[] selectionArgs = new String[] { "1" };

		try {
			cursor = mContext.getContentResolver().query(
					Values.TABLE_SS_URI,
					null,
					"down_status !=? ",
					selectionArgs,
					"type_id ASC");
			if (cursor != null) {
				Log.w(TAG, "getNeedToDownload count " + cursor.getCount());
				while (cursor.moveToNext()) {
					SSPbean mSSPbean = new SSPbean();
					DBUtil.fillField(cursor, mSSPbean);
					list.add(mSSPbean);
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "getNeedToDownload Exception " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/*
	 *   query downloaded images of a daily id,
	 *   deleting rows whose local file is missing
	 */
	private ArrayList<ScreenImg> getDailyImg(Context context, int dailyId) {
        // Locks on the Context passed in, so concurrent calls that share the same context object
        // run one at a time.
        synchronized (context) {
            ArrayList<ScreenImg> TypeImgList = new ArrayList<>();
            ArrayList<Integer> imgIDList = new ArrayList<>();
            Cursor cursor = null;

            try {
                cursor = DataBaseHelper.getInstanceDB(context).rawQuery(
                        "select * from t_imgs i where i.daily_id = ? and i.[down_status] = 1 " +
								" order by order_type",
                        new String[]{String.valueOf(dailyId)});

                // A row whose url_local file no longer exists is deleted from the image table by
                // that path and left out of the result. Rows whose files exist are passed to
                // DBUtil.addListFirst in order_type order.
                while (cursor.moveToNext()) {
                    String filePath = cursor.getString(cursor.getColumnIndex("url_local"));
                    File file = new File(filePath);
                    if (!file.exists()) {
                        String imgId = cursor.getString(cursor
                                .getColumnIndex("img_id"));
                        String where = "url_local=?";
                        String[] args = new String[]{filePath};
                        mContext.getContentResolver().delete(Values.TABLE_IMGS_URI,
                                where, args);
                        Log.d(TAG, "getDailyImg daily_id = " + dailyId
                                + " url_local = " + filePath);

                    } else {
                        DBUtil.addListFirst(TypeImgList,
                                imgIDList, cursor, false);
                    }
                }
                Log.d(TAG, "getDailyImg daily_id:" + dailyId
                        + " TypeImgList.size():" + TypeImgList.size());
            } catch (Exception e) {
                Log.w(TAG, "getDailyImg Exception " + e);

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return TypeImgList;
        }
	}

}
