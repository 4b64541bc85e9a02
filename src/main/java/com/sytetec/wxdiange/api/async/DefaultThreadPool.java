/*
 * Runs submitted tasks on one static executor shared by all callers. It keeps 10 core threads and
 * grows to 20 threads once the 15-slot queue fills; idle extra threads end after 15 seconds.
 */
package com.sytetec.wxdiange.api.async;

import android.util.Log;

import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DefaultThreadPool{
	
	static ArrayBlockingQueue<Runnable> blockingQueue = new ArrayBlockingQueue<Runnable>(15);
	/**
	 * When all 20 threads are busy and 15 tasks are waiting, the oldest waiting task is dropped to
	 * admit the new one.
	 */
	static AbstractExecutorService pool = new ThreadPoolExecutor(10, 20, 15, TimeUnit.SECONDS, blockingQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
	
	
	private static DefaultThreadPool instance = new DefaultThreadPool ();
	
	public static synchronized DefaultThreadPool getInstance () {
		return instance;
	}
	
	public void execute (Runnable r) {
		pool.execute(r);
	}
	
	/**
	 * The pool is static and never rebuilt, so after either shutdown, later execute calls are
	 * dropped silently by the discard policy.
	 */
	public static void shutdown(){
		pool.shutdown();
	}
	
	public static void shutdownRightnow(){
		pool.shutdownNow();
		try {
			pool.awaitTermination(1L, TimeUnit.MICROSECONDS);
		} catch (InterruptedException e) {
			Log.e("DefaultThreadPool", e.getMessage(),e);
		}
	}

}
