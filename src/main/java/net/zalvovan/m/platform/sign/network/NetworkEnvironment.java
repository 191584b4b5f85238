/*
 * Mutable holder of request settings that NetworkConnector reads. Every constructor sets both
 * timeouts to 10000, and the shorter forms default the method to POST and the encoding to UTF-8.
 */
package net.zalvovan.m.platform.sign.network;

public class NetworkEnvironment {
    public String url;
    public String method;
    public String encoding;
    public int soTimeout;
    public int connectionTimeout;

    public NetworkEnvironment(String url) {
        this.url = url;
        // Only the url-only form defaults to POST; NetworkManager always passes GET or PUT
        // explicitly.
        method = "POST";
        encoding = "UTF-8";
        soTimeout = 10000;
        connectionTimeout = 10000;
    }

    public NetworkEnvironment(String url, String method) {
        this.url = url;
        this.method = method;
        encoding = "UTF-8";
        soTimeout = 10000;
        connectionTimeout = 10000;
    }

    public NetworkEnvironment(String url, String method, String encoding) {
        this.url = url;
        this.method = method;
        this.encoding = encoding;
        soTimeout = 10000;
        connectionTimeout = 10000;
    }
}
