package com.dalrira.magazine.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;

import com.dalrira.magazine.R;
import com.dalrira.magazine.network.http.OkHttpManager;
import com.dalrira.magazine.standin.MagazineServer;
import com.dalrira.magazine.upgrade.weight.UpgradeTipDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

/** The app's upgrade against the stand-in server: the offer, the lock screen's tip, the APK download and the installer. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(instrumentedPackages = "com.dalrira.magazine.upgrade") // its clock is the phone's, which the test moves on
public class UpgradeManagerTest {

    /** Asks the server for an offer, as the upgrade job does, and waits for the answer to be handled. */
    private static void poll(Application app, MagazineServer server) throws InterruptedException {
        int asked = server.requests().size();
        UpgradeManager.getInstance().pollingRequetConfig(app);
        for (int i = 0; i < 250 && server.requests().size() == asked; i++) Thread.sleep(20);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerOfferIsDownloadedAndInstalledEqualOneIgnored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MagazineServer server = MagazineServer.start(new File("stubs/server/data"), 0);
        System.setProperty(OkHttpManager.SERVER_PROPERTY, server.baseUrl());
        try {
            // the phone: on Wi-Fi, locked, and running FileDownloader's services as the manifest declares them
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
            shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
            for (ServiceInfo s : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                if (!s.name.startsWith("com.liulishuo.filedownloader")) continue;
                Intent bind = new Intent().setClassName(app, s.name);
                shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                        Robolectric.buildService(Class.forName(s.name).asSubclass(Service.class), bind).create().get().onBind(bind));
            }
            File apk = new File("target/resources.ap_"); // the app's package as the build makes it

            // the release this build is (the version the code names for it), asked for once the phone has been up a while: no tip
            ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
            server.publishRelease(56, "2.00.56(SL)_VER_32556908305709", apk);
            poll(app, server);
            assertTrue(server.requests().toString(), server.requests().toString().contains("version_code=56"));
            assertFalse(UpgradeManager.getInstance().checkHasUpgrade(app));

            // a newer release, asked for at the next poll: the lock screen's tip, its box checked; OK downloads and installs
            ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
            server.publishRelease(57, "2.00.57", apk);
            poll(app, server);
            UpgradeManager.getInstance().showUpgradeTipNoThrow(app);
            UpgradeTipDialog dialog = (UpgradeTipDialog) ShadowDialog.getLatestDialog();
            assertTrue(((CheckBox) dialog.findViewById(R.id.ck_wifi_auto)).isChecked());
            dialog.findViewById(R.id.btn_app_update).performClick();
            Intent installer = null;
            for (int i = 0; i < 300 && (installer == null || !Intent.ACTION_VIEW.equals(installer.getAction())); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                installer = shadowOf(app).getNextStartedActivity();
            }
            assertTrue(server.requests().toString(), server.requests().contains("GET /apk/resources.ap_"));
            assertEquals("application/vnd.android.package-archive", installer.getType());
        } finally {
            System.clearProperty(OkHttpManager.SERVER_PROPERTY);
            server.stop();
        }
    }
}
