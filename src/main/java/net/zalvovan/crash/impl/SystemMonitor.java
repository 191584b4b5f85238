/*
 * Turns activity lifecycle callbacks into system breadcrumbs named after the activity class and
 * the event, e.g. "MainActivity paused", and uses each resume as the moment to retry a pending
 * load report.
 */
package net.zalvovan.crash.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Leaves a system breadcrumb for each activity lifecycle step, and on resume retries a load report
 * whose first send failed.
 */
class SystemMonitor implements Application.ActivityLifecycleCallbacks {

	// Either way the callbacks are registered on the Application, so the argument is not kept.
	SystemMonitor(Activity activity) {
	}

	SystemMonitor(Application application) {
	}

	/**
	 * The simple class name drops the package, so two activities with the same simple name in
	 * different packages leave the same breadcrumb text.
	 */
	private void record(Activity activity, String event) {
		BreadcrumbRecorder.getInstance().leaveBreadcrumb(activity.getClass().getSimpleName() + " " + event,
				BreadcrumbType.BREADCRUMB_SYSTEM_EVENT);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		record(activity, "created");
	}

	@Override
	public void onActivityStarted(Activity activity) {
		record(activity, "started");
	}

	@Override
	public void onActivityResumed(Activity activity) {
		record(activity, "resumed");
		CrashLogReporter.getInstance().resendLoadLog();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		record(activity, "paused");
	}

	@Override
	public void onActivityStopped(Activity activity) {
		record(activity, "stopped");
	}

	/**
	 * Saving instance state leaves no breadcrumb.
	 */
	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		record(activity, "destroyed");
	}
}
