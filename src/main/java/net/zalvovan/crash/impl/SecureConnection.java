/*
 * Stands in for an HttpsURLConnection so that its activity lands in the NetworkBreadcrumb that
 * BreadcrumbRegistry keeps for the calling thread. The constructor reuses that thread's breadcrumb
 * or registers a new one, which a MonitoredInputStream built later on the same thread finds under
 * the same id. Settings and queries are forwarded to the wrapped connection. connect,
 * getInputStream, getOutputStream, getResponseCode and setRequestMethod report a failure and
 * rethrow it, while getPermission, getResponseMessage, setDoInput and setDoOutput report it and
 * return null or do nothing. getContent without arguments only prints the failure and returns
 * null.
 */
package net.zalvovan.crash.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps a platform HTTPS connection and forwards nearly every call to it. IO failures are
 * reported to the thread's breadcrumb and then rethrown to the caller, except in
 * getResponseMessage, which returns null.
 */
class SecureConnection extends HttpsURLConnection {

	/**
	 * Overridden methods read and write settings here, not in the fields inherited from the
	 * superclass.
	 */
	private HttpsURLConnection connection;
	/**
	 * Never null after the constructor, since one is created whenever the thread has none
	 * registered.
	 */
	private NetworkBreadcrumb tracker;
	
	public SecureConnection(HttpsURLConnection connection) {
		// The superclass requires a URL, so the wrapped connection's URL is passed; connection
		// must not be null.
		super(connection.getURL());
		this.connection = connection;
		this.tracker = BreadcrumbRegistry.getInstance().get(Thread.currentThread().getId());
		if(null == tracker)
		{
			// The new breadcrumb is built from the connection and registered under this thread's
			// id, so a MonitoredInputStream created later on this thread picks it up.
			tracker = new NetworkBreadcrumb(connection);
			BreadcrumbRegistry.getInstance().register(Thread.currentThread().getId(), tracker);
			// The network kind is recorded only for a newly created breadcrumb; a reused one keeps
			// its own value.
			String networkKind = NetworkMonitor.getInstance().getNetworkKind();
			tracker.setNetworkKind(networkKind);
		}
	}

	@Override
	public final void connect() throws IOException {
		
		try
		{
			connection.connect();
		} catch (IOException e)
		{
			// The stack trace is printed before reporting, and the same exception is rethrown so
			// callers see the original failure.
			e.printStackTrace();
			
			if(null != tracker)
				tracker.reportError(e);
			throw e;
		}
	}

	@Override
	public final void disconnect() {
		connection.disconnect();
	}

	@Override
	public final boolean getAllowUserInteraction() {
		return connection.getAllowUserInteraction();
	}

	@Override
	public final void setAllowUserInteraction(boolean newValue) {
		connection.setAllowUserInteraction(newValue);
		
	}

