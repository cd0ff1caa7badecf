/*
 * Writes subscription categories into the subscription table through a ContentResolver and keeps
 * the cached thumbnail files in step. Both public parse methods turn each incoming row (JSON
 * attr/value arrays or Bundles) into ContentValues and hand it to updateDbThumbUrl. That method
 * deletes, updates or inserts according to the row's instruct and reports whether anything
 * changed. After all rows, a supplied callback is posted to the main thread with the combined
 * flag; with no callback and a change, the subscribe-image download service starts instead.
 * Inserts take is_choose from asset defaults that are read once and cached.
 */
package com.dalrira.magazine.network.config.subscribe;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.network.BaseProtocol;
import com.dalrira.magazine.network.config.parser.ParserUtils;
import com.dalrira.magazine.utils.DownloadServiceUtil;
import com.dalrira.magazine.utils.IOUtil;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.Values;

import java.io.File;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*<p>Class: SubsConfigHelper</p>
 * <p>Project: magazine</p>
 * <p>Description: 订阅信息解析帮助类。</p>
 * <br/> 数据格式
 * <p>attribute:
 *  <blockquote>“_instruct”：int 指令（1：更新，2：删除，其它：插入）
 *  <blockquote>“type_id”：String 分类ID
 *  <blockquote>“type_name”：String 分类名字
 *  <blockquote>“magazine_id”：int 杂志ID
 *  <blockquote>“magazine_name”：String 杂志名字
 *  <blockquote>“thumb_url”：String 图片路径
 *  <blockquote>“sid_list”：String sid列表
 * </p>
 */
public class SubsConfigHelper {

    private static final String TAG = "SubsConfigHelper";
    private static final String ATTR_TYPE_ID = "type_id";
    private static final String ATTR_TYPE_NAME = "type_name";
    private static final String ATTR_MAGAZINE_ID = "magazine_id";
    private static final String ATTR_MAGAZINE_NAME = "magazine_name";
    private static final String ATTR_THUMB_URL = "thumb_url";
    private static final String ATTR_SID_LIST = "sid_list";
    private static final String DB_ATTR_LOCAL_URL = "url_local";
    private static final String DB_ATTR_DOWN_STATUS = "down_status";
    private static final String DB_ATTR_DOWN_PROGRESS = "down_progress";
    private static final String DB_ATTR_UPDATE_TIME = "update_time";
    private static final String DB_ATTR_BEGIN_TIME = "begin_time";
    private static final String DB_ATTR_IS_CHOOSE = "is_choose";

    /**
     * Cache of the default is_choose per type_id. It is filled on the first insert, kept for the
     * rest of the process, and never reloaded.
     */
    private static SparseIntArray defaultSubChooseArray;

