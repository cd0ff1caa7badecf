package com.dalrira.magazine.network.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.been.SSPbean;
import com.dalrira.magazine.network.config.sw.SwitchSpHelper;
import com.dalrira.magazine.network.http.OkHttpManager;
import com.dalrira.magazine.standin.MagazineServer;
import com.dalrira.magazine.utils.SharePreference;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.Values;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The config-center pull of the subscription types (api typelist) and of the switch table from the stand-in server,
 * started as a push does (ConfigReceiver, action TEST_CONFIG), and read back the way the app reads t_ss and the switches.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigCenterTest {
    private MagazineServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer = MagazineServer.start(new File("stubs/server/data"), 0);
        System.setProperty(OkHttpManager.SERVER_PROPERTY, mServer.baseUrl());
        mApp = RuntimeEnvironment.getApplication();
        processRestart();
    }

    @After
    public void tearDown() {
        System.clearProperty(OkHttpManager.SERVER_PROPERTY);
        mServer.stop();
    }

    /** A new process: the ConfigCenter singleton (its context and 200-minute throttle) starts afresh. */
    private static void processRestart() {
        ReflectionHelpers.setStaticField(ConfigCenter.class, "sInstance", null);
    }

    /** The broadcast, as the push channel sends it; returns once the queued config work has finished. */
    private void pushConfig(String api) throws InterruptedException {
        mApp.sendBroadcast(new Intent("com.dalrira.magazine.action.TEST_CONFIG").putExtra("api", api));
        ShadowLooper.idleMainLooper();
        // config requests run one after another on the single-thread executor
        final CountDownLatch done = new CountDownLatch(1);
        ThreadPoolUtil.executeBySingle(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue("config work did not finish", done.await(15, TimeUnit.SECONDS));
    }

    private void insertType(int typeId, String name) {
        ContentValues v = new ContentValues();
        v.put("type_id", typeId);
        v.put("type_name", name);
        v.put("magazine_id", typeId);
        v.put("magazine_name", name);
        assertNotNull(mApp.getContentResolver().insert(Values.TABLE_SS_URI, v));
    }

    private SSPbean type(int typeId) {
        for (SSPbean b : MagazineManager.getInstance(mApp).getSubscribeData()) {
            if (b.getType_id() == typeId) return b;
        }
        return null;
    }

    private List<String> typelistRequests() {
        List<String> out = new ArrayList<>();
        for (String r : mServer.requests()) {
            if (r.startsWith("GET /api/list/") && r.contains("api=typelist")) out.add(r);
        }
        return out;
    }

    @Test
    public void pushedTypelistReplacesTheSubscriptionTypes() throws Exception {
        insertType(9901, "Withdrawn");

        pushConfig("typelist");

        assertEquals(mServer.requests().toString(), 1, typelistRequests().size());
        SSPbean nature = type(1);
        SSPbean city = type(2);
        assertNotNull("type 1 not in t_ss", nature);
        assertNotNull("type 2 not in t_ss", city);
        assertEquals("Nature", nature.getType_name());
        assertEquals("Daily", nature.getMagazine_name());
        assertEquals("1", nature.getSid_list());
        assertEquals("City", city.getType_name());
        assertEquals("2", city.getSid_list());
        assertTrue(MagazineManager.getInstance(mApp).checkSubscribedByMagazineName(1));
        // a full ("all") table replaces what was there
        assertNull(type(9901));
        assertEquals("1765000000", Prefs.getString(mApp, "typelist_config_last_modify_time", ""));
    }

    @Test
    public void laterPullsAreThrottledThenAskOnlyForChangesAndKeepTheTable() throws Exception {
        pushConfig("typelist");
        assertEquals(1, typelistRequests().size());

        // within 200 minutes the same table is not asked for again
        pushConfig("typelist");
        assertEquals(mServer.requests().toString(), 1, typelistRequests().size());

        // after a restart the saved time goes with the request; the unchanged ("increment") answer keeps the table
        insertType(9902, "Local");
        processRestart();
        pushConfig("typelist");
        List<String> asked = typelistRequests();
        assertEquals(asked.toString(), 2, asked.size());
        assertTrue(asked.get(1), asked.get(1).contains("lastModifyTime=1765000000"));
        assertNotNull(type(9902));
        assertNotNull(type(1));
    }

    @Test
    public void pushedSwitchTableStoresTheSwitchValues() throws Exception {
        pushConfig("switch");

        // the catalogue's rows are 11 (on): the switch digit is stored, and the Wi-Fi switch reaches the download setting
        assertEquals(1, SwitchSpHelper.getInt(mApp, "switch_screen_on", -1));
        assertEquals(1, SwitchSpHelper.getInt(mApp, "only_on_wifi", -1));
        assertTrue(SharePreference.getInstance(mApp).readBoolean("setting_img_down_auto", false));
    }
}
