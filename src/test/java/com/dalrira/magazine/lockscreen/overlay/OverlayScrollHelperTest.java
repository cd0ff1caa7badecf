package com.dalrira.magazine.lockscreen.overlay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

/** The overlay follows a horizontal drag and comes to rest at an end, whatever ends the drag. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OverlayScrollHelperTest {

    private float mTranslationX;

    @Test
    public void cancelledDragSettlesAtAnEnd() {
        OverlayScrollHelper helper = new OverlayScrollHelper(new OverlayScrollHelper.Callback() {
            public void requestParentDisallowInterceptTouchEvent(boolean disallowIntercept) { }
            public int getClientWidth() { return 1000; }
            public float getTranslationX() { return mTranslationX; }
            public void setTranslationX(float translationX) { mTranslationX = translationX; }
            public void postInvalidateOnAnimation() { }
            public void updateScrollState(int scrollState) { }
            public void updateSlideProgress(float progress) { }
            public void postOnAnimation(Runnable runnable) { runnable.run(); }
        }, RuntimeEnvironment.getApplication());

        long down = SystemClock.uptimeMillis();
        helper.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 500, 0));
        helper.onTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 400, 500, 0));
        // the system takes the gesture away, e.g. the screen turns off mid-drag
        helper.onTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_CANCEL, 400, 500, 0));
        for (int i = 0; i < 100 && helper.getScrollState() != OverlayScrollHelper.SCROLL_STATE_IDLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            helper.computeScroll();
        }

        assertEquals(OverlayScrollHelper.SCROLL_STATE_IDLE, helper.getScrollState());
        assertEquals(0f, mTranslationX, 0f);
    }
}
