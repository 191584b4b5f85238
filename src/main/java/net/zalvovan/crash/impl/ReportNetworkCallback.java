/*
 * Handles the server reply to a network batch upload, whatever its result code. A Retry-When
 * header of never disables reporting; any other value is read as whole seconds and stored in
 * milliseconds as the delay before the next scheduled upload, so 30 becomes 30000, with 0 for a
 * non-numeric value. It then clears the reporter's uploading flag so the next recorded event can
 * schedule another batch.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

class ReportNetworkCallback implements ResultListener {

    final CrashLogReporter reporter;

    ReportNetworkCallback(CrashLogReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onResult(CrashResult result, Map headers,
            String responseString) {
        if (headers != null) {
            if (headers.get("Retry-When") != null) {
                final String retryWhenString = (String) ((List) headers
                        .get("Retry-When")).get(0);
                if (!TextUtils.isEmpty(retryWhenString)) {
                    if (retryWhenString.toLowerCase(Locale.getDefault())
                            .equals("never")) {
                        CrashConfig.getInstance().setEnabled(false);
                    } else {
                        try {
                            reporter.retryDelayMs = Long.parseLong(retryWhenString) * 1000;
                        } catch(NumberFormatException e) {
                            reporter.retryDelayMs = 0;
                        }
                    }
                }
            }
        }

        // 현재 전송 플래그를 내려줌
        reporter.uploading.set(false);
    }

}
