package com.dalrira.magazine.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;

/** Sharing a picture: the share sheet is handed a media-store uri whose stream is the picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagazineShareTest {
    @Test
    public void shareSheetGetsAReadablePictureStream() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(MagazineShare.class, "mSystemUIShare", null); // kept from an earlier test's app
        MagazineShare.instanceOf(app).share(new File("stubs/server/data/img/101.png").getAbsolutePath(), "Green valley");
        Intent sheet = null;
        for (long end = System.currentTimeMillis() + 10000; sheet == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            sheet = shadowOf(app).getNextStartedActivity();
        }
        Uri stream = sheet.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull("no stream for the share sheet", stream);
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            Bitmap shared = BitmapFactory.decodeStream(in);
            assertEquals(540, shared.getWidth());
        }
    }

    @Test
    public void sharingAPictureWhoseFileIsGoneDoesNotCrash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(MagazineShare.class, "mSystemUIShare", null);
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            MagazineShare.instanceOf(app).share(new File(app.getFilesDir(), "gone.png").getAbsolutePath(), "Gone");
            Thread.sleep(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        assertNull("the share thread crashed", crash[0]);
    }
}
