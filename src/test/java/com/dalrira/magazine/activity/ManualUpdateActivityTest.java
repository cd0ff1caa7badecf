package com.dalrira.magazine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrira.magazine.R;
import com.dalrira.magazine.network.http.OkHttpManager;
import com.dalrira.magazine.service.DownloadService;
import com.dalrira.magazine.standin.MagazineServer;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.Values;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The manual update screen (settings' "update now") over the bound DownloadService, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ManualUpdateActivityTest {
    private static final File DATA = new File("stubs/server/data");
    private MagazineServer mServer;
    private Application mApp;
    private ManualUpdateActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = MagazineServer.start(DATA, 0);
        System.setProperty(OkHttpManager.SERVER_PROPERTY, mServer.baseUrl());
        mApp = RuntimeEnvironment.getApplication();
        // the database helper is a process-wide singleton: start with no pictures and the default subscriptions, as on first use
        mApp.getContentResolver().delete(Values.TABLE_IMGS_URI, null, null);
        mApp.getContentResolver().delete(Values.TABLE_SS_URI, null, null);
        // on Wi-Fi, so the check asks the server without the mobile-data dialog
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        // the app's DownloadService, bound as the screen binds it
        Intent service = new Intent(mApp, DownloadService.class);
        DownloadService downloads = Robolectric.buildService(DownloadService.class, service).create().get();
        shadowOf(mApp).setComponentNameAndServiceForBindService(service.getComponent(), downloads.onBind(service));
    }

    @After
    public void tearDown() {
        System.clearProperty(OkHttpManager.SERVER_PROPERTY);
        mServer.stop();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // the phone's clock goes on
        }
    }

    private boolean shown(int id) {
        return mActivity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String prompt() {
        return ((TextView) ((ViewGroup) mActivity.findViewById(R.id.netwotk_choice)).getChildAt(0)).getText().toString();
    }

    /** The end of a download run: the service tells the lock screen of the new pictures. */
    private boolean runEnded() {
        for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
            if ("com.levect.lockscreen.proa.ACTION_REFRESH_LOCK_VIEW".equals(sent.getAction())) return true;
        }
        return false;
    }

    private int downloadedFiles() {
        int files = 0;
        try (Cursor c = mApp.getContentResolver().query(Values.TABLE_IMGS_URI, new String[] {"url_local"},
                "down_status=1 AND exchange=0", null, null)) {
            while (c != null && c.moveToNext()) files += FileUtil.isFileExist(c.getString(0)) ? 1 : 0;
        }
        return files;
    }

    @Test
    public void startedDownloadEndsOnLatestWithEveryFile() throws Exception {
        mActivity = Robolectric.buildActivity(ManualUpdateActivity.class).setup().get();
        await(() -> shown(R.id.manual_update_layout));
        String offered = ((TextView) mActivity.findViewById(R.id.need_down_count)).getText().toString();
        int count = Integer.parseInt(offered.replaceAll("\\D.*", ""));
        assertTrue(offered, count > 1);

        mActivity.findViewById(R.id.start_download_layout).performClick();
        // every picture's result counts: when the run ends the screen shows "You already have the latest pictures"
        await(() -> downloadedFiles() == count && runEnded());

        assertEquals(count, downloadedFiles());
        assertTrue("ended on " + ((TextView) mActivity.findViewById(R.id.need_down_count)).getText(), shown(R.id.subscribe_update_alerts));
    }

    @Test
    public void tapOnTheRetryPromptAsksAgain() throws Exception {
        mServer.stop();
        mActivity = Robolectric.buildActivity(ManualUpdateActivity.class).setup().get();
        String retry = mApp.getString(R.string.click_retry);
        String failed = mApp.getString(R.string.request_error);
        await(() -> prompt().equals(retry) || prompt().equals(failed));
        assertTrue(prompt(), shown(R.id.netwotk_choice) && (prompt().equals(retry) || prompt().equals(failed)));

        mServer = MagazineServer.start(DATA, 0);
        System.setProperty(OkHttpManager.SERVER_PROPERTY, mServer.baseUrl());
        mActivity.findViewById(R.id.netwotk_choice).performClick();
        // the answer shows: pictures to download, or none new
        await(() -> shown(R.id.manual_update_layout) || shown(R.id.subscribe_update_alerts));

        assertTrue(mServer.requests().toString(), shown(R.id.manual_update_layout) || shown(R.id.subscribe_update_alerts));
        assertEquals(View.GONE, mActivity.findViewById(R.id.netwotk_choice).getVisibility());
    }
}
