package com.dalrira.magazine.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The keyguard's start-up waits for the preference provider through RetryScheduler. */
@RunWith(RobolectricTestRunner.class)
public class RetrySchedulerTest {

    private static class CountingTask implements RetryScheduler.Task {
        final int readyAt;
        int attempts;
        Object result;
        Throwable failure;

        CountingTask(int readyAt) {
            this.readyAt = readyAt;
        }

        @Override
        public Object doInBackground() throws Throwable {
            if (++attempts < readyAt) {
                throw new RetryScheduler.RetryException();
            }
            return "ready";
        }

        @Override
        public void onSuccess(Object result) {
            this.result = result;
        }

        @Override
        public void onFail(Throwable throwable) {
            failure = throwable;
        }
    }

    @Test
    public void triesAgainAfterTheDelayUntilTheTaskIsReady() {
        CountingTask task = new CountingTask(3);
        RetryScheduler.retry(task, new Handler(Looper.getMainLooper()), 5, 500L);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(1, task.attempts);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, task.attempts);
        assertEquals("ready", task.result);
        assertNull(task.failure);
    }

    @Test
    public void failsAfterTheLastAllowedAttempt() {
        CountingTask task = new CountingTask(100);
        RetryScheduler.retry(task, new Handler(Looper.getMainLooper()), 5, 500L);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(5, task.attempts);
        assertTrue(task.failure instanceof RetryScheduler.RetryException);
        assertNull(task.result);
    }
}
