/*
 * Static helpers for magazine subscription types. They turn server or asset JSON and
 * CustomImagesBean lists into SSPbean objects. They sync those objects into the content-provider
 * table at Values.TABLE_SS_URI, keyed by type_id, and delete local image files for rows that
 * change or go away. They also merge stored selections into fresh lists and build the URI-encoded
 * last-update timestamp parameter. The remaining helpers load images through Glide and read or
 * store the channel code used as the zone. isAbroad returns false, so every method that checks it
 * returns early.
 */
package com.dalrira.magazine.abroad;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.common.utils.StringUtil;
import com.dalrira.common.utils.TemplateRunnable;
import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.R;
import com.dalrira.magazine.activity.SubscriptionTypeActivity;
import com.dalrira.magazine.been.SSPbean;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.GlideApp;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.SharePreference;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.Utils;
import com.dalrira.magazine.utils.Values;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Helper {

    public static final String PREFIX_LIST = "list";
    public static final String PREFIX_DETAIL = "detail";
    private static final String TAG = "Helper";

    private Helper() {

    }

    /**
     * Hard-coded to false. Because of that, clearLastUpTimes and setChannelCode do nothing,
     * requestSubscribe sends no request, and isSubscribeDisable returns false.
     */
    public static boolean isAbroad() {
        return false;
    }

    // for abroad
    public static void clearLastUpTimes(Context context) {
        if (context == null || !isAbroad()) {
            return;
        }

        NLog.d(TAG, "clearLastUpTimes begin...%s", CommonUtil.getAppProcessName(context));
        // Runs on the thread pool. The "com.dalrira.magazine" process clears SharedPref; any other
        // process only removes "Product_Timestamps" from the "last_up_t" DPreference.
        ThreadPoolUtil.execute(new TemplateRunnable<Context>(context) {
            @Override
            protected void doRun(Context context) {
                if (CommonUtil.isProcessWithProcessName(context, "com.dalrira.magazine")) {
                    SharedPref.clear(context);
                } else {
                    new DPreference(context, "last_up_t").removePreference("Product_Timestamps");
                }
            }
        });
    }

    /**
     * Builds a JSON array of {zone, last_t} objects, one for each stored Timestamps entry whose
     * mPrefix equals prefix. The array is then URI-encoded. The early returns give a plain,
     * unencoded "[]".
     */
    public static String getLastUPTimes(Context context, String prefix) {
        if (context == null || TextUtils.isEmpty(prefix)) {
            return "[]";
        }
        ArrayList<Timestamps> list = SharedPref.getTimestampsList(context);
        if (CollectionUtils.isEmpty(list)) {
            return "[]";
        }

        // This stays "[]" if anything in the loop throws, because it is only replaced after the
        // whole array is built. That fallback value is still encoded below.
        String tmp = "[]";
        try {
            JSONArray array = new JSONArray();
            for (Timestamps s : list) {
                NLog.d(TAG, "getLastUPTimes %s %s %s", s.mPrefix, s.mZone, String.valueOf(s.mLastUPTime));
                String local = s.mPrefix;
                if (!TextUtils.isEmpty(local) && local.equals(prefix)) {
                    JSONObject object = new JSONObject();
                    object.put("zone", s.mZone);
                    // Current time in seconds, so it compares directly with mLastUPTime.
                    long currentTime = System.currentTimeMillis() / 1000;
                    NLog.d(TAG, "CurrentTime %s", currentTime);
                    // Stored times later than now are clamped. For example, a stored 2000 with a
                    // current time of 1500 gives last_t 1500, while a stored 1200 is sent as 1200.
                    int lastTime = (int) s.mLastUPTime;
                    if (currentTime < lastTime) {
                        lastTime = (int) currentTime;
                    }
                    object.put("last_t", lastTime);
                    array.put(object);
                }
            }
            tmp = array.toString();
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        NLog.d(TAG, "getLastUPTimes %s", tmp);
        // The JSON goes out as a URI component. For example, [{"zone":"z","last_t":1500}] is
        // percent-encoded, so its brackets, braces and quotes survive in a query string.
        return Uri.encode(tmp); // must encode
    }

    /**
     * Loads url with Glide, caching both the source and the transformed image on disk.
     * default_icon is shown while loading and errorHolder on failure. GlideRequestListener hides
     * title and markView until the image is ready. A null context or imageView only logs a
     * warning.
     */
    public static void load(Context context, ImageView imageView, TextView title, ImageView markView, String url, int errorHolder) {
        if (context == null || imageView == null) {
            NLog.w(TAG, "image load params error!");
            return;
        }
        GlideApp.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(errorHolder)
                .placeholder(R.drawable.default_icon)
                .into(new GlideRequestListener(imageView, title, markView));
    }

    /**
     * Upserts each bean into the subscription-type table by type_id. A row that already exists is
     * updated and a missing one is inserted. A bundled asset image is copied into the types image
     * directory when both paths are known. Any exception stops the remaining beans but keeps the
     * rows already written.
     */
    public static void insertOrUpdateDB(Context context, List<SSPbean> list) {
        if (context == null || CollectionUtils.isEmpty(list)) {
            return;
        }

        String typesImagePath = Settings.getTypesImagePath(context);
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            for (SSPbean bean : list) {
                String urlLocal = bean.getUrl_local();
                String typePath = null;
                boolean isDownload = false;
                // The copy target is the types image directory plus the asset's file name.
                if (!TextUtils.isEmpty(urlLocal) && !TextUtils.isEmpty(typesImagePath)) {
                    typePath = StringUtil.appendFormat(new StringBuffer(typesImagePath), "%s", FileUtil.getFileName(urlLocal)).toString();
                    isDownload = FileUtil.copyAsset(context, urlLocal, typePath);
                }

                ContentValues values = new ContentValues();
                values.put("type_id", bean.getType_id());
                values.put("type_name", bean.getType_name());
                values.put("magazine_id", bean.getMagazine_id());
                values.put("magazine_name", bean.getMagazine_name());
                values.put("thumb_url", bean.getThumb_url());
                // down_status starts at 0. It becomes 1, with url_local set, only when the target
                // path exists and copyAsset reported success.
                values.put("down_status", 0);
                if (!TextUtils.isEmpty(typePath) && isDownload) {
                    values.put("url_local", typePath);
                    values.put("down_status", 1);
                }
                values.put("is_choose", bean.getIs_choose());
                values.put("order_type", bean.getOrderTpey());

                // Only one cursor is held at a time. The previous iteration's cursor is closed
                // before this reassignment, and the finally block closes the last one.
                if (cursor != null) {
                    cursor.close();
                }
                cursor = resolver.query(Values.TABLE_SS_URI, null,
                        "type_id=?",
                        new String[]{String.valueOf(bean.getType_id())}, null);
                // No cursor or no matching row means this type_id is new. Otherwise the existing
                // row or rows with that type_id are updated with the full values.
                if (cursor == null || !cursor.moveToNext()) {
                    resolver.insert(Values.TABLE_SS_URI, values);
                } else {
                    resolver.update(Values.TABLE_SS_URI, values,
                            "type_id=?",
                            new String[]{String.valueOf(bean.getType_id())});
                }
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Parses a JSON array of InternalSSBean with Gson. Empty input, a null or empty parse result,
     * and any parse exception all yield a new empty list, never null.
     */
    private static List<InternalSSBean> toBean(String result) {
        try {
            if (TextUtils.isEmpty(result)) {
                return new ArrayList<>();
            }

            Type type = new TypeToken<List<InternalSSBean>>() {}.getType();
            Gson gson = new Gson();
            List<InternalSSBean> list = gson.fromJson(result, type);
            if (CollectionUtils.isEmpty(list)) {
                return new ArrayList<>();
            }

            return list;
        } catch (Exception e) {
            NLog.printStackTrace(e);
            return new ArrayList<>();
        }
    }

    /**
     * Maps each parsed InternalSSBean field by field into an SSPbean, taking url_local from
     * urlAssets. Bad or empty JSON gives an empty list.
     */
    public static List<SSPbean> toList(String result) {
        List<InternalSSBean> internalList = toBean(result);
        if (CollectionUtils.isEmpty(internalList)) {
            return new ArrayList<>();
        }

        List<SSPbean> finaList = new ArrayList<>(internalList.size());

        for (InternalSSBean temp : internalList) {
            SSPbean ssPbean = new SSPbean();
            ssPbean.setThumb_url(temp.thumbUrl);
            ssPbean.setType_name(temp.typeName);
            ssPbean.setType_id(temp.typeId);
            ssPbean.setMagazine_name(temp.magazineName);
            ssPbean.setMagazine_id(temp.magazineId);
            ssPbean.setIs_choose(temp.isChoose);
            ssPbean.setOrderType(temp.orderType);
            ssPbean.setUrl_local(temp.urlAssets);

            finaList.add(ssPbean);
        }

        return finaList;
    }

    /**
     * Converts the new type list to SSPbeans and copies is_choose from the stored bean with the
     * same type_id. For example, if new types 5 and 9 arrive and the database has type 5 with
     * is_choose 1, type 5 gets 1 and type 9 keeps the SSPbean default. If the database list is
     * empty, or anything throws, the plain converted list is returned.
     */
    public static List<SSPbean> afterUpdateChosed(SubscriptionTypeActivity context, List<CustomImagesBean> dividedList) {
        if (context == null || CollectionUtils.isEmpty(dividedList)) return new ArrayList<>();

        try {
            List<SSPbean> inDbList = context.getBeansInDb();
            NLog.d(TAG, "afterUpdateChosed cache in db empty = %b", CollectionUtils.isEmpty(inDbList));
            if (CollectionUtils.isEmpty(inDbList)) {
                return toList(dividedList);
            }

            ArrayList<SSPbean> finalList = toList(dividedList);
            if (CollectionUtils.isEmpty(finalList)) {
                return new ArrayList<>();
            }

            // The copy shares its SSPbean objects with finalList, so setIs_choose changes the same
            // beans that finalList holds.
            ArrayList<SSPbean> copyList = new ArrayList<>(finalList);
            for (int i = 0; i < copyList.size(); i++) {
                for (int j = 0; j < inDbList.size(); j++) {
                    SSPbean internal = copyList.get(i);
                    SSPbean external = inDbList.get(j);
                    if (internal != null && external != null) {
                        if (internal.getType_id() == external.getType_id()) {
                            internal.setIs_choose(external.getIs_choose());
                        }
                    }
                }
            }

            return copyList;
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        return toList(dividedList);
    }

    public static void requestSubscribe(SubscriptionTypeActivity activity) {

        if (!Helper.isAbroad()) {
            return;
        }

        if (activity == null) {
            return;
        }

        MagazineManager.getInstance(activity).requestSubsribelist(new SubscribeResponse(activity));
    }

    /**
     * Returns the "channel_code" preference, or the custom "pref_channel_code" setting when the
     * first is empty. A null or empty result becomes "", so callers never get null.
     */
    public static String getZone(Context context) {
        if (null == context) {
            return "";
        }

        String zone = SharePreference.getInstance(context).readString("channel_code", "");

        if (TextUtils.isEmpty(zone)) {
            zone = Utils.getInstance(context).getCustomPrefrence("pref_channel_code");
        }

        if (TextUtils.isEmpty(zone)) {
            zone = "";
        }
        return zone;
    }

    /**
     * Outside the abroad build this is always false. Otherwise an empty channel code, or an
     * exception, reports the subscription as disabled. For the "qiku_oversea" channel, compared
     * case-insensitively, the answer is the "subscribe_disable" custom preference checked with
     * true. Any other channel returns false.
     */
    public static boolean isSubscribeDisable(Context context) {
        if (!isAbroad() || context == null) {
            return false;
        }
        try {
            String channelCode = Utils.getInstance(context).getCustomPrefrence("pref_channel_code");
            if (TextUtils.isEmpty(channelCode)) {
                return true;
            }

            if (channelCode.equalsIgnoreCase("qiku_oversea")) {
                return Utils.getInstance(context).isCustomPrefrence("subscribe_disable", true);
            }
            return false;
        } catch (Exception e) {
            NLog.printStackTrace(e);
            return true;
        }
    }

    /**
     * Stores a non-empty channel code under "channel_code", where getZone reads it first. It then
     * passes the code to updateZoneLangCountry.
     */
    public static void setChannelCode(Context context, String channelCode) {
        if (context == null || !isAbroad()) {
            return;
        }

        if (TextUtils.isEmpty(channelCode)) {
            return;
        }

        SharePreference.getInstance(context).saveString("channel_code", channelCode);
        Utils.getInstance(context).updateZoneLangCountry(channelCode);
    }


    /**
     * Makes the table match the given list. Each type_id is inserted or updated, and every row
     * whose type_id is not in the list has its local image file deleted and is then removed.
     */
    public static void updateSSTable(Context context, List<CustomImagesBean> list) {
        if (context == null || CollectionUtils.isEmpty(list)) {
            return;
        }

        Cursor cursor = null;
        Cursor query = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            // The argument is only the initial capacity. The buffer itself starts empty.
            StringBuffer typeIdTotal = new StringBuffer(list.size());
            for (CustomImagesBean bean : list) {
                int typeId = bean.typeId;
                typeIdTotal.append(typeId).append(",");
                ContentValues values = generateValues(bean);

                if (cursor != null) {
                    cursor.close();
                }
                cursor = resolver.query(Values.TABLE_SS_URI, new String[]{"thumb_url",
                        "url_local"}, "type_id=?",
                        new String[]{String.valueOf(typeId)}, null);

                // New rows get only the five columns from generateValues. Updates leave url_local,
                // is_choose and order_type as they were.
                if (cursor == null || !cursor.moveToNext()) {
                    resolver.insert(Values.TABLE_SS_URI, values);
                } else {

                    String dbThumbUrl = cursor.getString(cursor.getColumnIndex("thumb_url"));
                    String thumbUrl = bean.thumbUrl;
                    // A non-empty thumbnail URL that differs from the stored one marks the picture
                    // as not downloaded. It also deletes the old local file, though url_local
                    // still keeps its old path.
                    boolean isUpdatePic = !TextUtils.isEmpty(thumbUrl) && !thumbUrl.equals(dbThumbUrl);
                    if (isUpdatePic) {
                        if (values != null) {
                            values.put("down_status", 0);
                        }
                        deleteLocalUrl(cursor);
                    }

                    resolver.update(Values.TABLE_SS_URI, values, "type_id=?",
                            new String[]{String.valueOf(typeId)});
                }
            }

            // drop the trailing comma
            String typeIds = typeIdTotal.toString();
            // The list is never empty here, so the buffer ends with a comma to cut off. For
            // example, ids 3 and 7 build "3,7," and become "3,7". The query then selects type_id
            // NOT IN (3,7).
            String notIn = typeIds.substring(0, typeIds.length() - 1);
            if (!TextUtils.isEmpty(notIn)) {
                query = resolver.query(Values.TABLE_SS_URI,
                        new String[]{"url_local"},
                        "type_id" + " NOT IN " + "(" + notIn + ")",
                        null, null);

                // Files are deleted while the rows still exist, because the delete below removes
                // the paths this cursor reads.
                if (query != null) {
                    while (query.moveToNext()) {
                        deleteLocalUrl(query);
                    }
                }
                resolver.delete(Values.TABLE_SS_URI, "type_id" + " NOT IN " + "(" + notIn + ")", null);
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Deletes the file named by url_local in the cursor's current row, if the path is non-empty
     * and the file exists. The cursor must be positioned on a row whose projection includes
     * url_local, as both queries in updateSSTable are.
     */
    public static void deleteLocalUrl(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        String path = cursor.getString(cursor.getColumnIndex("url_local"));
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File pic = new File(path);
        if (pic.exists()) {
            pic.delete();
        }
    }

    /**
     * Copies only type_id, magazine_id, magazine_name, type_name and thumb_url. down_status,
     * url_local, is_choose and order_type are left for the caller to add or leave unchanged.
     */
    private static ContentValues generateValues(CustomImagesBean bean) {
        ContentValues values = new ContentValues();
        int typeId = bean.typeId;
        String typeName = bean.typeName;
        String magazineName = bean.magazineName;
        int magazineId = bean.magazineId;
        String thumbUrl = bean.thumbUrl;
        values.put("type_id", typeId);
        values.put("magazine_id", magazineId);
        values.put("magazine_name", magazineName);
        values.put("type_name", typeName);
        values.put("thumb_url", thumbUrl);
        return values;
    }

    /**
     * Maps magazine id and name, type id and name, and thumbnail URL into new SSPbeans. isChoose
     * is not copied. Unlike toList(String), an empty or null input returns null.
     */
    public static ArrayList<SSPbean> toList(List<CustomImagesBean> list) {
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }

        ArrayList<SSPbean> finalList = new ArrayList<>(list.size());
        for (CustomImagesBean bean : list) {
            SSPbean temp = new SSPbean();
            temp.setMagazine_id(bean.magazineId);
            temp.setMagazine_name(bean.magazineName);
            temp.setType_id(bean.typeId);
            temp.setType_name(bean.typeName);
            temp.setThumb_url(bean.thumbUrl);
            finalList.add(temp);
        }

        return finalList;
    }
}
