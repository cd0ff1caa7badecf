package com.dalrira.magazine.imagefetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The collect-scan screen's loader: a local picture, downsampled, kept on disk across fetchers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QikuImageFetcherTest {

    private static QikuImageFetcher newFetcher(Context context) {
        ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(context, "images");
        params.setMemCacheSizePercent(0.25f);
        QikuImageFetcher fetcher = new QikuImageFetcher(context, 100, 200);
        fetcher.addImageCache(new ImageCache(params));
        return fetcher;
    }

    @Test
    public void loadsTheFileDownsampledAndLaterFromTheDiskCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "wallpaper.png");
        Bitmap source = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String url = "file://" + file.getAbsolutePath();

        Bitmap first = newFetcher(context).loadImageSync(url);
        assertNotNull(first);
        assertEquals(100, first.getWidth());
        assertEquals(200, first.getHeight());

        assertTrue(file.delete());
        Bitmap cached = newFetcher(context).loadImageSync(url);
        assertNotNull(cached);
        assertEquals(100, cached.getWidth());
        assertTrue(Color.red(cached.getPixel(50, 100)) > 200);
    }
}
