package com.soldalin.miss.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's worker pool; every instance hands out the same one.
 */
public class ThreadPoolUtils {
	private static final ExecutorService executorService = Executors.newCachedThreadPool();

	public ExecutorService getExecutorService() {
		return executorService;
	}
}
