/*
 * Exposes the app's SQLite tables to other processes. Each URI path under one authority maps
 * through matchTable to the table of the same name, and query, insert, update and delete run
 * directly on the DataBaseHelper database. Calls from the system UI package are treated
 * differently: their image queries can be refused, their deletes are rejected, and only they are
 * served by call(), which answers settings lookups and triggers a refresh. Updates that mark an
 * image as collected or disliked are also reported to ImagesDataManager.
 */
package com.dalrira.magazine.utils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrira.magazine.db.DataBaseHelper;
import com.dalrira.magazine.db.ImagesDataManager;
import com.dalrira.magazine.lock.MagazineKeyguardHelper;
import com.dalrira.magazine.network.autocheck.InternalHelper;

public class MagazineContentProvider extends ContentProvider {
    private static final String TAG = "MagazineContentProvider";

    /**
     * Matches authority and path exactly; an unregistered path gives NO_MATCH, which matchTable
     * turns into a null table name.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int IMGS = 1;
    private static final int SUBSCRIBE = 2;
    private static final int NEXTIMGS = 3;
    private static final int SHOWIMGS = 4;
    private static final int ADVERT = 5;

    private static final int UPLOAD_PV = 6;
    private static final int CONFIG = 7;
    private static final int UPLOAD_BEHAVIOUR = 8;
    private static final int USER_ACTION = 9;
    private static final int AD_TEMPLATES = 10;
    private static final int TOOL_CONFIG = 11;


    private static final int CODE_CLEAN_WHITE_LIST = 12;
    private static final int CODE_CLEAN_BLACK_LIST = 13;

    /**
     * Method name that call() accepts from the system UI; its arg is passed on to timeChanged.
     */
    public static final String CALL_METHOD_CLEAR_TIMESTAMP = "clear_last_time";
    private static final String SYSTEMUI_PACKAGE_NAME = "com.android.systemui";
    /**
     * Serves both as a call() method name and as the preference key that method reads, as
     * SHOW_RECOMMENDATION does too.
     */
    private static final String ALLOW_USE_MOBILE_DATA = "allow_use_mobile_data";
    private static final String SET_ALLOW_USE_MOBILE_DATA = "set_allow_use_mobile_data";
    private static final String SHOW_RECOMMENDATION = "show_recommendation";
    private static final String AUTO_UPDATE_INTERVAL = "auto_update_interval";

    static {
        URI_MATCHER.addURI("com.dalrira.magazine.utils.provider.MagazineContentProvider", "t_imgs", IMGS);
        URI_MATCHER.addURI("com.dalrira.magazine.utils.provider.MagazineContentProvider", "t_ss", SUBSCRIBE);
        URI_MATCHER.addURI("com.dalrira.magazine.utils.provider.MagazineContentProvider", "t_upload_pv", UPLOAD_PV);
        URI_MATCHER.addURI("com.dalrira.magazine.utils.provider.MagazineContentProvider", "t_config", CONFIG);
        URI_MATCHER.addURI("com.dalrira.magazine.utils.provider.MagazineContentProvider", "t_upload_behaviour", UPLOAD_BEHAVIOUR);
        URI_MATCHER.addURI("com.dalrira.magazine.utils.provider.MagazineContentProvider", "t_user_action", USER_ACTION);
        URI_MATCHER.addURI("com.dalrira.magazine.utils.provider.MagazineContentProvider", "t_ad_templates", AD_TEMPLATES);
        URI_MATCHER.addURI("com.dalrira.magazine.utils.provider.MagazineContentProvider", "t_tool_config", TOOL_CONFIG);

        URI_MATCHER.addURI("com.dalrira.magazine.utils.provider.MagazineContentProvider", "t_clean_white", CODE_CLEAN_WHITE_LIST);
        URI_MATCHER.addURI("com.dalrira.magazine.utils.provider.MagazineContentProvider", "t_clean_black", CODE_CLEAN_BLACK_LIST);
    }

    private Context mContext;
    private static Class<?> featureUtilsClass;
    private static Class<?> featureClass;
    private static Object obj;

