/*
 * Orders threads for a report: the main thread first, the rest by name, ties by id.
 */
package net.zalvovan.crash.impl;

import java.util.Comparator;

/**
 * Main thread first, then by name, then by id, so two different threads never compare equal.
 */
class ThreadComparator implements Comparator<Thread> {

	private final Thread mainThread;

	ThreadComparator(Thread mainThread) {
		this.mainThread = mainThread;
	}

	@Override
	public int compare(Thread a, Thread b) {
		if (a == b) {
			return 0;
		}
		if (a == mainThread) {
			return -1;
		}
		if (b == mainThread) {
			return 1;
		}
		int byName = a.getName().compareTo(b.getName());
		// E.g. two threads both named "pool-1" with ids 7 and 3 sort id 3 first.
		return byName != 0 ? byName : Long.compare(a.getId(), b.getId());
	}
}
