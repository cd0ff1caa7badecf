package com.dalrira.magazine.delete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import com.dalrira.magazine.network.http.OkHttpManager;
import com.dalrira.magazine.standin.MagazineServer;
import com.dalrira.magazine.utils.Values;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The delete push: the push service's broadcast reaches XmppReceiver, which asks the server's
 * mgz/getdeleted for what to delete since the last run and removes those images' rows from t_imgs.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppReceiverTest {
    private static final String PUSH = "com.welvelix.action.NOTIFICATION.YOUR_APP_ID";
    private static final long LAST_RUN = 1700000000L;
    private static final String KEPT_IMG = "9902";
    private static final String DATA = "stubs/server/data";

    private MagazineServer mServer;
    private Application mApp;

    @Before
    public void startServer() throws Exception {
        mServer = MagazineServer.start(new File(DATA), 0);
        System.setProperty(OkHttpManager.SERVER_PROPERTY, mServer.baseUrl());
        mApp = RuntimeEnvironment.getApplication();
        // a finished earlier run, and an invalid task left in the cache: each reply handled drops it
        DeleteHelper.putDeleteLastTime(mApp, LAST_RUN);
        DeleteBean.DataBean bad = new DeleteBean.DataBean();
        bad.id = 1;
        bad.startTime = -1;
        TaskCache.saveList(mApp, new ArrayList<>(Collections.singletonList(new DeleteTask(bad))));
    }

    @After
    public void stopServer() {
        System.clearProperty(OkHttpManager.SERVER_PROPERTY);
        mServer.stop();
    }

    private void push(String msg) {
        mApp.sendBroadcast(new Intent(PUSH).putExtra("msgid", "m1").putExtra("ack", true).putExtra("msg", msg));
        ShadowLooper.idleMainLooper();
    }

    private static String pushFor(String model, String action) {
        return "{\"type\":\"model\",\"action\":\"" + action + "\",\"value\":[\"" + model + "\"]}";
    }

    private void addImage(String imgId) {
        ContentValues v = new ContentValues();
        v.put("img_id", imgId);
        v.put("img_type", 1);
        mApp.getContentResolver().insert(Values.TABLE_IMGS_URI, v);
    }

    private boolean hasImage(String imgId) {
        try (Cursor c = mApp.getContentResolver().query(Values.TABLE_IMGS_URI, null, "img_id=?", new String[] {imgId}, null)) {
            return c != null && c.getCount() > 0;
        }
    }

    private boolean replyHandled() {
        List<DeleteTask> cached = TaskCache.getList(mApp);
        return cached == null || cached.isEmpty();
    }

    private List<String> deleteRequests() {
        List<String> out = new ArrayList<>();
        for (String r : mServer.requests()) if (r.startsWith("GET /mgz/getdeleted")) out.add(r);
        return out;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** The stand-in server's deleted entries newer than LAST_RUN. */
    private static List<JsonObject> deletedSinceLastRun() throws Exception {
        List<JsonObject> out = new ArrayList<>();
        try (Reader in = new FileReader(DATA + "/catalogue.json")) {
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("deleted")) {
                if (e.getAsJsonObject().get("start_time").getAsLong() > LAST_RUN) out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    @Test
    public void deletePushAsksSinceTheLastRunAndRemovesOnlyTheNamedImages() throws Exception {
        final List<String> named = new ArrayList<>();
        long newest = LAST_RUN;
        for (JsonObject d : deletedSinceLastRun()) {
            if (d.has("img_id")) Collections.addAll(named, d.get("img_id").getAsString().split(","));
            newest = Math.max(newest, d.get("start_time").getAsLong());
        }
        for (String id : named) addImage(id);
        addImage(KEPT_IMG);

        push(pushFor(Build.BRAND + "." + Build.MODEL, "delete"));

        await(() -> {
            for (String id : named) if (hasImage(id)) return false;
            return replyHandled();
        });
        List<String> asked = deleteRequests();
        assertEquals(mServer.requests().toString(), 1, asked.size());
        assertTrue(asked.get(0), asked.get(0).contains("last_time=" + LAST_RUN));
        assertTrue("the reply was not handled", replyHandled());
        assertEquals("the next run must ask since the newest deletion", newest, DeleteHelper.lastTime(mApp));
        for (String id : named) assertFalse("img " + id + " still in t_imgs", hasImage(id));
        assertTrue("an image the server did not name was deleted", hasImage(KEPT_IMG));
    }

    @Test
    public void pushesNotForThisPhoneOrNotDeleteAskNothing() throws Exception {
        push(pushFor("other.phone", "delete"));
        push(pushFor(Build.BRAND + "." + Build.MODEL, "clear"));
        push("{\"type\":\"imei\",\"action\":\"delete\",\"value\":[]}");
        push("not json");
        // then one that is meant for this phone, as a marker that the others have been dealt with
        push(pushFor(Build.BRAND + "." + Build.MODEL, "DELETE"));

        await(this::replyHandled);
        assertTrue("the matching push was not handled", replyHandled());
        assertEquals(mServer.requests().toString(), 1, deleteRequests().size());
    }

    @Test
    public void aFailedRequestForgetsTheLastRunSoTheNextOneAsksForEverything() throws Exception {
        mServer.stop();
        push(pushFor(Build.BRAND + "." + Build.MODEL, "delete"));

        await(() -> DeleteHelper.lastTime(mApp) == 0);
        assertEquals(0, DeleteHelper.lastTime(mApp));
    }
}
