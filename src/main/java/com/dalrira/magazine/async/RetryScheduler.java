package com.dalrira.magazine.async;

import android.os.Handler;

import com.dalrira.magazine.utils.NLog;

/**
 * Runs a task on the given handler and runs it again, delay ms later, each time it throws
 * RetryException, up to times attempts in all. Any other throwable, or a RetryException on the
 * last attempt, ends in onFail.
 */
public class RetryScheduler {
    private static final String TAG = "RetryScheduler";

    public interface Task {
        Object doInBackground() throws Throwable;

        void onSuccess(Object result);

        void onFail(Throwable throwable);
    }

    /**
     * Thrown by doInBackground to ask for another attempt.
     */
    public static class RetryException extends Exception {
    }

    public static void retry(Task task, Handler handler, int times, long delay) {
        handler.post(new Attempt(task, handler, times, delay));
    }

    private static class Attempt implements Runnable {
        private final Task mTask;
        private final Handler mHandler;
        private final long mDelay;
        private int mLeft;

        Attempt(Task task, Handler handler, int times, long delay) {
            mTask = task;
            mHandler = handler;
            mLeft = times;
            mDelay = delay;
        }

        @Override
        public void run() {
            mLeft--;
            Object result;
            try {
                result = mTask.doInBackground();
            } catch (RetryException e) {
                if (mLeft > 0) {
                    NLog.d(TAG, "retry in %d ms, %d attempts left", mDelay, mLeft);
                    mHandler.postDelayed(this, mDelay);
                } else {
                    mTask.onFail(e);
                }
                return;
            } catch (Throwable t) {
                mTask.onFail(t);
                return;
            }
            mTask.onSuccess(result);
        }
    }
}
