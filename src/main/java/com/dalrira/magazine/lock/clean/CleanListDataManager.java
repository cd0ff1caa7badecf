/*
 * Keeps the clean white list, the competitor black list and three on/off switches that arrive as
 * remote config. Server data comes as an attribute-name array plus value rows. parse turns these
 * rows into entries, updateDbData writes the entries into a content provider table, and a write
 * then reloads the matching in-memory list from that table. getWhiteList and getBlackList query
 * the provider lazily while their cached list is empty. Switches are written with Prefs and read
 * with SwitchSpHelper, with true as the default. A separate Bundle path compares lists in memory
 * and saves them to Prefs as JSON strings.
 */
package com.dalrira.magazine.lock.clean;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.R;
import com.dalrira.magazine.network.config.sw.SwitchSpHelper;
import com.dalrira.magazine.utils.IOUtil;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.Values;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The cached lists are changed in place and returned directly, so a caller holding one sees later
 * reloads and clears.
 */
public class CleanListDataManager {
    private static final String TAG = "CleanListDataManager";

    /**
     * The two list table names also serve as the Prefs keys for the lists saved by the Bundle
     * path.
     */
    public static final String CONFIG_TABLE_BLACK_LIST = "competition_black_list";
    public static final String CONFIG_TABLE_WHITE_LIST = "pm_clean_white_list";
    public static final String CONFIG_TABLE_PICTORIAL_PM_CLOUD = "pm_cloud_control";
    public static final String CONFIG_FIELD_KILL_COMPETE_SWITCH = "kill_compete_switch";
    public static final String CONFIG_FIELD_KILL_LOCAL_COMPETE_SWITCH = "kill_local_compete_switch";
    public static final String CONFIG_FIELD_CLEAN_MEMORY_SWITCH = "clear_memory_switch";
    private static final String CONFIG_FIELD_FEATURE = "feature";
    private static final String CONFIG_FIELD_VALUE = "value";
    public static final String CONFIG_FIELD_PACKAGE = "package_name";

    private static final String DEFAULT_ONE = "1";
    private static final String DEFAULT_ZERO = "0";
    /**
     * 竞对开关默认值
     */
    private static final boolean DEFAULT_KILL_COMPETE_SWITCH = true;

    /**
     * Default for a stored list string that is absent, and for the kill-compete value when no
     * matching cloud row exists.
     */
    private static final String DEFAULT_LIST_DATA = "";
    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile CleanListDataManager sInstance;



    private List<String> mWhiteList = new ArrayList<>();
    private List<String> mBlackList = new ArrayList<>();
    /**
     * 本地竞对数据列表
     */
    private List<String> mLocalCompetitorList = new ArrayList<>();

    /**
     * Set after the first empty black-list read wipes the two Prefs-saved lists, so that wipe
     * happens once for this instance.
     */
    private boolean isCleanSp = false;

    public static CleanListDataManager getInstance() {
        if (sInstance == null) {
            synchronized (CleanListDataManager.class) {
                if (sInstance == null) {
                    sInstance = new CleanListDataManager();
                }
            }
        }
        return sInstance;
    }

    private CleanListDataManager() {

    }

    public void updateKillCompeteSwitch(Context context,String value){
        if (context == null){
            NLog.d(TAG,"context is null");
            return;
        }
        // Only the exact strings "1" and "0" change the switch. Null or any other value is logged
        // and ignored.
        if (DEFAULT_ONE.equals(value)) {
            setKillCompeteSwitch(context,true);
        }else if (DEFAULT_ZERO.equals(value)) {
            setKillCompeteSwitch(context,false);
        } else {
            NLog.d(TAG,"not changed");
        }
    }

