/*
 * Runs background work on one shared, process-wide thread pool whose size comes from the device's
 * processor count, passed through Mathf.clampMin with 1. Both execute overloads hand tasks to that
 * pool, and the Callable overload returns a Future for the result. Tasks beyond the number of
 * threads wait in the queue until a thread is free.
 */
package com.evterio.hotelofslendrina.Engines.Engine.HyperThreading;

import com.evterio.hotelofslendrina.Engines.Utils.Device;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HyperThread {
	private static final int THREADS = Mathf.clampMin(1, Device.availableProcessors());
	
	/**
	 * Core and maximum size are both THREADS and the queue is unbounded, so extra tasks are queued
	 * and no threads beyond THREADS are created.
	 */
	private static final ExecutorService threadExecutor = new ThreadPoolExecutor(THREADS, THREADS, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),  new ThreadFactory(){
		int count = 0;
	    @Override public Thread newThread(Runnable r){
	      Thread t = new Thread( r );
	      // Threads are named in creation order: Core-0, Core-1, and so on.
	      t.setName("Core-" + this.count);
	      t.setPriority(Thread.MAX_PRIORITY);
	      this.count++;
	      return t;
	    }
	});
	
	public static void execute(Runnable runnable){
		synchronized(threadExecutor){
			threadExecutor.execute(runnable);
		}
	}
	
	public static Future execute(Callable runnable){
		synchronized(threadExecutor){
			return threadExecutor.submit(runnable);
		}
	}
	
	public static int availableThreads() {
		return THREADS;
	}

}
