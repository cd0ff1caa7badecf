package com.dalrira.magazine.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.network.http.OkHttpManager;
import com.dalrira.magazine.standin.MagazineServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The domain lookup the app schedules every 3 days (AlarmService, action domain_route). */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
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

    /** The repeating alarm the application set up for AlarmService with the given action. */
    private static ShadowAlarmManager.ScheduledAlarm alarmFor(ShadowAlarmManager alarms, String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
            if (i != null && action.equals(i.getAction())) return a;
        }
        return null;
    }

    @Test
    public void domainRouteAlarmStoresTheMagazineDomainFromTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DPreference prefs = new DPreference(app, "com.dalrira.magazine_preferences");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

        // MagazineApplication.onCreate schedules it from a pool thread
        long end = System.currentTimeMillis() + 10000;
        while (alarmFor(alarms, AlarmService.ACTION_DOMAIN_ROUTE) == null && System.currentTimeMillis() < end) Thread.sleep(50);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(alarms, AlarmService.ACTION_DOMAIN_ROUTE);
        assertNotNull("no domain_route alarm scheduled", alarm);
        assertEquals(3L * 24 * 60 * 60 * 1000, alarm.getIntervalMs());

        alarms.fireAlarm(alarm);
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !AlarmService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService(); // those the app started while launching
        }
        assertNotNull("the alarm started no AlarmService", started);
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);

        String expected = "https://api.magazine.example/";
        end = System.currentTimeMillis() + 15000;
        while (!expected.equals(prefs.getPrefString("domain_url", "")) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(expected, prefs.getPrefString("domain_url", ""));
        String asked = mServer.requests().stream().filter(r -> r.contains("/saf/service-domain/queryByMatchRule")).findFirst().orElse("");
        assertTrue(mServer.requests().toString(), asked.startsWith("GET ") && asked.contains("app=magazine") && asked.contains("matchType=channel"));
    }
}
