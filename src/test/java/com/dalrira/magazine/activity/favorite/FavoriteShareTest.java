package com.dalrira.magazine.activity.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.R;
import com.dalrira.magazine.activity.CollectDetailActivity;
import com.dalrira.magazine.utils.Values;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Sharing favourites: the grid's selection and the viewer's picture reach the chooser as readable copies, removed once it returns. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoriteShareTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** The chooser an activity started for a result, once it has. */
    private static Intent chooser(Activity activity) throws Exception {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && Intent.ACTION_CHOOSER.equals(started[0].intent.getAction()));
        return started[0] == null ? null : started[0].intent;
    }

    /** Opens each shared uri as the chosen app would; returns the copies' files. */
    private List<File> readShared(List<Uri> uris) throws Exception {
        List<File> files = new ArrayList<>();
        for (Uri uri : uris) {
            try (InputStream in = mApp.getContentResolver().openInputStream(uri)) {
                Bitmap shared = BitmapFactory.decodeStream(in);
                assertEquals(540, shared.getWidth());
                assertEquals(960, shared.getHeight());
            }
            try (Cursor c = mApp.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
                c.moveToFirst();
                files.add(new File(c.getString(0)));
            }
        }
        return files;
    }

    private void awaitRemoved(List<Uri> uris, List<File> files) throws Exception {
        await(() -> {
            for (File file : files) if (file.exists()) return false;
            return true;
        });
        for (File file : files) assertFalse(file + " kept", file.exists());
        for (Uri uri : uris) {
            try (Cursor c = mApp.getContentResolver().query(uri, null, null, null, null)) {
                assertEquals(uri + " kept", 0, c.getCount());
            }
        }
    }

    @Test
    public void gridAndViewerShareReadableCopiesThatGoOnceTheChooserReturns() throws Exception {
        // one native-graphics use on the main thread before the background decoders (see StartApp)
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // two pictures from the stand-in server, collected as the lock screen's heart does
        mApp.getContentResolver().delete(Values.TABLE_IMGS_URI, null, null);
        for (int id = 101; id <= 102; id++) {
            File local = new File(mApp.getFilesDir(), id + ".png");
            Files.copy(new File("stubs/server/data/img/" + id + ".png").toPath(), local.toPath(), StandardCopyOption.REPLACE_EXISTING);
            ContentValues row = new ContentValues();
            row.put("img_id", id);
            row.put("title", "picture " + id);
            row.put("url_local", local.getAbsolutePath());
            row.put("down_status", 1);
            mApp.getContentResolver().insert(Values.TABLE_IMGS_URI, row);
            MagazineManager.getInstance(mApp).collectImg(id, "0", "0", local.getAbsolutePath(), true);
        }

        // the grid: a long press selects one, a tap the other, then share
        FavoriteListActivity grid = Robolectric.buildActivity(FavoriteListActivity.class).setup().get();
        ViewGroup list = grid.findViewById(R.id.favorite_list_rv);
        await(() -> list.getChildCount() == 2);
        list.getChildAt(0).performLongClick();
        list.getChildAt(1).performClick();
        grid.findViewById(R.id.bottom_bar_share).performClick();
        Intent sent = chooser(grid);
        assertNotNull("no chooser", sent);
        List<Uri> uris = ((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        List<File> files = readShared(uris);
        shadowOf(grid).receiveResult(sent, Activity.RESULT_OK, null);
        awaitRemoved(uris, files);

        // back leaves select mode; a tap opens the viewer, whose share hands on the picture
        grid.onBackPressed();
        list.getChildAt(0).performClick();
        CollectDetailActivity viewer = Robolectric.buildActivity(CollectDetailActivity.class,
                shadowOf(grid).getNextStartedActivity()).setup().get();
        await(() -> viewer.findViewById(R.id.view_scan).isShown() && ((ViewGroup) viewer.findViewById(R.id.view_scan)).getChildCount() > 0);
        viewer.findViewById(R.id.bottom_bar_share).performClick();
        sent = chooser(viewer);
        assertNotNull("no chooser", sent);
        List<Uri> one = new ArrayList<>();
        one.add(((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        assertNotNull("no stream", one.get(0));
        files = readShared(one);
        shadowOf(viewer).receiveResult(sent, Activity.RESULT_OK, null);
        awaitRemoved(one, files);
    }
}
