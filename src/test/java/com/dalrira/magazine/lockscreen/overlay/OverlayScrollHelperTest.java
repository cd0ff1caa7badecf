package com.dalrira.magazine.lockscreen.overlay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The overlay follows a horizontal drag and comes to rest at an end, whatever ends the drag; a window the phone refuses is left alone. */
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

    @Test
    public void refusedWindowIsLeftAlone() {
        // the phone refuses the overlay window (e.g. no overlay permission): later moves must not touch it
        List<String> calls = new ArrayList<>();
        WindowManager refusing = (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                new Class<?>[] {WindowManager.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    if ("addView".equals(method.getName())) throw new WindowManager.BadTokenException("refused");
                    return null;
                });
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Object getSystemService(String name) {
                return Context.WINDOW_SERVICE.equals(name) ? refusing : super.getSystemService(name);
            }
        };
        OverlayWindowManager window = new OverlayWindowManager(context);
        window.add(new Handler(Looper.getMainLooper()), new View(context), 100);
        window.enter();
        window.leave(100);

        assertEquals(Collections.singletonList("addView"), calls);
    }
}
