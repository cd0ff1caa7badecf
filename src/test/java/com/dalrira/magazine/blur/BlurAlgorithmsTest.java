package com.dalrira.magazine.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A hard black/white edge comes out of the blur as a gradient, sized down by the sampling. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurAlgorithmsTest {

    @Test
    public void edgeIsSmoothedAndFarPixelsKept() {
        Bitmap source = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 40; y++) {
                source.setPixel(x, y, x < 40 ? Color.BLACK : Color.WHITE);
            }
        }
        BlurFactor factor = new BlurFactor();
        factor.width = source.getWidth();
        factor.height = source.getHeight();
        factor.radius = 3;
        factor.sampling = 2;

        Bitmap blurred = BlurAlgorithms.blur(source, factor);

        assertEquals(40, blurred.getWidth());
        assertEquals(20, blurred.getHeight());
        assertEquals(Color.BLACK, blurred.getPixel(2, 10));
        assertEquals(Color.WHITE, blurred.getPixel(37, 10));
        int left = Color.red(blurred.getPixel(19, 10));
        int right = Color.red(blurred.getPixel(20, 10));
        assertTrue("left " + left, left > 0 && left < 128);
        assertTrue("right " + right, right > 128 && right < 255);
        assertEquals(Color.BLACK, source.getPixel(39, 10));
    }
}
