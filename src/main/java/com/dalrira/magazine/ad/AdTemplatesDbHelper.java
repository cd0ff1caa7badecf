/*
 * Stores native ad templates through the content provider at Values.TABLE_AD_TEMPLATES_URI, keyed
 * by unique id, and removes the downloaded background and border files together with their rows.
 * Writes go through the synchronized updateTemplate, which updates the row whose unique id matches
 * or inserts a new one. Before writing, updateDB deletes entries that lack either remote URL and
 * carries stored local paths over when the remote URL is unchanged. Deletions read the local paths
 * from the matching rows before deleting those rows, so files have to be removed first. Reads
 * rebuild entries column by column with parse, and updateUniqueId backfills unique ids for rows
 * that have none.
 */
package com.dalrira.magazine.ad;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.magazine.been.AdSizeEntry;
import com.dalrira.magazine.been.AdTemplateEntry;
import com.dalrira.magazine.utils.IOUtil;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.Values;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

/**
 * All members are static and hold no mutable state between calls, and the database is reached only
 * through a ContentResolver.
 */
public class AdTemplatesDbHelper {
    private static final String TAG = "AdTemplatesDbHelper";

    /**
     * Column names of the templates table, used in the selections, in the ContentValues written by
     * updateTemplate and when parse reads a cursor.
     */
    public static final String TABLE_COLUMN_ID = "id";
    public static final String TABLE_COLUMN_AD_SIZE = "size";
    @Deprecated
    public static final String TABLE_COLUMN_AD_SIZE_ID = "ad_size_id";
    public static final String TABLE_COLUMN_TEMPLATE_ID = "template_id";
    public static final String TABLE_COLUMN_WEIGHT = "weight";
    public static final String TABLE_COLUMN_LEFT_PADDING = "left_padding";
    public static final String TABLE_COLUMN_TOP_PADDING = "top_padding";
    public static final String TABLE_COLUMN_BG_SIZE = "bg_size";
    public static final String TABLE_COLUMN_BG_URL = "bg_url";
    public static final String TABLE_COLUMN_BG_LOCAL_URL = "bg_local_url";
    public static final String TABLE_COLUMN_BORDER_URL = "border_url";
    public static final String TABLE_COLUMN_BORDER_LOCAL_URL = "border_local_url";
    public static final String TABLE_COLUMN_BORDER_X = "border_x";
    public static final String TABLE_COLUMN_BORDER_Y = "border_y";
    public static final String TABLE_COLUMN_BORDER_WIDTH = "border_width";
    public static final String TABLE_COLUMN_BORDER_HEIGHT = "border_height";

    public static final String TABLE_COLUMN_BG_MD5 = "bg_url_md5";
    public static final String TABLE_COLUMN_BORDER_MD5 = "border_url_md5";
    /**
     * Key used to find, update and delete a single template; rows that read 0 here get a value
     * derived by updateUniqueId.
     */
    public static final String TABLE_COLUMN_UNIQUE_ID = "unique_id";

    /**
     * delete all files and template from data base
     * @param context the context
     * @param adSize the ad size template
     * @return If successfully deleted files and template, it returns a positive result.
     */
    @WorkerThread
    public static int delTemplates(Context context, String adSize) {
        // A null context deletes nothing and reports 0 rows.
        if(context==null){
            return 0;
        }
        // Files are looked up before any row is deleted, because their paths are known only from
        // the rows.
        delFiles(context.getContentResolver(), TABLE_COLUMN_AD_SIZE + " = ?", new String[]{String.valueOf(adSize)});
        // Returns the number of rows the provider reports deleted; the file count is not part of
        // it.
        return delTemplates(context.getContentResolver(), adSize);
    }

    /**
     * delete specified size files and template.
     * @param cr use content resolver
     * @param size the ad size
     * @return If successfully deleted files and template, it returns a positive result.
     */
    @WorkerThread
    private static int delTemplates(@NonNull final ContentResolver cr, String size) {
        // Runs before the row delete so the local paths can still be read from the rows of this
        // size.
        delFiles(cr, TABLE_COLUMN_AD_SIZE + " = ?", new String[]{String.valueOf(size)});
        int delCol = cr.delete(Values.TABLE_AD_TEMPLATES_URI, TABLE_COLUMN_AD_SIZE + "=?", new String[]{size});
        NLog.d(TAG, "#delTemplates delColumn:%d", delCol);
        return delCol;
    }

