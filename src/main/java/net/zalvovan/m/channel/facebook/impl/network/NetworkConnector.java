/*
 * Lets an HttpConnector be built from a NetworkEnvironment, copying its URL, method, encoding and
 * both timeouts; the other constructors just forward to the superclass.
 */
package net.zalvovan.m.channel.facebook.impl.network;

import net.zalvovan.m.common.HttpConnector;

import org.apache.http.client.methods.HttpUriRequest;

public class NetworkConnector extends HttpConnector
{
    protected HttpUriRequest request = null;

    public NetworkConnector(String url)
    {
        super(url);
    }

    public NetworkConnector(String url, String method)
    {
        super(url, method);
    }

    public NetworkConnector(String url, String method, String encoding)
    {
        super(url, method, encoding);
    }

    public NetworkConnector(NetworkEnvironment environment)
    {
        super(environment.url, environment.method, environment.encoding);

        // The timeouts can only be applied once the super constructor has run.
        this.setSoTimeout(environment.soTimeout);
        this.setconnectionTimeout(environment.connectionTimeout);
    }
}
