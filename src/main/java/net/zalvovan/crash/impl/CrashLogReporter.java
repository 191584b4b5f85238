/*
 * Uploads two kinds of telemetry through HttpRequest: a single app-load report and batches of
 * per-request network records. recordNetworkEvent turns each request into a JSON array, leaves it
 * as a breadcrumb and, while reporting is enabled, writes it to a numbered file, then schedules a
 * ReportRetryTask after retryDelayMs unless an upload is already in flight. That task calls
 * uploadNetworkLogs, which sends a batch once enough files exist; ReportNetworkCallback clears the
 * uploading flag and may change the delay. A load report that fails on its first send is saved per
 * session by ReportLoadCallback, which sets retryPending so resendLoadLog can send the saved copy
 * later.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CrashLogReporter {

    /**
     * Events whose latency is this many milliseconds or more are dropped with no breadcrumb and no
     * file.
     */
    private static final long MAX_LATENCY_MS = 30000;
    /**
     * Suffix for network record file names; only incremented here, so it keeps growing across
     * sessions within the process.
     */
    private AtomicInteger fileIndex = new AtomicInteger();
    /**
     * Set when an upload is scheduled and cleared by ReportNetworkCallback or by an early return
     * in uploadNetworkLogs; while set, new events schedule no further timers.
     */
    AtomicBoolean uploading = new AtomicBoolean(false);

    /**
     * Both directories are relative to the app files directory; load reports are named by session
     * id, network records by session id, a dot and the index.
     */
    private String LOAD_DIR = "/nmscrash//load/";
    private String NETWORK_DIR = "/nmscrash//network/";

    /**
     * Set by ReportLoadCallback: true after a fresh load report failed and was saved, false after
     * a success or after any resend.
     */
    boolean retryPending = false;
    /**
     * Delay before the next scheduled upload, in milliseconds, taken from a numeric Retry-When
     * header.
     */
    long retryDelayMs = 0;

    public static CrashLogReporter getInstance() {
        return CrashLogReporterHolder.INSTANCE;
    }

    /**
     * With null, builds a fresh report from CrashConfig; with a saved report, sends that object as
     * it is. Either way the body is gzip-compressed JSON, and no request is made while the
     * app-load URL is unavailable.
     */
    public void uploadLoadLog(JSONObject loadLog) {

        // A fresh report supersedes any saved one, so stored load logs are removed before it is
        // built.
        if (loadLog == null) {
            clearLoadLogs();
        }

        final String url = CrashConfig.getInstance().getAppLoadUrl();
        if (TextUtils.isEmpty(url)) {
            CrashConfig.getInstance().getAppLoadUrl();
            return;
        }

        HttpRequest request = new HttpRequest(url, "POST");
        JSONObject requestObject = new JSONObject();

        if (loadLog == null) {
            try {
                requestObject.put("gameCd",
                        CrashConfig.getInstance().getGameCode());
                requestObject.put("appVersion",
                        CrashConfig.getInstance().getAppVersion());
                requestObject.put("deviceOs", "android");
                requestObject.put("deviceModel",
                        CrashConfig.getInstance().getDeviceModel());
                requestObject.put("deviceOsVer",
                        CrashConfig.getInstance().getOsVersion());
                requestObject.put("geoLocation",
                        CrashConfig.getInstance().getGeoLocation());
                requestObject.put("city", CrashConfig.getInstance().getCity());
                requestObject.put("userKey", CrashConfig.getInstance()
                        .getUserKey());
                requestObject.put("carrier", CrashConfig.getInstance()
                        .getCarrier());
                requestObject.put("sdkVersion", "v1.1.2p1");
                requestObject.put("reportDatetime",
                    CrashConfig.getInstance().getReportTime());
            } catch (JSONException e) {
                return;
            }
        }

        // On a resend requestObject stays empty; that is harmless because the callback saves the
        // built report only after a failed first send.
        ReportLoadCallback cb = new ReportLoadCallback(this, loadLog, requestObject);

        if (loadLog != null) {
            request.sendJson(DeviceInfo.gzipCompress(loadLog.toString()), cb);
        } else {
            request.sendJson(DeviceInfo.gzipCompress(requestObject.toString()),
                    cb);
        }
    }

    /**
     * Sends one batch when at least networklog_count record files exist (default 1); otherwise it
     * clears uploading and waits for the next event. The batched files are deleted before the
     * request is sent, so a failed upload does not resend them. Being synchronized, it never runs
     * at the same time as recordNetworkEvent on this instance.
     */
    public synchronized void uploadNetworkLogs() {

        int COUNT = Integer.parseInt(CrashReporterImpl.getInstance().getGmc2Value(
                "networklog_count", "1"));

        final File[] files = listNetworkLogs();

        if (files.length < COUNT) {
            uploading.set(false);
            return;
        }

        final String url = CrashConfig.getInstance().getLatencyUrl();
        if (TextUtils.isEmpty(url)) {
            uploading.set(false);
            return;
        }

        HttpRequest request = new HttpRequest(url, "POST");
        JSONArray arr = new JSONArray();

        // With COUNT 3 the array holds files[2], files[1] and files[0], in that order, from the
        // directory listing; a file whose content is not a JSON array is left out, making the
        // batch shorter.
        for (int i = 0; i < COUNT; ++i) {
            try {
                arr.put(new JSONArray(FileUtils
                        .readFile(files[COUNT - 1 - i])));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only the first COUNT listed files, the ones read above, are deleted.
        deleteFiles(Arrays.copyOf(files, Math.max(COUNT, 0)));

        JSONObject requestObject = new JSONObject();
        try {
            requestObject
                    .put("gameCd", CrashConfig.getInstance().getGameCode());
            requestObject.put("version",
                    CrashConfig.getInstance().getAppVersion());
            requestObject.put("deviceOs", "android");
            requestObject.put("deviceOsVer",
                    CrashConfig.getInstance().getOsVersion());
            requestObject.put("deviceModel", CrashConfig.getInstance()
                    .getDeviceModel());
            requestObject.put("geoLocation",
                    CrashConfig.getInstance().getGeoLocation());
            requestObject.put("city", CrashConfig.getInstance().getCity());
            requestObject.put("carrier", CrashConfig.getInstance().getCarrier());
            requestObject.put("ip", CrashConfig.getInstance().getIp());
            requestObject.put("userKey", CrashConfig.getInstance().getUserKey());
            requestObject.put("sdkVersion", "v1.1.2p1");
            requestObject.put("data", arr);
        } catch (JSONException e) {
            return;
        }

        // The callback clears uploading when the reply arrives, which lets the next event schedule
        // another batch.
        ReportNetworkCallback cb = new ReportNetworkCallback(this);
        request.sendJson(DeviceInfo.gzipCompress(requestObject.toString()), cb);
    }

    /**
     * Writes the report under the load directory, named by the current session id; nothing is
     * written when there is no session id.
     */
    public void saveLoadLog(JSONObject JSONObject) {
        String sessionId = CrashConfig.getInstance().getSessionId();
        if (!TextUtils.isEmpty(sessionId)) {
            FileUtils.writeJson(
                    new File(CrashConfig.getInstance().getContext()
                            .getFilesDir(), LOAD_DIR + sessionId), JSONObject);
        }
    }

    public void resendLoadLog() {
        // 이전에 load 전송 실패가 없었으면 아무것도 하지 않음
        if (retryPending == false) {
            return;
        }
        // 현재 세션에서 로그가 존재하면 전송 재시도
        String sessionId = CrashConfig.getInstance().getSessionId();
        if (!TextUtils.isEmpty(sessionId)) {
            String data = FileUtils.readFile(
                    new File(CrashConfig.getInstance().getContext()
                            .getFilesDir(), LOAD_DIR + sessionId));
            // A saved file that does not parse as JSON causes every saved load log to be deleted
            // instead of being resent.
            try {
                JSONObject dataObject = new JSONObject(data);
                uploadLoadLog(dataObject);
            } catch (JSONException e) {
                clearLoadLogs();
            }
        }
    }

    /**
     * Deletes every file in the load directory, not only this session's; a missing directory lists
     * as null and nothing happens.
     */
    private void clearLoadLogs() {
        final File[] loadFiles = new File(CrashConfig.getInstance()
                .getContext().getFilesDir(), LOAD_DIR).listFiles();

        if (loadFiles == null || loadFiles.length == 0) {
            return;
        }

        for (int i = 0; i < loadFiles.length; i++) {
            loadFiles[i].delete();
        }
    }

    /**
     * Splits the URL into protocol, host and path, and passes empty strings for the response
     * message, request data and response type.
     */
    public void recordUrlEvent(String method, URL url, long latency,
            long responseLength, long requestLength, int responseCode,
            final Exception exception) {
        recordNetworkEvent(url.getProtocol(), url.getHost(), url.getPath(),
                method, responseCode, "", latency, requestLength, responseLength,
                exception, "", "");
    }

    /**
     * Builds a fixed-order array: method, protocol, host, path, status or error code, an empty
     * string, latency, request and response lengths, carrier, Unix seconds, request data and
     * response type. Nothing is recorded without a session id, and only the file write and
     * scheduling depend on isEnabled.
     */
    public synchronized void recordNetworkEvent(String protocol, String host,
            String path, String method, int responseCode,
            String responseMessage, long latency, long requestLength, long responseLength,
            Exception exception, String requestData, String responseType) {
        String sessionId = CrashConfig.getInstance().getSessionId();
        if (!TextUtils.isEmpty(sessionId)) {
            if (latency >= MAX_LATENCY_MS) {
                return;
            }

            JSONArray array = new JSONArray();
            array.put(method);
            array.put(protocol);
            array.put(host);
            array.put(path);
            // An exception replaces the response code with the code listed for its canonical class
            // name in NetworkBreadcrumb.exceptionCodes, or with 1 when the class is not listed.
            if (exception != null) {
                final Integer exceptionCode = (Integer) NetworkBreadcrumb.exceptionCodes
                        .get(exception.getClass().getCanonicalName());
                if (exceptionCode != null) {
                    array.put(exceptionCode.intValue());
                } else {
                    array.put(1);
                }
            }
            else
            {
                array.put(responseCode);
            }

            array.put("");
            array.put(latency);
            array.put(requestLength);
            array.put(responseLength);
            array.put(CrashConfig.getInstance().getCarrier());
            array.put(CrashConfig.getInstance().getUnixTime());
            array.put(requestData);
            array.put(responseType);

            BreadcrumbRecorder.getInstance().leaveBreadcrumb(array,
                    BreadcrumbType.BREADCRUMB_NETWORK_EVENT);

            if (CrashConfig.getInstance().isEnabled() == false) {
                return;
            }

            // Session id s1 and index 7 give the file name s1.007; indexes above 999 just get more
            // digits.
            FileUtils.writeJsonArray(
                    new File(CrashConfig.getInstance().getContext()
                            .getFilesDir(), NETWORK_DIR + sessionId + "."
                            + String.format("%03d", fileIndex.getAndIncrement())), array);

            // Each scheduled upload starts a new Timer, and the uploading flag keeps this method
            // to one pending upload at a time.
            final ReportRetryTask rrt = new ReportRetryTask(this);
            if (!uploading.get()) {
                new Timer().schedule(rrt, retryDelayMs);
                uploading.set(true);
            }
        }
    }

    /**
     * Removes network record files whose names do not contain the current session id and keeps
     * this session's records for upload; does nothing without a session id or directory.
     */
    public void deleteOldNetworkLogs() {
        String sessionId = CrashConfig.getInstance().getSessionId();
        if (!TextUtils.isEmpty(sessionId)) {
            final File[] networkFiles = new File(CrashConfig.getInstance()
                    .getContext().getFilesDir(), NETWORK_DIR).listFiles();
            if (networkFiles == null) {
                return;
            }
            ArrayList<File> list = new ArrayList<File>();
            for (File f : networkFiles) {
                if (!f.getName().contains(sessionId)) {
                    list.add(f);
                }
            }
            if (list.size() == 0) {
                return;
            }
            deleteFiles(list.toArray(new File[list.size()]));
        }
    }

    /**
     * Returns null when the directory is missing or cannot be read, as File.listFiles does.
     */
    private File[] listNetworkLogs() {
        final File[] networkFiles = new File(CrashConfig.getInstance()
            .getContext().getFilesDir(), NETWORK_DIR).listFiles();

        return networkFiles;
    }

    /**
     * Delete results are not checked.
     */
    private void deleteFiles(final File[] files) {

        if (files == null || files.length == 0) {
            return;
        }

        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
    }

}
