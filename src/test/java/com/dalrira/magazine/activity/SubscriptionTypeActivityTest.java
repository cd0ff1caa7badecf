package com.dalrira.magazine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;

import com.dalrira.magazine.R;
import com.dalrira.magazine.been.SSPbean;
import com.dalrira.magazine.network.config.ConfigCenter;
import com.dalrira.magazine.network.http.OkHttpManager;
import com.dalrira.magazine.standin.MagazineServer;
import com.dalrira.magazine.utils.Values;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The subscription picker the settings screen opens, on the default subscriptions of a fresh install or the server's types. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTypeActivityTest {

    private Application app;
    @Rule
    public TemporaryFolder mData = new TemporaryFolder();

    @Before
    public void freshInstall() {
        app = RuntimeEnvironment.getApplication();
        // the database helper is a process-wide singleton: start from an empty t_ss as on first use
        app.getContentResolver().delete(Values.TABLE_SS_URI, null, null);
    }

    private static Integer isChoose(Application app, int typeId) {
        try (Cursor c = app.getContentResolver().query(Values.TABLE_SS_URI, new String[] {"is_choose"},
                "type_id=?", new String[] {String.valueOf(typeId)}, null)) {
            return c != null && c.moveToFirst() ? c.getInt(0) : null;
        }
    }

    /** Opens the picker as the settings screen does and waits for the grid to be filled from assets. */
    private MagzSubscriptAdapter open(ActivityController<SubscriptionTypeActivity> controller) throws Exception {
        GridView grid = (GridView) controller.setup().get().findViewById(R.id.subscription_grid);
        MagzSubscriptAdapter adapter = (MagzSubscriptAdapter) grid.getAdapter();
        long end = System.currentTimeMillis() + 10000;
        while (adapter.getCount() < 2 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(2, adapter.getCount());
        return adapter;
    }

    /** A tap on the subscribe button of the item showing this type. */
    private static void tap(MagzSubscriptAdapter adapter, int typeId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            SSPbean bean = adapter.getItem(i);
            if (bean.getType_id() == typeId) {
                View item = adapter.getView(i, null, null);
                item.findViewById(R.id.subscribe_btn).performClick();
                return;
            }
        }
        throw new AssertionError("no item for type " + typeId);
    }

    private ActivityController<SubscriptionTypeActivity> controller() {
        return Robolectric.buildActivity(SubscriptionTypeActivity.class, new Intent(app, SubscriptionTypeActivity.class));
    }

    @Test
    public void droppedSubscriptionIsSavedAndAnnouncedWhenTheScreenCloses() throws Exception {
        ActivityController<SubscriptionTypeActivity> controller = controller();
        MagzSubscriptAdapter adapter = open(controller);
        // default_subs_data.json: Nature (1) and City (2), both chosen
        assertEquals(Integer.valueOf(1), isChoose(app, 1));
        assertEquals(Integer.valueOf(1), isChoose(app, 2));

        tap(adapter, 2);
        assertEquals(Integer.valueOf(0), isChoose(app, 2));

        controller.get().finish();
        controller.pause().stop().destroy();

        boolean announced = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            announced |= Values.SS_TYPE_CHANGED.equals(sent.getAction());
        }
        assertTrue(shadowOf(app).getBroadcastIntents().toString(), announced);
        Intent download = null;
        for (Intent started = shadowOf(app).getNextStartedService(); started != null;
             started = shadowOf(app).getNextStartedService()) {
            if (started.getBooleanExtra("isChanged", false)) download = started;
        }
        assertNotNull("no download request for the new choice", download);
        assertEquals("com.dalrira.magazine.service.DownloadService", download.getComponent().getClassName());
        assertEquals(0, download.getIntExtra("down_status", -1));
        assertEquals(Integer.valueOf(1), isChoose(app, 1));
        assertEquals(Integer.valueOf(0), isChoose(app, 2));
    }

    @Test
    public void lastChosenSubscriptionCannotBeDropped() throws Exception {
        ActivityController<SubscriptionTypeActivity> controller = controller();
        MagzSubscriptAdapter adapter = open(controller);
        tap(adapter, 2);

        tap(adapter, 1);

        assertEquals(Integer.valueOf(1), isChoose(app, 1));
        assertNotNull("the 'keep at least one' dialog", ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The shipped catalogue with the server's City (2) turned into a type the app has no built-in entry for: Sea (3). */
    private File catalogueWithSea() throws Exception {
        JsonObject catalogue;
        try (FileReader in = new FileReader("stubs/server/data/catalogue.json")) {
            catalogue = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement row : catalogue.getAsJsonObject("config").getAsJsonObject("typelist").getAsJsonArray("data")) {
            JsonArray type = row.getAsJsonArray(); // _instruct, type_id, type_name, ...
            if ("2".equals(type.get(1).getAsString())) {
                type.set(1, new JsonPrimitive("3"));
                type.set(2, new JsonPrimitive("Sea"));
            }
        }
        Files.write(new File(mData.getRoot(), "catalogue.json").toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
        return mData.getRoot();
    }

    private int serverTypes() {
        try (Cursor c = app.getContentResolver().query(Values.TABLE_SS_URI, null, "magazine_name=?", new String[] {"Daily"}, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    @Test
    public void serverTypesStayOnEveryVisitWithTheUsersChoice() throws Exception {
        MagazineServer server = MagazineServer.start(catalogueWithSea(), 0);
        System.setProperty(OkHttpManager.SERVER_PROPERTY, server.baseUrl());
        try {
            // the server's types (magazine "Daily": Nature and Sea), pulled as the config push starts it
            ReflectionHelpers.setStaticField(ConfigCenter.class, "sInstance", null);
            app.sendBroadcast(new Intent("com.dalrira.magazine.action.TEST_CONFIG").putExtra("api", "typelist"));
            long end = System.currentTimeMillis() + 10000;
            while (serverTypes() < 2 && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
        } finally {
            System.clearProperty(OkHttpManager.SERVER_PROPERTY);
            server.stop();
        }

        assertEquals(2, serverTypes());
        Integer chosen = null;
        for (int visit = 1; visit <= 2; visit++) {
            ActivityController<SubscriptionTypeActivity> controller = controller();
            MagzSubscriptAdapter adapter = open(controller);
            for (int i = 0; i < adapter.getCount(); i++) {
                assertEquals("visit " + visit, "Daily", adapter.getItem(i).getMagazine_name());
            }
            if (visit == 1) {
                tap(adapter, 3); // the user changes Sea
                chosen = isChoose(app, 3);
            }
            assertEquals("visit " + visit, chosen, isChoose(app, 3));
            controller.get().finish();
            controller.pause().stop().destroy();
        }
    }
}