    /**
     * delete specified template files and template
     * @param cr use content resolver
     * @param key the unique id
     * @return If successfully deleted files and template, it returns a positive result.
     */
    @WorkerThread
    private static int delTemplate(@NonNull final ContentResolver cr, String key) {
        // The same selection drives both the file lookup and the row delete, so the files removed
        // are those of the rows about to be deleted.
        String whereClause = TABLE_COLUMN_UNIQUE_ID + " = ?";
        String[] whereArgs = new String[]{String.valueOf(key)};
        delFiles(cr, whereClause, whereArgs);

        int delCol = cr.delete(Values.TABLE_AD_TEMPLATES_URI, whereClause, whereArgs);
        NLog.d(TAG, "#delTemplate delColumn:%d", delCol);
        return delCol;
    }

    @WorkerThread
    public static int delTemplate(Context context, String key) {
        if(context==null){
            return 0;
        }
        return delTemplate(context.getContentResolver(), key);
    }

    /**
     * Removes every template of the given size, files first and then rows, and returns the deleted
     * row count; a null context gives 0.
     */
    public static int delAdSize(Context context, String adSize) {
        if (context == null) {
            return 0;
        }

        return delTemplates(context.getContentResolver(), adSize);
    }

    /**
     * 该方法兼容旧数据
     * @param context the context
     */
    static void updateUniqueId(Context context) {
        if(context == null){
            return;
        }
        NLog.d(TAG, "updateUniqueId");
        ContentResolver contentResolver = context.getContentResolver();
        Cursor query = null;
        try {
            query = contentResolver.query(Values.TABLE_AD_TEMPLATES_URI, null, null, null, null);
            if (query == null || query.getCount() == 0) {
                return;
            }

            ContentValues contentValues = new ContentValues();
            int unique_id;
            while (query.moveToNext()) {
                String templateId = query.getString(query.getColumnIndex(TABLE_COLUMN_TEMPLATE_ID));
                unique_id = query.getInt(query.getColumnIndex(TABLE_COLUMN_UNIQUE_ID));
                // Only rows whose unique id reads as 0 and whose template id contains an
                // underscore are rewritten; all others are skipped.
                boolean updateUniqueId = (unique_id == 0) && !TextUtils.isEmpty(templateId) && templateId.contains("_");
                if (!updateUniqueId) {
                    continue;
                }
                unique_id = splitId(unique_id, templateId);
                contentValues.clear();
                contentValues.put(TABLE_COLUMN_UNIQUE_ID, unique_id);
                // The update selects by template id, so every row that shares this template id
                // receives the same derived unique id.
                long updateCol = contentResolver.update(Values.TABLE_AD_TEMPLATES_URI,
                        contentValues, TABLE_COLUMN_TEMPLATE_ID + "=?", new String[]{templateId});
                NLog.d(TAG, "#updateUniqueId:update templateId:%s unique_id: %d, updateCol: %d", templateId, unique_id, (int) updateCol);
            }
        } catch (Exception e) {
            // Any failure ends the pass, and rows already updated keep their new id.
            NLog.w(TAG, "#updateUniqueId fail " + e.getMessage());
        } finally {
            // Runs after the early return for an empty table as well, so the cursor is closed on
            // every path.
            IOUtil.closeQuietly(query);
        }
    }

    /**
     * Takes the text between the first and second underscore as the new id: "a_42" gives 42,
     * "a_42_b" gives 42 and "_7" gives 7. "abc_" splits to one part because String.split drops
     * trailing empty strings, so the passed-in value comes back; a non-numeric part such as "a_b"
     * is logged and also returns the passed-in value.
     */
    private static int splitId(int unique_id, String templateId) {
        try {
            // 临时从旧的template_id获取一个唯一id
            String[] split = templateId.split("_");
            if (split.length >= 2) {
                unique_id = Integer.parseInt(split[1]);
            }
        } catch (PatternSyntaxException | NumberFormatException e) {
            NLog.w(TAG, "updateUniqueId:fail %s", e.getMessage());
        }
        return unique_id;
    }

