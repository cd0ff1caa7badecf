package com.dalrira.magazine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.been.UserAction;
import com.dalrira.magazine.db.DataBaseHelper;
import com.dalrira.magazine.keyguard.source.DatabaseConstants;
import com.dalrira.magazine.network.autocheck.Internals;
import com.dalrira.magazine.network.http.OkHttpManager;
import com.dalrira.magazine.service.DownloadService;
import com.dalrira.magazine.standin.MagazineServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

/**
 * The provider the keyguard plug-in (running in com.android.systemui) reads and writes the magazine's
 * tables through, and the rules it applies to that caller.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineContentProviderTest {
    private static final String SYSTEMUI = "com.android.systemui";
    /** The keyguard's selection for the images it shows (KeyguardMagazineController.queryLastedImgs). */
    private static final String KEYGUARD_SHOWN = "(daily_id>-1 AND exchange=0 AND (down_status=1 OR down_status= -100) AND del_flag!=1 )"
            + "OR(is_collection=1 AND del_flag!=1) OR(always=1 AND del_flag!=1) ";

    private MagazineServer mServer;
    private Application mApp;
    private ContentResolver mResolver;
    private ContentProvider mProvider;

    @Before
    public void setUp() throws Exception {
        mServer = MagazineServer.start(new File("stubs/server/data"), 0);
        System.setProperty(OkHttpManager.SERVER_PROPERTY, mServer.baseUrl());
        mApp = RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
        mProvider = ShadowContentResolver.getProvider(DatabaseConstants.TABLE_IMGS_URI);
    }

    @After
    public void tearDown() {
        System.clearProperty(OkHttpManager.SERVER_PROPERTY);
        mServer.stop();
    }

    private void callerIs(String pkg) {
        shadowOf(mProvider).setCallingPackage(pkg);
    }

    /** A downloaded daily image, as the app's downloader leaves it in t_imgs. */
    private void insertImage(int imgId, String title, String urlLocal) {
        ContentValues v = new ContentValues();
        v.put("img_id", imgId);
        v.put("title", title);
        v.put("img_type", 1);
        v.put("daily_id", 3);
        v.put("down_status", 1);
        v.put("sid", 7);
        v.put("url_local", urlLocal);
        v.put("url_collect_report", mServer.baseUrl() + "report/collect?img_id=" + imgId);
        v.put("url_dislike_report", mServer.baseUrl() + "report/dislike?img_id=" + imgId);
        assertNotNull(mResolver.insert(Values.TABLE_IMGS_URI, v));
    }

    private boolean keyguardShows(String urlLocal) {
        try (Cursor c = mResolver.query(DatabaseConstants.TABLE_IMGS_URI, null, KEYGUARD_SHOWN, null, "daily_id desc, order_type asc")) {
            assertNotNull("the keyguard got no cursor", c);
            while (c.moveToNext()) {
                if (urlLocal.equals(c.getString(c.getColumnIndexOrThrow("url_local")))) return true;
            }
            return false;
        }
    }

    /** The report is sent from the provider's thread pool, so wait for it (up to 10 s). */
    private void assertServerAsked(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            for (String r : mServer.requests()) {
                if (r.startsWith(prefix)) return;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        fail(prefix + " not in " + mServer.requests());
    }

    @Test
    public void keyguardReadsCollectsAndDislikesImagesThroughTheProvider() throws Exception {
        insertImage(990101, "tA valley", "/data/tA/990101.jpg");
        callerIs(SYSTEMUI);

        assertTrue(keyguardShows("/data/tA/990101.jpg"));

        // collect (KeyguardMagazineController.setCollection): the row changes and the collect report goes out
        ContentValues collect = new ContentValues();
        collect.put("is_collection", 1);
        collect.put("collection_time", System.currentTimeMillis());
        assertEquals(1, mResolver.update(DatabaseConstants.TABLE_IMGS_URI, collect, "url_local=?", new String[] {"/data/tA/990101.jpg"}));
        assertServerAsked("GET /report/collect?img_id=990101");

        // dislike (KeyguardMagazineController.deleteImage): a soft delete the keyguard no longer shows, reported too
        ContentValues dislike = new ContentValues();
        dislike.put("del_flag", 1);
        dislike.put("is_collection", -1);
        dislike.put("always", 0);
        assertEquals(1, mResolver.update(DatabaseConstants.TABLE_IMGS_URI, dislike, "img_id = ?  AND title = ?", new String[] {"990101", "tA valley"}));
        assertServerAsked("GET /report/dislike?img_id=990101");
        assertFalse(keyguardShows("/data/tA/990101.jpg"));

        // the user-action log (UserLogDataSource.recordUserActionLog) lands in t_user_action
        ContentValues action = new UserAction.Builder().action(3).imgId(990101).sid(7).imgType(1)
                .tm(System.currentTimeMillis()).nt("wifi").la("").lo("").versionCode("1").build().toContentValues();
        Uri row = mResolver.insert(DatabaseConstants.TABLE_USER_ACTION_URI, action);
        try (Cursor c = mResolver.query(DatabaseConstants.TABLE_USER_ACTION_URI, null, "id=?", new String[] {String.valueOf(ContentUris.parseId(row))}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(990101, c.getInt(c.getColumnIndexOrThrow("img_id")));
        }
    }

    @Test
    public void systemUiMayNotDeleteAndAloneReachesTheCallMethods() {
        insertImage(990201, "tA lake", "/data/tA/990201.jpg");

        // delete: refused for SystemUI (the row stays), done for the app itself
        callerIs(SYSTEMUI);
        assertEquals(-1, mResolver.delete(DatabaseConstants.TABLE_IMGS_URI, "url_local=?", new String[] {"/data/tA/990201.jpg"}));
        assertTrue(keyguardShows("/data/tA/990201.jpg"));
        callerIs(mApp.getPackageName());
        assertEquals(1, mResolver.delete(Values.TABLE_IMGS_URI, "url_local=?", new String[] {"/data/tA/990201.jpg"}));

        // call(): another caller gets nothing and changes nothing
        SharePreference prefs = SharePreference.getInstance(mApp);
        prefs.saveBoolean("allow_use_mobile_data", false);
        assertNull(mResolver.call(Values.CALL_URI, "set_allow_use_mobile_data", null, null));
        assertNull(mResolver.call(Values.CALL_URI, "allow_use_mobile_data", null, null));
        assertNull(mResolver.call(Values.CALL_URI, MagazineContentProvider.CALL_METHOD_CLEAR_TIMESTAMP, "123", null));
        assertFalse(prefs.readBoolean("allow_use_mobile_data", false));
        assertFalse("123".equals(Prefs.getString(mApp, Internals.LASTTIME_DETAIL_INTERNAL, "")));

        // SystemUI reads and sets the app's settings
        callerIs(SYSTEMUI);
        assertFalse(mResolver.call(Values.CALL_URI, "allow_use_mobile_data", null, null).getBoolean("value"));
        mResolver.call(Values.CALL_URI, "set_allow_use_mobile_data", null, null);
        assertTrue(mResolver.call(Values.CALL_URI, "allow_use_mobile_data", null, null).getBoolean("value"));
        prefs.saveBoolean("show_recommendation", false);
        Bundle shown = mResolver.call(Values.CALL_URI, "show_recommendation", null, null);
        assertFalse(shown.getBoolean("value", true));

        // clear_last_time: the detail time is reset to the given one and a download is started
        shadowOf(mApp).clearStartedServices();
        mResolver.call(Values.CALL_URI, MagazineContentProvider.CALL_METHOD_CLEAR_TIMESTAMP, "1765000000", null);
        assertEquals("1765000000", Prefs.getString(mApp, Internals.LASTTIME_DETAIL_INTERNAL, ""));
        Intent started = shadowOf(mApp).getNextStartedService();
        assertNotNull(started);
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isChanged", false));
    }

    @Test
    public void aFailedQueryLeavesTheSharedDatabaseOpenForOtherUsers() {
        SQLiteDatabase db = DataBaseHelper.getInstance(mApp).getWritableDatabase();
        assertNull(mResolver.query(Values.TABLE_NEXTIMGS_URI, null, null, null, null));
        try (Cursor c = db.query("t_imgs", null, null, null, null, null, null)) {
            assertNotNull(c);
        }
    }
}
