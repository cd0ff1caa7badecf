package com.dalrira.magazine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.dalrira.magazine.MagazineApplication;
import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.R;
import com.dalrira.magazine.lock.MagazineKeyguardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The launcher as a phone starts it: the manifest's Application, then the consent screen. */
@RunWith(RobolectricTestRunner.class)
public class MagazineAuthorityActivityTest {

    @Test
    public void launcherShowsConsentAndAgreeOpensTheLockScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MagazineApplication);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(MagazineAuthorityActivity.class.getName(), found.get(0).activityInfo.name);

        MagazineAuthorityActivity activity = Robolectric.buildActivity(MagazineAuthorityActivity.class, launcher).setup().get();
        String consent = ((TextView) activity.findViewById(R.id.privacy_policy)).getText().toString();
        assertTrue(consent, consent.contains(app.getString(R.string.sz_tips_privacy)));

        activity.findViewById(R.id.auth_agree).performClick();
        assertEquals(1, Prefs.getInt(app, "key_privacy_policy_switch", 0));
        assertEquals(MagazineKeyguardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
