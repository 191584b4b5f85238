/*
 * Thin subclass of HttpConnector whose constructors forward url, method and encoding to the
 * parent. The NetworkEnvironment form also applies both timeout values taken from the environment.
 */
package net.zalvovan.m.platform.sign.network;

import net.zalvovan.m.common.HttpConnector;

import org.apache.http.client.methods.HttpUriRequest;

public class NetworkConnector extends HttpConnector {
    protected HttpUriRequest request = null;

    public NetworkConnector(String url) {
        super(url);
    }

    public NetworkConnector(String url, String method) {
        super(url, method);
    }

    public NetworkConnector(String url, String method, String encoding) {
        super(url, method, encoding);
    }

    public NetworkConnector(NetworkEnvironment envr) {
        super(envr.url, envr.method, envr.encoding);
        // The timeouts can only be applied after super() returns, because Java requires the super
        // call to come first.
        this.setSoTimeout(envr.soTimeout);
        this.setconnectionTimeout(envr.connectionTimeout);
    }
}
