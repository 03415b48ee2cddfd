/*
 * Holds one lazily created shared instance that wraps an ExecutorService. commit submits tasks to
 * it, and setExecutor replaces it with a single-thread pool, a two-thread fixed pool or a cached
 * pool.
 */
package com.dortalin.android.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局共享的线程池封装，可通过 setExecutor 切换线程池类型。
 */
public class ExecutorServiceHelper {

	private ExecutorService executor = null;
	public static final int SINGLE_THREAD = 1, FIXED_THREAD = 2, CACHED_THREAD = 3;
	private static ExecutorServiceHelper instance;

	public ExecutorServiceHelper() {
		executor = Executors.newSingleThreadExecutor();
		
	}

	public static ExecutorServiceHelper getInstance() {
		if (instance == null) {
			instance = new ExecutorServiceHelper();
		}

		return instance;
	}

	public void commit(Runnable run) {

		executor.submit(run);
	}

	public void shutdown() {
		// After this, commit is rejected until setExecutor installs a new pool.
		executor.shutdown();
	}

	public void setExecutor(int type) {
		switch (type) {
		case SINGLE_THREAD:
			// Shutting down the old pool lets its queued tasks finish, while new commits go to the
			// replacement; an unknown type keeps the current pool.
			executor.shutdown();
			executor = Executors.newSingleThreadExecutor();
			break;
		case FIXED_THREAD:
			executor.shutdown();
			executor = Executors.newFixedThreadPool(2);
			break;
		case CACHED_THREAD:
			executor.shutdown();
			executor = Executors.newCachedThreadPool();
			break;
		default:
			break;
		}

	}
}
