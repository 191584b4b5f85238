/*
 * Callback through which the watchdog hands each detected main-thread stall to its owner.
 */
package net.zalvovan.crash.impl;

/**
 * Told by AnrWatchdog when the main thread has stopped responding.
 */
interface AnrListener {
	void onAnr(ANRError error);
}
