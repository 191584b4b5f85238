/*
 * Holds the request settings that NetworkConnector reads. Constructors fill any values not given
 * with POST, UTF-8 and 10000 for both the read and the connect timeout. The fields are public and
 * can be changed before the object is used.
 */
package net.zalvovan.m.community.impl.network;

public class NetworkEnvironment {
	public String url;
	public String method;
	public String encoding;
	public int soTimeout;
	public int connectionTimeout;
	
	public NetworkEnvironment(String url) {
		this.url = url;
		this.method = "POST";
		this.encoding = "UTF-8";
		this.soTimeout = 10000;
		this.connectionTimeout = 10000;
	}
	
	public NetworkEnvironment(String url, String method) {
		this.url = url;
		this.method = method;
		this.encoding = "UTF-8";
 		this.soTimeout = 10000;
		this.connectionTimeout = 10000;
	}
	
	public NetworkEnvironment(String url, String method, String encoding) {
		this.url = url;
		this.method = method;
		this.encoding = encoding;
 		this.soTimeout = 10000;
		this.connectionTimeout = 10000;
	}
}
