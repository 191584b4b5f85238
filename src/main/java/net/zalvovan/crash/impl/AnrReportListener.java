/*
 * Turns an ANR notice from the watchdog into one plain-text report and hands it to
 * CrashReporterImpl.handleAnr as type ANR with immediate sending. The main thread comes first,
 * using the traces captured in the error. Every other thread in the map follows, each with its
 * name, state and frames.
 */
package net.zalvovan.crash.impl;

import android.os.Looper;

import java.util.Map;

	class AnrReportListener implements AnrListener
	{
		final CrashReporterImpl owner;

		AnrReportListener(CrashReporterImpl owner) {
			this.owner = owner;
		}

		@Override
		public void onAnr(ANRError error)
		{
			Map<Thread, StackTraceElement[]> stackTraceMap = error.getThreads();
			// ANRs raised before startServices sets initialized are ignored.
			if(!owner.initialized.get() || null == stackTraceMap) return;

			StringBuilder anrBuffer = new StringBuilder();
			anrBuffer.append("Application Not Responding\n\n");
			Thread mainThread = Looper.getMainLooper().getThread();
			// mainTraces is null when the map has no entry for the main thread; only its frames
			// are skipped then.
			StackTraceElement[] mainTraces = stackTraceMap.get(mainThread);
			int traceSize = 1;
			anrBuffer.append("Thread " + traceSize++ + ":\n");
			anrBuffer.append("Thread Name : " + mainThread.getName() + " / Thread state : " + mainThread.getState().name() + "\n");

			if (null != mainTraces) {
				for (StackTraceElement element : mainTraces) {
					anrBuffer.append(element.toString() + "\n");
				}
			}
			// Removing the main thread keeps the loop below from listing it a second time.
			stackTraceMap.remove(mainThread);

			anrBuffer.append("\n");
			for (Map.Entry<Thread, StackTraceElement[]> entry : stackTraceMap.entrySet()) {
				Thread t = entry.getKey();
				anrBuffer.append("Thread " + traceSize++ + ":\n");
				anrBuffer.append("Thread Name : " + t.getName() + " / Thread state : " + t.getState().name() + "\n");
				// These frames are read live from the thread now, not taken from the map entry.
				for (StackTraceElement element : t.getStackTrace()) {
					anrBuffer.append(element.toString() + "\n");
				}
				anrBuffer.append("\n");
			}

			owner.handleAnr(anrBuffer.toString(), ErrorType.ANR, true);
		}
	}
