package com.dalrira.magazine.linkmask;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.linkmask.palette.PaletteColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The mask colour comes from the bottom band of the image, where the title text sits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProcessorTest {

    @Test
    public void darkBottomBandUnderBrightSkyGivesDarkMask() {
        // 1000 px high at density 1: the 208 px band at the bottom is black, the rest white
        Bitmap image = Bitmap.createBitmap(100, 1000, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(image);
        canvas.clipRect(0, 792, 100, 1000);
        canvas.drawColor(Color.BLACK);

        PaletteColor color = Processor.getInstance().findColor(RuntimeEnvironment.getApplication(), null, image);

        assertTrue("brightness " + color.mBrightness, color.mBrightness < 100);
    }

    @Test
    public void eachPictureKeepsItsOwnMask() {
        Bitmap dark = Bitmap.createBitmap(100, 1000, Bitmap.Config.ARGB_8888);
        dark.eraseColor(Color.BLACK);
        Bitmap bright = Bitmap.createBitmap(100, 1000, Bitmap.Config.ARGB_8888);
        bright.eraseColor(Color.WHITE);
        ScreenImg first = new ScreenImg(); // img_id 0: not written to the database
        ScreenImg second = new ScreenImg();

        Processor.getInstance().findColor(RuntimeEnvironment.getApplication(), first, dark);
        Processor.getInstance().findColor(RuntimeEnvironment.getApplication(), second, bright);

        assertTrue("first picture's brightness " + first.getPalette().mBrightness, first.getPalette().mBrightness < 100);
    }
}
