package com.dalrira.magazine.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrira.magazine.been.MagazineNativeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The article detail list: its footer carries the ad above the pull-up arrow and text. */
@RunWith(RobolectricTestRunner.class)
public class NativeDetailAdapterTest {
    @Test
    public void footerAdMovesIntoTheRowThatBindsItNext() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        MagazineNativeBean footer = new MagazineNativeBean(MagazineNativeBean.ITEM_TYPE_FOOTER);
        footer.mAdView = new View(activity);
        NativeDetailAdapter adapter = new NativeDetailAdapter(Collections.singletonList(footer));

        // the footer is bound in one row, then in another as the list recycles its rows
        NativeDetailAdapter.ViewHolder first = adapter.onCreateViewHolder(list, MagazineNativeBean.ITEM_TYPE_FOOTER);
        adapter.onBindViewHolder(first, 0);
        NativeDetailAdapter.ViewHolder second = adapter.onCreateViewHolder(list, MagazineNativeBean.ITEM_TYPE_FOOTER);
        adapter.onBindViewHolder(second, 0);

        assertSame(second.adLayout, footer.mAdView.getParent());
        assertSame(footer.mAdView, second.adLayout.getChildAt(0));
        assertEquals(3, second.adLayout.getChildCount());
    }
}