    private static final String FEATURE_UTILS_CLASS = "com.dalrira.android.feature.QikuFeatureUtils";
    private static final String FEATURE_CONFIG_CLASS = "com.dalrira.android.feature.FeatureConfig";

    static {
        // The class is looked up by reflection. A failed lookup only logs and leaves
        // featureUtilsClass null, and the provider still loads.
        try {
            featureUtilsClass = Class.forName(FEATURE_UTILS_CLASS);
        } catch (Exception e) {
            Log.d(TAG, "get featureUtilsClass this is catched Exception " + e.getMessage());
        }
    }

    @Override
    public boolean onCreate() {
        // Keeps the context for the database and preference helpers; returning true reports a
        // successful start.
        mContext = getContext();

        return true;
    }

    /**
     * Each matched code yields a table name equal to its registered path; any other URI yields
     * null.
     */
    private String matchTable(Uri uri) {
        String tableName = null;

        switch (URI_MATCHER.match(uri)) {
            case IMGS:
                tableName = "t_imgs";
                break;
            case SUBSCRIBE:
                tableName = "t_ss";
                break;
            case UPLOAD_PV:
                tableName = "t_upload_pv";
                break;
            case CONFIG:
                tableName = "t_config";
                break;
            case UPLOAD_BEHAVIOUR:
                tableName = "t_upload_behaviour";
                break;
            case USER_ACTION:
                tableName = "t_user_action";
                break;
            case AD_TEMPLATES:
                tableName = "t_ad_templates";
                break;
            case TOOL_CONFIG:
                tableName = "t_tool_config";
                break;
            case CODE_CLEAN_WHITE_LIST:
                tableName = "t_clean_white";
                break;
            case CODE_CLEAN_BLACK_LIST:
                tableName = "t_clean_black";
                break;
            default:
                break;
        }

        return tableName;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        NLog.d(TAG, "query calling:");

        SQLiteDatabase db = DataBaseHelper.getInstance(mContext).getReadableDatabase();
        String tableName = matchTable(uri);
        Log.d(TAG, "query tableName:" + tableName);
        // The system UI gets no cursor for image rows while MagazineKeyguardHelper's policy is
        // enabled; other callers and tables are unaffected.
        if (SYSTEMUI_PACKAGE_NAME.equals(getCallingPackage())
                && "t_imgs".equals(tableName)
                && MagazineKeyguardHelper.getAcPolicy(mContext).isEnabled()) {
            return null;
        }

        Cursor c = null;
        try {
            // Any exception from db.query, such as an SQL error in the caller's selection, is
            // logged and a null cursor is returned.
            c = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            Log.d(TAG, "query Exception :" + e);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {

        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = DataBaseHelper.getInstance(mContext).getWritableDatabase();
        String tableName = matchTable(uri);
        Log.d(TAG, "insert tableName:" + tableName + " values = " + values);
        long rowId = 0;
        try {
            // These four tables insert with CONFLICT_REPLACE, so a row that clashes on a unique
            // key replaces the old row. Other tables use a plain insert, which returns -1 on a
            // conflict or error.
            if ("t_config".equals(tableName) ||
                    "t_clean_white".equals(tableName) ||
                    "t_clean_black".equals(tableName) ||
                    "t_ss".equals(tableName)) {
                rowId = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } else {
                rowId = db.insert(tableName, null, values);
            }
        } catch (Exception e) {
            Log.d(TAG, "insert Exception :" + e);
        }

        // A rowId of 0 or below, whether -1 from a failed insert or the initial 0 left after a
        // caught exception, ends in an SQLException instead of a null Uri.
        if (rowId > 0) {
            return ContentUris.withAppendedId(uri, rowId);
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String callerPackage = getCallingPackage();
        // The system UI may not delete rows; it gets -1 without the database being touched.
        if (SYSTEMUI_PACKAGE_NAME.equals(callerPackage)) {
            Log.d(TAG, "delete caller is systemui");
            return -1;
        }
        SQLiteDatabase db = DataBaseHelper.getInstance(mContext).getWritableDatabase();
        String whereClause = selection;
        String tableName = matchTable(uri);
        Log.d(TAG, "delete tableName = " + tableName + " whereClause = " + whereClause);
        // Stays -1 when the delete throws, which tells a failure apart from zero rows deleted.
        int del = -1;
        try {
            del = db.delete(tableName, whereClause, selectionArgs);
        } catch (Exception e) {
            Log.d(TAG, "delete Exception :" + e);
            return del;
        }

        return del;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = DataBaseHelper.getInstance(mContext).getWritableDatabase();
        int up = -1;
        String tableName = matchTable(uri);
        String whereClause = selection;
        Log.d(TAG, "update tableName:" + tableName + " values = " + values + " whereClause:" + whereClause);
        try {
            up = db.update(tableName, values, whereClause, selectionArgs);
        } catch (Exception e) {
            Log.d(TAG, "update Exception :" + e);
        }
        // Collect and dislike flags on image rows are reported with the same where clause and
        // arguments. This happens whatever the update returned, even when it matched no rows or
        // threw.
        if (tableName != null && tableName.equals("t_imgs") &&
                whereClause != null && values != null) {
            if (values.containsKey("is_collection") ||
                    values.containsKey("del_flag")) {

                Log.d(TAG, "update report packageName = " + mContext.getPackageName());


                try {
                    // is_collection wins: when both keys are 1, only logCollect runs. A value that
                    // cannot convert makes getAsInteger return null, and unboxing that null
                    // throws, which the catch below absorbs.
                    if (values.containsKey("is_collection")
                            && values.getAsInteger("is_collection") == 1) {
                        ImagesDataManager.getInstance(mContext).logCollect(whereClause, selectionArgs);
                    } else if (values.containsKey("del_flag")
                            && values.getAsInteger("del_flag") == 1) {
                        ImagesDataManager.getInstance(mContext).logDislike(whereClause, selectionArgs);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "update report Exception" + ":" + e);
                    e.printStackTrace();
                }
            }
        }

        return up;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Only the system UI is served. Other callers, unknown methods, and the set and clear
        // methods fall through to super.call, whose default returns null.
        try {
            String callerPackage = getCallingPackage();
            if (SYSTEMUI_PACKAGE_NAME.equals(callerPackage)) {
                if (ALLOW_USE_MOBILE_DATA.equals(method)) {
                    SharePreference sp = SharePreference.getInstance(mContext);
                    // Falls back to DefaultValues.getAllowUseMobileData when no value is stored;
                    // the answer goes back under the key "value".
                    Boolean allow_use_mobile_data = sp.readBoolean(ALLOW_USE_MOBILE_DATA,
                            DefaultValues.getAllowUseMobileData(mContext));
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("value", allow_use_mobile_data);
                    return bundle;
                } else if (SET_ALLOW_USE_MOBILE_DATA.equals(method)) {
                    MobileDataWarning.getInstance(mContext).setAllowUseMobileData();
                } else if (SHOW_RECOMMENDATION.equals(method)) {
                    SharePreference sp = SharePreference.getInstance(mContext);
                    // Recommendations count as shown unless false has been stored.
                    Boolean isShow = sp.readBoolean(SHOW_RECOMMENDATION, true);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("value", isShow);
                    return bundle;
                } else if (CALL_METHOD_CLEAR_TIMESTAMP.equals(method)) {
                    NLog.d(TAG, "reset timestamp %s", arg);
                    timeChanged(arg);
                }

            }
        } catch (Exception e) {
            Log.d(TAG, "call Exception:" + e);
        }
        return super.call(method, arg, extras);
    }

    /**
     * Does nothing for an empty arg or before onCreate has set the context. Otherwise it stores
     * arg through InternalHelper.putDetailLastTime and starts the download service with true.
     */
    private void timeChanged(String arg) {
        if (!TextUtils.isEmpty(arg) && mContext != null) {
            InternalHelper.putDetailLastTime(mContext, arg);
            DownloadServiceUtil.startDownloadService(mContext, true);
        }
    }
}
