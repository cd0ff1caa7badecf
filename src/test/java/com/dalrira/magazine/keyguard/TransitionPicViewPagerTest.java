package com.dalrira.magazine.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalrira.magazine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The keyguard pager scrolls with the scroller put into BaseViewPager's mScroller by reflection,
 * and fades a magazine page's bottom text as the page is swiped.
 */
@RunWith(RobolectricTestRunner.class)
public class TransitionPicViewPagerTest {

    static class RecordingScroller extends Scroller {
        int starts;

        RecordingScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            starts++;
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }

    static class PagesAdapter extends PagerAdapter {
        final View[] pages = new View[3];

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(container.getContext());
            page.setText("page " + position);
            container.addView(page);
            pages[position] = page;
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Test
    public void smoothScrollRunsOnTheReflectedScrollerAndLandsOnThePage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context context = activity;
        TransitionPicViewPager pager = new TransitionPicViewPager(context);
        PagesAdapter adapter = new PagesAdapter();
        // ViewPager adds no pages before it is attached to a window
        activity.setContentView(pager);
        pager.setAdapter(adapter);
        pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 400, 300);
        assertSame(adapter.pages[0], pager.getCurrentView());

        RecordingScroller scroller = new RecordingScroller(context);
        Field field = BaseViewPager.class.getDeclaredField("mScroller");
        field.setAccessible(true);
        field.set(pager, scroller);

        pager.setCurrentItem(1, true);

        assertEquals(1, scroller.starts);
        assertEquals(ViewPager.SCROLL_STATE_SETTLING, pager.getScrollState());
        assertFalse(pager.isScrollFinished());
        scroller.abortAnimation();
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ViewPager.SCROLL_STATE_IDLE, pager.getScrollState());
        assertEquals(1, pager.getCurrentItem());
        assertSame(adapter.pages[1], pager.getCurrentView());
        assertEquals(2, pager.positionForChild(adapter.pages[2]));
    }

    @Test
    public void swipedMagazinePageFadesItsBottomText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a page as MagazinePagerAdapter builds it: the item, then its bottom stub inflated
        View page = LayoutInflater.from(activity).inflate(R.layout.magazine_pager_item, null);
        ViewStub stub = page.findViewById(R.id.id_bottom);
        stub.setLayoutResource(R.layout.magazine_bottom_view);
        View bottom = stub.inflate();

        // half-way out to the left, under the pager's depth transition
        MagazineViewPager pager = new MagazineViewPager(activity);
        pager.new DepthPageTransformer().transformPage(page, -0.5f);

        assertEquals(0.25f, bottom.getAlpha(), 0.001f);
    }
}
