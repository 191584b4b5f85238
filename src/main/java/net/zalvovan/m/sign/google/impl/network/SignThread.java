/*
 * Runs a single HTTP request in the background and reports the status code and body to a
 * SignCallback. The constructor configures an HttpConnector from NetworkEnvironment. addCookie, if
 * used, must come before start, which schedules the request on the pool or a fresh thread. Each
 * run shuts down the client's connection manager when it finishes.
 */
package net.zalvovan.m.sign.google.impl.network;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.common.HttpConnector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class SignThread {

    private static final String ACCEPT_JSON = "application/json";

    private HttpConnector connector = null;
    private SignCallback callback = null;
    private ThreadPoolExecutor threadPool = null;

    public SignThread(NetworkEnvironment env, ThreadPoolExecutor threadPool, SignCallback callback) {
        this.connector = new HttpConnector(env.url, env.method, env.encoding);
        this.connector.setconnectionTimeout(env.connectionTimeout);
        this.connector.setSoTimeout(env.soTimeout);
        this.connector.addHeader("Accept", ACCEPT_JSON);

        this.threadPool = threadPool;
        this.callback = callback;
    }

    public void start() {
        start(null);
    }

    /**
     * Null adds nothing, and each cookie ends with "; ", so ["x=1"] becomes "x=1; ".
     */
    public void addCookie(List<String> cookieList) {
        if (cookieList != null) {
            StringBuilder builder = new StringBuilder();
            for (String cookie : cookieList) {
                builder.append(cookie.concat("; "));
            }

            connector.addHeader("Cookie", builder.toString());
        }
    }

    /**
     * The same connector and its headers are used by the Runnable, and params may be null.
     */
    public void start(final Map<String, String> params) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // run http connector
                    HttpResponse res = connector.execute(params);

                    HttpEntity entity = res.getEntity();
                    int errCode = res.getStatusLine().getStatusCode();
                    String output = EntityUtils.toString(entity, "utf-8");

                    // received, forward error code and json data
                    callback.onReceive(errCode, output);

                } catch (Exception e) {
                    e.printStackTrace();

                    // On any exception the callback gets 69633 and null output, so a caller cannot
                    // tell that code from an HTTP status without checking output.
                    callback.onReceive(69633, null);
                } finally {
                    if (connector.getHttpClient() != null) {
                        connector.getHttpClient().getConnectionManager().shutdown();
                    }
                }
            }
        };

        // With no pool, each start call creates a new unmanaged thread.
        if (threadPool == null) {
            Thread t = new Thread(r);
            t.start();
        } else {
            threadPool.execute(r);
        }
    }
}