    public void updateCleanMemorySwitch(Context context,String value){
        if (context == null){
            NLog.d(TAG,"context is null");
            return;
        }
        // Follows the same "1"/"0" rule as updateKillCompeteSwitch, here for the memory-clean
        // switch.
        if (DEFAULT_ONE.equals(value)) {
            setCleanMemorySwitch(context,true);
        }else if (DEFAULT_ZERO.equals(value)) {
            setCleanMemorySwitch(context,false);
        } else {
            NLog.d(TAG,"not changed");
        }
    }

    public boolean getKillLocalCompetitorSwitch(Context context){
        return getKillCompetitorSwitch(context,CONFIG_FIELD_KILL_LOCAL_COMPETE_SWITCH);
    }

    private void setKillCompeteSwitch(@NonNull Context context,boolean killCompeteSwitch) {
        // The stored value is written only when it differs from the one read back. The read goes
        // through SwitchSpHelper and the write through Prefs, under the same key.
        boolean oldValue = getKillCompeteSwitch(context);
        NLog.d(TAG, "compete switch: %b, oldValue: %b", killCompeteSwitch, oldValue);
        if (killCompeteSwitch != oldValue) {
            Prefs.putBoolean(context,CONFIG_FIELD_KILL_COMPETE_SWITCH,killCompeteSwitch);
        }
    }

    public boolean getKillCompeteSwitch(Context context){
        return getKillCompetitorSwitch(context,CONFIG_FIELD_KILL_COMPETE_SWITCH);
    }

    private void setCleanMemorySwitch(@NonNull Context context,boolean cleanMemorySwitch) {
        boolean oldValue = getCleanMemorySwitch(context);
        NLog.d(TAG, "clear switch: %b, oldValue: %b", cleanMemorySwitch, oldValue);
        if (cleanMemorySwitch != oldValue) {
            Prefs.putBoolean(context,CONFIG_FIELD_CLEAN_MEMORY_SWITCH,cleanMemorySwitch);
        }
    }

    public boolean getCleanMemorySwitch(Context context){
        return getKillCompetitorSwitch(context,CONFIG_FIELD_CLEAN_MEMORY_SWITCH);
    }

    /**
     * Shared reader for all three switches. A null context returns true without a lookup, and true
     * is also the default passed to SwitchSpHelper.
     */
    private boolean getKillCompetitorSwitch(Context context,String key){
        if (context == null){
            NLog.d(TAG,"context is null");
            return DEFAULT_KILL_COMPETE_SWITCH;
        }
        boolean b = SwitchSpHelper.getBoolean(context, key,DEFAULT_KILL_COMPETE_SWITCH);
        NLog.d(TAG,"switch key: %s, value is %b",key,b);
        return b;
    }

    public List<String> getWhiteList(Context context) {
        // The provider is queried only while the cache is empty, so an empty table is queried
        // again on every call.
        if (mWhiteList.size()<=0){
            return updateLocalData(mWhiteList,context.getContentResolver(), Values.TABLE_CLEAN_WHITE_LIST_URI);
        }
        return mWhiteList;
    }

    public List<String> getBlackList(Context context) {

        if (mBlackList.size()<=0){
            // The first time the black list is needed while empty, both Prefs lists saved by the
            // Bundle path are removed before the provider is read.
            if (!isCleanSp){
                Prefs.remove(context, CONFIG_TABLE_WHITE_LIST);
                Prefs.remove(context, CONFIG_TABLE_BLACK_LIST);
                isCleanSp = true;
            }
            return updateLocalData(mBlackList,context.getContentResolver(), Values.TABLE_CLEAN_BLACK_LIST_URI);
        }
        return mBlackList;
    }

    public void updateWhiteList(Context context, JSONArray attr, JSONArray value,String mode) {
        List<CleanEntry> list = parse(attr, value);
        // When mode is "all", the table is emptied before the parsed rows are applied. Any other
        // mode applies the rows on top of the existing data.
        updateData(context,Values.TABLE_CLEAN_WHITE_LIST_URI,list,mode,mWhiteList);
    }

