package com.dalrira.magazine.lock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.widget.ILockSettings;
import com.android.internal.widget.LockPatternUtils;
import com.dalrira.magazine.R;
import com.dalrira.magazine.service.MagazineIntentService;
import com.dalrira.magazine.standin.ShadowPackageMonitor;
import com.dalrira.magazine.utils.Values;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowServiceManager;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The in-app lock screen the consent screen opens: the magazine hosted in an activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowPackageMonitor.class)
public class MagazineKeyguardActivityTest {

    private static List<String> titles(Application app) {
        List<String> titles = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(Values.TABLE_IMGS_URI, new String[] {"title"}, null, null, null)) {
            while (c != null && c.moveToNext()) if (c.getString(0) != null && !c.getString(0).isEmpty()) titles.add(c.getString(0));
        }
        return titles;
    }

    /** The visible titles on the pages the pager holds. */
    private static List<String> pageTitles(View root) {
        List<String> shown = new ArrayList<>();
        ViewGroup pager = root.findViewById(R.id.magazine_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = pager.getChildAt(i).findViewById(R.id.title_text);
            if (title != null && title.getVisibility() == View.VISIBLE && title.length() > 0) shown.add(title.getText().toString());
        }
        return shown;
    }

    /** The phone's part: runs the app services started meanwhile, and the main looper for a while. */
    private static void runFor(Application app, long millis) throws InterruptedException {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null && MagazineIntentService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(MagazineIntentService.class, started).create().startCommand(0, 1);
            }
        }
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void showsTheMagazineAndAnUpwardSwipeUnlocks() throws Exception {
        // one native-graphics use on the main thread before the background decoders (see StartApp)
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        Application app = RuntimeEnvironment.getApplication();
        // the phone's lock settings: a swipe lock, no credential set
        ShadowServiceManager.addBinderService("lock_settings", ILockSettings.class, new ILockSettings.Default() {
            @Override
            public int getCredentialType(int userId) {
                return LockPatternUtils.CREDENTIAL_TYPE_NONE;
            }
        });

        // as the consent screen starts it
        MagazineKeyguardActivity activity = Robolectric.buildActivity(MagazineKeyguardActivity.class,
                new Intent(app, MagazineKeyguardActivity.class)).setup().get();
        assertFalse("finished at once", activity.isFinishing());
        assertNotNull(activity.findViewById(R.id.magazine_view_pager));

        // no server: the built-in pictures, which the magazine has the app add
        long end = System.currentTimeMillis() + 10000;
        while (pageTitles(activity.getWindow().getDecorView()).isEmpty() && System.currentTimeMillis() < end) runFor(app, 200);
        List<String> shown = pageTitles(activity.getWindow().getDecorView());
        List<String> stored = titles(app);
        boolean fromDb = false;
        for (String title : stored) for (String s : shown) fromDb |= s.contains(title);
        assertTrue("shown " + shown + ", stored " + stored, fromDb);
        assertFalse(activity.isFinishing());

        // an upward swipe unlocks: the keyguard is dismissed and the activity finishes
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 1000, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 305, 600, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 305, 600, 0));
        runFor(app, 600);
        assertTrue("an upward swipe did not unlock", activity.isFinishing());
    }
}
