/*
 * Runs AsyncTasks on a shared, bounded thread pool on API 11 and above, and falls back to the
 * task's plain execute on older releases.
 */
package com.bravovio.deeplink;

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
	private final static int corePoolSize = 5;
	private final static int maximumPoolSize = 128;
	private final static int keepAliveSeconds = 1;
	private final static TimeUnit keepAliveUnit = TimeUnit.SECONDS;
	/**
	 * With five core threads and a queue of ten, tasks six to fifteen wait in the queue. Only when
	 * the queue is full do extra threads start, up to 128 in all, and these stop after one idle
	 * second. Tasks beyond that are rejected by the pool's default policy.
	 */
	private final static BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(10);
	private final static ThreadFactory threadFactory = new NamedThreadFactory();
	private final static ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveSeconds, keepAliveUnit, workQueue, threadFactory);
	
	@SuppressLint("NewApi")
	public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeTask(AsyncTask<Params, Progress, Result> task, Params... params){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			task.executeOnExecutor(threadPoolExecutor, params);
		}else{
			task.execute(params);
		}
		return task;
	}
	
	private static class NamedThreadFactory implements ThreadFactory{
		private final AtomicInteger threadCount = new AtomicInteger(1);
		
		@Override
		public Thread newThread(Runnable r) {
			// Threads are numbered from 1 in creation order, for example ActionTask #1.
			return new Thread(r, "ActionTask #"+threadCount.getAndIncrement());
		}
	}
}
