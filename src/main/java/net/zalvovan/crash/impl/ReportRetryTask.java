/*
 * Timer task that runs one network batch upload on the Timer's thread once its delay has elapsed.
 */
package net.zalvovan.crash.impl;

import java.util.TimerTask;

class ReportRetryTask extends TimerTask {

    final CrashLogReporter reporter;

    ReportRetryTask(CrashLogReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        reporter.uploadNetworkLogs();
    }

}
