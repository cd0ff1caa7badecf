package com.dalrira.magazine.network;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.utils.Values;
import com.dalrira.magazine.widget.HandlerArg;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

/** A picture is downloaded into the image folder and its row marked done. */
@RunWith(RobolectricTestRunner.class)
public class SyncDownloadTaskTest {
    private HttpServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    @Test
    public void pictureSentWithoutContentLengthIsStoredAsDone() throws Exception {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        final byte[] png = Files.readAllBytes(Paths.get("stubs/server/data/img/101.png"));
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/img/101.png", exchange -> {
            exchange.sendResponseHeaders(200, 0); // chunked: no Content-Length
            OutputStream out = exchange.getResponseBody();
            out.write(png);
            out.close();
        });
        mServer.start();
        String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + mServer.getAddress().getPort() + "/img/101.png";

        Application app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(Values.TABLE_IMGS_URI, null, null);
        ContentValues row = new ContentValues();
        row.put("img_id", 101);
        row.put("img_type", 3);
        row.put("url_img", url);
        app.getContentResolver().insert(Values.TABLE_IMGS_URI, row);

        Settings.setCheckImg(true);
        final AtomicInteger status = new AtomicInteger();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 2 && (msg.arg1 == 3 || msg.arg1 == 4)) {
                status.set(msg.arg1);
            }
            return true;
        });
        new SyncDownloadFileTask(app, 1, 1, handler, null).beginDownloadTasks();
        for (int i = 0; i < 200 && status.get() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        try (Cursor c = app.getContentResolver().query(Values.TABLE_IMGS_URI, new String[] {"down_status"},
                "img_id=?", new String[] {"101"}, null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
    }
}
