package com.braririo.imagefetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;

import com.dalrira.magazine.linkmask.BitmapLoader;
import com.dalrira.magazine.standin.MagazineServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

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

    @Test
    public void loadsIntoTheSameViewAgainAfterAFailedLoad() throws Exception {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        Context context = RuntimeEnvironment.getApplication();
        String uri = StringImageProcessor.Scheme.FILE.wrap(new File(context.getFilesDir(), "late.png").getAbsolutePath());
        ImageView view = new ImageView(context);
        final List<Boolean> results = new ArrayList<>();
        ImageWorker.LoadListener listener = new ImageWorker.LoadListener() {
            @Override
            public void onImageLoaded(boolean success) {
                results.add(success);
            }
        };

        ImageLoader.getInstance(context).load(uri).listener(listener).into(view);
        waitForResults(results, 1);
        assertFalse(results.get(0));

        writePicture(context, "late.png");
        ImageLoader.getInstance(context).load(uri).listener(listener).into(view);
        waitForResults(results, 2);
        assertTrue(results.get(1));
    }

    private static void waitForResults(List<Boolean> results, int count) throws InterruptedException {
        for (int i = 0; i < 300 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, results.size());
    }
}