    /***************************************
     * 函数说明:解析数据，存储到数据库,
     * cmd 为 all 时先清空订阅表
     *
     * @param attr   参数列表
     * @param value  数据行
     */
    public static void parse(Context context, JSONArray value, JSONArray attr, String cmd, BaseProtocol.OnCompleteCallback onComplete) {
        // With no context, nothing is written and the callback is never called.
        if (context == null) {
            return;
        }
        // value is read before the try block, so a null value throws out to the caller.
        int rows = value.length();

        ContentResolver contentResolver = context.getContentResolver();
        boolean toUpdate = false;
        try {
            int typeIdIndex = -1;
            int typeNameIndex = -1;
            int magazineIdIndex = -1;
            int magazineNameIndex = -1;
            int thumbUrlIndex = -1;
            int sidListIndex = -1;
            int instructIndex = -1;
            NLog.d(TAG, "parse length= " + rows);
            // A column name missing from attr leaves its index at -1. That field then keeps its
            // default of 0 or "" in every row.
            typeIdIndex = ParserUtils.getAttrIndex(attr, ATTR_TYPE_ID);
            typeNameIndex = ParserUtils.getAttrIndex(attr, ATTR_TYPE_NAME);
            magazineIdIndex = ParserUtils.getAttrIndex(attr, ATTR_MAGAZINE_ID);
            magazineNameIndex = ParserUtils.getAttrIndex(attr, ATTR_MAGAZINE_NAME);
            thumbUrlIndex = ParserUtils.getAttrIndex(attr, ATTR_THUMB_URL);
            sidListIndex = ParserUtils.getAttrIndex(attr, ATTR_SID_LIST);
            instructIndex = ParserUtils.getAttrIndex(attr, "_instruct");
            // "all" empties the table before any row is processed. A failing row stops the loop,
            // so the table can end up holding only the rows written before it.
            if ("all".equals(cmd)) {
                int deleteSize = contentResolver.delete(Values.TABLE_SS_URI, null, null);
                NLog.d(TAG, "delete rows: %s", deleteSize);
            }
            for (int i = 0; i < rows; i++) {
                // Any exception in a row exits the loop to the catch, leaving earlier rows written
                // and toUpdate unchanged. Examples are a row that is not an array, or a type_id
                // like "3.0" that parseInt rejects.
                JSONArray childArray = (JSONArray) value.get(i);
                int typeId = 0;
                String typeName = "";
                int magazineId = 0;
                String magazineName = "";
                String thumbUrl = "";
                String sidList = "";
                int instruct = 0;

                if (typeIdIndex >= 0) {
                    // Going through toString lets both a JSON number 3 and the string "3" parse to
                    // 3.
                    typeId = Integer.parseInt(childArray.get(typeIdIndex).toString());
                }

                if (typeNameIndex >= 0) {
                    typeName = childArray.get(typeNameIndex).toString();
                }
                if (magazineIdIndex >= 0) {
                    magazineId = Integer.parseInt(childArray.get(magazineIdIndex).toString());
                }
                if (magazineNameIndex >= 0) {
                    magazineName = childArray.get(magazineNameIndex).toString();
                }
                if (thumbUrlIndex >= 0) {
                    thumbUrl = childArray.get(thumbUrlIndex).toString();
                }
                if (sidListIndex >= 0) {
                    sidList = childArray.get(sidListIndex).toString();
                }

                //组装数据，与数据库一一对应
                ContentValues values = new ContentValues();
                values.put(ATTR_TYPE_ID, typeId);
                values.put(ATTR_TYPE_NAME, typeName);
                values.put(ATTR_MAGAZINE_ID, magazineId);
                values.put(ATTR_MAGAZINE_NAME, magazineName);
                values.put(ATTR_THUMB_URL, thumbUrl);
                values.put(ATTR_SID_LIST, sidList);
                values.put(DB_ATTR_UPDATE_TIME, System.currentTimeMillis());
                // type_id 1 is marked chosen here. For an insert, updateValuesChooseData may still
                // replace this with the asset default.
                if (1 == typeId) {
                    values.put(DB_ATTR_IS_CHOOSE,1);
                }

                NLog.d(TAG, "parse values = %s", values);

                // Without an _instruct column, instruct stays 0, which updateDbThumbUrl treats as
                // an insert.
                if (instructIndex >= 0) {
                    instruct = childArray.getInt(instructIndex);
                }

                // toUpdate only ever turns from false to true, so one changed row is enough to
                // report a change.
                if (updateDbThumbUrl(context, contentResolver, values, instruct, typeId)) {
                    toUpdate = true;
                }
            }
        } catch (Exception e) {
            NLog.w(TAG, "parse exception: " + e);
        }

        // When a callback is given, the download service is not started here. The callback gets
        // the flag and an empty string on the main thread.
        if (null != onComplete) {
            complete(onComplete, toUpdate, "");
        } else if (toUpdate) {
            DownloadServiceUtil.startDownloadSubscribeImg(context);
        }
    }

