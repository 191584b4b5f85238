/*
 * A DefaultHttpClient subclass with no changes, giving the SDK a single client type to create.
 */
package net.zalvovan.m.common;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The HTTP client of the SDK's requests. It keeps DefaultHttpClient's connection manager and
 * its normal certificate checks; callers set the timeouts through getParams().
 */
public class NMHttpClient extends DefaultHttpClient {
	public NMHttpClient() {
		super();
	}
}
