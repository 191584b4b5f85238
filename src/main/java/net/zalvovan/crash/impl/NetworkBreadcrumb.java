/*
 * Records one HTTP request as a breadcrumb: URL parts, method, timings, byte counts, DNS data and
 * outcome. These are filled in from a connection, a URL string or parsed request bytes. The timing
 * setters keep the first value written, and latency is derived once both ends are known.
 * reportError turns an exception into a numeric error code, passes the fields to CrashLogReporter,
 * removes the current thread's registry entry, logs a text block and marks the breadcrumb
 * reported. Once reported, it ignores further reports and response bytes until the flag is
 * cleared.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

class NetworkBreadcrumb {
    private String protocol;
    private String host;
    private String path;
    private String remoteAddress;
    private String serverAddress;
    /**
     * Stays 200 unless it is set, or replaced by an error code in reportError;
     * TrackingOutputStream's resetBreadcrumb restores 200 for the next request.
     */
    private int responseCode = 200;
    private String responseMessage;
    private long startTime;
    private long endTime;
    /**
     * Derived in setEndTime as end minus start, and forced to 0 when reportError handles an
     * exception.
     */
    private long latency;
    private long requestVolume = 0L;
    private long responseVolume = 0L;
    private String dnsCName = "";
    private String dnsARecord = "";
    private boolean cancelled = false;
    private boolean logDisabled = false;
    /**
     * Set at the end of reportError; while it is true, reportError returns early and
     * addResponseVolume ignores bytes.
     */
    private boolean reported = false;
    private boolean persisted = false;


    private String networkKind;
    private String loggingTime = "";

    private String method;

    /**
     * Collects text passed to appendCapturedText while logging is enabled; it is cleared when the
     * breadcrumb is reused.
     */
    private StringBuilder capturedText = new StringBuilder();
    /**
     * True when protocol, host and path came from a URL; TrackingOutputStream then skips reading
     * them from the request line and the Host header.
     */
    private boolean urlParsed = false;
    /**
     * Set by setMethod; while it is true, TrackingOutputStream stops parsing written bytes as a
     * request head.
     */
    private boolean methodSet = false;

    // Maps exception class names to the error codes reported instead of an HTTP response code
    public static Map exceptionCodes = new HashMap();
    static {
        // Lookups use the exact canonical class name, so a subclass that is not listed gets code 1
        // in reportError rather than its parent's code.
        exceptionCodes.put("java.lang.Exception", 2);
        exceptionCodes.put("java.io.IOException", 3);
        exceptionCodes.put("java.net.HttpRetryException", 4);
        exceptionCodes.put("java.io.InterruptedIOException", 5);
        exceptionCodes.put("java.net.SocketTimeoutException", 6);
        exceptionCodes.put("java.net.MalformedURLException", 7);
        exceptionCodes.put("java.net.ProtocolException", 8);
        exceptionCodes.put("java.net.SocketException", 9);
        exceptionCodes.put("java.net.BindException", 10);
        exceptionCodes.put("java.net.ConnectException", 11);
        exceptionCodes.put("java.net.NoRouteToHostException", 12);
        exceptionCodes.put("java.net.PortUnreachableException", 13);
        exceptionCodes.put("java.net.UnknownHostException", 14);
        exceptionCodes.put("java.net.UnknownServiceException", 15);
        exceptionCodes.put("java.net.URISyntaxException", 16);
        exceptionCodes.put("javax.net.ssl.SSLException", 17);
        exceptionCodes.put("javax.net.ssl.SSLHandshakeException", 18);
        exceptionCodes.put("javax.net.ssl.SSLKeyException", 19);
        exceptionCodes.put("javax.net.ssl.SSLPeerUnverifiedException", 20);
        exceptionCodes.put("javax.net.ssl.SSLProtocolException", 21);
        exceptionCodes.put("java.security.GeneralSecurityException", 22);
        exceptionCodes.put("java.security.DigestException", 23);
        exceptionCodes.put("java.security.InvalidAlgorithmParameterException", 24);
        exceptionCodes.put("java.security.KeyException", 25);
        exceptionCodes.put("java.security.InvalidKeyException", 26);
        exceptionCodes.put("java.security.KeyManagementException", 27);
        exceptionCodes.put("java.security.KeyStoreException", 28);
        exceptionCodes.put("java.security.NoSuchAlgorithmException", 29);
        exceptionCodes.put("java.security.NoSuchProviderException", 30);
        exceptionCodes.put("java.security.SignatureException", 31);
        exceptionCodes.put("java.security.UnrecoverableEntryException", 32);
        exceptionCodes.put("java.security.UnrecoverableKeyException", 33);
        exceptionCodes.put("java.security.cert.CertificateEncodingException", 34);
        exceptionCodes.put("java.security.cert.CertificateException", 35);
        exceptionCodes.put("java.security.cert.CertificateExpiredException", 36);
        exceptionCodes.put("java.security.cert.CertificateNotYetValidException", 37);
        exceptionCodes.put("java.security.cert.CertificateParsingException", 38);
        exceptionCodes.put("java.security.cert.CertificateRevokedException", 39);
        exceptionCodes.put("java.security.cert.CertPathBuilderException", 40);
        exceptionCodes.put("java.security.cert.CertPathValidatorException", 41);
        exceptionCodes.put("java.security.cert.CertStoreException", 42);
        exceptionCodes.put("java.security.cert.CRLException", 43);
    }

    /**
     * Formats logging timestamps in GMT with milliseconds and a numeric zone offset, using the US
     * locale so the output does not follow the device locale.
     */
    private static DateFormat dateFormat;
    static {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public NetworkBreadcrumb() {}

    /**
     * Copies protocol, host, path and method from the connection, but methodSet stays false, so
     * request-head parsing still runs. With a null URL, everything stays unset and urlParsed stays
     * false.
     */
    public NetworkBreadcrumb(HttpURLConnection connection) {
        URL url = connection.getURL();
        if (url != null) {
            this.protocol = url.getProtocol();
            this.host = url.getHost();
            this.path = url.getPath();
            this.method = connection.getRequestMethod();
            this.urlParsed = true;
        }
    }

    /**
     * Same as the HttpURLConnection constructor, for an HTTPS connection.
     */
    public NetworkBreadcrumb(HttpsURLConnection connection) {
        URL url = connection.getURL();
        if (url != null) {
            this.protocol = url.getProtocol();
            this.host = url.getHost();
            this.path = url.getPath();
            this.method = connection.getRequestMethod();
            this.urlParsed = true;
        }
    }

    /**
     * A malformed string is swallowed and leaves the previous protocol, host, path and urlParsed
     * untouched; the method is never changed here.
     */
    public void parseUrl(String urlStr) {
        try {
            URL url = new URL(urlStr);
            this.protocol = url.getProtocol();
            this.host = url.getHost();
            this.path = url.getPath();
            this.urlParsed = true;
        } catch (MalformedURLException e) {

        }
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
        this.methodSet = true;
    }

    /**
     * Returns the request host.
     */
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Only the first nonzero start is kept; resetTimings must zero it before a new start can be
     * recorded.
     */
    public void setStartTime(long startTime) {
        if (this.startTime == 0) {
            this.startTime = startTime;
        }
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * The end time is stored only once. Latency is computed from the argument, not the stored end,
     * the first time a start exists while latency is 0. For example, start 1000 and end 1250 give
     * latency 250, and later calls change neither value.
     */
    public void setEndTime(long endTime) {
        if (this.endTime == 0) {
            this.endTime = endTime;
        }

        if (this.startTime != 0 && this.latency == 0) {
            this.latency = endTime - this.startTime;
        }
    }

    /**
     * Zeroes all three so that setStartTime and setEndTime accept new values.
     */
    public void resetTimings()
    {
        this.startTime = 0L;
        this.endTime = 0L;
        this.latency = 0L;
    }

    public void setRequestVolume(long requestVolume) {
        this.requestVolume = requestVolume;
    }

    public void addRequestVolume(long len) {
        this.requestVolume += len;
    }

    public long getResponseVolume() {
        return responseVolume;
    }

    /**
     * Negative values are ignored, so -1 leaves the previous count in place.
     */
    public void setResponseVolume(long responseVolume) {
        if (0 <= responseVolume) {
            this.responseVolume = responseVolume;
        }
    }

    /**
     * Bytes that arrive after the breadcrumb was reported are not counted.
     */
    public void addResponseVolume(long len) {
        if (!reported) {
            this.responseVolume += len;
        }
    }

    public String getDnsCName() {
        return dnsCName;
    }

    public void setDnsCName(String dnsCName) {
        this.dnsCName = dnsCName;
    }

    public String getDnsARecord() {
        return dnsARecord;
    }

    public void setDnsARecord(String dnsARecord) {
        this.dnsARecord = dnsARecord;
    }

    public String getNetworkKind() {
        return networkKind;
    }

    public void setNetworkKind(String networkKind) {
        this.networkKind = networkKind;
    }

    public boolean isUrlParsed() {
        return urlParsed;
    }

    public void setUrlParsed(boolean urlParsed) {
        this.urlParsed = urlParsed;
    }

    public boolean isMethodSet() {
        return methodSet;
    }

    public void setMethodSet(boolean methodSet) {
        this.methodSet = methodSet;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isLogDisabled() {
        return logDisabled;
    }

    public void setLogDisabled(boolean logDisabled) {
        this.logDisabled = logDisabled;
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public String getLoggingTime() {
        return loggingTime;
    }

    /**
     * Stamps the current time; reportError calls this first, even when it then returns without
     * reporting.
     */
    public void updateLoggingTime() {
        this.loggingTime = dateFormat.format(new Date());
    }

    public boolean isPersisted() {
        return persisted;
    }

    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    /**
     * Null or empty text, and any text while logging is disabled, is dropped.
     */
    public void appendCapturedText(String text) {
        if (!TextUtils.isEmpty(text) && !this.isLogDisabled()) {
            this.capturedText.append(text);
        }
    }

    public void clearCapturedText() {
        this.capturedText.setLength(0);
    }

    public String getCapturedText() {
        return this.capturedText.toString();
    }

    /**
     * True only when host equals the host of the configured latency URL, so requests to that
     * endpoint are not reported. An empty host, an empty config value or a malformed URL gives
     * false.
     */
    private boolean isSelfHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            try {
                String latencyUrl = CrashConfig.getInstance().getLatencyUrl();
                if (!TextUtils.isEmpty(latencyUrl)) {
                    URL latencyURL = new URL(latencyUrl);
                    String hostname = latencyURL.getHost();
                    if (hostname.equals(host)) {
                        return true;
                    }
                }
            } catch (MalformedURLException e) {
                return false;
            }
        }

        return false;
    }

    public void reportError(Exception e) {
        this.updateLoggingTime();

        // Already-reported breadcrumbs and requests to the latency host produce no report, no log
        // and no registry removal.
        if (reported || isSelfHost(host)) {
            return;
        }
        if (e != null) {
            // With an exception, a breadcrumb that lacks protocol, host, path or method is dropped
            // silently and stays unreported, so a later call can still report it.
            if (TextUtils.isEmpty(protocol)
                    || TextUtils.isEmpty(host)
                    || TextUtils.isEmpty(path)
                    || TextUtils.isEmpty(method)) {
                return;
            }

            // For example, a SocketTimeoutException yields 6, and an exception class not in the
            // table yields 1.
            String className = e.getClass().getCanonicalName();
            Integer errorCode = (Integer)exceptionCodes.get(className);
            if (errorCode != null) {
                this.responseCode = errorCode.intValue();
            } else {
                this.responseCode = 1;
            }

            // A failed request reports zero latency, whatever timings were measured.
            this.latency = 0;
        }

        // Without an exception, the stored response code (possibly the default 200) and the
        // measured latency are passed through unchanged.
        CrashLogReporter.getInstance().recordNetworkEvent(
                this.protocol,
                this.host,
                this.path,
                this.method,
                this.responseCode,
                this.responseMessage,
                this.latency,
                this.requestVolume,
                this.responseVolume,
                e,
                this.dnsCName,
                this.dnsARecord);

        // Removes the entry for the calling thread, which is the registering thread only if the
        // report runs on that same thread.
        BreadcrumbRegistry.getInstance().unregister(Thread.currentThread().getId());

        // The block uses the values after the error-code and latency changes above, so it matches
        // what was recorded.
        StringBuffer msg = new StringBuffer();
        msg.append("========================NETWORK BREADCRUMB START========================\n");
        msg.append("request protocol : " + this.protocol + "\n");
        msg.append("request domain : " + this.host + "\n");
        msg.append("request path param : " + this.path + "\n");
        msg.append("request method : " + this.method + "\n");
        msg.append("DNS CName : " + this.dnsCName + "\n");
        msg.append("DNS ARecord : " + this.dnsARecord + "\n");
        msg.append("response code : " + this.responseCode + "\n");
        msg.append("response message : " + this.responseMessage + "\n");
        msg.append("latency value : " + this.latency + "\n");
        msg.append("request Volume : " + this.requestVolume + "\n");
        msg.append("response Volume : " + this.responseVolume + "\n");
        msg.append("network kind : " + this.networkKind + "\n");
        msg.append("logging time : " + this.loggingTime + "\n");
        msg.append("========================NETWORK BREADCRUMB END========================");

        Logger.log(msg.toString());

        // Set last, so an exception thrown by the steps above leaves the breadcrumb reportable
        // again.
        this.reported = true;
    }
}
