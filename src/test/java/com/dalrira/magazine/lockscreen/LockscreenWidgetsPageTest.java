package com.dalrira.magazine.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalrira.magazine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The lock-screen widgets page in a host that holds BIND_APPWIDGET, as SystemUI does. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LockscreenWidgetsPageTest {

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void pageListsTheSuggestedApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // an app just installed on the phone, which the suggestions list first
        PackageInfo notes = new PackageInfo();
        notes.packageName = "org.example.notes";
        notes.lastUpdateTime = System.currentTimeMillis();
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(notes);
        ComponentName main = new ComponentName(notes.packageName, notes.packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);

        // SystemUI's part: it holds BIND_APPWIDGET, and binding runs the service as the manifest declares it
        shadowOf(app).grantPermissions(Manifest.permission.BIND_APPWIDGET);
        Context systemUi = new ContextWrapper(app) {
            @Override
            public boolean bindService(Intent intent, ServiceConnection conn, int flags) {
                ResolveInfo declared = getPackageManager().resolveService(intent, 0);
                if (declared == null) return false;
                try {
                    Class<? extends Service> cls = Class.forName(declared.serviceInfo.name).asSubclass(Service.class);
                    IBinder binder = Robolectric.buildService(cls, intent).create().get().onBind(intent);
                    new Handler(Looper.getMainLooper()).post(() -> conn.onServiceConnected(intent.getComponent(), binder));
                    return true;
                } catch (ClassNotFoundException e) {
                    return false;
                }
            }

            @Override
            public void unbindService(ServiceConnection conn) {
            }
        };
        LockscreenWidgetsPage page = (LockscreenWidgetsPage) LayoutInflater.from(systemUi).inflate(R.layout.lockscreen_widgets_page, null);
        page.setHost(new LockscreenWidgetHost(systemUi, Runnable::run));
        app.getSystemService(WindowManager.class).addView(page, new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
        page.setListening(true);

        List<String> shown = new ArrayList<>();
        long end = System.currentTimeMillis() + 5000;
        while (!shown.contains("Notes") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            shown.clear();
            texts(page, shown);
        }
        assertTrue("the page shows " + shown, shown.contains("Notes"));
    }

    @Test
    public void widgetCanBeRemovedAfterTheSystemCalendarWasAdded() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BIND_APPWIDGET);
        PackageInfo calendar = new PackageInfo();
        calendar.packageName = "com.android.calendar";
        shadowOf(app.getPackageManager()).installPackage(calendar);
        LockscreenWidgetHost host = new LockscreenWidgetHost(app, Runnable::run);
        String suggestions = "custom(com.dalrira.magazine/com.dalrira.magazine.service.AppSuggestionsWidgetService)";

        host.addWidget("custom(com.android.calendar/com.android.calendar.MonthWidget)");
        host.removeWidget(suggestions);

        assertEquals(-1, host.indexOf(suggestions));
    }
}
