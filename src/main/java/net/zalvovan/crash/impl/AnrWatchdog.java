/*
 * Detects main-thread stalls by comparing a counter that only the main thread advances, read
 * before and after a five-second sleep. run calls the listener without a null check, so
 * setErrorListener must be called before a stall can be reported.
 */
package net.zalvovan.crash.impl;

import android.os.Handler;
import android.os.Looper;

/**
 * Daemon thread that posts a tick to the main thread and checks after a timeout whether it ran.
 * A tick that did not run is an ANR, reported once per stall with all threads' stacks.
 */
class AnrWatchdog extends Thread {

	private static final long TIMEOUT_MS = 5000;
	/**
	 * Bound to the main looper, so the ticker runs on the main thread whichever thread creates the
	 * watchdog.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AnrListener listener;
	/**
	 * Volatile so this thread sees increments made on the main thread; only the ticker writes it.
	 */
	private volatile int tick = 0;
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			tick++;
		}
	};

	AnrWatchdog() {
		super("AnrWatchdog");
		setDaemon(true);
	}

	void setErrorListener(AnrListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// Starts at -1, which differs from the initial tick of 0, so the first stall is reported.
		int reportedTick = -1;
		while (!isInterrupted()) {
			int lastTick = tick;
			mainHandler.post(ticker);
			try {
				Thread.sleep(TIMEOUT_MS);
			} catch (InterruptedException e) {
				// Interrupting the thread during the sleep ends the watchdog loop.
				return;
			}
			// The tick value stays the same for the whole stall, so it is reported only once.
			if (tick == lastTick && reportedTick != lastTick) {
				reportedTick = lastTick;
				listener.onAnr(ANRError.create("", false));
			}
		}
	}
}
