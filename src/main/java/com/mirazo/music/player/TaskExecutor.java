/*
 * Runs AsyncTasks on a private thread pool whose threads are named PlayerTask #1, #2 and so on.
 * The pool keeps 3 core threads and queues up to 10 tasks, then grows to as many as 128 threads.
 * Idle threads beyond the core end after 2 seconds.
 */
package com.mirazo.music.player;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {

    private static final int corePoolSize = 3;

    private static final int maximumPoolSize = 128;

    private static final int keepAliveSeconds = 2;

    private static final TimeUnit timeUnit = TimeUnit.SECONDS;

    /**
     * Bounded at 10. The pool adds threads beyond the core 3 only once this queue is full. With
     * 128 threads busy and 10 tasks queued, it rejects new work, and the default policy throws
     * RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);

    private static final ThreadFactory threadFactory = new PlayerTaskThreadFactory();

    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
            keepAliveSeconds, timeUnit, workQueue, threadFactory);


    @SuppressLint("NewApi")
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> execute(AsyncTask<Params,
            Progress, Result> asyncTask, Params... params) {
        // Before Honeycomb, executeOnExecutor does not exist, so the task runs through AsyncTask's
        // own execute instead of this pool.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(executor, params);
        } else {
            asyncTask.execute(params);
        }
        return asyncTask;
    }

    private static class PlayerTaskThreadFactory implements ThreadFactory {
        /**
         * Starts at 1, so the first thread is PlayerTask #1.
         */
        private final AtomicInteger threadCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "PlayerTask #" + threadCount.getAndIncrement());
        }
    }
}