	@Override
	public final Object getContent() {
		
		try
		{
			// A failure here is printed but not passed to the breadcrumb, and null is returned
			// instead of a throw.
			return connection.getContent();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
		
	}

	@Override
	public final Object getContent(Class[] types) {
		
		try
		{
			return connection.getContent();
		} catch (IOException e)
		{
			e.printStackTrace();
			if(null != tracker)
				tracker.reportError(e);
		}
		return null;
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
		try
		{
			// An IOException is reported and swallowed, so callers get null instead of a throw.
			return connection.getPermission();
		} catch (IOException e)
		{
			if(null != tracker)
				tracker.reportError(e);
			e.printStackTrace();
		}
		return null;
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
	public final void setDefaultUseCaches(boolean newValue) {
		connection.setDefaultUseCaches(newValue);
	}

	@Override
	public final void setDoInput(boolean newValue) {
		try
		{
			// URLConnection throws IllegalStateException once connected; here it is reported and
			// dropped, so a late call leaves the setting unchanged.
			connection.setDoInput(newValue);
		} catch (IllegalStateException e)
		{
			if(null != tracker)
				tracker.reportError(e);
			e.printStackTrace();
		}
	}

	@Override
	public final void setDoOutput(boolean newValue) {
		try
		{
			// Same as setDoInput: a call made after connecting is reported and ignored.
			connection.setDoOutput(newValue);
		} catch (IllegalStateException e)
		{
			if(null != tracker)
				tracker.reportError(e);
			e.printStackTrace();
		}
	}

	@Override
	public final void setIfModifiedSince(long newValue) {
		connection.setIfModifiedSince(newValue);
	}

	@Override
	public final void setRequestProperty(String field, String newValue) {
		connection.setRequestProperty(field, newValue);
	}

	@Override
	public final void setUseCaches(boolean newValue) {
		connection.setUseCaches(newValue);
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
		// Delegating toString, equals and hashCode makes the wrapper print and hash like the
		// wrapped connection, and equal whatever it equals.
		return connection.toString();
	}

	@Override
	public final InputStream getErrorStream() {
		return connection.getErrorStream();
	}

	@Override
	public final boolean usingProxy() {
		return connection.usingProxy();
	}

	/**
	 * An unknown host is rethrown as a new exception that keeps only the message; other IO
	 * failures are rethrown as they are.
	 */
	@Override
	public final InputStream getInputStream() throws IOException {
		
		try
		{
			// The wrapped connection's stream is returned as it is.
			return connection.getInputStream();
		}
		catch(UnknownHostException ue)
		{
			if(null != tracker)
				tracker.reportError(ue);
			throw new UnknownHostException(ue.getMessage());
		}
		catch(IOException ioe)
		{
			if(null != tracker)
				tracker.reportError(ioe);
			throw ioe;
		}
	}

	@Override
	public final OutputStream getOutputStream() throws IOException {
		
		try
		{
			return connection.getOutputStream();
		} catch (IOException e) {
			if(null != tracker)
				tracker.reportError(e);
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public final String getRequestMethod() {
		return connection.getRequestMethod();
	}

	@Override
	public final int getResponseCode() throws IOException {
		
		try
		{
			// HttpURLConnection connects and reads the status line here if that has not happened
			// yet, so network failures can first appear at this call.
			return connection.getResponseCode();
		} catch (IOException e)
		{
			e.printStackTrace();
			if(null != tracker)
				tracker.reportError(e);
			throw e;
		}
	}

	@Override
	public final String getResponseMessage() {
		try
		{
			// Unlike getResponseCode, a failure is reported and swallowed, and callers get null.
			return connection.getResponseMessage();
		} catch (IOException e)
		{
			if(null != tracker)
				tracker.reportError(e);
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public final void setRequestMethod(String method) throws ProtocolException {
		try
		{
			// Either exception is printed, reported and rethrown unchanged.
			connection.setRequestMethod(method);
		} catch (ProtocolException e)
		{
			e.printStackTrace();
			
			if(null != tracker)
				tracker.reportError(e);
			throw e;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			if(null != tracker)
				tracker.reportError(e);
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
	public final boolean equals(Object object) {
		return connection.equals(object);
	}

	@Override
	public final int hashCode() {
		return connection.hashCode();
	}

	@Override
	public final String getCipherSuite() {
		return connection.getCipherSuite();
	}

	@Override
	public final Certificate[] getLocalCertificates() {
		return connection.getLocalCertificates();
	}

	@Override
	public final Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
		// SSLPeerUnverifiedException from here and from getPeerPrincipal passes straight through
		// without reaching the breadcrumb.
		return connection.getServerCertificates();
	}
	
	/**
	 * Sets the factory, wrapped in a TlsSocketFactory, on the wrapped connection, which is also
	 * where getSSLSocketFactory reads from.
	 */
	@Override
	public final void setSSLSocketFactory(SSLSocketFactory socketFactory)
	{
		connection.setSSLSocketFactory(new TlsSocketFactory(socketFactory));
	}

	@Override
	public final Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
		return connection.getPeerPrincipal();
	}

	@Override
	public final Principal getLocalPrincipal() {
		return connection.getLocalPrincipal();
	}

	@Override
	public final void setHostnameVerifier(HostnameVerifier v) {
		connection.setHostnameVerifier(v);
	}

	@Override
	public final HostnameVerifier getHostnameVerifier() {
		return connection.getHostnameVerifier();
	}

	@Override
	public final SSLSocketFactory getSSLSocketFactory() {
		// After setSSLSocketFactory this is the TlsSocketFactory wrapper, not the factory that was
		// passed in.
		return connection.getSSLSocketFactory();
	}

}