    public static void updateDB(Context context, List<AdSizeEntry> adSizeEntries) {
        // A null context or an empty list does nothing.
        if (context == null || CollectionUtils.isEmpty(adSizeEntries)) {
            return;
        }
        NLog.d(TAG, "#update size: %d", adSizeEntries.size());
        ContentResolver contentResolver = context.getContentResolver();
        for (AdSizeEntry adSizeEntry : adSizeEntries) {
            for (AdTemplateEntry adTemplateEntry : adSizeEntry.getTemplates()) {
                // Entries missing either remote URL are removed by unique id, both the files and
                // the row, instead of being stored.
                if (TextUtils.isEmpty(adTemplateEntry.getBgUrl()) || TextUtils.isEmpty(adTemplateEntry.getBorderUrl())) {
                    NLog.d(TAG, "delete ad template: %d",adTemplateEntry.getUniqueId());
                    delTemplate(contentResolver, adTemplateEntry.getUniqueId()+"");
                    continue;
                }
                NLog.d(TAG, "update ad template: %d", adTemplateEntry.getUniqueId());
                // Local paths of unchanged images are copied in first, then the entry is updated
                // or inserted by unique id.
                updateTemplate(contentResolver, new ContentValues(), updateLocalUrl(contentResolver, adTemplateEntry));
            }
        }
    }

