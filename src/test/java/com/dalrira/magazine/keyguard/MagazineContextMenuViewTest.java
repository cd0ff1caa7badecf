package com.dalrira.magazine.keyguard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.dalrira.magazine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The menu a long press opens on the lock screen: subscribe, favourite, share, delete, pin, upgrade. */
@RunWith(RobolectricTestRunner.class)
public class MagazineContextMenuViewTest {

    @Test
    public void aPictureShowsItsFavouriteAndPinButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.layout_magazine_activity_view, null);
        MagazineContextMenuView menu = root.findViewById(R.id.magazine_context_menu);
        // what the controller does for a picture that is not the wallpaper
        menu.showFavoriteView();
        menu.showPinView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.collect).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.pin).getVisibility());
    }
}
