package com.dalrira.magazine.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.dalrira.magazine.been.ToolMenuAppBean;
import com.dalrira.magazine.db.ToolConfigManager;
import com.dalrira.magazine.keyguard.AutoUpdateJobService;
import com.dalrira.magazine.network.http.OkHttpManager;
import com.dalrira.magazine.standin.MagazineServer;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.MagazineContentProvider;
import com.dalrira.magazine.utils.Values;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * The tool config response fills t_tool_config the way ToolConfigManager reads the menu; the tool job fetches it from
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolConfigProtocolTest {
    private HttpServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    private static String row(String category, int position, int posRight, String icon, String name) {
        // type "2" tools are taken without resolving their intent
        return "{\"category\":\"" + category + "\",\"position\":" + position + ",\"pos_right\":" + posRight
                + ",\"icon_h\":\"" + icon + "\",\"icon_xh\":\"" + icon + "\",\"icon_xxh\":\"" + icon
                + "\",\"icon_xxxh\":\"" + icon + "\",\"apps\":[{\"name\":\"" + name
                + "\",\"type\":\"2\",\"intent\":\"#Intent;action=" + name + ";end\",\"min_unlock_version\":0}]}";
    }

    @Test
    public void responseBecomesTheToolMenuAndAnErrorKeepsIt() throws Exception {
        final byte[] png = new byte[]{(byte) 0x89, 'P', 'N', 'G'};
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            OutputStream out = exchange.getResponseBody();
            out.write(png);
            out.close();
        });
        mServer.start();
        String icon = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + mServer.getAddress().getPort() + "/icon.png";

        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MagazineContentProvider.class, Values.AUTHORITY);
        ToolConfigProtocol protocol = new ToolConfigProtocol(context);
        String json = "{\"err_code\":0,\"data\":[" + row("a", 2, 0, icon, "news") + ","
                + row("b", 1, 5, icon, "game") + "]}";
        assertNotNull(protocol.paserJson(json));

        List<ToolMenuAppBean> menu = ToolConfigManager.getInstance(context).getToolConfigOrderList();
        assertEquals(2, menu.size());
        assertEquals("game", menu.get(0).getName());
        assertEquals("news", menu.get(1).getName());

        assertNull(protocol.paserJson("{\"err_code\":3}"));
        assertEquals(2, ToolConfigManager.getInstance(context).getToolConfigOrderList().size());
    }

    private static boolean menuRefreshSent(Application app) {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.levect.lockscreen.proa.ACTION_REFRESH_MEUN_TOOLS_VIEW".equals(sent.getAction())) return true;
        }
        return false;
    }

    @Test
    public void toolJobStoresTheServersToolsWithTheirIconsAndRefreshesTheMenu() throws Exception {
        MagazineServer server = MagazineServer.start(new File("stubs/server/data"), 0);
        System.setProperty(OkHttpManager.SERVER_PROPERTY, server.baseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // job 804 (the boot run of the tool config; 803 polls the same way), as the job scheduler runs it
            JobParameters job = new JobParameters(null, null, 804, null, null, null, 0, false, false, false, null, null, null);
            Robolectric.buildService(AutoUpdateJobService.class).create().get().onStartJob(job);
            long end = System.currentTimeMillis() + 10000;
            while (!menuRefreshSent(app) && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }

            assertTrue(server.requests().toString(), menuRefreshSent(app));
            int rows = 0;
            try (Cursor c = app.getContentResolver().query(Values.TABLE_TOOL_CONFIG_URI,
                    new String[] {"name", "image_url", "image_local_unselect"}, null, null, null)) {
                while (c.moveToNext()) {
                    rows++;
                    assertTrue(c.getString(1), c.getString(1).startsWith(server.baseUrl() + "img/"));
                    assertTrue(c.getString(0) + ": " + c.getString(2), FileUtil.isFileExist(c.getString(2)));
                }
            }
            assertEquals(3, rows);
        } finally {
            System.clearProperty(OkHttpManager.SERVER_PROPERTY);
            server.stop();
        }
    }
}