    /**
     * 每个 Bundle 包含:
     * type_id, type_name, thumb_url, sid_list
     */
    public static void parse(Context context, Parcelable[] data, BaseProtocol.OnCompleteCallback onComplete) {
        if (context == null) {
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        StringBuffer sb = new StringBuffer();
        boolean toUpdate = false;
        // There is no try block here, so some failures throw out of the method: a null array, a
        // non-Bundle element, or a missing or non-numeric type_id. Earlier elements stay inserted,
        // and no completion is reported.
        int count = data.length;
        for (int i = 0; i < count; i++) {
            Bundle elem = (Bundle) data[i];
            int typeId = Integer.parseInt(elem.getString("type_id"));
            NLog.d(TAG, "parse type_id=%d", typeId);
            sb.append(typeId).append(",");
            String typeName = elem.getString("type_name");
            // The magazine columns are filled from the type_id and type_name keys. Each row
            // therefore gets magazine_id equal to type_id and magazine_name equal to type_name.
            int magazineId = Integer.parseInt(elem.getString("type_id"));
            String magazineName = elem.getString("type_name");
            String thumbUrl = elem.getString("thumb_url");
            String sidList = elem.getString("sid_list");
            ContentValues values = new ContentValues();
            values.put(ATTR_TYPE_ID, typeId);
            values.put(ATTR_TYPE_NAME, typeName);
            values.put(ATTR_MAGAZINE_ID, magazineId);
            values.put(ATTR_MAGAZINE_NAME, magazineName);
            values.put(ATTR_THUMB_URL, thumbUrl);
            values.put(ATTR_SID_LIST, sidList);
            values.put(DB_ATTR_UPDATE_TIME, System.currentTimeMillis());
            if (1 == typeId) {
                values.put(DB_ATTR_IS_CHOOSE,1);
            }
            // Passing -1 selects the insert branch, so every element is inserted. This path never
            // clears the table first.
            if (updateDbThumbUrl(context, contentResolver, values, -1, typeId)) {
                toUpdate = true;
            }
        }

        if (null != onComplete) {
            complete(onComplete, toUpdate, "");
        } else if (toUpdate) {
            DownloadServiceUtil.startDownloadSubscribeImg(context);
        }
    }


    /*************************************************
     * 描述 : update thumb_url and down_status. 更新数据库thumb_url
     * <p>并标识图片是否存在
     * 参数 : instruct 为1 表示更新操作， instruct 为2 表示删除操作, 其它为插入
     *************************************************/
    private static boolean updateDbThumbUrl(Context context, ContentResolver contentResolver, ContentValues values, int instruct, int typeId) {
        // Starts true, so an insert reports a change unless it throws; the result of insert is not
        // checked.
        boolean toUpdate = true;
        try {
            //删除时需要删除图片文件
            if (2 == instruct) {

                // Delete: the stored local image paths for this type_id are read and those files
                // removed, then the rows are deleted. The result is true only if at least one row
                // was removed.
                String[] projection = new String[]{DB_ATTR_LOCAL_URL};
                Cursor allData = contentResolver.query(Values.TABLE_SS_URI, projection, ATTR_TYPE_ID + "=?",
                        new String[]{String.valueOf(typeId)}, null);

                while (null != allData && allData.moveToNext()) {
                    String localUrl = allData.getString(0);
                    if (!TextUtils.isEmpty(localUrl)) {
                        File localFile = new File(localUrl);
                        boolean deleteOldFile = localFile.delete();
                        NLog.d(TAG, "delete type_id:%d, old url:%s, result:%b",
                                typeId, localUrl, deleteOldFile);
                    }
                }

                int deleteSize = contentResolver.delete(Values.TABLE_SS_URI, ATTR_TYPE_ID + "=?",
                        new String[]{String.valueOf(typeId)});
                if (deleteSize <= 0) {
                    toUpdate = false;
                }
                IOUtil.closeQuietly(allData);
                return toUpdate;
            } else if (1 == instruct) {
                //instruct为1的网络更新 首先获取以前的图片
                String[] projection = new String[]{DB_ATTR_LOCAL_URL, ATTR_THUMB_URL};
                // Update: the stored local path and thumb URL are read, so a changed thumb URL can
                // invalidate the downloaded image.
                Cursor allData = contentResolver.query(Values.TABLE_SS_URI, projection, ATTR_TYPE_ID + "=?",
                        new String[]{String.valueOf(typeId)}, null);

                while (null != allData && allData.moveToNext()) {
                    String localUrl = allData.getString(0);
                    String oldThumbUrl = allData.getString(1);
                    String newThumbUrl = values.getAsString(ATTR_THUMB_URL);

                    // Example: stored thumb A with local file /x.jpg and new thumb B. /x.jpg is
                    // deleted, and url_local, down_status, down_progress and begin_time are
                    // cleared so the image is fetched again. With the same thumb, these columns
                    // are not in values and keep their stored values.
                    if (!TextUtils.isEmpty(localUrl) && !Objects.equals(oldThumbUrl, newThumbUrl)) {
                        File localFile = new File(localUrl);
                        boolean deleteOldFile = localFile.delete();
                        NLog.d(TAG, "update type_id: %d, delete old url:%s, result:%b",
                                typeId, localUrl, deleteOldFile);
                        values.put(DB_ATTR_LOCAL_URL, "");
                        values.put(DB_ATTR_DOWN_STATUS, 0);
                        values.put(DB_ATTR_DOWN_PROGRESS, 0);
                        values.put(DB_ATTR_BEGIN_TIME, 0);
                    }
                }
                int updateSize = contentResolver.update(Values.TABLE_SS_URI, values, ATTR_TYPE_ID + "=?",
                        new String[]{String.valueOf(typeId)});
                // An update that matches no row (type_id not yet stored) reports false and does
                // not insert the row.
                if (updateSize <= 0) {
                    toUpdate = false;
                }
                IOUtil.closeQuietly(allData);
            } else {
                //使用默认订阅配置中的choose状态后插入
                updateValuesChooseData(context, values);
                contentResolver.insert(Values.TABLE_SS_URI, values);
            }
        } catch (Exception e) {
            // Any failure in the delete, update or insert reports no change for that row.
            toUpdate = false;
            NLog.w(TAG, "#updateDbThumbUrl e: %s", e);
        }
        return toUpdate;
    }

    /**
     * 判断本地数据库和同步数据库区别，删除无用部分
     */
    private static void updateDbType(Context context, ContentResolver contentResolver,
                                     StringBuffer sb, boolean toUpdate, BaseProtocol.OnCompleteCallback onComplete) {
        Cursor allData = null;
        // An empty sb skips all database work and only reports false to a callback.
        if (!TextUtils.isEmpty(sb)) {
            // sb holds type ids, each followed by a comma, e.g. "3,5,". The trailing comma is
            // removed from sb itself to build NOT IN (3,5). Every row with another type_id has its
            // existing local image file removed, then those rows are deleted.
            sb.deleteCharAt(sb.length() - 1);
            String[] projection = new String[]{DB_ATTR_LOCAL_URL};

            allData = contentResolver.query(Values.TABLE_SS_URI, projection,
                    ATTR_TYPE_ID + " NOT IN (" + sb + ")",
                    null, null);

            if (null != allData) {
                while (allData.moveToNext()) {
                    String localUrl = allData.getString(allData.getColumnIndex(DB_ATTR_LOCAL_URL));
                    if (!TextUtils.isEmpty(localUrl)) {
                        File localFile = new File(localUrl);
                        if (localFile.exists()) {
                            boolean deleteResult = localFile.delete();
                            NLog.d(TAG, "parse delete file: %s, result: %b", localUrl, deleteResult);
                        }
                    }
                }
            }

            int delete = contentResolver.delete(Values.TABLE_SS_URI,
                    ATTR_TYPE_ID + " NOT IN (" + sb + ")",
                    null);
            NLog.d(TAG, "toUpdate=" + toUpdate + " mOnCompleteCallback:" + onComplete);
            // Completion follows the same rule as the parse methods: call the callback if one is
            // given, else start the download when toUpdate is true.
            if (null != onComplete) {
                complete(onComplete, toUpdate, "");
            } else if (toUpdate) {
                DownloadServiceUtil.startDownloadSubscribeImg(context);
            }
        } else if (null != onComplete) {
            complete(onComplete, false, "");
        }

        if (null != allData) {
            allData.close();
        }
    }

    /**
     * 按默认订阅配置修改 data 的 choose 状态
     *
     * @param contentValues --修改此value choice状态
     */
    private static void updateValuesChooseData(Context context, ContentValues contentValues) {
        // The first insert reads the asset defaults. An empty result from a parse error is cached
        // too and never retried.
        if (defaultSubChooseArray == null) {
            defaultSubChooseArray = getDefaultSubChooseMap(context);
        }
        // Both parse paths put type_id before calling here, so the unboxing has a value.
        int key = contentValues.getAsInteger(ATTR_TYPE_ID);
        //if value not find in defaultSubChooseArray then return -1
        int isChoose = defaultSubChooseArray.get(key, -1);
        // -1 marks a type_id absent from the defaults. In that case is_choose stays as the caller
        // set it: 1 for type_id 1, otherwise unset.
        if (-1 != isChoose) {
            contentValues.put(DB_ATTR_IS_CHOOSE, isChoose);
            NLog.d(TAG, "#updateValuesChooseData type_id" + key + ", is_choose:" + isChoose);
        } else {
            NLog.d(TAG, "#updateValuesChooseData not find type_id:" + key);
        }
    }

    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever thread called
     * parse.
     */
    private static Handler mMainHandler = new Handler(Looper.getMainLooper());

    private static void complete(final BaseProtocol.OnCompleteCallback callback, final boolean status, final String data) {
        NLog.d(TAG, "complete status:" + status + " data:" + data);
        if (null == callback) {
            return;
        }

        // The callback is queued rather than called directly, even when already on the main
        // thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(status, data);
            }
        });
    }

    /**
     * 读取 asset 中的默认订阅数据
     *
     * @return SparseIntArray--key为type_id， value为choose
     */
    private static SparseIntArray getDefaultSubChooseMap(Context context) {
        // Expects a JSON array of objects, each with an integer type_id and is_choose. A
        // JSONException stops reading and returns the entries added before it.
        String str = MagazineManager.getInstance(context).readDefaultSubDataFromAsset();
        SparseIntArray array = new SparseIntArray();
        try {
            JSONArray jsonArray = new JSONArray(str);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                array.append(jsonObject.getInt(ATTR_TYPE_ID), jsonObject.getInt(DB_ATTR_IS_CHOOSE));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }
}
