package com.dalrira.magazine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dalrira.common.view.QKSwitchPreference;
import com.dalrira.magazine.R;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.utils.CheckNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lock-screen settings screen, opened by the keyguard's settings action. */
@RunWith(RobolectricTestRunner.class)
public class MagazineSettingActivityTest {

    @Test
    public void tappingAutoDownloadStoresItWhereTheDownloadServiceReadsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // read and written through PreferenceProvider, as the SystemUI side does
        DPreference prefs = new DPreference(app, "com.dalrira.magazine_preferences");
        prefs.setPrefBoolean("setting_img_down_auto", false);

        Intent intent = new Intent("qiku.intent.action.keyguard.magazine").setPackage(app.getPackageName());
        ResolveInfo found = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(MagazineSettingActivity.class.getName(), found.activityInfo.name);
        MagazineSettingActivity activity = Robolectric.buildActivity(MagazineSettingActivity.class, intent).setup().get();

        QKSwitchPreference autoDownload = (QKSwitchPreference) activity.findViewById(R.id.auto_update_magazine);
        assertFalse(autoDownload.isSwitchButtonChecked());
        // off: the automatic check also runs over mobile data (Robolectric's default network)
        assertTrue(CheckNetwork.checkAutoUpdateNetwork(app));

        autoDownload.performClick();

        assertTrue(autoDownload.isSwitchButtonChecked());
        assertTrue(prefs.getPrefBoolean("setting_img_down_auto", false));
        assertTrue(prefs.getPrefBoolean("save_user_setting_img_down_auto", false));
        // on: DownloadService's automatic check now waits for Wi-Fi
        assertFalse(CheckNetwork.checkAutoUpdateNetwork(app));
    }
}
