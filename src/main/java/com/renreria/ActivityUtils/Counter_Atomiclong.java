package com.renreria.ActivityUtils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One counter shared by the worker threads of a batch job: reset before the job, one added per
 * finished page, read for the progress.
 */
public class Counter_Atomiclong {
	private static final AtomicLong counter = new AtomicLong();

	public static void setCurrentValueinit() {
		counter.set(0);
	}

	public static void addOne() {
		counter.incrementAndGet();
	}

	public static long getValue() {
		return counter.get();
	}
}
