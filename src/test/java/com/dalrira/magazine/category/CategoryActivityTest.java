package com.dalrira.magazine.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrira.magazine.R;
import com.dalrira.magazine.network.http.OkHttpManager;
import com.dalrira.magazine.standin.MagazineServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The picture grid of one type (the lock screen's "more of this type"), paged from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
    @Rule
    public TemporaryFolder mData = new TemporaryFolder();
    private MagazineServer mServer;
    private int mCityPictures;

    @After
    public void tearDown() {
        System.clearProperty(OkHttpManager.SERVER_PROPERTY);
        mServer.stop();
    }

    /** The shipped catalogue with each picture listed three times (new ids, same files): a type fills more than a page. */
    private File threefoldCatalogue() throws Exception {
        JsonObject catalogue;
        try (FileReader in = new FileReader("stubs/server/data/catalogue.json")) {
            catalogue = JsonParser.parseReader(in).getAsJsonObject();
        }
        JsonArray images = catalogue.getAsJsonArray("images");
        for (JsonElement e : images.deepCopy()) {
            for (int copy = 1; copy <= 2; copy++) {
                JsonObject img = e.getAsJsonObject().deepCopy();
                img.addProperty("img_id", String.valueOf(img.get("img_id").getAsInt() + copy * 1000));
                images.add(img);
            }
        }
        for (JsonElement e : images) mCityPictures += "2".equals(e.getAsJsonObject().get("type_id").getAsString()) ? 1 : 0;
        Files.write(new File(mData.getRoot(), "catalogue.json").toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
        Files.createSymbolicLink(new File(mData.getRoot(), "img").toPath(), new File("stubs/server/data/img").getAbsoluteFile().toPath());
        return mData.getRoot();
    }

    /** Starts the server and returns the intent that opens the City type (type 2). */
    private Intent openCity() throws Exception {
        mServer = MagazineServer.start(threefoldCatalogue(), 0);
        System.setProperty(OkHttpManager.SERVER_PROPERTY, mServer.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        CategoryInfo info = new CategoryInfo();
        info.setTypeId(2);
        info.setTitle("City");
        return new Intent("com.dalrira.magazine.category").setPackage(app.getPackageName()).putExtra("category_info", info);
    }

    /** Scrolls down until the list comes to rest at its last item. */
    private static void scrollToRest(RecyclerView grid) {
        for (int i = 0; i < 20 && grid.canScrollVertically(1); i++) {
            grid.scrollBy(0, grid.getHeight());
            ShadowLooper.idleMainLooper();
        }
        ReflectionHelpers.callInstanceMethod(grid, "dispatchOnScrollStateChanged",
                ReflectionHelpers.ClassParameter.from(int.class, RecyclerView.SCROLL_STATE_IDLE));
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // the phone's clock goes on
        }
    }

    @Test
    public void gridShowsTheTypesPicturesAndPagesOn() throws Exception {
        Intent intent = openCity();
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerview);

        // the first page: ten pictures (of more than ten) and the footer
        await(() -> grid.getAdapter().getItemCount() > 1);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertTrue(mCityPictures > 10);
        assertEquals(10 + 1, grid.getAdapter().getItemCount());

        // scrolled down until the list comes to rest at its last item: the next page follows
        scrollToRest(grid);
        await(() -> grid.getAdapter().getItemCount() > 11);
        assertEquals(mServer.requests().toString(), Math.min(20, mCityPictures) + 1, grid.getAdapter().getItemCount());
    }

    @Test
    public void typeOpenedAgainPagesOnWithoutRepeats() throws Exception {
        Intent intent = openCity();
        ActivityController<CategoryActivity> controller = Robolectric.buildActivity(CategoryActivity.class, intent).setup();
        RecyclerView grid = controller.get().findViewById(R.id.recyclerview);
        await(() -> grid.getAdapter().getItemCount() > 1);

        // the lock screen opens the type again while the grid is open, then the user pages on
        controller.newIntent(new Intent(intent));
        await(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() > 1);
        scrollToRest(grid);
        await(() -> grid.getAdapter().getItemCount() > 11);

        List<CategoryBean> shown = ReflectionHelpers.getField(controller.get(), "mCategoryList");
        HashSet<Integer> ids = new HashSet<>();
        for (CategoryBean bean : shown) ids.add(bean.imgId);
        assertEquals(mServer.requests().toString(), Math.min(20, mCityPictures), ids.size());
    }
}
