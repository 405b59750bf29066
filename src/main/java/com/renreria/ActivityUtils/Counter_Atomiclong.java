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

	/** Adds one and gives the count it makes. */
	public static long addOne() {
		return counter.incrementAndGet();
	}

	public static long getValue() {
		return counter.get();
	}
}
