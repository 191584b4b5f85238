/*
 * Holds public, mutable connection settings that NetworkConnector reads once when it is built.
 * Each constructor fills the values it is not given with POST, UTF-8 and 10 * 1000 for both
 * timeouts.
 */
package net.zalvovan.m.channel.facebook.impl.network;

public class NetworkEnvironment
{
    public String url;
    public String method;
    public String encoding;
    public int soTimeout;
    public int connectionTimeout;

    public NetworkEnvironment(String url)
    {
        this.url = url;
        this.method = "POST";
        this.encoding = "UTF-8";
        // 10 * 1000 = 10000; since the fields are public, a caller can change them before passing
        // this object on.
        this.soTimeout = 10 * 1000;
        this.connectionTimeout = 10 * 1000;
    }

    public NetworkEnvironment(String url, String method)
    {
        this.url = url;
        this.method = method;
        this.encoding = "UTF-8";
        this.soTimeout = 10 * 1000;
        this.connectionTimeout = 10 * 1000;
    }

    public NetworkEnvironment(String url, String method, String encoding)
    {
        this.url = url;
        this.method = method;
        this.encoding = encoding;
        this.soTimeout = 10 * 1000;
        this.connectionTimeout = 10 * 1000;
    }
}
