package com.dalrira.magazine.keyguard;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.LayoutInflater;

import com.dalrira.magazine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bottom text of a lock-screen page: its description opens the picture's link. */
@RunWith(RobolectricTestRunner.class)
public class MagazineBottomViewTest {

    @Test
    public void closingAnAdLeavesAPictureWithoutLinkUntappable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MagazineBottomView bottom = (MagazineBottomView) LayoutInflater.from(activity).inflate(R.layout.magazine_bottom_view, null);
        bottom.setClickUrl("");
        // what the controller does when the user closes an ad on the page
        bottom.resetContentLayoutListener();
        assertFalse(bottom.getContentLayout().isClickable());
    }
}
