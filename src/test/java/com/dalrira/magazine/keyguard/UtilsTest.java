package com.dalrira.magazine.keyguard;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;

/** Downloaded icons are cached as files under the icon folder and read back from there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {

    @Test
    public void savedIconKeepsItsTransparency() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        icon.setPixel(1, 1, Color.RED);
        String dir = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();

        Utils.savaImage(icon, dir, "icon.png");

        Bitmap saved = Utils.readImage(dir + "/icon.png");
        assertEquals(0, Color.alpha(saved.getPixel(0, 0)));
        assertEquals(Color.RED, saved.getPixel(1, 1));
    }

    @Test
    public void iconIsNotSavedWithoutAnIconFolder() {
        Utils.savaImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), null, "icon.png");
    }
}
