/*
 * Creates and migrates the app's SQLite file "haokan_screen.db" through one shared
 * SQLiteOpenHelper instance, and hands out one shared writable handle. Android's open helper calls
 * onCreate for a new file, which builds every table in its latest layout in one pass. When the
 * stored version is below VERSION it calls onUpgrade, which walks dataBaseUpdate's numbered steps
 * upward from the stored version. Each step runs in its own transaction, and several rebuild a
 * table the same way: rename it to a temp name, create the new layout, copy the kept columns
 * across, then drop the temp. Callers get the database through getInstanceDB, which caches the
 * handle in a static field and reopens it once it has been closed.
 */
package com.dalrira.magazine.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrira.magazine.utils.IOUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;

import java.util.Locale;

/** 
* @ClassName: DataBaseHelper 
* @Description: 数据库操作类
*/
public class DataBaseHelper extends SQLiteOpenHelper {
	
	private static final String DB_ATTR_ID 	= "id";
	
	private static final String TAG 	  	= "DataBaseHelper";
	
    /**
     * Lazily created singleton. It is written only inside the synchronized getInstance, so only
     * one helper, and one open file, exists per process.
     */
    private static DataBaseHelper baseHelper = null; 
    
    /**
     * Cached writable handle shared by every caller of getInstanceDB. It is replaced whenever it
     * is null or no longer open.
     */
    private static SQLiteDatabase database = null;
    
//----------------- 数据库及版本 ----------------- 
    public static final int VERSION = 14;  
	/** 数据库访问 */
    private DataBaseHelper(Context context) {
        // Android compares the file's stored version with VERSION. A missing file triggers
        // onCreate, and a lower stored version triggers onUpgrade with that version as oldVersion.
        super(context, "haokan_screen.db", null, VERSION);
    }
    
    /**
     * Synchronized on the class so two threads racing on first use cannot each build a helper. The
     * context from the first call is the one kept; contexts passed on later calls are ignored.
     */
    public static synchronized DataBaseHelper getInstance(Context context) {  
        if (baseHelper == null) {  
        	baseHelper = new DataBaseHelper(context);  
        }  
        return baseHelper;  
    }
    
    /**
     * Returns the cached handle when it is still open. Otherwise it asks the singleton for a
     * writable database, which is the point where onCreate or onUpgrade runs. With a null context
     * and no open handle, it returns whatever the field holds: null on first use, or the closed
     * handle.
     */
    public static SQLiteDatabase getInstanceDB(Context context) {
        if ((database == null || !database.isOpen()) && context != null) {
            try {
                database = DataBaseHelper.getInstance(context).getWritableDatabase();
            } catch (Exception exception) {
            	// On failure the field keeps its previous value, so the caller can receive null or
            	// a closed handle and must check before use.
            	Log.w(TAG,"getInstanceDB Exception " + exception);
            }
        }
        return database;
    }

    /**
     * A new file goes straight to the latest layout and never runs dataBaseUpdate. An exception
     * here is logged and not rethrown, so the open call itself still returns.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
        	dataBaseCreate(db);
        } catch (Exception exception) {
        	Log.w(TAG,"onCreate Exception " + exception);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A failing step is logged and rethrown, so the upgrade is rolled back and the file keeps
        // its old version. The steps then run again on a later open.
        try {
        	dataBaseUpdate(db, oldVersion);
        } catch (Exception exception) {
        	Log.w(TAG,"onUpgrade Exception " + exception);
        	throw new RuntimeException(exception);
        }
    }
    
    /**
     * Calls each table's newest create method, not the older step methods. The layouts these
     * produce already hold the columns that later upgrade steps add with ALTER: for example,
     * createImageTableV9 includes the V11 to V13 image columns, and createAdTemplatesV6 includes
     * the V14 md5 columns.
     */
    private void dataBaseCreate(SQLiteDatabase db) throws Exception {
    	// Sets the locale used by SQLite's LOCALIZED collation for text comparisons on this
    	// connection.
    	db.setLocale(Locale.CHINA);
    	db.beginTransaction();
    	Log.v(TAG,"dataBaseCreate begin");
    	
    	// createUploadBehaviourV3 and createUserActionV4 issue a plain CREATE TABLE with no DROP
    	// before it, so they rely on the file being empty at this point.
    	createUploadBehaviourV3(db);
    	createUploadPvV3(db);
    	createUserActionV4(db);
    	createAdTemplatesV6(db);
    	createToolConfigV7(db);
    	createConfigTableV8(db);
    	createImageTableV9(db);
    	createCleanWhiteListTableV10(db);
    	createCleanBlackListTableV10(db);
    	createSubsTableV10(db);

    	Log.v(TAG,"dataBaseCreate end");
    	db.setTransactionSuccessful();
    	db.endTransaction();
    }
    
