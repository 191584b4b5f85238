/*
 * Handles the server reply to an app-load upload. A Retry-When header of never, in any letter
 * case, disables reporting in CrashConfig. On a zero result code, or whenever the upload was a
 * resend of a saved report, it clears retryPending. Only a failed first send saves the built
 * report for the current session and sets retryPending, so that resendLoadLog will try again.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

class ReportLoadCallback implements ResultListener {

    final CrashLogReporter reporter;
    private final JSONObject loadReport;
    private final JSONObject builtReport;

    ReportLoadCallback(CrashLogReporter reporter, JSONObject loadReport,
        JSONObject builtReport) {
        this.reporter = reporter;
        this.loadReport = loadReport;
        this.builtReport = builtReport;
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
                    }
                }
            }
        }
        // 전송 성공 여부 체크하고, 실패하면 내부에 저장함.
        // 이전에 실패해서 리트라이하는 경우에는 다시 저장하지 않음.
        if (result.getCode() == 0 || loadReport != null) {
            reporter.retryPending = false;
            return;
        }

        reporter.saveLoadLog(builtReport);
        reporter.retryPending = true;
    }

}
