/*
 * Loads bitmaps on background tasks and hands them to displayers or callbacks. Requests for the
 * same key and transform share one LoadTask, whose waiters form a doubly linked list behind a
 * sentinel node. A task first tries DiskCache. On a miss it is replaced by a task that uses
 * WebImageLoader. A successful result is posted to the main thread, where finishTask delivers it
 * to each waiter. The task maps, the requests list, the free pools and the waiter links are
 * changed under the shared lock, and request and task objects are pooled for reuse.
 */
package com.bravovio.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bravovio.task.ContextTask;
import com.bravovio.task.TaskUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class ImageLoader {
	private static final String IMAGE_TAG = "image_task";
	private static final String WEBIMAGE_TAG = "web_image_task";
	
	private static final int LOAD_IMAGE = 0x10000;
	
	static{
		// Disk reads run under IMAGE_TAG with a setting of 2, web downloads under WEBIMAGE_TAG
		// with 5.
		TaskUtils.setMaxConcurrent(IMAGE_TAG, 2);
		TaskUtils.setMaxConcurrent(WEBIMAGE_TAG, 5);
	}

	/**
	 * 图片加载回调
	 */
	public static interface LoadCallback{
		void onLoaded(String key, Bitmap bitmap);
	}

	/**
	 * 显示器
	 */
	public static interface ImageDisplayer{
		void showResource(Object target, int resId);
		
		void showBitmap(Object target, Bitmap bitmap);
	}
	
	/**
	 * 变形器,加工位图
	 */
	public static interface BitmapTransform{
		Bitmap transform(Bitmap bitmap);
	}
	
	/**
	 * 加载器
	 */
	public static interface BitmapProvider{
		Bitmap load(String key);
	}

	
	/**
	 * A waiter in one task's list. The target is held weakly so a pending load does not keep a
	 * view alive. A request with a non-null target is also kept in requests, so a later load for
	 * the same target moves it and only the newest load reaches that view.
	 */
	private static class DisplayRequest{
		public WeakReference<Object> target;
		public ImageDisplayer displayer;
		public LoadCallback callback;
		public DisplayRequest next;
		public DisplayRequest prev;
		
		public DisplayRequest(){}
		public DisplayRequest(Object target, ImageDisplayer displayer){
			this.target = new WeakReference<Object>(target);
			this.displayer = displayer;
		}
		public DisplayRequest(LoadCallback callback){
			this.callback = callback;
		}
		
		public void clear(){
			target = null;
			displayer = null;
			callback = null;
			prev = null;
			next = null;
		}
		
		public void resetCallback(LoadCallback callback){
			target = null;
			displayer = null;
			this.callback = callback;
			prev = null;
			next = null;
		}
		
		public void reset(Object target, ImageDisplayer displayer){
			this.target = new WeakReference<Object>(target);
			this.displayer = displayer;
			this.callback = null;
			prev = null;
			next = null;
		}
	}
	
	/**
	 * A null provider marks the first, disk-only pass. result carries the bitmap to finishTask,
	 * and waiters is a sentinel whose next is the first real request.
	 */
	private static class LoadTask extends ContextTask{
		public String key;
		public BitmapTransform transform;
		public BitmapProvider provider;
		public Bitmap result;
		public DisplayRequest waiters = new DisplayRequest();
		
		public LoadTask(String key, BitmapProvider provider, BitmapTransform transform, DisplayRequest request){
			init(key, provider, transform, request);
		}
		
		@Override
		protected void doWork() {
			if(provider == null){
				result = DiskCache.getInstance().load(key);
				if(result == null){
					// not cached on disk: hand the waiters over to a web download task
					String webKey = key;
					BitmapTransform webTransform = transform;
					// Holding the lock from here keeps a concurrent submit for this key from
					// creating a second task.
					lock.lock();
					DisplayRequest webWaiter = waiters.next;
					waiters.next = null;
					finishTask(this);
					
					LoadTask task = createTask(webKey, WebImageLoader.getWebInstance(), webTransform, webWaiter);
					putTask(webKey, webTransform, task);
					TaskUtils.submitToTag(WEBIMAGE_TAG, task);
					lock.unlock();
					return;
				}
			}else{
				result = this.provider.load(key);
			}
			
			if(result != null && transform != null)
				result = transform.transform(result);
			
			// A failure is finished on this worker thread. Displayers get a null bitmap and ignore
			// it, and callbacks get onLoaded with null off the main thread.
			if(result == null)
				finishTask(this);
			else{
				// A success goes through the main-thread handler, so displayers touch views on the
				// UI thread.
				Message message = handler.obtainMessage(LOAD_IMAGE);
				message.obj = this;
				handler.sendMessage(message);
			}
		}
		
		/**
		 * Inserts at the front: with waiters→A, adding B gives waiters→B→A, with B.prev the
		 * sentinel and A.prev B.
		 */
		public void addRequest(DisplayRequest request){
			if(request == null)
				return;
			request.next = waiters.next;
			waiters.next = request;
			request.prev = waiters;
			if(request.next != null)
				request.next.prev = request;
		}
		
		public void init(String key, BitmapProvider provider, BitmapTransform transform, DisplayRequest request){
			this.key = key;
			this.provider = provider;
			this.transform = transform;
			waiters.next = request;
			if(request != null)
				request.prev = waiters;
		}
		
		public void clear(){
			this.key = null;
			this.provider = null;
			this.transform = null;
			this.result = null;
			waiters.next = null;
		}
	}

	/**
	 * One task map for untransformed loads and one per transform instance, so the same key under
	 * another transform loads separately.
	 */
	private static final ConcurrentHashMap<String, LoadTask> pendingTasks = new ConcurrentHashMap<String, ImageLoader.LoadTask>();
	private static final ConcurrentHashMap<BitmapTransform, ConcurrentHashMap<String, LoadTask>> transformTasks = new ConcurrentHashMap<BitmapTransform, ConcurrentHashMap<String,LoadTask>>();
	
	/**
	 * requests holds only requests with a non-null target. These lists and the pools are read and
	 * changed only under lock.
	 */
	private static final LinkedList<DisplayRequest> freeRequests = new LinkedList<DisplayRequest>();
	private static final LinkedList<DisplayRequest> requests = new LinkedList<DisplayRequest>();
	private static final LinkedList<LoadTask> freeTasks = new LinkedList<LoadTask>();
	
	private static class MainThreadHandler extends Handler{
		public MainThreadHandler(){
			super(Looper.getMainLooper());
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case LOAD_IMAGE:
				finishTask((LoadTask)msg.obj);
				break;
			}
		}
	}
	
	private static final Handler handler = new MainThreadHandler();
	
	private static ReentrantLock lock = new ReentrantLock();
	
	/**
	 * Every overload returns null; the bitmap arrives only through the displayer or the callback.
	 */
	public static Bitmap load(String key){
		return dispatchWithCallback(key, null, null, null);
	}
	
	public static Bitmap load(String key, LoadCallback callback){
		return dispatchWithCallback(key, null, null, callback);
	}
	
	public static Bitmap load(String key, ImageDisplayer displayer, Object target, int resId){
		return dispatchWithDisplay(key, null, null, displayer, target, resId);
	}
	
	public static Bitmap load(String key, ImageView target, int resId){
		return dispatchWithDisplay(key, null, null, DefaultImageDisplayer.getInstance(), target, resId);
	}
	
	/**
	 * Linear scan by identity of the referent. A cleared reference yields null and never matches a
	 * non-null target.
	 */
	private static DisplayRequest findRequest(Object target){
		if(target != null){
			Iterator<DisplayRequest> iter = requests.listIterator();
			while(iter.hasNext()){
				DisplayRequest request = iter.next();
				if(target == (request.target == null ? null : request.target.get()))
					return request;
			}
		}
		return null;
	}
	
	private static LoadTask findTask(String key, BitmapTransform transform){
		return getTaskMap(transform).get(key);
	}
	
	/**
	 * The map for a transform is created on first use; all shown callers hold lock.
	 */
	private static ConcurrentHashMap<String, LoadTask> getTaskMap(BitmapTransform transform){
		ConcurrentHashMap<String, LoadTask> taskMap;
		if(transform == null)
			taskMap = pendingTasks;
		else{
			taskMap = transformTasks.get(transform);
			if(taskMap == null){
				taskMap = new ConcurrentHashMap<String, LoadTask>();
				transformTasks.put(transform, taskMap);
			}
		}
		return taskMap;
	}
	
	/**
	 * If the target already waits on a task, its request is unlinked and reused, so the old task
	 * never shows into that view. A null target is never added to requests, so it is never found
	 * again.
	 */
	private static void submitRequest(String key, BitmapProvider provider, BitmapTransform transform, ImageDisplayer displayer, Object target){
		LoadTask task;
		lock.lock();
		DisplayRequest request = findRequest(target);
		if(request != null){
			// detach the target's previous request from the task it was waiting on
			if(request.prev != null)
				request.prev.next = request.next;
			if(request.next != null)
				request.next.prev = request.prev;
			request.reset(target, displayer);
		}else{
			request = freeRequests.poll();
			if(request != null)
				request.reset(target, displayer);
			else
				request = new DisplayRequest(target, displayer);
			if(target != null)
				requests.addFirst(request);
		}
		
		task = findTask(key, transform);
		if(task != null)
			task.addRequest(request);
		else{
			task = createTask(key, provider, transform, request);
			putTask(key, transform, task);
			
			TaskUtils.submitToTag(IMAGE_TAG, task);
		}
		lock.unlock();
	}
	
	private static LoadTask createTask(String key, BitmapProvider provider, BitmapTransform transform, DisplayRequest request){
		LoadTask task = freeTasks.poll();
		if(task != null)
			task.init(key, provider, transform, request);
		else
			task = new LoadTask(key, provider, transform, request);
		return task;
	}
	
	private static void recycleTask(LoadTask task){
		if(task != null){
			task.clear();
			freeTasks.addLast(task);
		}
	}
	
	private static void removeTask(String key, BitmapTransform transform){
		getTaskMap(transform).remove(key);
	}
	
	private static void putTask(String key, BitmapTransform transform, LoadTask task){
		getTaskMap(transform).put(key, task);
	}
	
	/**
	 * Callback requests stay out of requests, so two loads with the same callback both get
	 * notified.
	 */
	private static void submitCallback(String key, BitmapProvider provider, BitmapTransform transform, LoadCallback callback){
		LoadTask task;
		lock.lock();
		DisplayRequest request = freeRequests.poll();
		if(request != null)
			request.resetCallback(callback);
		else
			request = new DisplayRequest(callback);
		
		task = findTask(key, transform);
		if(task != null)
			task.addRequest(request);
		else{
			task = createTask(key, provider, transform, request);
			putTask(key, transform, task);
			
			TaskUtils.submitToTag(IMAGE_TAG, task);
		}
		lock.unlock();
	}
	
	private static Bitmap dispatchWithDisplay(String key, BitmapProvider provider, BitmapTransform transform, ImageDisplayer displayer, Object target, int resId){
		if(TextUtils.isEmpty(key))
			return null;
		
		// The placeholder is shown at once on the caller's thread, before any work is queued.
		if(displayer != null)
			if(resId > 0)
				displayer.showResource(target, resId);
		
		submitRequest(key, provider, transform, displayer, target);
		
		return null;
	}
	
	private static Bitmap dispatchWithCallback(String key, BitmapProvider provider, BitmapTransform transform, LoadCallback callback){
		if(TextUtils.isEmpty(key))
			return null;
		
		submitCallback(key, provider, transform, callback);
		
		return null;
	}
	
	/**
	 * The task leaves its map first, so later requests start a new load. The lock is released
	 * around each displayer and callback call only; a waiter leaves the requests list before it,
	 * so no submit for its view moves it meanwhile.
	 */
	private static void finishTask(LoadTask task){
		if(task != null){
			lock.lock();
			removeTask(task.key, task.transform);
			DisplayRequest request = task.waiters.next;
			while(request != null){
				// The weak target may already be cleared, and the displayer then gets null and
				// does nothing.
				requests.remove(request);
				lock.unlock();
				if(request.displayer != null){
					Object target = request.target == null ? null : request.target.get();
					request.displayer.showBitmap(target, task.result);
				}
				if(request.callback != null)
					request.callback.onLoaded(task.key, task.result);
				lock.lock();
				// The link is read under the lock, after any waiter behind this one has left for
				// another task, and before clear() nulls it.
				DisplayRequest next = request.next;
				request.clear();
				freeRequests.addLast(request);
				request = next;
			}
			recycleTask(task);
			lock.unlock();
		}
	}
}
