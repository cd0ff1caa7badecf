package com.dalrira.magazine.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.internal.widget.ILockSettings;
import com.android.internal.widget.LockPatternUtils;
import com.android.systemui.keyguard.KeyguardViewMediator;
import com.dalrira.magazine.R;
import com.dalrira.magazine.lock.MagazineKeyguardActivity;
import com.dalrira.magazine.network.http.OkHttpManager;
import com.dalrira.magazine.service.DownloadService;
import com.dalrira.magazine.standin.MagazineServer;
import com.dalrira.magazine.standin.ShadowPackageMonitor;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.utils.Values;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The lock screen's pager on an LE phone, with pictures from the stand-in server: in the plug-in as SystemUI loads it,
 * and in the in-app lock screen that the consent screen's Agree opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ShadowPackageMonitor.class, LockscreenPagerTest.ShadowActivityManagerNative.class})
public class LockscreenPagerTest {
    private static final String LINK = "https://news.example/page";
    private MagazineServer mServer, mPublished;

    /** The phone's activity manager as the plug-in reaches it: it keeps the intents it is asked to start. */
    @Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
    public static class ShadowActivityManagerNative {
        static final List<Intent> sStarted = new CopyOnWriteArrayList<>();

        @Implementation
        protected static IActivityManager getDefault() {
            return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(), new Class<?>[] {IActivityManager.class},
                    (proxy, method, args) -> method.getName().startsWith("startActivity") && sStarted.add((Intent) args[2]) ? 0 : null);
        }
    }

    @Before
    public void startServer() throws Exception {
        // an LE build (ro.qiku.product.type, read once as the Application starts): the pull-down is on
        ReflectionHelpers.setField(QKCommRunMode.getDefault(), "mOSmode", "LE");
        mServer = MagazineServer.start(new File("stubs/server/data"), 0);
        System.setProperty(OkHttpManager.SERVER_PROPERTY, mServer.baseUrl());
    }

    @After
    public void stopServer() {
        ReflectionHelpers.setField(QKCommRunMode.getDefault(), "mOSmode", "");
        System.clearProperty(OkHttpManager.SERVER_PROPERTY);
        mServer.stop();
        if (mPublished != null) mPublished.stop();
    }

    /** A second server with the catalogue and one more picture, later than all, that links to its page. */
    private void publish(String id, String title) throws Exception {
        File data = Files.createTempDirectory("catalogue").toFile(), img = new File(data, "img");
        img.mkdir();
        Files.copy(new File("stubs/server/data/img/101.png").toPath(), new File(img, id + ".png").toPath());
        JsonObject catalogue = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/data/catalogue.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject picture = catalogue.getAsJsonArray("images").get(0).getAsJsonObject().deepCopy();
        picture.addProperty("img_id", id);
        picture.addProperty("title", title);
        picture.addProperty("url_click", LINK);
        picture.addProperty("shelves_date", System.currentTimeMillis() / 1000);
        picture.addProperty("file", id + ".png");
        catalogue.getAsJsonArray("images").add(picture);
        Files.write(new File(data, "catalogue.json").toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
        mPublished = MagazineServer.start(data, 0);
        System.setProperty(OkHttpManager.SERVER_PROPERTY, mPublished.baseUrl());
    }

    private static void runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static int pages(BaseViewPager pager) {
        return ((LoopPagerAdapterWrapper) pager.getAdapter()).getRealCount();
    }

    private static String shownTitle(BaseViewPager pager) {
        View page = pager.getCurrentView();
        TextView title = page == null ? null : (TextView) page.findViewById(R.id.title_text);
        return title == null ? "" : title.getText().toString();
    }

    /** A finger from (x0, y0) to (x1, y1) in steps, then lifted. */
    private static void drag(View root, float x0, float y0, float x1, float y1) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
        runUntil(() -> false, 600);
    }

    /** The phone with a swipe lock, and the app's download service bound as the phone binds it for the plug-in, its first update run. */
    private static ServiceController<DownloadService> phone(Application app) throws InterruptedException {
        // one native-graphics use on the main thread before the background decoders (see StartApp)
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        ShadowServiceManager.addBinderService("lock_settings", ILockSettings.class, new ILockSettings.Default() {
            @Override
            public int getCredentialType(int userId) {
                return LockPatternUtils.CREDENTIAL_TYPE_NONE;
            }
        });
        Intent down = new Intent(app, DownloadService.class).putExtra(DownloadService.DOWN_STATUS, 0);
        ServiceController<DownloadService> downloads = Robolectric.buildService(DownloadService.class, down).create();
        shadowOf(app).setComponentNameAndServiceForBindService(down.getComponent(), downloads.get().onBind(down));
        downloads.startCommand(0, 1);
        runUntil(() -> pictures(app, "img_type=1") >= 4, 20000);
        return downloads;
    }

    private static int pictures(Application app, String where, String... args) {
        try (Cursor c = app.getContentResolver().query(Values.TABLE_IMGS_URI, new String[] {"img_id"}, where, args, null)) {
            return c.getCount();
        }
    }

    /**
     * With the lock screen shown: the next update brings the pictures' files, then a picture published meanwhile adds
     * a page with the update after; a finger swipe turns to the next page and back; the new page is shown.
     */
    private void newPictureAndSwipes(Application app, ServiceController<DownloadService> downloads, View root, String id, String title) throws Exception {
        downloads.startCommand(0, 2);
        BaseViewPager pager = root.findViewById(R.id.magazine_view_pager);
        runUntil(() -> pictures(app, "img_type=1 AND down_status=1") >= 4, 20000);
        runUntil(() -> false, 1000);
        final int count = pages(pager);
        assertTrue("looping is on from 3 pages: " + count, count > 2);
        publish(id, title);
        downloads.startCommand(0, 3);
        runUntil(() -> pictures(app, "down_status=1 AND img_id=?", id) == 1 && pages(pager) > count, 20000);
        assertEquals(count + 1, pages(pager));

        int first = pager.getCurrentItem();
        drag(root, 600, 700, 100, 700);
        assertEquals((first + 1) % pages(pager), pager.getCurrentItem());
        drag(root, 100, 700, 600, 700);
        assertEquals(first, pager.getCurrentItem());
        for (int i = 0; i < pages(pager) && !shownTitle(pager).contains(title); i++) {
            pager.setCurrentItem(i);
            runUntil(() -> false, 200);
        }
        assertTrue(shownTitle(pager), shownTitle(pager).contains(title));
    }

    /** "More" opens the context menu; its Delete, confirmed, removes the shown page and flags its picture deleted. */
    private static void deleteShown(Application app, View root, String title) throws InterruptedException {
        BaseViewPager pager = root.findViewById(R.id.magazine_view_pager);
        int count = pages(pager);
        root.findViewById(R.id.magazine_edit_more_iv).performClick();
        root.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil(() -> false, 600);
        assertEquals(count - 1, pages(pager));
        assertEquals(1, pictures(app, "del_flag=1 AND title=?", title));
    }

    @Test
    public void keyguardPluginTakesNewAndDeletedPicturesSwipesAndPullDown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<DownloadService> downloads = phone(app);
        // SystemUI loads the plug-in and shows its root view
        Class<?> plugin = app.createPackageContext(app.getPackageName(), Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY)
                .getClassLoader().loadClass("com.dalrira.magazine.keyguard.MagazineLockscreenService");
        Object service = plugin.newInstance();
        plugin.getMethod("onInit", Context.class, Handler.class, int.class, String.class).invoke(service, app, new Handler(Looper.getMainLooper()), 2, null);
        View root = (View) plugin.getMethod("onWrapperCall", Message.class).invoke(service, Message.obtain(null, 6)); // MSG_W2F_RELOAD
        FrameLayout window = new FrameLayout(app);
        window.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        app.getSystemService(WindowManager.class).addView(window, new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
        new KeyguardViewMediator(service).handleShow();
        newPictureAndSwipes(app, downloads, root, "909", "Harbour lights");

        // a full pull-down on the new picture, which has a link, starts its page
        drag(root, 360, 300, 360, 900);
        BooleanSupplier started = () -> ShadowActivityManagerNative.sStarted.stream().anyMatch(i -> LINK.equals(i.getStringExtra("url")));
        runUntil(started, 2000);
        assertTrue("the pull-down started " + ShadowActivityManagerNative.sStarted, started.getAsBoolean());

        deleteShown(app, root, "Harbour lights");
    }

    @Test
    public void inAppLockScreenTakesNewAndDeletedPicturesAndSwipes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<DownloadService> downloads = phone(app);
        // as the consent screen's Agree starts it; its decor view hands touches to the activity first
        Activity activity = Robolectric.buildActivity(MagazineKeyguardActivity.class, new Intent(app, MagazineKeyguardActivity.class)).setup().get();
        View root = activity.getWindow().getDecorView();
        newPictureAndSwipes(app, downloads, root, "910", "Night market");
        deleteShown(app, root, "Night market");
    }
}