    /**
     * Looks up the stored row with the same unique id and reuses its local path for each image
     * whose stored remote URL equals the incoming one, so an unchanged image keeps its downloaded
     * file. Only the first matching row is read. The entry is changed in place and returned; if no
     * row matches or the query fails, it comes back as given.
     */
    private static AdTemplateEntry updateLocalUrl(ContentResolver contentResolver, @NonNull AdTemplateEntry adTemplateEntry) {
        Cursor cursor=null;
        try {
            String key = adTemplateEntry.getUniqueId()+"";
            cursor = contentResolver.query(Values.TABLE_AD_TEMPLATES_URI, null, TABLE_COLUMN_UNIQUE_ID + "=?",
                    new String[]{key}, null);
            if (cursor!= null && cursor.moveToNext()) {
                String dbBgUrl = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_BG_URL));
                String dbBgLocalUrl = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_BG_LOCAL_URL));
                String dbBorderUrl = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_BORDER_URL));
                String dbBorderLocalUrl = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_BORDER_LOCAL_URL));

                String bgUrl = adTemplateEntry.getBgUrl();
                String borderUrl = adTemplateEntry.getBorderUrl();
                if(isLocalUrlAvailable(dbBgUrl, bgUrl, dbBgLocalUrl)){
                    adTemplateEntry.setBgLocalUrl(dbBgLocalUrl);
                    NLog.d(TAG, "#updateLocalUrl:bg available %s %s", key, dbBgLocalUrl);
                }

                if (isLocalUrlAvailable(dbBorderUrl, borderUrl, dbBorderLocalUrl)) {
                    adTemplateEntry.setBorderLocalUrl(dbBorderLocalUrl);
                    NLog.d(TAG, "#updateLocalUrl:border available %s %s", key, dbBorderLocalUrl);
                }
            } // end:if
        } catch (Exception e) {
            NLog.w(TAG, "#updateLocalUrl fail " + e.getMessage());
        } finally {
            IOUtil.closeQuietly(cursor);
        }

        return adTemplateEntry;
    }

    /**
     * True only when both URLs are non-empty and equal and a local path is stored; for example, an
     * equal bg URL with an empty stored local path gives false, so the entry keeps its own local
     * path.
     */
    private static boolean isLocalUrlAvailable(String dbUrl, String entryUrl, String localUrl) {
        return !TextUtils.isEmpty(dbUrl)
                && !TextUtils.isEmpty(entryUrl)
                && dbUrl.equals(entryUrl)
                && !TextUtils.isEmpty(localUrl);
    }

    /**
     * Upserts each entry by unique id in list order, without the URL checks or local-path
     * carry-over of updateDB. One ContentValues is shared because updateTemplate clears it before
     * filling it.
     */
    @WorkerThread
    public static void updateTemplates(Context context, List<AdTemplateEntry> templateEntries) {
        if(context==null || CollectionUtils.isEmpty(templateEntries)){
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();
        ContentValues adTemplateValues = new ContentValues();
        for (AdTemplateEntry adTemplateEntry : templateEntries) {
            updateTemplate(contentResolver, adTemplateValues, adTemplateEntry);
        }
    }

    /**
     * Upserts one entry by unique id; a null context or entry does nothing.
     */
    @WorkerThread
    public static void updateTemplate(Context context, AdTemplateEntry adTemplateEntry) {
        if (context == null || adTemplateEntry == null) {
            return;
        }

        updateTemplate(context.getContentResolver(), new ContentValues(), adTemplateEntry);
    }

    /**
     * Returns null only for a null context; otherwise a list that is empty when the provider gives
     * no cursor or no rows. An exception while reading stops the loop, and the entries parsed so
     * far are returned.
     */
    @Nullable
    public static List<AdTemplateEntry> getTemplates(Context context) {
        if (context == null) {
            return null;
        }
        List<AdTemplateEntry> templateEntries = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor query = null;
        try {
            query = contentResolver.query(Values.TABLE_AD_TEMPLATES_URI,
                    null, null, null, null);
            while (query != null && query.moveToNext()) {
                AdTemplateEntry adTemplate = parse(query);
                templateEntries.add(adTemplate);
            }
        } catch (Exception e) {
            NLog.w(TAG, "getTemplates exception:%s", e.getMessage());
        } finally {
            IOUtil.closeQuietly(query);
        }

        return templateEntries;
    }

    /**
     * Updates the template row with the same unique id, or inserts it if none exists.
     * @return the uri of the inserted row, or null when the row was updated or the operation failed
     */
    @Nullable
    private static synchronized Uri updateTemplate(@NonNull final ContentResolver contentResolver,
                                                  @NonNull ContentValues adTemplateValues,
                                                  @NonNull final AdTemplateEntry adTemplateEntry) {
        Uri uri = null;
        // Cleared first so that a shared instance carries nothing over from the previous entry.
        adTemplateValues.clear();
        adTemplateValues.put(TABLE_COLUMN_AD_SIZE, adTemplateEntry.getSize());
        adTemplateValues.put(TABLE_COLUMN_TEMPLATE_ID, adTemplateEntry.getTemplateId());
        adTemplateValues.put(TABLE_COLUMN_BG_SIZE, adTemplateEntry.getBgSize());
        adTemplateValues.put(TABLE_COLUMN_BG_URL, adTemplateEntry.getBgUrl());
        adTemplateValues.put(TABLE_COLUMN_BG_LOCAL_URL, adTemplateEntry.getBgLocalUrl());
        adTemplateValues.put(TABLE_COLUMN_BORDER_URL, adTemplateEntry.getBorderUrl());
        adTemplateValues.put(TABLE_COLUMN_BORDER_LOCAL_URL, adTemplateEntry.getBorderLocalUrl());
        adTemplateValues.put(TABLE_COLUMN_BORDER_X, adTemplateEntry.getBorderX());
        adTemplateValues.put(TABLE_COLUMN_BORDER_Y, adTemplateEntry.getBorderY());
        adTemplateValues.put(TABLE_COLUMN_BORDER_WIDTH, adTemplateEntry.getBorderWidth());
        adTemplateValues.put(TABLE_COLUMN_BORDER_HEIGHT, adTemplateEntry.getBorderHeight());
        adTemplateValues.put(TABLE_COLUMN_LEFT_PADDING, adTemplateEntry.getLeftPadding());
        adTemplateValues.put(TABLE_COLUMN_TOP_PADDING, adTemplateEntry.getTopPadding());
        adTemplateValues.put(TABLE_COLUMN_WEIGHT, adTemplateEntry.getWeight());
        adTemplateValues.put(TABLE_COLUMN_BG_MD5, adTemplateEntry.getBgMd5());
        adTemplateValues.put(TABLE_COLUMN_BORDER_MD5, adTemplateEntry.getBorderMd5());
        adTemplateValues.put(TABLE_COLUMN_UNIQUE_ID, adTemplateEntry.getUniqueId());

        Cursor query = null;
        try {
            // Existence is checked by unique id; the method is static synchronized, so this check
            // and the write after it do not interleave with another call of this method in the
            // same process.
            query = contentResolver.query(Values.TABLE_AD_TEMPLATES_URI, null,
                    TABLE_COLUMN_UNIQUE_ID + "=?", new String[]{String.valueOf(adTemplateEntry.getUniqueId())}, null);
            // Without a cursor nothing is written and null is returned.
            if(query == null){
                return null;
            }

            if(query.moveToNext()){
                // An existing row has all the columns listed above overwritten with the entry's
                // values.
                long updateCol = contentResolver.update(Values.TABLE_AD_TEMPLATES_URI,
                        adTemplateValues, TABLE_COLUMN_UNIQUE_ID + "=?",
                        new String[]{String.valueOf(adTemplateEntry.getUniqueId())});
                NLog.d(TAG, "#updateTemplates:update unique_id: %d, updateCol: %d",
                        adTemplateEntry.getUniqueId(), (int) updateCol);
            }else {
                // The insert uri is the only non-null result of this method.
                uri = contentResolver.insert(Values.TABLE_AD_TEMPLATES_URI, adTemplateValues);
                NLog.d(TAG, "#updateTemplates:insert unique_id: %d, updateCol: %s",
                        adTemplateEntry.getUniqueId(), uri);
            }
        } catch (Exception e) {
            NLog.w(TAG, "#updateTemplates fail " + e.getMessage());
        } finally {
            if(query!=null){
                query.close();
            }
        }

        return uri;
    }

    /**
     * Currently does nothing.
     * @param context the context
     * @param uniqueId the ad template id
     * @param bgLocalUrl the bg local url
     * @param borderLocalUrl the border local path
     */
    public static void updateTemplatePath(@NonNull Context context, String uniqueId,
            String bgLocalUrl, String borderLocalUrl) {

    }

    /**
     * Builds an entry from the row the cursor is on; the cursor must already be positioned on a
     * row that has every column named here.
     */
    private static AdTemplateEntry parse(@NonNull final Cursor cursor) {
        AdTemplateEntry adTemplate = new AdTemplateEntry.Builder()
                .id(cursor.getInt(cursor.getColumnIndex(TABLE_COLUMN_ID)))
                .size(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_AD_SIZE)))
                .templateId(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_TEMPLATE_ID)))
                .bgSize(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_BG_SIZE)))
                .bgUrl(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_BG_URL)))
                .bgLocalUrl(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_BG_LOCAL_URL)))
                .borderUrl(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_BORDER_URL)))
                .borderLocalUrl(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_BORDER_LOCAL_URL)))
                .borderX(cursor.getInt(cursor.getColumnIndex(TABLE_COLUMN_BORDER_X)))
                .borderY(cursor.getInt(cursor.getColumnIndex(TABLE_COLUMN_BORDER_Y)))
                .borderWidth(cursor.getInt(cursor.getColumnIndex(TABLE_COLUMN_BORDER_WIDTH)))
                .borderHeight(cursor.getInt(cursor.getColumnIndex(TABLE_COLUMN_BORDER_HEIGHT)))
                .leftPadding(cursor.getInt(cursor.getColumnIndex(TABLE_COLUMN_LEFT_PADDING)))
                .topPadding(cursor.getInt(cursor.getColumnIndex(TABLE_COLUMN_TOP_PADDING)))
                .weight(cursor.getInt(cursor.getColumnIndex(TABLE_COLUMN_WEIGHT)))
                .bgMd5(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_BG_MD5)))
                .borderMd5(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_BORDER_MD5)))
                .uniqueId(cursor.getInt(cursor.getColumnIndex(TABLE_COLUMN_UNIQUE_ID)))
                .build();

        return adTemplate;
    }

    /**
     * Returns the background path and then the border path of the current row; either may be null
     * or empty.
     */
    private static String[] parsePath(@NonNull final Cursor cursor) {
        String bgPath = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_BG_LOCAL_URL));
        String borderPath = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_BORDER_LOCAL_URL));

        return new String[]{bgPath, borderPath};
    }

    /**
     * Collects every path before deleting any file, then deletes each non-empty one and counts
     * each path handed to IOUtil.deleteFileOrDir: two rows, one with both paths and one with only
     * a background path, give 3.
     */
    private static int delFiles(@NonNull ContentResolver contentResolver, String whereClause, String[] whereArgs) {
        Cursor query = null;
        int delCount = 0;
        try {
            query = contentResolver.query(Values.TABLE_AD_TEMPLATES_URI, null, whereClause, whereArgs, null, null);
            List<String[]> paths = new ArrayList<>();
            while(query!=null && query.moveToNext()){
                paths.add(parsePath(query));
            }

            for(String[] pageTemplates : paths){
                for(String path : pageTemplates){
                    if(TextUtils.isEmpty(path)){
                        continue;
                    }
                    IOUtil.deleteFileOrDir(new File(path));
                    delCount++;
                    NLog.d(TAG, "#delFile path: %s", path);
                }
            }
        } catch (Exception e) {
            // An exception ends the deletion; files already removed stay removed, and the count so
            // far is returned.
            NLog.w(TAG,"#delFiles exception:%s", e);
        } finally {
            IOUtil.closeQuietly(query);
        }

        return delCount;
    }
}
