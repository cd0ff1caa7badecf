package com.dalrira.magazine.activity.favorite;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrira.magazine.been.ScreenImg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The favourites grid: a tap opens the picture it shows. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteListAdapterTest {
    @Test
    public void tapAfterAnEarlierFavouriteWentOpensTheTappedPicture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        FavoriteListAdapter adapter = new FavoriteListAdapter(activity);
        List<Integer> opened = new ArrayList<>();
        adapter.setListener(new FavoriteListAdapter.FavoriteListAdapterListener() {
            @Override
            public void updateViews(boolean isSelectedMode, int selectedCount) {
            }

            @Override
            public void updateBottomBar(boolean isAllSelected, int selectedCount) {
            }

            @Override
            public void startDetailActivity(int curPosition) {
                opened.add(curPosition);
            }
        });
        list.setAdapter(adapter);
        List<ScreenImg> favourites = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            ScreenImg img = new ScreenImg();
            img.setImg_id(id);
            favourites.add(img);
        }
        adapter.setData(favourites);
        ShadowLooper.idleMainLooper();

        // the first favourite is removed; the other two keep their rows
        adapter.setData(new ArrayList<>(favourites.subList(1, 3)));
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals(Collections.singletonList(0), opened);
    }
}
