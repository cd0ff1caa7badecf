/*
 * The start command's host: Robolectric stands in for the phone (and, in keyguard mode, for the SystemUI
 * that loads the magazine as a plug-in). It starts the stand-in magazine server and points the app at it,
 * lets the manifest's Application start, then starts what the arguments name, runs the main looper and the
 * background work, writes a PNG of the screen and prints the view tree. Arguments (system properties):
 *   start.mode     activity (default) | keyguard | service | broadcast
 *   start.class    activity or service class (default: the launcher activity)
 *   start.action   intent action; start.extras  k=v,k=v (strings; ints as k=int:5, booleans as k=bool:true)
 *   start.seconds  how long to let background work run after each step (default 8)
 *   start.png      where the screenshot goes (default target/start.png)
 */
package com.dalrira.magazine.standin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import com.dalrira.magazine.network.http.OkHttpManager;
import com.dalrira.magazine.service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowPackageMonitor.class)
public class StartApp {
    static MagazineServer sServer;
    /** What the host's handler was asked: what=1 is "unlock". */
    static int sUnlockRequests;

    static {
        try {
            sServer = MagazineServer.start(new File("stubs/server/data"), 0);
            System.setProperty(OkHttpManager.SERVER_PROPERTY, sServer.baseUrl());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() throws Exception {
        // Robolectric's native graphics looks up its JNI buffer classes on first use and aborts the VM
        // when several background threads (e.g. the downloader's decode checks) do that at once; one
        // use on the main thread first sets them up.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        Application app = RuntimeEnvironment.getApplication();
        String mode = System.getProperty("start.mode", "activity");
        Intent intent = intent(app);
        View root;
        if ("keyguard".equals(mode)) {
            root = keyguard(app);
        } else if ("service".equals(mode)) {
            Class<? extends android.app.Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            run();
            root = null;
        } else if ("broadcast".equals(mode)) {
            app.sendBroadcast(intent);
            run();
            root = null;
        } else {
            if (intent.getComponent() == null) {
                List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
                intent.setClassName(app, found.get(0).activityInfo.name);
            }
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            run();
            root = activity.getWindow().getDecorView();
        }
        if (root != null) {
            screenshot(root);
            print(root, "");
        }
        System.out.println("server was asked: " + sServer.requests());
        System.out.println("unlock requests to the host: " + sUnlockRequests);
    }

    /** The launcher intent, or the one the arguments name. */
    private static Intent intent(Context app) throws Exception {
        Intent intent = new Intent(System.getProperty("start.action", Intent.ACTION_MAIN));
        String cls = System.getProperty("start.class");
        if (cls != null) {
            intent.setComponent(new ComponentName(app, cls.startsWith(".") ? app.getPackageName() + cls : cls));
        } else if (System.getProperty("start.action") == null) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        }
        String extras = System.getProperty("start.extras", "");
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            if (value.startsWith("int:")) intent.putExtra(key, Integer.parseInt(value.substring(4)));
            else if (value.startsWith("bool:")) intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
            else intent.putExtra(key, value);
        }
        return intent;
    }

    /**
     * SystemUI's part: load the plug-in from the magazine's package, take its root view into a window,
     * show it; then the phone's screen goes off (SystemUI resets the keyguard) and on again.
     */
    private static View keyguard(Application app) throws Exception {
        // The app's DownloadService, bound as the phone binds it for the plug-in's download client. It
        // runs the app's first update (code 0, as the app's update job sends it) during the start-up.
        Intent down = new Intent(app, DownloadService.class).putExtra(DownloadService.DOWN_STATUS, 0);
        ServiceController<DownloadService> downloads = Robolectric.buildService(DownloadService.class, down).create();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(down.getComponent(), downloads.get().onBind(down));
        downloads.startCommand(0, 1);
        run();
        // The phone's lock settings: a swipe lock, no credential set.
        ShadowServiceManager.addBinderService("lock_settings", ILockSettings.class, new ILockSettings.Default() {
            @Override
            public int getCredentialType(int userId) {
                return LockPatternUtils.CREDENTIAL_TYPE_NONE;
            }
        });
        Context pkg = app.createPackageContext(app.getPackageName(), Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        Class<?> plugin = pkg.getClassLoader().loadClass("com.dalrira.magazine.keyguard.MagazineLockscreenService");
        Object service = plugin.newInstance();
        Handler host = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 1) sUnlockRequests++;
            return true;
        });
        plugin.getMethod("checkVersion", int.class).invoke(null, 2);
        plugin.getMethod("onInit", Context.class, Handler.class, int.class, String.class).invoke(service, app, host, 2, null);
        View root = (View) plugin.getMethod("onWrapperCall", Message.class).invoke(service, Message.obtain(null, 6)); // MSG_W2F_RELOAD
        if (root == null) throw new IllegalStateException("the plug-in gave no root view");
        FrameLayout window = new FrameLayout(app);
        window.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        app.getSystemService(WindowManager.class).addView(window, new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
        KeyguardViewMediator mediator = new KeyguardViewMediator(service);
        mediator.handleShow();
        downloads.startCommand(0, 2); // the update the plug-in schedules as it loads (job 2000: code 0)
        run();
        PowerManager power = app.getSystemService(PowerManager.class);
        Shadows.shadowOf(power).turnScreenOn(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        mediator.handleReset();
        Shadows.shadowOf(power).turnScreenOn(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        run();
        return window;
    }

    /** Lets the main looper and the background threads run for start.seconds, the clock moving as it goes. */
    private static void run() throws InterruptedException {
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("start.seconds", "8"));
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        ShadowLooper.idleMainLooper();
    }

    private static void screenshot(View root) throws Exception {
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String vis = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE";
        System.out.println(indent + view.getClass().getName() + id + text + vis);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
