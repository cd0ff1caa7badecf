package com.dalrira.magazine.service;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.dalrira.magazine.network.http.OkHttpManager;
import com.dalrira.magazine.standin.MagazineServer;
import com.dalrira.magazine.utils.Values;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/** The image-list download (status 0) against the stand-in server, as the keyguard starts it, with a native article. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private MagazineServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = MagazineServer.start(new File("stubs/server/data"), 0);
        System.setProperty(OkHttpManager.SERVER_PROPERTY, mServer.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(OkHttpManager.SERVER_PROPERTY);
        mServer.stop();
    }

    private static Set<String> imageIds(Application app) {
        Set<String> ids = new TreeSet<>();
        try (Cursor c = app.getContentResolver().query(Values.TABLE_IMGS_URI, new String[] {"img_id"}, "img_type=?", new String[] {"1"}, null)) {
            while (c != null && c.moveToNext()) ids.add(c.getString(0));
        }
        return ids;
    }

    @Test
    public void imageListFromTheServerLandsInTheDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DownloadService.class).putExtra("down_status", 0);
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);

        Set<String> fromServer = new TreeSet<>(Arrays.asList("101", "102", "201", "202"));
        long end = System.currentTimeMillis() + 20000;
        while (!imageIds(app).containsAll(fromServer) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(imageIds(app).toString(), imageIds(app).containsAll(fromServer));
        // the subscribed types (the default subscriptions of a fresh install) went with the request
        String detail = mServer.requests().stream().filter(r -> r.startsWith("POST /mgz/detail/")).findFirst().orElse("");
        assertTrue(mServer.requests().toString(), detail.contains("last_time=0"));
        // the native article's paragraph picture is fetched through OkDownload as the list is stored
        for (end = System.currentTimeMillis() + 10000; !mServer.requests().contains("GET /img/102-1.png") && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        assertTrue(mServer.requests().toString(), mServer.requests().contains("GET /img/102-1.png"));
    }
}
