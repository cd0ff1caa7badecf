package com.braririo.imagefetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalrira.magazine.linkmask.BitmapLoader;
import com.dalrira.magazine.standin.MagazineServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The magazine's image loader: a local picture read from disk, then served from memory. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    private static File writePicture(Context context, String name) throws Exception {
        File file = new File(context.getFilesDir(), name);
        Bitmap source = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void loadsTheFileFromDiskThenFromMemory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = writePicture(context, "page.png");
        BitmapLoader loader = new BitmapLoader(context);

        Bitmap first = loader.load(file.getAbsolutePath());
        assertNotNull(first);
        assertEquals(60, first.getWidth());
        assertEquals(40, first.getHeight());
        assertTrue(Color.red(first.getPixel(30, 20)) > 200);

        assertTrue(file.delete());
        assertSame(first, loader.load(file.getAbsolutePath()));
    }

    @Test
    public void releaseDropsTheBitmapsHeldInMemory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = writePicture(context, "released.png");
        String uri = StringImageProcessor.Scheme.FILE.wrap(file.getAbsolutePath());
        assertNotNull(ImageLoader.getInstance(context).load(uri).build().getBitmap());

        assertTrue(file.delete());
        ImageLoader.getInstance(context).release();
        assertNull(ImageLoader.getInstance(context).load(uri).build().getBitmap());
    }

    @Test
    public void resizesAPictureFromTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File data = context.getFilesDir();
        assertTrue(new File(data, "img").mkdirs());
        FileOutputStream catalogue = new FileOutputStream(new File(data, "catalogue.json"));
        catalogue.write("{}".getBytes());
        catalogue.close();
        writePicture(context, "img/served.png");
        MagazineServer server = MagazineServer.start(data, 0);
        try {
            Bitmap bitmap = ImageLoader.getInstance(context).load(server.baseUrl() + "img/served.png")
                    .override(30, 20).getBitmap();
            assertNotNull(bitmap);
            assertEquals(30, bitmap.getWidth());
        } finally {
            server.stop();
        }
    }
}
