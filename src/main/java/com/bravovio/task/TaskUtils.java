/*
 * Runs ContextTasks on one shared cached thread pool, grouped by tag into queues that each cap how
 * many pool threads work them at once. submit and submitToTag add a task to its tag's queue,
 * creating it on first use with a limit of two, while setMaxConcurrent changes or presets a tag's
 * limit. Each runner started for a queue keeps taking tasks until the queue is empty and only then
 * lowers the queue's running count, so that count tracks live runners, not tasks.
 */
package com.bravovio.task;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskUtils {

    private static ExecutorService executor = Executors.newCachedThreadPool();
    private static ConcurrentHashMap<String, TaskList> taskLists = new ConcurrentHashMap<>();

    private static TaskList getOrCreateList(String tag) {
        TaskList list = taskLists.get(tag);
        if (list == null) {
            list = new TaskList();
            // A list another thread put first for this tag is the one kept.
            TaskList first = taskLists.putIfAbsent(tag, list);
            if (first != null) {
                list = first;
            }
        }
        return list;
    }

    public static void submit(ContextTask task) {
        submitToTag("default_tag", task);
    }

    public static void setMaxConcurrent(String tag, int maxConcurrent) {
        TaskList list = taskLists.get(tag);
        if (list != null) {
            // For an existing queue a higher limit can start extra runners right away.
            list.setMaxRunning(maxConcurrent);
        }
        else {
            taskLists.put(tag, new TaskList(maxConcurrent));
        }
    }

    public static void submitToTag(String tag, ContextTask task) {
        getOrCreateList(tag).enqueue(task);
    }

    /**
     * Queue of tasks for one tag, worked off by at most maxRunning runners (negative means no limit).
     */
    private static class TaskList extends LinkedList<ContextTask> {
        private int maxRunning = 2;
        private int running = 0;

        TaskList() {}

        TaskList(int max) {
            maxRunning = max;
            running = 0;
        }

        synchronized void setMaxRunning(int num) {
            maxRunning = num;
            int remain = size();
            // Starts one runner per waiting task until the new limit is reached; a negative limit
            // starts one for every waiting task. Example: raising the limit from 1 to 3 with 5
            // waiting and 1 running starts 2 runners, leaving running at 3.
            while (remain > 0 && (num < 0 || running < num)) {
                remain--;
                running++;
                executor.execute(new TaskRunner(this));
            }
        }

        synchronized void enqueue(ContextTask task) {
            if (task != null) {
                // pollNext takes from the same head, so the newest waiting task runs before older
                // ones.
                addFirst(task);
                // Below the limit a new runner starts; otherwise the task waits for a runner
                // already working this queue.
                if (maxRunning < 0 || running < maxRunning) {
                    running++;
                    executor.execute(new TaskRunner(this));
                }
            }
        }

        /**
         * Called by a runner with the task it just ran, or null on its first call; returns the
         * next task, or null when the runner should stop.
         */
        synchronized ContextTask pollNext(ContextTask current) {
            if (current != null) {
                current.setRunning(false);
                if (current.isCancelled()) {
                    return null;
                }
            }
            ContextTask task = poll();
            if (task != null) {
                task.setRunning(true);
            }
            else {
                // The count drops only when the queue is empty, under the same lock as enqueue, so
                // a task added afterwards sees the lower count and starts a new runner.
                running--;
            }
            return task;
        }
    }

    private static class TaskRunner implements Runnable {
        private TaskList taskList;

        TaskRunner(TaskList list) {
            taskList = list;
        }

        @Override
        public void run() {
            if (taskList != null) {
                ContextTask task = null;
                while (true) {
                    // Handing back the last task lets pollNext clear its running flag before
                    // choosing the next one.
                    task = taskList.pollNext(task);
                    if (task == null) {
                        return;
                    }
                    task.run();
                }
            }
        }
    }
}
