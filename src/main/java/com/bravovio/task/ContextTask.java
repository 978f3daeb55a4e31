/*
 * Base for units of work run as Runnables: each instance takes the next id from a counter shared
 * by all tasks, may keep an Android Context, and supplies doWork. run does nothing once cancelled,
 * otherwise calls doWork then onComplete, and calls onError if either of them throws.
 */
package com.bravovio.task;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ContextTask implements Runnable {
    private static AtomicInteger idCounter = new AtomicInteger();

    protected Context context = null;

    protected final int taskId;

    private boolean running = false;
    private boolean cancelled = false;

    public ContextTask() {
        // getAndAdd on the shared counter gives each task a distinct id, starting at 0, even when
        // tasks are built on several threads.
        taskId = idCounter.getAndAdd(1);
    }

    public ContextTask(Context context) {
        this.context = context;
        taskId = idCounter.getAndAdd(1);
    }

    protected abstract void doWork();

    final void setRunning(boolean running) {
        this.running = running;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    protected void onError() {

    }

    protected void onComplete() {

    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        try {
            doWork();
            onComplete();
        }
        catch (Throwable t) {
            // Any Throwable is caught here and not rethrown, so a failure in doWork or onComplete
            // does not reach the thread running the task.
            onError();
        }
    }
}
