package com.dalrira.magazine.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.internal.widget.ILockSettings;
import com.android.internal.widget.LockPatternUtils;
import com.android.systemui.keyguard.KeyguardViewMediator;
import com.dalrira.magazine.R;
import com.dalrira.magazine.service.MagazineIntentService;
import com.dalrira.magazine.service.SystemuiIntentService;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The plug-in as SystemUI drives it: loaded from the app's package, its root view shown on the keyguard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowPackageMonitor.class)
public class MagazineLockscreenServiceTest {
    private final List<Integer> mHostMessages = new ArrayList<>();

    private static List<String> titles(Context context) {
        List<String> titles = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(Values.TABLE_IMGS_URI, new String[] {"title"}, null, null, null)) {
            while (c != null && c.moveToNext()) titles.add(c.getString(0));
        }
        return titles;
    }

    /** The title shown on the pager's current page, or "" while none is. */
    private static String shownTitle(View root) {
        View page = ((BaseViewPager) root.findViewById(R.id.magazine_view_pager)).getCurrentView();
        TextView title = page == null ? null : (TextView) page.findViewById(R.id.title_text);
        return title == null || title.getVisibility() != View.VISIBLE ? "" : title.getText().toString();
    }

    /** The phone's part: runs the app services the plug-in started, and the main looper for a while. */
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
    public void hostLoadsShowsAndIsAskedToUnlock() throws Exception {
        // one native-graphics use on the main thread before the background decoders (see StartApp)
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        Application app = RuntimeEnvironment.getApplication();
        ShadowServiceManager.addBinderService("lock_settings", ILockSettings.class, new ILockSettings.Default() {
            @Override
            public int getCredentialType(int userId) {
                return LockPatternUtils.CREDENTIAL_TYPE_NONE;
            }
        });

        Context pkg = app.createPackageContext(app.getPackageName(), Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        Class<?> plugin = pkg.getClassLoader().loadClass("com.dalrira.magazine.keyguard.MagazineLockscreenService");
        Object service = plugin.newInstance();
        Method wrapperCall = plugin.getMethod("onWrapperCall", Message.class);
        Handler host = new Handler(Looper.getMainLooper(), msg -> mHostMessages.add(msg.what));
        assertEquals(true, plugin.getMethod("checkVersion", int.class).invoke(null, 2));
        assertEquals(true, plugin.getMethod("onInit", Context.class, Handler.class, int.class, String.class).invoke(service, app, host, 2, null));

        View root = (View) wrapperCall.invoke(service, Message.obtain(null, 6)); // MSG_W2F_RELOAD
        assertNotNull("the plug-in gave no root view", root);
        FrameLayout window = new FrameLayout(app);
        window.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        app.getSystemService(WindowManager.class).addView(window, new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
        KeyguardViewMediator mediator = new KeyguardViewMediator(service); // sends MSG_W2F_SHOW (14)
        mediator.handleShow();

        // no server here: the pictures are the app's built-in ones, which the plug-in has the app add
        BaseViewPager pager = root.findViewById(R.id.magazine_view_pager);
        long end = System.currentTimeMillis() + 10000;
        while (pager.getAdapter().getCount() < 2 && System.currentTimeMillis() < end) runFor(app, 200);
        // the phone sleeps and wakes: SystemUI resets the keyguard, which turns to a picture
        PowerManager power = app.getSystemService(PowerManager.class);
        shadowOf(power).turnScreenOn(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        mediator.handleReset();
        shadowOf(power).turnScreenOn(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        end = System.currentTimeMillis() + 5000;
        while (shownTitle(root).isEmpty() && System.currentTimeMillis() < end) runFor(app, 200);
        String shown = shownTitle(root);
        boolean fromDb = false;
        for (String title : titles(app)) fromDb |= title != null && !title.isEmpty() && shown.contains(title);
        assertTrue("shown title '" + shown + "' not among " + titles(app), fromDb);

        // another app, without the app's permission, asks the keyguard to go: the plug-in does not hear it
        PackageInfo otherApp = new PackageInfo();
        otherApp.packageName = "com.example.other";
        otherApp.applicationInfo = new ApplicationInfo();
        otherApp.applicationInfo.packageName = otherApp.packageName;
        shadowOf(app.getPackageManager()).installPackage(otherApp);
        mHostMessages.clear();
        app.createPackageContext(otherApp.packageName, 0).sendBroadcast(new Intent("action.magazine.dismiss_keyguard"));
        ShadowLooper.idleMainLooper();
        assertFalse("another app unlocked: " + mHostMessages, mHostMessages.contains(1));

        // the app asks the keyguard to go (as its installer does); the plug-in passes it to the host
        SystemuiIntentService.dismissingKeyguard(app, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(mHostMessages.toString(), mHostMessages.contains(1)); // MSG_F2W_UNLOCK

        assertEquals(true, wrapperCall.invoke(service, Message.obtain(null, 15))); // MSG_W2F_HIDE
        assertEquals(true, wrapperCall.invoke(service, Message.obtain(null, 11))); // MSG_W2F_UNLOAD
        mHostMessages.clear();
        SystemuiIntentService.dismissingKeyguard(app, 0);
        ShadowLooper.idleMainLooper();
        assertTrue("unloaded plug-in still unlocks: " + mHostMessages, mHostMessages.isEmpty());
    }
}