    public void updateBlackList(Context context, JSONArray attr, JSONArray value,String mode) {
        List<CleanEntry> list = parse(attr, value);
        updateData(context,Values.TABLE_CLEAN_BLACK_LIST_URI,list,mode,mBlackList);
    }

    public void updateWhiteList(Context context, Bundle bundle) {
        List<String> list = parse(bundle);
        // The Bundle path touches only the cached list and Prefs, never the provider table. The
        // cache is refilled in place, and Prefs is written only when updateList reports a change.
        if (updateList(list,mWhiteList)){
            saveList(context, CONFIG_TABLE_WHITE_LIST,list);
        }
    }

    public void updateBlackList(Context context, Bundle bundle) {
        List<String> list = parse(bundle);
        if (updateList(list,mBlackList)){
            saveList(context, CONFIG_TABLE_BLACK_LIST,list);
        }
    }

    private void updateData(Context context,Uri uri,List<CleanEntry> list,String mode,List<String> l){
        NLog.d(TAG, "#update data uri: %s", uri);
        ContentResolver contentResolver = context.getContentResolver();
        boolean b = updateDbData(contentResolver, list,uri, mode);
        // The cached list is reloaded from the provider only when updateDbData reports that it
        // carried out a delete or insert.
        if (b){
            updateLocalData(l,contentResolver, uri);
        }
    }

    /**
     * Returns true once any delete or insert has completed. An exception stops the remaining rows
     * but keeps the flag as it was, so writes done before the failure still trigger a reload.
     */
    private boolean updateDbData(ContentResolver contentResolver, List<CleanEntry> list,Uri uri, String mode) {
        boolean flag = false;
        try {
            if ("all".equals(mode)) {
                int num = contentResolver.delete(uri, null, null);
                NLog.d(TAG, "delete list data: %d", num);
                flag = true;
            }
            for (CleanEntry entry : list) {
                // Instruction 2 deletes rows whose origin_id matches the entry id. Any other value
                // inserts the id and package name, including 0, which is used when no _instruct
                // column exists. For example, entry (7, "a", 2) deletes origin_id 7, while (7,
                // "a", 0) inserts it.
                if (entry.getInstruct() == 2) {
                    int num = contentResolver.delete(uri, "origin_id=?", new String[]{String.valueOf(entry.getId())});
                    NLog.d(TAG, "delete num : %d", num);
                    flag = true;
                } else {
                    ContentValues values = new ContentValues();
                    values.put("origin_id", entry.getId());
                    values.put("package_name", entry.getPackageName());
                    Uri uri1 = contentResolver.insert(uri, values);
                    NLog.d(TAG, "update num : %s", uri1);
                    flag = true;
                }
            }
        } catch (Exception e) {
            NLog.d(TAG, "#updateDbData exception: %s", e);
        }
        return flag;
    }