    /**
     * The version argument is the stored version. Each block runs only when the value is below its
     * target, then raises the local copy so the following blocks also run. For example, an old
     * version of 8 skips the blocks up to V8 and runs V9, V10, V11, V12, V13 and V14 in that
     * order. Steps must stay in ascending order because later steps assume the layouts the earlier
     * ones leave behind.
     */
    private void dataBaseUpdate(SQLiteDatabase db,int version) throws Exception {
    	if (version < 2) {
        	db.beginTransaction();
        	try {
        	Log.v(TAG,"V2 dataBaseUpdate begin");
        	
        	// Removes the tables that the V2 layout no longer has, before t_ss, t_imgs and
        	// t_config are rebuilt.
        	dropOldTableV2(db);
        	// updateSubsTableV2 must finish before updateImageTableV2, because both use the
        	// temporary name temp. The first drops temp before the second renames t_imgs to that
        	// name.
        	updateSubsTableV2(db);
        	updateImageTableV2(db);
        	createCongfigTableV2(db);

        	Log.v(TAG,"V2 dataBaseUpdate end");
        	db.setTransactionSuccessful();
        	} finally {
        	db.endTransaction();
        	}
        	version = 2;
    	}
    	
    	// V3 rebuilds t_ss and t_imgs to add columns, creates the behaviour upload table, and
    	// widens t_upload_pv.
    	if (version < 3) {
        	db.beginTransaction();
        	try {
        	Log.v(TAG,"V3 dataBaseUpdate begin");
        	
        	updateSubsTableV3(db);
        	updateImageTableV3(db);
        	createUploadBehaviourV3(db);
        	updateUploadPvV3(db);

        	Log.v(TAG,"V3 dataBaseUpdate end");
        	db.setTransactionSuccessful();
        	} finally {
        	db.endTransaction();
        	}
        	version = 3;
    	}
    	
    	// createUserActionV4 uses a plain CREATE TABLE, so this step needs t_user_action to be
    	// absent from the file.
    	if (version < 4) {
        	db.beginTransaction();
        	try {
        	Log.v(TAG,"V4 dataBaseUpdate begin");
        	
        	createUserActionV4(db);

        	Log.v(TAG,"V4 dataBaseUpdate end");
        	db.setTransactionSuccessful();
        	} finally {
        	db.endTransaction();
        	}
        	version = 4;
    	}
    	
    	// Adds is_activity to t_config. The V8 step later rebuilds the table to make that column
    	// UNIQUE.
    	if (version < 5) {
    		db.beginTransaction();
    		try {
    		
    		updateConfigTableV5(db);
    		
    		db.setTransactionSuccessful();
    		} finally {
    		db.endTransaction();
    		}
    		version = 5;
    	}
    	
    	if (version < 6) {
    		db.beginTransaction();
    		try {
    		
    		createAdTemplatesV6(db);
    		
    		db.setTransactionSuccessful();
    		} finally {
    		db.endTransaction();
    		}
    		version = 6;
    	}
    	
    	if (version < 7) {
    		db.beginTransaction();
    		try {
    		
    		createToolConfigV7(db);
    		
    		db.setTransactionSuccessful();
    		} finally {
    		db.endTransaction();
    		}
    		version = 7;
    	}

    	if (version < 8) {
    		db.beginTransaction();
    		try {

    		updateConfigTableV8(db);

    		db.setTransactionSuccessful();
    		} finally {
    		db.endTransaction();
    		}
    		version = 8;
    	}

    	// Adds the native and content_time image columns only when they are missing.
    	if (version < 9) {
    		db.beginTransaction();
    		try {

    		updateImageTableV9(db);

    		db.setTransactionSuccessful();
    		} finally {
    		db.endTransaction();
    		}
    		version = 9;
    	}

    	// The clean-list tables are created with DROP IF EXISTS, so this step can run on a file
    	// that already holds them. Each t_ss row is then copied into a layout where type_id is
    	// unique.
    	if (version < 10) {
    		Log.v(TAG,"V10 dataBaseUpdate begin");
    		db.beginTransaction();
    		try {

    		createCleanWhiteListTableV10(db);
    		createCleanBlackListTableV10(db);
    		updateSubsTableV10(db);

    		db.setTransactionSuccessful();
    		} finally {
    		db.endTransaction();
    		}
    		Log.v(TAG,"V10 dataBaseUpdate end");
    		version = 10;
    	}

		// V11, V12 and V13 each add image columns with ALTER TABLE and have no existence check, so
		// each needs the columns to be absent.
		if (version < 11) {
			Log.v(TAG,"V11 dataBaseUpdate begin");
			db.beginTransaction();
			try {

			insertPrettyInImage(db);

			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			}
			Log.v(TAG,"V11 dataBaseUpdate end");
			version = 11;
		}

		if (version < 12) {
			Log.v(TAG,"V12 dataBaseUpdate begin");
			db.beginTransaction();
			try {

			insertMaskInfoInImage(db);

			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			}
			Log.v(TAG,"V12 dataBaseUpdate end");
			version = 12;
		}

		if (version < 13) {
			Log.v(TAG,"V13 dataBaseUpdate begin");
			db.beginTransaction();
			try {

			insertDeeplinkInImage(db);

			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			}
			Log.v(TAG,"V13 dataBaseUpdate end");
			version = 13;
		}

		// V14 is the last block. It only adds ad-template columns and tolerates those columns
		// already existing.
		if (version < 14) {
			Log.v(TAG,"V14 dataBaseUpdate begin");
			db.beginTransaction();
			try {

			insertMd5InAdTemplates(db);

			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			}
			Log.v(TAG,"V14 dataBaseUpdate end");
		}
	}

