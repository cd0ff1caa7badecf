package com.dalrira.common.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A setting row (as on the personal-ad screen): a text line with nothing to show is hidden, the row stays. */
@RunWith(RobolectricTestRunner.class)
public class ColorTextAndSwitchButtonViewTest {

    @Test
    public void emptyLineHidesOnlyThatLine() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColorTextAndSwitchButtonView row = new ColorTextAndSwitchButtonView(activity);

        row.setBigInfo("Join the", "user program", Color.BLUE, true, null);
        row.setSmallInfo(null, null, 0, true, null);

        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.bigContextTextView).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.smallContextTextView).getVisibility());
    }
}
