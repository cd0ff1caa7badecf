package com.dalrira.magazine.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/** A file handed over by the web view is downloaded into Downloads and no longer pending. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private HttpServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    @Test
    public void handedOverUrlEndsAsAFileInDownloads() throws Exception {
        final byte[] body = "apk-bytes".getBytes("UTF-8");
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/files/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        mServer.start();
        String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + mServer.getAddress().getPort() + "/files/app.apk";

        Context context = RuntimeEnvironment.getApplication();
        DownloadService.startDownloadService(context, url, false);
        Intent intent = shadowOf((Application) context).getNextStartedService();
        while (!DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf((Application) context).getNextStartedService(); // the app's own start-up services come first
        }
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "app.apk");
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(50);
        }
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        for (int i = 0; i < 100 && !context.getSharedPreferences("web_download", 0).getAll().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(context.getSharedPreferences("web_download", 0).getAll().isEmpty());
    }
}
