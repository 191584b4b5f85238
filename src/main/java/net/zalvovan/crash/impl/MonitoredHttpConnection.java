/*
 * Wraps an HttpURLConnection so that failures during a request are recorded on a network
 * breadcrumb while the caller keeps working with an ordinary HttpURLConnection. Every overridden
 * method forwards to the wrapped connection, which holds the request state those methods read and
 * change; the superclass receives only the URL. The breadcrumb is shared per thread through
 * BreadcrumbRegistry, so wrappers made on one thread report into the same object. Methods that can
 * fail either report and rethrow (connect, the streams, the response code, the request method) or
 * report and swallow the error, returning null or leaving a setting unchanged.
 */
package net.zalvovan.crash.impl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.Permission;
import java.util.Map;

/**
 * HttpURLConnection Wrapper class for monitoring network requests<br>
 * This class wraps HttpURLConnection and reports connection errors to the network breadcrumb of the current thread.
 */
final class MonitoredHttpConnection extends HttpURLConnection {
    private HttpURLConnection connection;
    /**
     * Belongs to the thread that constructed this wrapper, not to whichever thread later uses it.
     */
    private NetworkBreadcrumb transaction;

    /**
     * Constructs MonitoredHttpConnection object
     * @param connection HttpURLConnection that is wrapped by this
     */
    public MonitoredHttpConnection(HttpURLConnection connection) {
        // The superclass gets only the URL; method, headers, timeouts and connection state live in
        // the wrapped connection.
        super(connection.getURL());

        this.connection = connection;
        // The breadcrumb is keyed by the constructing thread's id, so a second wrapper on the same
        // thread reuses the existing one and does not reset its network kind.
        this.transaction = BreadcrumbRegistry.getInstance().get(Thread.currentThread().getId());

        // Only the first wrapper on a thread creates and registers a breadcrumb, and only then is
        // the current network kind recorded on it.
        if (this.transaction == null) {
            this.transaction = new NetworkBreadcrumb(connection);
            BreadcrumbRegistry.getInstance().register(Thread.currentThread().getId(), this.transaction);
            this.transaction.setNetworkKind(NetworkMonitor.getInstance().getNetworkKind());
        }
    }

    /**
     * Connects HttpURLConnection and reports exceptions
     *
     * @throws UnknownHostException if wrong url or etc
     * @throws IOException any I/O exceptions
     */
    @Override
    public final void connect() throws IOException {
        try {
            // The UnknownHostException handler comes first because it extends IOException, and
            // Java rejects a subclass catch placed after its superclass.
            connection.connect();
        } catch (UnknownHostException e) {
            // 요청을 만들 수 없을 경우
            if (transaction != null)
                transaction.reportError(e);

            // A new exception carrying only the message is thrown, so its stack trace starts here
            // and the original is not attached as cause.
            throw new UnknownHostException(e.getMessage());
        } catch (IOException e) {
            // IO exceptions가 발생했을 경우
            if (transaction != null)
                transaction.reportError(e);

            // The original exception is rethrown so callers can catch the specific type.
            throw e;
        }
    }

    /**
     * Disconnects HttpURLConnection object
     */
    @Override
    public final void disconnect() {
        // Disconnecting leaves the breadcrumb in the registry, so it stays shared with later
        // wrappers on this thread.
        connection.disconnect();
    }

    @Override
    public final boolean getAllowUserInteraction() {
        return connection.getAllowUserInteraction();
    }

    @Override
    public final void setAllowUserInteraction(boolean allowuserinteraction) {
        connection.setAllowUserInteraction(allowuserinteraction);
    }

    /**
     * Gets HttpURLConnection content and handle exception
     * @return Returns HttpURLConnection content
     */
    @Override
    public final Object getContent() {
        // On IOException the error is reported and printed, and null is returned instead of
        // throwing.
        Object content = null;

        try {
            content = connection.getContent();
        } catch (IOException e) {
            if (transaction != null)
                transaction.reportError(e);

            e.printStackTrace();
        }

        return content;
    }

