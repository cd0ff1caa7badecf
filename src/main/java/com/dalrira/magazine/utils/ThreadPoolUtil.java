/*
 * Runs background work on shared executors and hands the outcome back to the main thread. Callers
 * submit a plain Runnable or a Task to the fixed pool through execute, or to the single-thread
 * pool through executeBySingle. A Task computes doInBackground on the worker, then Deliver posts
 * at most one of onSuccess, onFail or onCancel per submission through a main-looper Handler. The
 * Task's volatile state, changed only inside blocks synchronized on the task, decides which
 * callback wins when cancel() races with the worker. executorService and BG_LOOPER are public for
 * direct use and are created when the class is first loaded.
 */
package com.dalrira.magazine.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @desc 线程池工具类
 * 1.提供应用内多线程功能，简化多线程;
 * 2.使用户不需要关注线程细节。
 */
public class ThreadPoolUtil {
    // 初始化线程池
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Half the cores, capped at 4 and at least 1.
     */
    private static final int THREADS_NUM = Math.max(1, (CPU_COUNT/2) < 4 ?(CPU_COUNT/2) : 4);
    /**
     * With 8 cores this pool gets 4 threads and with 6 cores it gets 3; with 1 core CPU_COUNT/2 is
     * 0, so the max lifts it to 1.
     */
    private static final ExecutorService mFixedThreadPool = Executors.newFixedThreadPool(THREADS_NUM);
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * Because taskQueue is unbounded, submissions beyond CPU_COUNT busy threads wait in the queue;
     * a ThreadPoolExecutor adds threads past its core size only when the queue refuses an offer.
     */
    public static final ExecutorService executorService = new ThreadPoolExecutor(CPU_COUNT, CPU_COUNT * 2, KEEP_ALIVE_TIME,
            KEEP_ALIVE_TIME_UNIT, taskQueue, new ThreadPoolExecutor.DiscardOldestPolicy());


    /**
     * Tasks given to executeBySingle run one after another, in submission order, on one worker
     * thread.
     */
    private static final ExecutorService mSingleThreadPool = Executors.newSingleThreadExecutor();

    // 将后台工作线程放进Handler线程中干活，不会阻塞主线程。
    public static Looper BG_LOOPER = newHandlerThread("MgzBg").getLooper();

    /**
     * Null runnables are ignored instead of being passed to the executor, which throws on null.
     */
    public static void execute(Runnable runnable) {
        //执行异步任务
        if (runnable != null) {
            mFixedThreadPool.execute(runnable);
        }
    }

    public static void executeBySingle(Runnable runnable) {
        //执行异步任务
        if (runnable != null) {
            mSingleThreadPool.execute(runnable);
        }
    }

    /**
     * Resetting state to NEW before queuing lets a Task that already finished or was cancelled be
     * submitted again and run.
     */
    public static <T> void executeBySingle(Task<T> task) {
        if (task != null) {
            task.state = Task.NEW;
            mSingleThreadPool.execute(task);
        }
    }

    /**
     * Same reset as executeBySingle(Task), but the task may run alongside others on the fixed
     * pool.
     */
    public static <T> void execute(Task<T> task) {
        if (task != null) {
            task.state = Task.NEW;
            mFixedThreadPool.execute(task);
        }
    }

    /**
     * Delegates to Task.cancel; the worker thread is not interrupted, so a running doInBackground
     * keeps going and only delivery of its result is suppressed.
     */
    public static void cancel(Task task) {
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * 新建一个处理线程
     */
    public static HandlerThread newHandlerThread(String name) {
        // The thread runs at background priority and nothing in this class ever quits its looper.
        HandlerThread handlerThread = new HandlerThread(name,
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        return handlerThread;
    }
    /**
     * Subclasses put the work in doInBackground; the outcome reaches the callbacks through
     * Deliver, on the main thread when a main looper exists.
     */
    public static abstract class Task<T> implements Runnable {

        /**
         * NEW is the only state from which a run, a result or a cancel can proceed; the other
         * three end the current submission.
         */
        private static final int NEW = 0;
        private static final int COMPLETING = 1;
        private static final int CANCELLED = 2;
        private static final int EXCEPTIONAL = 3;
        /**
         * volatile plus the synchronized blocks make each check-and-set on state atomic between
         * the worker and a thread calling cancel().
         */
        private volatile int state;

        @Override
        public void run() {
            try {
                // A cancel() made before the worker picks the task up skips the run; otherwise
                // every run starts from NEW.
                synchronized (this) {
                    if (state == CANCELLED) {
                        return;
                    }
                    state = NEW;
                }
                // The work runs outside the lock, so a concurrent cancel() never waits for it.
                final T result = doInBackground();
                synchronized (this) {
                    // If cancel() changed the state while the work ran, the result is dropped and
                    // onSuccess is never posted.
                    if (state != NEW) {
                        return;
                    }
                    state = COMPLETING;
                }
                // Without a main looper Deliver runs onSuccess right here; anything it throws is
                // caught below, finds the state COMPLETING and is swallowed.
                Deliver.post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(result);
                    }
                });

            } catch (final Throwable throwable) {
                // If cancel() already won, a failure from doInBackground is dropped instead of
                // reaching onFail.
                synchronized (this) {
                    if (state != NEW) {
                        return;
                    }
                    state = EXCEPTIONAL;
                }
                Deliver.post(new Runnable() {
                    @Override
                    public void run() {
                        onFail(throwable);
                    }
                });
            }
        }

        /**
         * Takes effect only while the task is NEW, so cancelling after a result or failure was
         * chosen, or cancelling twice, does nothing and onCancel is posted once at most.
         */
        public void cancel() {
            synchronized (this) {
                if (state != NEW) {
                    return;
                }
                state = CANCELLED;
            }
            Deliver.post(new Runnable() {
                @Override
                public void run() {
                    onCancel();
                }
            });
        }

        /**
         * 子线程中执行
         */
        public abstract T doInBackground() throws Throwable;

        /**
         * 主线程中执行
         *
         * @param result
         */
        public abstract void onSuccess(T result);


        /**
         * 主线程中执行
         *
         * @param cause
         */
        public abstract void onFail(Throwable cause);

        /**
         * 主线程中执行
         *
         * @ps 并没有真正意义上把线程cancel掉
         */
        public abstract void onCancel();

    }

    /**
     * 只需要处理子线程,其它的不需要关心
     *
     * @param <T>
     */
    public static abstract class SimpleTask<T> extends Task<T> {
        /**
         * These defaults only log, so a subclass still has to supply doInBackground and onSuccess.
         */
        @Override
        public void onCancel() {
            Log.e("ThreadUtils", "onCancel: " + Thread.currentThread());
        }

        @Override
        public void onFail(Throwable cause) {
            Log.e("ThreadUtils", "onFail: ", cause);
        }
    }

    /**
     * Looks up the main looper once, at class load; if the lookup throws or yields null, post runs
     * each callback synchronously on the calling thread.
     */
    private static class Deliver {

        private static Handler MAIN_HANDLER = null;

        static {
            Looper mainLooper = null;
            try {
                mainLooper = Looper.getMainLooper();
            } catch (Exception e) {
            }
            if (mainLooper != null) {
                MAIN_HANDLER = new Handler(mainLooper);
            } else {
                MAIN_HANDLER = null;
            }
        }

        static void post(Runnable runnable) {
            if (MAIN_HANDLER != null) {
                MAIN_HANDLER.post(runnable);
            } else {
                runnable.run();
            }
        }
    }

    // 判断是否是主线程
    public static boolean isMainThread() {
        // Threads without a looper get null from myLooper and so return false.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
