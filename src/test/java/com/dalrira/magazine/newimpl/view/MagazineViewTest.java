package com.dalrira.magazine.newimpl.view;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.dalrira.magazine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lock screen's root view as the host inflates it. */
@RunWith(RobolectricTestRunner.class)
public class MagazineViewTest {

    @Test
    public void touchBeforeLoadIsTakenWithoutACrash() {
        MagazineView view = (MagazineView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.layout_magazineview, null);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 800, 0));
    }
}
