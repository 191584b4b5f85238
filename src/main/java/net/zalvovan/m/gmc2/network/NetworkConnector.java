/*
 * HTTP connector that adds the fixed "version" and "module" headers to every request. Each
 * constructor passes its arguments to the HttpConnector base and then adds both headers. The
 * environment-based constructor also applies the socket and connection timeouts.
 */
package net.zalvovan.m.gmc2.network;

import net.zalvovan.m.common.HttpConnector;

import org.apache.http.client.methods.HttpUriRequest;

public class NetworkConnector extends HttpConnector
{
	/**
	 * Never assigned or read in this class; it stays null.
	 */
	protected HttpUriRequest request = null;
	
	public NetworkConnector(String url)
	{
		super(url);
		addHeader("version", "1.4.0_r1");
		addHeader("module", "common");
	}
	
	public NetworkConnector(String url, String method)
	{
		super(url, method);
		addHeader("version", "1.4.0_r1");
		addHeader("module", "common");
	}
	
	public NetworkConnector(String url, String method, String encoding)
	{
		super(url, method, encoding);
		addHeader("version", "1.4.0_r1");
		addHeader("module", "common");
	}
	
	public NetworkConnector(NetworkEnvironment environment)
	{
		super(environment.url, environment.method, environment.encoding);
		// The timeouts are applied only by this constructor; the others keep whatever defaults
		// HttpConnector uses.
		setSoTimeout(environment.soTimeout);
		setconnectionTimeout(environment.connectionTimeout);
		addHeader("version", "1.4.0_r1");
		addHeader("module", "common");
	}
}
