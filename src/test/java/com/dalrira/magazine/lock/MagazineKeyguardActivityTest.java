package com.dalrira.magazine.lock;

import static org.junit.Assert.assertEquals;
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
import com.dalrira.common.utils.ACache;
import com.dalrira.magazine.R;
import com.dalrira.magazine.activity.MagazineAuthorityActivity;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.keyguard.BaseViewPager;
import com.dalrira.magazine.keyguard.LoopPagerAdapterWrapper;
import com.dalrira.magazine.network.http.OkHttpManager;
import com.dalrira.magazine.service.DownloadService;
import com.dalrira.magazine.service.MagazineIntentService;
import com.dalrira.magazine.standin.MagazineServer;
import com.dalrira.magazine.standin.ShadowPackageMonitor;
import com.dalrira.magazine.utils.Values;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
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

    /** The server's pictures downloaded so far. */
    private static int downloaded(Application app) {
        try (Cursor c = app.getContentResolver().query(Values.TABLE_IMGS_URI, null, "daily_id>-1 AND down_status=1", null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    /** The pages the lock screen holds: its pictures and the wallpaper page. */
    private static int pageCount(View root) {
        return ((LoopPagerAdapterWrapper) ((BaseViewPager) root.findViewById(R.id.magazine_view_pager)).getAdapter()).getRealCount();
    }

    /** The picture on the pager's current page, or null while there is none. */
    private static ScreenImg currentPicture(View root) {
        View page = ((BaseViewPager) root.findViewById(R.id.magazine_view_pager)).getCurrentView();
        return page == null ? null : (ScreenImg) page.findViewById(R.id.magazine_bottom_view).getTag();
    }

    private static void swipeUp(android.app.Activity activity) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 1000, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 305, 600, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 305, 600, 0));
    }

    @Before
    public void setUpPhone() {
        // one native-graphics use on the main thread before the background decoders (see StartApp)
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // the phone's lock settings: a swipe lock, no credential set
        ShadowServiceManager.addBinderService("lock_settings", ILockSettings.class, new ILockSettings.Default() {
            @Override
            public int getCredentialType(int userId) {
                return LockPatternUtils.CREDENTIAL_TYPE_NONE;
            }
        });
    }

    @Test
    public void showsTheMagazineAndAnUpwardSwipeUnlocks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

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
        swipeUp(activity);
        runFor(app, 600);
        assertTrue("an upward swipe did not unlock", activity.isFinishing());
    }

    /** Agreed on the consent screen, unlocked, locked again: the in-app view's clock and date over the next picture. */
    @Test
    public void lockedAgainShowsClockOverTheNextPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MagazineServer server = MagazineServer.start(new File("stubs/server/data"), 0);
        System.setProperty(OkHttpManager.SERVER_PROPERTY, server.baseUrl());
        try {
            // the stand-in server's pictures, downloaded as the update job has it done (DownloadService code 0)
            Intent down = new Intent(app, DownloadService.class).putExtra(DownloadService.DOWN_STATUS, 0);
            ServiceController<DownloadService> downloads = Robolectric.buildService(DownloadService.class, down).create();
            shadowOf(app).setComponentNameAndServiceForBindService(down.getComponent(), downloads.get().onBind(down));
            downloads.startCommand(0, 1);

            MagazineAuthorityActivity consent = Robolectric.buildActivity(MagazineAuthorityActivity.class).setup().get();
            consent.findViewById(R.id.auth_agree).performClick();
            ActivityController<MagazineKeyguardActivity> first = Robolectric.buildActivity(MagazineKeyguardActivity.class,
                    shadowOf(consent).getNextStartedActivity()).setup();
            // the lock screen has the pictures downloaded, and shows them as they arrive
            long end = System.currentTimeMillis() + 20000;
            while ((downloaded(app) < 4 || pageCount(first.get().getWindow().getDecorView()) <= 4) && System.currentTimeMillis() < end) runFor(app, 200);
            swipeUp(first.get());
            runFor(app, 600);
            assertTrue(first.get().isFinishing());
            first.pause().stop().destroy();
            runFor(app, 600);
            Object saved = ACache.get(app).getAsObject("amode_bean");
            assertTrue("next picture not saved: " + saved, saved instanceof UnlockBean && ((UnlockBean) saved).mNextBean != null);

            // the screen goes off: the lock screen comes up again, as KeyguardService starts it
            MagazineKeyguardHelper.startKeyguardActivity(app, 2);
            MagazineKeyguardActivity again = Robolectric.buildActivity(MagazineKeyguardActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            View root = again.getWindow().getDecorView();
            end = System.currentTimeMillis() + 10000;
            while (currentPicture(root) == null && System.currentTimeMillis() < end) runFor(app, 200);
            assertTrue(root.findViewById(R.id.keyguard_backdrop) instanceof MagazineActivityView);
            assertTrue(root.findViewById(R.id.time_date_content).isShown());
            assertTrue(((TextView) root.findViewById(R.id.dateTextId)).length() > 0);
            assertEquals(((UnlockBean) saved).mNextBean.getImg_id(), currentPicture(root).getImg_id());

            swipeUp(again);
            runFor(app, 600);
            assertTrue("an upward swipe did not unlock", again.isFinishing());
        } finally {
            System.clearProperty(OkHttpManager.SERVER_PROPERTY);
            server.stop();
        }
    }
}