    private List<String> updateLocalData(@NonNull List<String> list,@NonNull ContentResolver contentResolver, @NonNull Uri uri) {
        // The list is cleared first, so a failed query leaves it empty. It is then filled with
        // package_name values in cursor order, and the cursor is closed in every case.
        list.clear();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri
                    , new String[]{"package_name"}
                    , null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } catch (Exception e) {
            NLog.d(TAG, "#update local data exception: %s", e);
        }finally {
            IOUtil.closeQuietly(cursor);
        }
        return list;
    }

    public void updatePmCloudData(Context context,JSONArray attr, JSONArray value){
        NLog.d(TAG,"#updatePmCloudData");
        List<PmCloudEntry> list = parseCloudData(attr, value);
        // Only the first kill_compete_switch row counts, and the switch turns on only for the
        // exact string "true". A non-empty list without that feature turns the switch off, while a
        // null or empty list changes nothing.
        if (list != null && list.size() > 0) {
            String killCompeteSwitchStr = DEFAULT_LIST_DATA;
            for (PmCloudEntry entry : list) {
                if (entry != null && Objects.equals(entry.getFeature(), CONFIG_FIELD_KILL_COMPETE_SWITCH)) {
                    killCompeteSwitchStr = entry.getValue();
                    break;
                }
            }
            setKillCompeteSwitch(context,"true".equals(killCompeteSwitchStr));
        } else {
            NLog.d(TAG,"list is empty");
        }
    }

    /**
     * Counts as changed when the sizes differ, or when the sizes match but newList lacks an entry
     * of nowList. For example, [a, b] against [b, a] is unchanged, while [a, c] against [a, b]
     * replaces the contents. A null newList is never a change.
     */
    private boolean updateList(List<String> newList,List<String> nowList){
        boolean changed = false;
        if (newList == null){
            return changed;
        }
        if (nowList == null){
            nowList = new ArrayList<>();
            nowList.addAll(newList);
            changed = true;
        } else if (newList.size() != nowList.size()) {
            nowList.clear();
            nowList.addAll(newList);
            changed = true;
        } else {
            changed = !newList.containsAll(nowList);
            if (changed) {
                nowList.clear();
                nowList.addAll(newList);
            }
        }
        return changed;
    }

    /**
     * Finds the feature and value columns by name in attr, then reads each value row at those
     * positions. For example, attr ["feature","value"] with row ["kill_compete_switch","true"]
     * gives one entry. A row whose length differs from attr ends the parse and returns the rows
     * gathered so far. Rows with a non-string or empty cell are skipped.
     */
    private List<PmCloudEntry> parseCloudData(JSONArray attr, JSONArray value) {
        if (attr == null || attr.length() < 0 || value == null) {
            NLog.w(TAG, "params is missing!");
            return null;
        }
        NLog.d(TAG, "parse:attr: %s\n value: %s", attr.toString(), value.toString());
        List<PmCloudEntry> list = new ArrayList<>();
        try {
            int featureIndex = getAttrIndex(attr, CONFIG_FIELD_FEATURE);
            int valueIndex = getAttrIndex(attr, CONFIG_FIELD_VALUE);
            if (featureIndex < 0 || valueIndex < 0) {
                NLog.w(TAG, "parse:attr list can not find!");
                return list;
            }
            int size = value.length();
            for (int i = 0; i < size; i++) {
                Object o = value.get(i);
                // An element that is not a JSONArray throws here, and the catch below returns the
                // entries gathered so far.
                JSONArray jsonArray = (JSONArray) o;
                if (jsonArray == null || jsonArray.length() != attr.length()) {
                    NLog.w(TAG, "data format error featureIndex: %d, valueIndex: %d",
                            featureIndex, valueIndex);
                    return list;
                }
                Object temp = jsonArray.get(featureIndex);
                Object valueTemp = jsonArray.get(valueIndex);
                if (temp instanceof String && valueTemp instanceof String) {
                    NLog.d(TAG, "feature: %s, value: %s", temp, valueTemp);
                    if (TextUtils.isEmpty((String) temp) || TextUtils.isEmpty((String) valueTemp)) {
                        continue;
                    }
                    PmCloudEntry entry = new PmCloudEntry((String) temp, (String) valueTemp);
                    list.add(entry);
                }
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        NLog.d(TAG, "parse cloud data : %s", list);
        return list;
    }

    @NonNull
    private List<CleanEntry> parse(JSONArray attr, JSONArray value) {
        List<CleanEntry> list = new ArrayList<>();
        if (attr == null || attr.length() < 0 || value == null) {
            NLog.w(TAG, "params is missing!");
            return list;
        }
        try {
            int index = getAttrIndex(attr, CONFIG_FIELD_PACKAGE);
            int idIndex = getAttrIndex(attr, "_id");
            int instructIndex = getAttrIndex(attr, "_instruct");
            if (index < 0) {
                NLog.w(TAG, "parse:attr list can not find!");
                return list;
            }
            int size = value.length();
            for (int i = 0; i < size; i++) {
                Object o = value.get(i);
                JSONArray jsonArray = (JSONArray) o;
                if (jsonArray == null || jsonArray.length() != attr.length()) {
                    NLog.w(TAG, "data format error index: %d", index);
                    continue;
                }
                CleanEntry entry = new CleanEntry(jsonArray.getInt(idIndex),
                        jsonArray.getString(index),
                        instructIndex < 0 ? 0 : jsonArray.getInt(instructIndex));
                list.add(entry);
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        return list;
    }

    @Nullable
    private List<String> parse(Bundle bundle) {
        Parcelable[] array = bundle.getParcelableArray("data");
        if (array == null || array.length == 0) {
            NLog.w(TAG, "data array is missing or empty!");
            return null;
        }
        NLog.d(TAG, "parse:length = %d ", array.length);
        List<String> list = new ArrayList<>();
        for (Parcelable item : array) {
            if (item != null) {
                String packageName = ((Bundle) item).getString("package_name", "");
                if (!TextUtils.isEmpty(packageName)) {
                    list.add(packageName);
                }
            }
        }
        return list;
    }

    /**
     * Stores the names as a JSON array string, for example [a, b] as ["a","b"]. Prefs is written
     * only when that string differs from the stored one, so unchanged lists cost no write.
     */
    private void saveList(Context context,String key,@Nullable List<String> l){
        if (l == null) {
            NLog.d(TAG,"saveList data is null");
            return;
        }
        if (context == null) {
            NLog.d(TAG,"saveList context is null");
            return;
        }
        JSONArray array = new JSONArray();
        for (String str : l) {
            array.put(str);
        }
        String listStr = array.toString();
        if (!Objects.equals(listStr, getListStr(context,key))) {
            NLog.d(TAG, "put data");
            Prefs.putString(context,key,listStr);
        } else {
            NLog.d(TAG,"value is equal");
        }
    }

    @Nullable
    private List<String> getList(Context context,String key){
        if (context == null) {
            NLog.d(TAG, "getList key: %s, context is null", key);
            return null;
        }
        String listStr = getListStr(context,key);
        if (TextUtils.isEmpty(listStr)) {
            NLog.d(TAG,"getList white list is empty");
            return null;
        }
        List<String> l = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(listStr);
            for (int i=0;i < array.length(); i++){
                String str = array.getString(i);
                if (!TextUtils.isEmpty(str)) {
                    l.add(str);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            NLog.w(TAG,e.getMessage());
        }
        return l;
    }

    @NonNull
    private String getListStr(@NonNull Context context,String key){
        return Prefs.getString(context, key, DEFAULT_LIST_DATA);
    }

    /**
     * Returns the index of the first element equal to attr, or -1 when there is none or attr is
     * empty. For example, ["_id","package_name"] gives 1 for package_name. Objects.equals means
     * only String elements can match.
     */
    private static int getAttrIndex(@NonNull JSONArray attrArray, String attr) throws Exception {
        if (attrArray.length() <= 0) {
            NLog.w(TAG, "getAttrIndex:array is missing!");
            return -1;
        }
        int result = -1;
        NLog.d(TAG, "getAttrIndex:array = %s ", attrArray.toString());
        int length = attrArray.length();
        for (int i = 0; i < length; i++) {
            if (Objects.equals(attrArray.get(i), attr)) {
                result = i;
                break;
            }
        }
        NLog.d(TAG, "getAttrIndex index: %d", result);
        return result;
    }

    /**
     * 返回本地竞对数据
     * @param context context
     * @return list
     */
    public List<String> getLocalCompetitor(@NonNull Context context) {
        // The bundled resource array is loaded only while the list is empty. Arrays.asList gives a
        // fixed-size list, so callers cannot add or remove items from the returned value.
        if (CollectionUtils.isEmpty(mLocalCompetitorList)) {
            NLog.d(TAG,"local data is empty");
            mLocalCompetitorList = Arrays.asList(context.getResources().getStringArray(R.array.local_competitor));
        }
        return mLocalCompetitorList;
    }
}
