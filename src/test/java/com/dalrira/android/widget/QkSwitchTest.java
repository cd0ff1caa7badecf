package com.dalrira.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import com.dalrira.common.utils.ViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** QkSwitch: taps and drags change its state, its listener and its SwitchDrawable. */
@RunWith(RobolectricTestRunner.class)
public class QkSwitchTest {

    private final List<Boolean> changes = new ArrayList<>();

    private QkSwitch newSwitch() {
        QkSwitch sw = new QkSwitch(RuntimeEnvironment.getApplication());
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changes.add(isChecked);
            }
        });
        return sw;
    }

    /** Down at the first x, a move to each other x, up at the last one. */
    private static void touch(QkSwitch sw, float... xs) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = xs[Math.min(i, xs.length - 1)];
            MotionEvent ev = MotionEvent.obtain(t, t + i * 10, action, x, 10, 0);
            assertTrue(sw.onTouchEvent(ev));
            ev.recycle();
        }
    }

    @Test
    public void tapTogglesStateListenerAndDrawable() {
        QkSwitch sw = newSwitch();

        touch(sw, 20);
        assertTrue(sw.isChecked());
        assertTrue(ViewUtil.hasState(sw.getButtonDrawable().getState(), android.R.attr.state_checked));

        touch(sw, 20);
        assertFalse(sw.isChecked());
        assertFalse(ViewUtil.hasState(sw.getButtonDrawable().getState(), android.R.attr.state_checked));
        assertEquals(2, changes.size());
        assertTrue(changes.get(0));
        assertFalse(changes.get(1));
    }

    @Test
    public void dragTowardTheCurrentSideChangesNothing() {
        QkSwitch sw = newSwitch();
        sw.setChecked(true);
        changes.clear();

        touch(sw, 10, 40, 45);          // last step goes right: already on
        assertTrue(sw.isChecked());
        assertTrue(changes.isEmpty());

        touch(sw, 10, 40, 38);          // a slight step back at the end: still a right drag
        assertTrue(sw.isChecked());
        assertTrue(changes.isEmpty());
    }
}