    @Override
    public final Object getContent(Class[] types) {
        // Failures here are printed and return null but, unlike getContent(), are not reported to
        // the breadcrumb.
        Object content = null;

        try {
            content = connection.getContent(types);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return content;
    }

    @Override
    public final String getContentEncoding() {
        return connection.getContentEncoding();
    }

    @Override
    public final int getContentLength() {
        return connection.getContentLength();
    }

    @Override
    public final String getContentType() {
        return connection.getContentType();
    }

    @Override
    public final long getDate() {
        return connection.getDate();
    }

    @Override
    public final boolean getDefaultUseCaches() {
        return connection.getDefaultUseCaches();
    }

    @Override
    public final boolean getDoInput() {
        return connection.getDoInput();
    }

    @Override
    public final boolean getDoOutput() {
        return connection.getDoOutput();
    }

    @Override
    public final long getExpiration() {
        return connection.getExpiration();
    }

    @Override
    public final String getHeaderField(int pos) {
        // Header lookups read the wrapped connection directly and make no breadcrumb report.
        return connection.getHeaderField(pos);
    }

    @Override
    public final Map getHeaderFields() {
        return connection.getHeaderFields();
    }

    @Override
    public final Map getRequestProperties() {
        return connection.getRequestProperties();
    }

    @Override
    public final void addRequestProperty(String field, String newValue) {
        connection.addRequestProperty(field, newValue);
    }

    @Override
    public final String getHeaderField(String key) {
        return connection.getHeaderField(key);
    }

    @Override
    public final long getHeaderFieldDate(String field, long defaultValue) {
        return connection.getHeaderFieldDate(field, defaultValue);
    }

    @Override
    public final int getHeaderFieldInt(String field, int defaultValue) {
        return connection.getHeaderFieldInt(field, defaultValue);
    }

    @Override
    public final String getHeaderFieldKey(int posn) {
        return connection.getHeaderFieldKey(posn);
    }

    @Override
    public final long getIfModifiedSince() {
        return connection.getIfModifiedSince();
    }

    @Override
    public final long getLastModified() {
        return connection.getLastModified();
    }

    @Override
    public final Permission getPermission() {
        // Returns null after reporting when the wrapped connection cannot build the permission.
        Permission result = null;

        try {
            result = connection.getPermission();
        } catch (IOException e) {
            if (transaction != null)
                transaction.reportError(e);

            e.printStackTrace();
        }

        return result;
    }

    @Override
    public final String getRequestProperty(String field) {
        return connection.getRequestProperty(field);
    }

    @Override
    public final URL getURL() {
        return connection.getURL();
    }

    @Override
    public final boolean getUseCaches() {
        return connection.getUseCaches();
    }

    @Override
    public final void setDefaultUseCaches(boolean defaultusecaches) {
        connection.setDefaultUseCaches(defaultusecaches);
    }

    @Override
    public final void setDoInput(boolean doinput) {
        // IllegalStateException, which HttpURLConnection raises once already connected, is
        // reported and swallowed, so a late call leaves the setting unchanged without the caller
        // knowing.
        try {
            connection.setDoInput(doinput);
        } catch (IllegalStateException e) {
            if (transaction != null)
                transaction.reportError(e);

            e.printStackTrace();
        }
    }

    @Override
    public final void setDoOutput(boolean dooutput) {
        // Same handling as setDoInput: reported, printed and not rethrown.
        try {
            connection.setDoOutput(dooutput);
        } catch (IllegalStateException e) {
            if (transaction != null)
                transaction.reportError(e);

            e.printStackTrace();
        }
    }

    @Override
    public final void setIfModifiedSince(long ifmodifiedsince) {
        connection.setIfModifiedSince(ifmodifiedsince);
    }

    @Override
    public final void setRequestProperty(String field, String newValue) {
        connection.setRequestProperty(field, newValue);
    }

    @Override
    public final void setUseCaches(boolean usecaches) {
        connection.setUseCaches(usecaches);
    }

    @Override
    public final void setConnectTimeout(int timeoutMillis) {
        connection.setConnectTimeout(timeoutMillis);
    }

    @Override
    public final int getConnectTimeout() {
        return connection.getConnectTimeout();
    }

    @Override
    public final void setReadTimeout(int timeoutMillis) {
        connection.setReadTimeout(timeoutMillis);
    }

    @Override
    public final int getReadTimeout() {
        return connection.getReadTimeout();
    }

    @Override
    public final String toString() {
        // Forwards to the wrapped connection, so logs show its description rather than this
        // wrapper's.
        return connection.toString();
    }

    @Override
    public final InputStream getErrorStream() {
        // Gives the error body of the wrapped connection; no breadcrumb report is made here.
        return connection.getErrorStream();
    }

    @Override
    public final boolean usingProxy() {
        return connection.usingProxy();
    }

    /**
     * Gets HttpURLConnection input stream and reports unknown host and missing resource errors
     *
     * @return Returns HttpURLConnection input stream
     * @throws UnknownHostException if wrong url or etc
     * @throws IOException if the requested resource was not found
     */
    @Override
    public final InputStream getInputStream() throws IOException {
        try {
            // Only unknown-host and not-found errors are reported; any other IOException passes to
            // the caller unreported.
            return connection.getInputStream();
        } catch (UnknownHostException e) {
            // 요청을 만들 수 없을 경우
            if (transaction != null)
                transaction.reportError(e);

            // Rethrown as a fresh exception with the same message and no cause, as in connect.
            throw new UnknownHostException(e.getMessage());
        } catch (FileNotFoundException e) {
            if (transaction != null)
                transaction.reportError(e);

            // A not-found error is rethrown as FileNotFoundException.
            throw e;
        }
    }

    @Override
    public final OutputStream getOutputStream() throws IOException {
        OutputStream ret = null;

        try {
            // Every IOException is reported and rethrown unchanged, so callers see the same type
            // they would without the wrapper.
            ret = connection.getOutputStream();
        } catch (IOException e) {
            if (transaction != null)
                transaction.reportError(e);
            throw e;
        }

        return ret;
    }

    @Override
    public final String getRequestMethod() {
        return connection.getRequestMethod();
    }

    @Override
    public final int getResponseCode() throws IOException {
        // An IOException is reported and then rethrown to the caller.
        int ret = -1;

        try {
            // ret starts at -1 but is only returned after a successful call, since a failure
            // rethrows.
            ret = connection.getResponseCode();
        } catch (IOException e) {
            if (transaction != null)
                transaction.reportError(e);
            throw e;
        }

        return ret;
    }

    /**
     * Gets HttpURLConnection return message but handle exception
     * @return Returns HttpURLConnection return message
     */
    @Override
    public final String getResponseMessage() {
        // Unlike getResponseCode, failures are reported but not rethrown; null then stands for a
        // failed read.
        String ret = null;

        try {
            ret = connection.getResponseMessage();
        } catch (IOException e) {
            if (transaction != null)
                transaction.reportError(e);
        }

        return ret;
    }

    @Override
    public final void setRequestMethod(String method) throws ProtocolException {
        // Invalid methods and late calls are reported and then rethrown to the caller.
        try {
            connection.setRequestMethod(method);
        } catch (ProtocolException e) {
            if (transaction != null)
                transaction.reportError(e);
            throw e;
        } catch (IllegalStateException e) {
            if (transaction != null)
                transaction.reportError(e);
            throw e;
        }
    }

    @Override
    public final boolean getInstanceFollowRedirects() {
        return connection.getInstanceFollowRedirects();
    }

    @Override
    public final void setInstanceFollowRedirects(boolean followRedirects) {
        connection.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public final void setFixedLengthStreamingMode(int contentLength) {
        connection.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public final void setChunkedStreamingMode(int chunkLength) {
        connection.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality and hash code both come from the wrapped connection, so a wrapper hashes the
        // same as the connection it holds.
        return connection.equals(obj);
    }

    @Override
    public final int hashCode() {
        return connection.hashCode();
    }
}
