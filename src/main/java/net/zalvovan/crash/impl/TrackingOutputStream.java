/*
 * Wraps a request output stream, forwarding every write to the wrapped stream and feeding the
 * calling thread's breadcrumb. It adds byte counts and, from the first chunks, the request line
 * and Host header. Any IOException from the wrapped stream is reported to the breadcrumb and then
 * rethrown unchanged. A breadcrumb that was already reported is reset before new bytes are
 * counted, so one stream can track several requests in turn.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;
import android.util.Patterns;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TrackingOutputStream extends OutputStream {

    private final OutputStream wrapped;
    private NetworkBreadcrumb breadcrumb;

    private static Pattern urlPattern = Patterns.WEB_URL;

    private static Set httpMethods = new HashSet();
    static {
        httpMethods.add("GET");
        httpMethods.add("POST");
        httpMethods.add("HEAD");
        httpMethods.add("PUT");
        httpMethods.add("DELETE");
        httpMethods.add("TRACE");
        httpMethods.add("OPTIONS");
        httpMethods.add("CONNECT");
        httpMethods.add("PATCH");
    }

    public TrackingOutputStream(OutputStream wrapped) {
        this.wrapped = wrapped;

        // Bound once to the breadcrumb registered for the constructing thread; null means nothing
        // is tracked.
        this.breadcrumb = BreadcrumbRegistry.getInstance().get(Thread.currentThread().getId());
    }

    @Override
    public final void close() throws IOException {
        try {
            this.wrapped.close();
        } catch (IOException e) {

            if (null != this.breadcrumb) {
                this.breadcrumb.reportError(e);
            }

            throw e;
        }
    }

    @Override
    public final void flush() throws IOException {
        try {
            this.wrapped.flush();
        } catch (IOException e) {

            if (null != this.breadcrumb) {
                this.breadcrumb.reportError(e);
            }

            throw e;
        }
    }

    @Override
    public final void write(byte[] buffer) throws IOException {
        try {
            this.wrapped.write(buffer);

            // Counting and parsing happen only after the wrapped write succeeds, so bytes that
            // fail to write are not added to the request volume.
            if (this.breadcrumb != null) {
                this.resetBreadcrumb(this.breadcrumb);
                this.breadcrumb.addRequestVolume((long) buffer.length);

                if (!this.breadcrumb.isMethodSet()) {
                    // Decodes with the platform default charset; chunks are parsed only until a
                    // method has been set.
                    this.parseRequestHead(new String(buffer));
                }
            }

        } catch (IOException e) {

            if (null != this.breadcrumb) {
                this.breadcrumb.reportError(e);
            }

            throw e;
        }
    }

    @Override
    public final void write(byte[] buffer, int offset, int count) throws IOException {
        try {
            this.wrapped.write(buffer, offset, count);

            if (this.breadcrumb != null) {
                this.resetBreadcrumb(this.breadcrumb);
                this.breadcrumb.addRequestVolume((long) count);

                if (!this.breadcrumb.isMethodSet()) {
                    this.parseRequestHead(new String(buffer, offset, count));
                }
            }
        } catch (IOException e) {

            if (null != this.breadcrumb) {
                this.breadcrumb.reportError(e);
            }

            throw e;
        }
    }

    /**
     * Single bytes are forwarded and their errors reported, but they are not counted or parsed.
     */
    @Override
    public void write(int oneByte) throws IOException {
        try {
            this.wrapped.write(oneByte);
        } catch (IOException e) {

            if (null != this.breadcrumb) {
                this.breadcrumb.reportError(e);
            }

            throw e;
        }
    }

    private void parseRequestHead(String req) {
        String[] lines = req.split("\\r\\n");
        String[] headers = lines[0].split("\\s+");

        for (int i=0; i<headers.length; ++i) {
            // Any token on the first line that names a method sets it, not only the first token;
            // CONNECT also forces the protocol to http.
            if (this.httpMethods.contains(headers[i])) {
                this.breadcrumb.setMethod(headers[i]);
                if (this.breadcrumb.getMethod().equals("CONNECT")) {
                    this.breadcrumb.setProtocol("http");
                }
            }

            // Only the second token is read as the target, and a query string is cut off at the
            // first question mark.
            if (i == 1 && !this.breadcrumb.isUrlParsed()) {
                if (headers[i].toLowerCase().startsWith("http")) {
                    this.breadcrumb.parseUrl(headers[i]);
                } else {
                    String[] parts = headers[i].split("\\?");
                    this.breadcrumb.setPath(parts[0]);
                }
            }
        }

        // When the URL was not parsed, the host comes from the first Host header line in which the
        // web URL pattern finds a match.
        if (!this.breadcrumb.isUrlParsed()) {
            for (int i = 1; i < lines.length; ++i) {
                if (lines[i].toLowerCase().startsWith("host:")) {
                    Matcher m = this.urlPattern.matcher(lines[i]);
                    if (m.find()) {
                        String host = m.group();
                        this.breadcrumb.setHost(host);
                        break;
                    }
                }
            }
        }

        // If the breadcrumb still has no method after parsing, it and its registry entry are
        // dropped, so later writes on this stream are not tracked.
        if (TextUtils.isEmpty(this.breadcrumb.getMethod())) {
            BreadcrumbRegistry.getInstance().unregister(Thread.currentThread().getId());
            this.breadcrumb = null;
        }
    }

    /**
     * For reuse after a report, flags, text, volumes and response code return to their initial
     * state. Protocol, host, path and method stay until the next parse overwrites them.
     */
    private void resetBreadcrumb(NetworkBreadcrumb breadcrumb) {
        if (breadcrumb.isReported()) {
            breadcrumb.setUrlParsed(false);
            breadcrumb.setMethodSet(false);
            breadcrumb.setCancelled(false);
            breadcrumb.setLogDisabled(false);
            breadcrumb.clearCapturedText();
            breadcrumb.setRequestVolume(0L);
            breadcrumb.setResponseVolume(0L);
            breadcrumb.setReported(false);
            breadcrumb.resetTimings();
            breadcrumb.setResponseCode(200);
            // Must follow resetTimings, because setStartTime only stores a value while the start
            // is zero.
            breadcrumb.setStartTime(System.currentTimeMillis());
        }
    }
}