	/**
	 * Adds the three V14 columns one at a time. When t_ad_templates was built by
	 * createAdTemplatesV6 as shown, bg_url_md5 already exists, so the first ALTER throws
	 * SQLException. The catch logs it, the remaining ALTERs are skipped, and the V14 transaction
	 * still commits.
	 */
	private void insertMd5InAdTemplates(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE t_ad_templates ADD bg_url_md5 TEXT DEFAULT ''");
			db.execSQL("ALTER TABLE t_ad_templates ADD border_url_md5 TEXT DEFAULT ''");
			db.execSQL("ALTER TABLE t_ad_templates ADD unique_id INTEGER DEFAULT 0");
		} catch (SQLException e) {
			NLog.w(TAG, "insertMd5InAdTemplates Exception: %s", e.getMessage());
		}
	}

	private void insertDeeplinkInImage(SQLiteDatabase db) {
		// New column defaults to an empty string, matching the fresh layout in createImageTableV9.
		db.execSQL("ALTER TABLE t_imgs ADD deeplink_url TEXT DEFAULT ''");
	}

	private void insertMaskInfoInImage(SQLiteDatabase db) {
		// These defaults match the ones in createImageTableV9, so upgraded rows and rows in a new
		// file read the same values for these four columns.
		db.execSQL("ALTER TABLE t_imgs ADD mask_color INTEGER DEFAULT -1723118773");
		db.execSQL("ALTER TABLE t_imgs ADD mask_brightness INTEGER DEFAULT 116");
		db.execSQL("ALTER TABLE t_imgs ADD mask_bigger INTEGER DEFAULT 0");
		db.execSQL("ALTER TABLE t_imgs ADD is_cal INTEGER DEFAULT 0");
	}

	private void insertPrettyInImage(SQLiteDatabase db) {
		// Existing rows get 0, the same default as in a fresh t_imgs.
		db.execSQL("ALTER TABLE t_imgs ADD is_pretty INTEGER DEFAULT 0");
	}

    /**
     * Merges the old t_ss and t_subscribe into a fresh t_ss. Both are first renamed out of the way
     * so createSubsTableV2 can claim the t_ss name.
     */
    private void updateSubsTableV2(SQLiteDatabase db) {
    	db.execSQL("alter table t_subscribe rename to temp");
    	db.execSQL("alter table t_ss rename to temp_ss");
    	Log.w(TAG,"updateSubsTable begin----------------");
    	createSubsTableV2(db);
    	// The LEFT JOIN keeps every old t_ss row, even one with no matching magazine_id in the
    	// subscription table. Columns come by name from the joined subquery. id is not copied, so
    	// rows get new ids, and sid_list takes its default.
    	db.execSQL("insert into t_ss "
			+ "([magazine_id], [magazine_name], [type_id], [type_name], [needdown_num], "
			+ "[down_progress], [down_status], [begin_time],[down_time], [update_time], "
			+ "[thumb_url], [url_local], [is_choose], [num_share], [num_zan], "
			+ "[num_collection], [subscribe_count], [order_type]) "
			+ "select [magazine_id], [magazine_name], [type_id], [type_name], [needdown_num], "
			+ "[down_progress], [down_status], [begin_time],[down_time], [update_time], "
			+ "[thumb_url], [url_local], [is_choose], [num_share], [num_zan], "
			+ "[num_collection], [subscribe_count], [order_type] "
			+ "from (select * from temp_ss a left join temp b on a.magazine_id=b.magazine_id)");
    	
    	Log.v(TAG,"updateSubsTable end");
    	// Dropping temp here is required before updateImageTableV2 renames t_imgs to the same
    	// name.
    	db.execSQL("drop table temp");
    	db.execSQL("drop table temp_ss");
    }
    /**
     * Rebuilds t_imgs in the V2 layout and keeps the data. The 32 listed columns are copied by
     * name from the renamed table. The 13 new columns, from source through always, take their
     * defaults, and id is not copied, so each row gets a new id.
     */
    private void updateImageTableV2(SQLiteDatabase db) {
    	db.execSQL("alter table t_imgs rename to temp");
    	Log.w(TAG,"updateImageTable begin----------------");
    	createImageTableV2(db);
    	db.execSQL("insert into t_imgs "
    			+ "([img_id], [type_id], [type_name], [url_img], [url_local], [url_pv], "
    			+ "[down_progress], [down_status],[title], [content], [url_click], [start_time], "
    			+ "[end_time], [img_type], [is_show], [is_zan], [is_collection], [create_time], [del_flag], "
    			+ "[file_size], [down_time], [collection_time], [bgcolor], [music], [order_type], "
    			+ "[magazine_id], [daily_id], [is_push], [magazine_name], [shelves_date], "
    			+ "[forced_push], [cover_url] ) "
    			+ "select [img_id], [type_id], [type_name], [url_img], [url_local], [url_pv], "
    			+ "[down_progress], [down_status],[title], [content], [url_click], [start_time], "
    			+ "[end_time], [img_type], [is_show], [is_zan], [is_collection], [create_time], [del_flag], "
    			+ "[file_size], [down_time], [collection_time], [bgcolor], [music], [order_type], "
    			+ "[magazine_id], [daily_id], [is_push], [magazine_name], [shelves_date], "
    			+ "[forced_push], [cover_url] from temp");
    	
    	Log.v(TAG,"updateImageTable end");
    	db.execSQL("drop table temp");
    }
    
    private void createImageTableV2(SQLiteDatabase db) {
    	// At the point updateImageTableV2 calls this, t_imgs has already been renamed, so the drop
    	// finds nothing. It matters only if the method is called on its own.
    	db.execSQL("DROP TABLE IF EXISTS t_imgs");
		db.execSQL("CREATE TABLE [t_imgs] ("
				+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "[img_id] INTEGER DEFAULT 0,"
				+ "[type_id] INTEGER DEFAULT 0,"
				+ "[type_name] TEXT DEFAULT '',"
				+ "[url_img] TEXT DEFAULT '',"
				+ "[url_local] TEXT DEFAULT '',"
				+ "[url_pv] TEXT DEFAULT '',"
				+ "[down_progress] LONG DEFAULT 0,"
				+ "[down_status] INTEGER DEFAULT 0,"
				+ "[title] TEXT DEFAULT '',"
				+ "[content] TEXT DEFAULT '',"
				+ "[url_click] TEXT DEFAULT '',"
				+ "[start_time] LONG DEFAULT 0,"
				+ "[end_time] LONG DEFAULT 0,"
				+ "[img_type] INTEGER DEFAULT 0,"
				+ "[is_show] INTEGER DEFAULT 0,"
				+ "[is_zan] INTEGER DEFAULT 0,"
				+ "[is_collection] INTEGER DEFAULT 0,"
				+ "[create_time] LONG DEFAULT 0,"
				+ "[del_flag] INTEGER DEFAULT 0,"
				+ "[file_size] LONG DEFAULT 0,"
				+ "[down_time] LONG DEFAULT 0,"
				+ "[collection_time] LONG DEFAULT 0,"
				+ "[bgcolor] TEXT DEFAULT '',"
				+ "[music] TEXT DEFAULT '',"
				+ "[order_type] INTEGER DEFAULT 0,"
				+ "[magazine_id] INTEGER DEFAULT 0,"
				+ "[daily_id] INTEGER DEFAULT 0,"
				+ "[is_push] INTEGER DEFAULT 0,"
				+ "[magazine_name] TEXT DEFAULT '',"
				+ "[shelves_date] LONG DEFAULT 0,"
				+ "[forced_push] INTEGER DEFAULT 0,"
				+ "[cover_url] TEXT DEFAULT '',"
				+ "[source] TEXT DEFAULT '',"
				+ "[resource_type] TEXT DEFAULT '',"
				+ "[md5] TEXT DEFAULT '',"
				+ "[url_click_title] TEXT DEFAULT '',"
				+ "[url_bg_color] TEXT DEFAULT '',"
				+ "[url_font_color] TEXT DEFAULT '',"
				+ "[tag_list] TEXT DEFAULT '',"
				+ "[share_url] TEXT DEFAULT '',"
				+ "[is_advert] INTEGER DEFAULT 0,"
				+ "[sid] INTEGER DEFAULT 0,"
				+ "[exchange] INTEGER DEFAULT 0,"
				+ "[always] INTEGER DEFAULT 0"
				+ ")");
    }
    
    /**
     * V2 subscription layout: the V1 columns plus sid_list. As in the other create methods, any
     * existing t_ss is dropped first.
     */
    private void createSubsTableV2(SQLiteDatabase db) {
    	db.execSQL("DROP TABLE IF EXISTS t_ss");
		db.execSQL("CREATE TABLE IF NOT EXISTS [t_ss] ("
				+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "[magazine_id] INTEGER DEFAULT 0,"
				+ "[magazine_name] TEXT DEFAULT '',"
				+ "[type_id] INTEGER DEFAULT 0,"
				+ "[type_name] TEXT DEFAULT '',"
				+ "[needdown_num] INTEGER DEFAULT 0,"
				+ "[down_progress] LONG DEFAULT 0,"
				+ "[down_status] INTEGER DEFAULT 0,"
				+ "[begin_time] LONG DEFAULT 0,"
				+ "[down_time] LONG DEFAULT 0,"
				+ "[update_time] LONG DEFAULT 0,"
				+ "[thumb_url] TEXT DEFAULT '',"
				+ "[url_local] TEXT DEFAULT '',"
				+ "[is_choose] INTEGER DEFAULT 0,"
				+ "[num_share] INTEGER DEFAULT 0,"
				+ "[num_zan] INTEGER DEFAULT 0,"
				+ "[num_collection] INTEGER DEFAULT 0,"
				+ "[subscribe_count] LONG DEFAULT 0,"
				+ "[order_type] INTEGER DEFAULT 0,"
				+ "[sid_list] TEXT DEFAULT ''"
				+ ")");
    }
    
    /**
     * Replaces the whole config table, so any earlier config rows are discarded. It then inserts
     * one seed row with bound parameters for the five columns.
     */
    private void createCongfigTableV2(SQLiteDatabase db) {
    	db.execSQL("DROP TABLE IF EXISTS t_config");
		db.execSQL("CREATE TABLE IF NOT EXISTS [t_config] ("
				+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "[adv_insert_position] TEXT DEFAULT '',"
				+ "[adv_position_sdk] TEXT DEFAULT '',"
				+ "[label_adv_rate] INTEGER DEFAULT 0,"
				+ "[label_adv_sdk] TEXT DEFAULT '',"
				+ "[exchange_enable] INTEGER DEFAULT 0"
				+ ")");
		
		db.execSQL("insert into t_config(adv_insert_position,adv_position_sdk,label_adv_rate,label_adv_sdk,exchange_enable) values (?,?,?,?,?)"
				,new Object[] { "none","haokan,vlife,zooking,haokan",1000,"haokan,vlife,zooking",0 });
    }
    
    private void dropOldTableV2(SQLiteDatabase db) {
    	db.execSQL("DROP TABLE IF EXISTS t_collect");
    	db.execSQL("DROP TABLE IF EXISTS t_show");
    	db.execSQL("DROP TABLE IF EXISTS t_nextimgs");
    	db.execSQL("DROP TABLE IF EXISTS t_dislike");
    	db.execSQL("DROP TABLE IF EXISTS t_advert");
    }
    
    /**
     * Rebuilds t_ss to add is_default. Every V2 column, including sid_list, is copied by name;
     * is_default starts at 0, and ids are renumbered.
     */
    private void updateSubsTableV3(SQLiteDatabase db) {
    	db.execSQL("alter table t_ss rename to temp_ss");
    	Log.w(TAG,"updateSubsTableV3 begin----------------");
    	createSubsTableV3(db);
    	db.execSQL("insert into t_ss "
    			+ "([magazine_id], [magazine_name], [type_id], [type_name], [needdown_num], "
    			+ "[down_progress], [down_status], [begin_time],[down_time], [update_time], "
    			+ "[thumb_url], [url_local], [is_choose], [num_share], [num_zan], "
    			+ "[num_collection], [subscribe_count], [order_type], [sid_list]) "
    			+ "select [magazine_id], [magazine_name], [type_id], [type_name], [needdown_num], "
    			+ "[down_progress], [down_status], [begin_time],[down_time], [update_time], "
    			+ "[thumb_url], [url_local], [is_choose], [num_share], [num_zan], "
    			+ "[num_collection], [subscribe_count], [order_type], [sid_list] "
    			+ "from (select * from temp_ss)");
    	
    	Log.v(TAG,"updateSubsTableV3 end");
    	db.execSQL("drop table temp_ss");
    }
    
    private void createSubsTableV3(SQLiteDatabase db) {
    	db.execSQL("DROP TABLE IF EXISTS t_ss");
		db.execSQL("CREATE TABLE IF NOT EXISTS [t_ss] ("
				+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "[magazine_id] INTEGER DEFAULT 0,"
				+ "[magazine_name] TEXT DEFAULT '',"
				+ "[type_id] INTEGER DEFAULT 0,"
				+ "[type_name] TEXT DEFAULT '',"
				+ "[needdown_num] INTEGER DEFAULT 0,"
				+ "[down_progress] LONG DEFAULT 0,"
				+ "[down_status] INTEGER DEFAULT 0,"
				+ "[begin_time] LONG DEFAULT 0,"
				+ "[down_time] LONG DEFAULT 0,"
				+ "[update_time] LONG DEFAULT 0,"
				+ "[thumb_url] TEXT DEFAULT '',"
				+ "[url_local] TEXT DEFAULT '',"
				+ "[is_choose] INTEGER DEFAULT 0,"
				+ "[num_share] INTEGER DEFAULT 0,"
				+ "[num_zan] INTEGER DEFAULT 0,"
				+ "[num_collection] INTEGER DEFAULT 0,"
				+ "[subscribe_count] LONG DEFAULT 0,"
				+ "[order_type] INTEGER DEFAULT 0,"
				+ "[sid_list] TEXT DEFAULT '',"
				+ "[is_default] INTEGER DEFAULT 0"
				+ ")");
    }
    
    /**
     * Rebuilds t_imgs in the V3 layout. The 45 V2 columns are copied by name. The nine new
     * reporting and flag columns, from img_id_str through verify_failed, take their defaults, and
     * ids are renumbered.
     */
    private void updateImageTableV3(SQLiteDatabase db) {
    	db.execSQL("alter table t_imgs rename to temp");
    	Log.w(TAG,"updateImageTable begin----------------");
    	createImageTableV3(db);
    	db.execSQL("insert into t_imgs "
    			+ "([img_id], [type_id], [type_name], [url_img], [url_local], [url_pv], "
    			+ "[down_progress], [down_status],[title], [content], [url_click], [start_time], "
    			+ "[end_time], [img_type], [is_show], [is_zan], [is_collection], [create_time], [del_flag], "
    			+ "[file_size], [down_time], [collection_time], [bgcolor], [music], [order_type], "
    			+ "[magazine_id], [daily_id], [is_push], [magazine_name], [shelves_date], "
    			+ "[forced_push], [cover_url], [source], [resource_type], [md5], "
    			+ "[url_click_title], [url_bg_color], [url_font_color], [tag_list], [share_url], "
    			+ "[is_advert], [sid], [exchange], [always]  ) "
    			+ "select [img_id], [type_id], [type_name], [url_img], [url_local], [url_pv], "
    			+ "[down_progress], [down_status],[title], [content], [url_click], [start_time], "
    			+ "[end_time], [img_type], [is_show], [is_zan], [is_collection], [create_time], [del_flag], "
    			+ "[file_size], [down_time], [collection_time], [bgcolor], [music], [order_type], "
    			+ "[magazine_id], [daily_id], [is_push], [magazine_name], [shelves_date], "
    			+ "[forced_push], [cover_url], [source], [resource_type], [md5], "
    			+ "[url_click_title], [url_bg_color], [url_font_color], [tag_list], [share_url], "
    			+ "[is_advert], [sid], [exchange], [always] "
    			+ "from temp");
    	
    	Log.v(TAG,"updateImageTable end");
    	db.execSQL("drop table temp");
    }
    
    private void createImageTableV3(SQLiteDatabase db) {
    	db.execSQL("DROP TABLE IF EXISTS t_imgs");
			db.execSQL("CREATE TABLE [t_imgs] ("
					+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "[img_id] INTEGER DEFAULT 0,"
					+ "[type_id] INTEGER DEFAULT 0,"
					+ "[type_name] TEXT DEFAULT '',"
					+ "[url_img] TEXT DEFAULT '',"
					+ "[url_local] TEXT DEFAULT '',"
					+ "[url_pv] TEXT DEFAULT '',"
					+ "[down_progress] LONG DEFAULT 0,"
					+ "[down_status] INTEGER DEFAULT 0,"
					+ "[title] TEXT DEFAULT '',"
					+ "[content] TEXT DEFAULT '',"
					+ "[url_click] TEXT DEFAULT '',"
					+ "[start_time] LONG DEFAULT 0,"
					+ "[end_time] LONG DEFAULT 0,"
					+ "[img_type] INTEGER DEFAULT 0,"
					+ "[is_show] INTEGER DEFAULT 0,"
					+ "[is_zan] INTEGER DEFAULT 0,"
					+ "[is_collection] INTEGER DEFAULT 0,"
					+ "[create_time] LONG DEFAULT 0,"
					+ "[del_flag] INTEGER DEFAULT 0,"
					+ "[file_size] LONG DEFAULT 0,"
					+ "[down_time] LONG DEFAULT 0,"
					+ "[collection_time] LONG DEFAULT 0,"
					+ "[bgcolor] TEXT DEFAULT '',"
					+ "[music] TEXT DEFAULT '',"
					+ "[order_type] INTEGER DEFAULT 0,"
					+ "[magazine_id] INTEGER DEFAULT 0,"
					+ "[daily_id] INTEGER DEFAULT 0,"
					+ "[is_push] INTEGER DEFAULT 0,"
					+ "[magazine_name] TEXT DEFAULT '',"
					+ "[shelves_date] LONG DEFAULT 0,"
					+ "[forced_push] INTEGER DEFAULT 0,"
					+ "[cover_url] TEXT DEFAULT '',"
					+ "[source] TEXT DEFAULT '',"
					+ "[resource_type] TEXT DEFAULT '',"
					+ "[md5] TEXT DEFAULT '',"
					+ "[url_click_title] TEXT DEFAULT '',"
					+ "[url_bg_color] TEXT DEFAULT '',"
					+ "[url_font_color] TEXT DEFAULT '',"
					+ "[tag_list] TEXT DEFAULT '',"
					+ "[share_url] TEXT DEFAULT '',"
					+ "[is_advert] INTEGER DEFAULT 0,"
					+ "[sid] INTEGER DEFAULT 0,"
					+ "[exchange] INTEGER DEFAULT 0,"
					+ "[always] INTEGER DEFAULT 0,"
					+ "[img_id_str] TEXT DEFAULT '',"
					+ "[can_save] INTEGER DEFAULT 0,"
					+ "[url_click_report] TEXT DEFAULT '',"
					+ "[url_share_report] TEXT DEFAULT '',"
					+ "[url_collect_report] TEXT DEFAULT '',"
					+ "[url_dislike_report] TEXT DEFAULT '',"
					+ "[url_like_report] TEXT DEFAULT '',"
					+ "[url_click_type] INTEGER DEFAULT 0,"
					+ "[verify_failed] INTEGER DEFAULT 0"
					+ ")");
    }
    
    /**
     * Plain CREATE TABLE with no DROP before it, so execSQL throws if t_upload_behaviour already
     * exists.
     */
    private void createUploadBehaviourV3(SQLiteDatabase db) {
    	db.execSQL("CREATE TABLE [t_upload_behaviour] ("
				+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "[img_id] INTEGER DEFAULT 0,"
				+ "[sid] INTEGER DEFAULT 0,"
				+ "[create_time] LONG DEFAULT 0,"
				+ "[duration] LONG DEFAULT 0,"
				+ "[show_type] TEXT DEFAULT '',"
				+ "[url] TEXT DEFAULT '',"
				+ "[behaviour] TEXT DEFAULT ''"
				+ ")");
    }
    
    /**
     * Three-column t_upload_pv layout. These are the same columns that updateUploadPvV3 copies
     * from the renamed table.
     */
    private void createUploadPv(SQLiteDatabase db) {
    	db.execSQL("CREATE TABLE [t_upload_pv] ("
    			+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT, "
    			+ "[create_time] LONG DEFAULT 0,"
    			+ "[url_pv] TEXT DEFAULT '' "
    			+ ")");
    }
    
    /**
     * Drops any t_upload_pv before creating it, so in the new-file path it is harmless, and after
     * a rename it finds nothing to drop.
     */
    private void createUploadPvV3(SQLiteDatabase db) {
    	db.execSQL("DROP TABLE IF EXISTS t_upload_pv");
    	db.execSQL("CREATE TABLE [t_upload_pv] ("
    			+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT, "
    			+ "[img_id] INTEGER DEFAULT 0,"
    			+ "[sid] INTEGER DEFAULT 0,"
    			+ "[create_time] LONG DEFAULT 0,"
    			+ "[duration] LONG DEFAULT 0,"
    			+ "[show_type] TEXT DEFAULT '',"
    			+ "[url_pv] TEXT DEFAULT ''"
    			+ ")");
    }
    
    /**
     * Widens t_upload_pv to the V3 layout. Unlike the other rebuilds, id is copied, so existing
     * row ids survive; img_id, sid, duration and show_type take their defaults.
     */
    private void updateUploadPvV3(SQLiteDatabase db) {
    	db.execSQL("alter table t_upload_pv rename to temp_upload_pv");
    	Log.w(TAG,"updateUploadPvV3 begin----------------");
    	createUploadPvV3(db);
    	db.execSQL("insert into t_upload_pv "
    			+ "([id], [create_time], [url_pv]) "
    			+ "select [id], [create_time], [url_pv] "
    			+ "from (select * from temp_upload_pv)");
    	
    	Log.v(TAG,"updateUploadPvV3 end");
    	db.execSQL("drop table temp_upload_pv");
    }
    
    /**
     * Action log table keyed by an autoincrement id. Column names are used exactly as they appear
     * in this layout.
     */
    private void createUserActionV4(SQLiteDatabase db) {
    	db.execSQL("CREATE TABLE [t_user_action] ("
				+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "[img_id] INTEGER DEFAULT 0,"
				+ "[sid] INTEGER DEFAULT 0,"
				+ "[img_type] INTEGER DEFAULT 0,"
				+ "[action] INTEGER DEFAULT 0,"
				+ "[more] TEXT DEFAULT '',"
				+ "[tm] LONG DEFAULT 0,"
				+ "[la] TEXT DEFAULT '',"
				+ "[lo] TEXT DEFAULT '',"
				+ "[nt] TEXT DEFAULT '',"
				+ "[versionCode] TEXT DEFAULT ''"
				+ ")");
    }

	/**
	 * Fresh-file config: the V8 layout plus one seed row with is_activity 0. Because is_activity
	 * is UNIQUE, a second insert with 0 would fail with a constraint error.
	 */
	private void createConfigTableV8(SQLiteDatabase db) {
    	createConfigTable(db);
    	Object[] params = new Object[] {
    			"none",
    			"haokan,vlife,zooking,haokan", 1000,
    			"haokan,vlife,zooking", 0, 0
    	};
    	db.execSQL("insert into t_config(" +
						"adv_insert_position," +
						"adv_position_sdk," +
						"label_adv_rate," +
						"label_adv_sdk," +
						"exchange_enable, " +
						"is_activity" +
					") values (?,?,?,?,?,?)", params);
	}

	/**
	 * Shared by the fresh path and the V8 rebuild. The UNIQUE on is_activity allows at most one
	 * row per value, so with values 0 and 1 the table holds at most two rows.
	 */
	private void createConfigTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS t_config");
		db.execSQL("CREATE TABLE IF NOT EXISTS [t_config] ("
				+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "[adv_insert_position] TEXT DEFAULT '',"
				+ "[adv_position_sdk] TEXT DEFAULT '',"
				+ "[label_adv_rate] INTEGER DEFAULT 0,"
				+ "[label_adv_sdk] TEXT DEFAULT '',"
				+ "[exchange_enable] INTEGER DEFAULT 0,"
				+ "[is_activity] INTEGER DEFAULT 0 UNIQUE"
				+ ")");
	}

	private void updateConfigTableV5(SQLiteDatabase db) {
		// Existing rows get is_activity 0. SQLite's ADD COLUMN cannot attach a UNIQUE constraint,
		// which is why V8 rebuilds the table.
		db.execSQL("ALTER TABLE t_config ADD is_activity INTEGER DEFAULT 0");
	}

	/**
	 * Already includes unique_id, bg_url_md5 and border_url_md5, the same columns the V14 step
	 * adds. A file that passes through both steps therefore meets duplicate-column errors in V14,
	 * which that step catches.
	 */
	private void createAdTemplatesV6(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS t_ad_templates");
		db.execSQL("CREATE TABLE IF NOT EXISTS [t_ad_templates] ("
				+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "[unique_id] INTEGER DEFAULT 0 , "
				+ "[size] TEXT DEFAULT '',"
				+ "[template_id] TEXT DEFAULT '',"
				+ "[bg_size] TEXT DEFAULT '',"
				+ "[bg_url] TEXT DEFAULT '',"
				+ "[bg_url_md5] TEXT DEFAULT '',"
				+ "[bg_local_url] TEXT DEFAULT '',"
				+ "[border_url] TEXT DEFAULT '', "
				+ "[border_url_md5] TEXT DEFAULT '',"
				+ "[border_local_url] TEXT DEFAULT '', "
				+ "[border_x] INTEGER DEFAULT 0, "
				+ "[border_y] INTEGER DEFAULT 0, "
				+ "[border_width] INTEGER DEFAULT 0, "
				+ "[border_height] INTEGER DEFAULT 0, "
				+ "[left_padding] INTEGER DEFAULT 0, "
				+ "[top_padding] INTEGER DEFAULT 0, "
				+ "[weight] INTEGER DEFAULT 0"
				+ ")");
	}

	/**
	 * Dropped and recreated, so any rows from an earlier t_tool_config are lost when this runs.
	 */
	private void createToolConfigV7(SQLiteDatabase db) {
    	db.execSQL("DROP TABLE IF EXISTS t_tool_config");
		db.execSQL("CREATE TABLE [t_tool_config] ("
				+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "[category] TEXT DEFAULT '',"
				+ "[image_url] TEXT DEFAULT '',"
				+ "[position] INTEGER DEFAULT 0,"
				+ "[pos_right] INTEGER DEFAULT 0,"
				+ "[name] TEXT DEFAULT '',"
				+ "[intent] TEXT DEFAULT '',"
				+ "[type] TEXT DEFAULT '',"
				+ "[image_local_select] TEXT DEFAULT '',"
				+ "[image_local_unselect] TEXT DEFAULT '',"
				+ "[min_unlock_version] TEXT DEFAULT ''"
				+ ")");
	}

	/**
	 * Moves the old config aside so createConfigTable can build the UNIQUE layout, then copies at
	 * most one row back for each of is_activity 0 and 1. Rows with any other is_activity value are
	 * not copied.
	 */
	private void updateConfigTableV8(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE t_config RENAME TO temp_t_config");
		Log.w(TAG, "update config table begin");

		createConfigTable(db);
		String INSERT_HEADER = "INSERT INTO t_config (" +
				"[adv_insert_position], " +
				"[adv_position_sdk], " +
				"[label_adv_rate], " +
				"[label_adv_sdk], " +
				"[exchange_enable], " +
				"[is_activity]" +
				") ";

		String SELECT_ASC_END = "SELECT " +
				"[adv_insert_position], " +
				"[adv_position_sdk], " +
				"[label_adv_rate], " +
				"[label_adv_sdk], " +
				"[exchange_enable], " +
				"[is_activity] " +
				"FROM temp_t_config  WHERE is_activity=";

		// LIMIT 0,1 means skip none and take one row. Combined with ORDER BY id DESC, that picks
		// the highest id. For example, old rows id 1 (0), id 2 (0) and id 3 (1) yield copies of
		// rows 2 and 3. If no old row has a given value, nothing is inserted for it.
		String ORDER_END = " ORDER BY id DESC LIMIT 0,1";

		// keep only the newest row for each is_activity value
		String INSERT_ASC = INSERT_HEADER + SELECT_ASC_END + 0 + ORDER_END;
		String INSERT_NON_ASC = INSERT_HEADER + SELECT_ASC_END + 1 + ORDER_END;

		db.execSQL(INSERT_ASC);
		db.execSQL(INSERT_NON_ASC);
		// The rebuilt rows get fresh ids from the new table, and the old ids are not kept.
		db.execSQL("drop table temp_t_config");

		Log.v(TAG, "update config table end");
	}

	private void updateImageTableV9(SQLiteDatabase db) {
		// The existence check lets this step run on a t_imgs that already has the column, without
		// the ALTER failing on a duplicate name.
		if (checkColumnNotExist(db, "t_imgs", "native")) {
			db.execSQL("ALTER TABLE t_imgs ADD native TEXT DEFAULT ''");
			NLog.d(TAG, "add column native");
		} else {
			NLog.d(TAG, "native column is exist");
		}


		if (checkColumnNotExist(db, "t_imgs", "content_time")) {
			db.execSQL("ALTER TABLE t_imgs ADD content_time LONG DEFAULT 0");
			NLog.d(TAG, "add column content_time");
		} else {
			NLog.d(TAG, "content_time column is exist");
		}
	}

	/**
	 * LIMIT 0 returns no rows but still gives the cursor the table's column names, and
	 * getColumnIndex is -1 for a name that is absent. If the query throws, for example because the
	 * table is missing, exist stays false, the method reports the column as missing, and the
	 * caller's ALTER then fails.
	 */
	private boolean checkColumnNotExist(SQLiteDatabase db, String tableName, String columnName) {
		Cursor cursor = null;
		boolean exist = false;
		try {
			// tableName is spliced into the SQL text and not bound, so it must be a bare table
			// name.
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
			if (cursor != null && cursor.getColumnIndex(columnName) >= 0) {
				exist = true;
			}
		} catch (Exception e) {
			NLog.d(TAG, "#checkColumnNotExist exception %s", e.getMessage());
		} finally {
			IOUtil.closeQuietly(cursor);
		}
		// Inverted so that true means the caller should add the column.
		return !exist;
	}

	/**
	 * Fresh-file image layout. It has the same column set as a V3 table after the V9, V11, V12 and
	 * V13 steps, so new files never run those ALTERs.
	 */
	private void createImageTableV9(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS t_imgs");
		db.execSQL("CREATE TABLE [t_imgs] ("
				+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "[img_id] INTEGER DEFAULT 0,"
				+ "[type_id] INTEGER DEFAULT 0,"
				+ "[type_name] TEXT DEFAULT '',"
				+ "[url_img] TEXT DEFAULT '',"
				+ "[url_local] TEXT DEFAULT '',"
				+ "[url_pv] TEXT DEFAULT '',"
				+ "[down_progress] LONG DEFAULT 0,"
				+ "[down_status] INTEGER DEFAULT 0,"
				+ "[title] TEXT DEFAULT '',"
				+ "[content] TEXT DEFAULT '',"
				+ "[url_click] TEXT DEFAULT '',"
				+ "[start_time] LONG DEFAULT 0,"
				+ "[end_time] LONG DEFAULT 0,"
				+ "[img_type] INTEGER DEFAULT 0,"
				+ "[is_show] INTEGER DEFAULT 0,"
				+ "[is_zan] INTEGER DEFAULT 0,"
				+ "[is_collection] INTEGER DEFAULT 0,"
				+ "[create_time] LONG DEFAULT 0,"
				+ "[del_flag] INTEGER DEFAULT 0,"
				+ "[file_size] LONG DEFAULT 0,"
				+ "[down_time] LONG DEFAULT 0,"
				+ "[collection_time] LONG DEFAULT 0,"
				+ "[bgcolor] TEXT DEFAULT '',"
				+ "[music] TEXT DEFAULT '',"
				+ "[order_type] INTEGER DEFAULT 0,"
				+ "[magazine_id] INTEGER DEFAULT 0,"
				+ "[daily_id] INTEGER DEFAULT 0,"
				+ "[is_push] INTEGER DEFAULT 0,"
				+ "[magazine_name] TEXT DEFAULT '',"
				+ "[shelves_date] LONG DEFAULT 0,"
				+ "[forced_push] INTEGER DEFAULT 0,"
				+ "[cover_url] TEXT DEFAULT '',"
				+ "[source] TEXT DEFAULT '',"
				+ "[resource_type] TEXT DEFAULT '',"
				+ "[md5] TEXT DEFAULT '',"
				+ "[url_click_title] TEXT DEFAULT '',"
				+ "[url_bg_color] TEXT DEFAULT '',"
				+ "[url_font_color] TEXT DEFAULT '',"
				+ "[tag_list] TEXT DEFAULT '',"
				+ "[share_url] TEXT DEFAULT '',"
				+ "[is_advert] INTEGER DEFAULT 0,"
				+ "[sid] INTEGER DEFAULT 0,"
				+ "[exchange] INTEGER DEFAULT 0,"
				+ "[always] INTEGER DEFAULT 0,"
				+ "[img_id_str] TEXT DEFAULT '',"
				+ "[can_save] INTEGER DEFAULT 0,"
				+ "[url_click_report] TEXT DEFAULT '',"
				+ "[url_share_report] TEXT DEFAULT '',"
				+ "[url_collect_report] TEXT DEFAULT '',"
				+ "[url_dislike_report] TEXT DEFAULT '',"
				+ "[url_like_report] TEXT DEFAULT '',"
				+ "[url_click_type] INTEGER DEFAULT 0,"
				+ "[verify_failed] INTEGER DEFAULT 0,"
				+ "[native] TEXT DEFAULT '',"
				+ "[content_time] LONG DEFAULT 0,"

				+ "[is_pretty] INTEGER DEFAULT 0,"
				+ "[mask_color] INTEGER DEFAULT -1723118773,"
				+ "[mask_brightness] INTEGER DEFAULT 116,"
				+ "[mask_bigger] INTEGER DEFAULT 0,"
				+ "[deeplink_url] TEXT DEFAULT '',"
				+ "[is_cal] INTEGER DEFAULT 0"
				+ ")");
	}

	/**
	 * origin_id is UNIQUE and defaults to -1, so at most one row can hold each origin_id,
	 * including -1.
	 */
	private void createCleanWhiteListTableV10(SQLiteDatabase db) {
    	db.execSQL("DROP TABLE IF EXISTS t_clean_white");
		db.execSQL("CREATE TABLE IF NOT EXISTS [t_clean_white] ("
				+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "[origin_id] INTEGER DEFAULT -1 UNIQUE,"
				+ "[package_name] TEXT DEFAULT ''"
				+ ")");
	}

	/**
	 * Same layout as the white list: one row per origin_id, enforced by the UNIQUE constraint.
	 */
	private void createCleanBlackListTableV10(SQLiteDatabase db) {
    	db.execSQL("DROP TABLE IF EXISTS t_clean_black");
		db.execSQL("CREATE TABLE IF NOT EXISTS [t_clean_black] ("
				+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "[origin_id] INTEGER DEFAULT -1 UNIQUE,"
				+ "[package_name] TEXT DEFAULT ''"
				+ ")");
	}

	/**
	 * Making type_id UNIQUE here is what lets updateSubsTableV10 collapse duplicate subscription
	 * rows with REPLACE.
	 */
	private void createSubsTableV10(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS t_ss");
		db.execSQL("CREATE TABLE IF NOT EXISTS [t_ss] ("
				+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "[magazine_id] INTEGER DEFAULT 0,"
				+ "[magazine_name] TEXT DEFAULT '',"
				+ "[type_id] INTEGER DEFAULT 0 UNIQUE,"
				+ "[type_name] TEXT DEFAULT '',"
				+ "[needdown_num] INTEGER DEFAULT 0,"
				+ "[down_progress] LONG DEFAULT 0,"
				+ "[down_status] INTEGER DEFAULT 0,"
				+ "[begin_time] LONG DEFAULT 0,"
				+ "[down_time] LONG DEFAULT 0,"
				+ "[update_time] LONG DEFAULT 0,"
				+ "[thumb_url] TEXT DEFAULT '',"
				+ "[url_local] TEXT DEFAULT '',"
				+ "[is_choose] INTEGER DEFAULT 0,"
				+ "[num_share] INTEGER DEFAULT 0,"
				+ "[num_zan] INTEGER DEFAULT 0,"
				+ "[num_collection] INTEGER DEFAULT 0,"
				+ "[subscribe_count] LONG DEFAULT 0,"
				+ "[order_type] INTEGER DEFAULT 0,"
				+ "[sid_list] TEXT DEFAULT '',"
				+ "[is_default] INTEGER DEFAULT 0"
				+ ")");
	}

	/**
	 * Copies the old t_ss into the unique-type_id layout in two passes. REPLACE deletes any row
	 * with the same type_id before inserting, so for duplicates the last row copied wins.
	 */
	private void updateSubsTableV10(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE t_ss RENAME TO temp_ss");
		NLog.v(TAG, "updateSubsTableV10 begin");
		createSubsTableV10(db);

		String REPLACE_SS = "REPLACE INTO t_ss (" +
				"[magazine_id], " +
				"[magazine_name], " +
				"[type_id], " +
				"[type_name], " +
				"[needdown_num], " +
				"[down_progress], " +
				"[down_status], " +
				"[begin_time]," +
				"[down_time], " +
				"[update_time], " +
				"[thumb_url], " +
				"[url_local], " +
				"[is_choose], " +
				"[num_share], " +
				"[num_zan], " +
				"[num_collection], " +
				"[subscribe_count], " +
				"[order_type], " +
				"[sid_list]) " +
				"SELECT [magazine_id], " +
				"[magazine_name], " +
				"[type_id], " +
				"[type_name], " +
				"[needdown_num], " +
				"[down_progress], " +
				"[down_status], " +
				"[begin_time]," +
				"[down_time], " +
				"[update_time], " +
				"[thumb_url], " +
				"[url_local], " +
				"[is_choose], " +
				"[num_share], " +
				"[num_zan], " +
				"[num_collection], " +
				"[subscribe_count], " +
				"[order_type], " +
				"[sid_list] " +
				"FROM (SELECT * FROM temp_ss WHERE url_local='')";

		// First pass copies the rows that have no local path.
		db.execSQL(REPLACE_SS);
		REPLACE_SS = "REPLACE INTO t_ss (" +
				"[magazine_id], " +
				"[magazine_name], " +
				"[type_id], " +
				"[type_name], " +
				"[needdown_num], " +
				"[down_progress], " +
				"[down_status], " +
				"[begin_time]," +
				"[down_time], " +
				"[update_time], " +
				"[thumb_url], " +
				"[url_local], " +
				"[is_choose], " +
				"[num_share], " +
				"[num_zan], " +
				"[num_collection], " +
				"[subscribe_count], " +
				"[order_type], " +
				"[sid_list]) " +
				"SELECT [magazine_id], " +
				"[magazine_name], " +
				"[type_id], " +
				"[type_name], " +
				"[needdown_num], " +
				"[down_progress], " +
				"[down_status], " +
				"[begin_time]," +
				"[down_time], " +
				"[update_time], " +
				"[thumb_url], " +
				"[url_local], " +
				"[is_choose], " +
				"[num_share], " +
				"[num_zan], " +
				"[num_collection], " +
				"[subscribe_count], " +
				"[order_type], " +
				"[sid_list] " +
				"FROM (SELECT * FROM temp_ss WHERE url_local!='')";

		// Second pass copies the rows that have a local path, so they overwrite first-pass rows
		// with the same type_id. For example, type_id 5 with url_local '' and type_id 5 with a
		// local path end as the single row that has the path. Among several rows with a path and
		// the same type_id, the one read last is kept.
		db.execSQL(REPLACE_SS);

		NLog.v(TAG, "updateSubsTableV10 end");
		// Removes the renamed table only after both passes. If either REPLACE throws, the drop
		// never runs and the V10 transaction is rolled back.
		db.execSQL("DROP TABLE temp_ss");

	}
}
