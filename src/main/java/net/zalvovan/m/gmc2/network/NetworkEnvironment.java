/*
 * Mutable settings bundle used to build a NetworkConnector. Unspecified values default to POST,
 * UTF-8 and 15000 for both timeouts.
 */
package net.zalvovan.m.gmc2.network;

public class NetworkEnvironment
{
	public String url;
	public String method;
	public String encoding;
	/**
	 * Passed to setSoTimeout and setconnectionTimeout by the NetworkConnector(NetworkEnvironment)
	 * constructor.
	 */
	public int soTimeout;
	public int connectionTimeout;
	
	public NetworkEnvironment(String url)
	{
		this.url = url;
		method = "POST";
		encoding = "UTF-8";
		soTimeout = 15000;
		connectionTimeout = 15000;
	}
	
	public NetworkEnvironment(String url, String method)
	{
		this.url = url;
		this.method = method;
		encoding = "UTF-8";
		soTimeout = 15000;
		connectionTimeout = 15000; 
	}
	
	public NetworkEnvironment(String url, String method, String encoding)
	{
		this.url = url;
		this.method = method;
		this.encoding = encoding;
		soTimeout = 15000;
		connectionTimeout = 15000;
	}
}
