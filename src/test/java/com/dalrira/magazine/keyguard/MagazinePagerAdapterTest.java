package com.dalrira.magazine.keyguard;

import static org.junit.Assert.assertEquals;

import com.dalrira.magazine.been.ScreenImg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** When the picture list changes, the page that was shown is found in the new list. */
@RunWith(RobolectricTestRunner.class)
public class MagazinePagerAdapterTest {

    @Test
    public void shownPageIsFoundAfterAnEmptyFirstList() {
        int[] reported = {-1};
        MagazinePagerAdapter adapter = new MagazinePagerAdapter(RuntimeEnvironment.getApplication(), null, null,
                new MagazinePagerAdapter.AdapterListener() {
                    public void instantiated() { }
                    public void updateCurrentItem(int pos, int size) { reported[0] = pos; }
                });
        ScreenImg first = new ScreenImg();
        first.setImg_id(1);
        ScreenImg second = new ScreenImg();
        second.setImg_id(2);

        adapter.updateCurrentItem(Collections.emptyList(), 0); // no pictures yet
        adapter.updateCurrentItem(Arrays.asList(first, second), 0);
        adapter.updateCurrentItem(Arrays.asList(second, first), 0); // the shown first picture moved to 1

        assertEquals(1, reported[0]);
    }
}
