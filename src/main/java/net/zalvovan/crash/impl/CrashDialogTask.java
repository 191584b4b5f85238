/*
 * Run on the UI thread through runOnUiThread, it builds and shows a CrashDialog for one report and
 * stores it in owner.crashDialog, which processPreviousDumps checks so that only one dialog opens.
 */
package net.zalvovan.crash.impl;

import android.app.Activity;

class CrashDialogTask implements Runnable {
		final CrashReporterImpl owner;
		private final String report;
		
		CrashDialogTask(CrashReporterImpl owner, String report) {
			this.owner = owner;
			this.report = report;
		}
		
		@Override
		public void run()
		{
			owner.crashDialog = new CrashDialog((Activity)owner.context, android.R.style.Theme_Black_NoTitleBar, report);
			owner.crashDialog.show();
		}
	}
