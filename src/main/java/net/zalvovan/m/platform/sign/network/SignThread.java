/*
 * Wraps one NetworkConnector request so that it runs off the caller's thread. Headers and cookies
 * are added first, then start queues a Runnable on the pool, or on a new Thread when the pool is
 * null. The Runnable calls connector.execute and relays the status code and body to the
 * SignCallback, optionally printing the URL and body first. addHeader and addCookie must be called
 * before start, because the connector is read on the worker thread.
 */
package net.zalvovan.m.platform.sign.network;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.common.HttpConnector;

public class SignThread {
    private NetworkConnector connector = null;
    private SignCallback callback = null;
    private ThreadPoolExecutor threadPool = null;
    private boolean isLogging = false;

    public SignThread(NetworkEnvironment envr, ThreadPoolExecutor threadPool, SignCallback callback, boolean isLogging) {
        connector = new NetworkConnector(envr);
        this.threadPool = threadPool;
        this.callback = callback;
        this.isLogging = isLogging;
    }

    public void addHeader(String key, String value) {
        if (key == null || value == null) return;
        connector.addHeader(key, value);
    }

    public void addCookie(String key, List<String> list) {
        if (key == null || list == null) return;
        StringBuilder CookieString = new StringBuilder();
        for (String cookie : list) {
            // Example: ["a=1","b=2"] becomes "a=1; b=2; " with a trailing separator, while an
            // empty list yields an empty header value.
            CookieString.append(cookie.concat("; "));
        }
        connector.addHeader(key, CookieString.toString());
    }

    public void start(final Context context) {
        // Without parameters, a null map is passed through to execute.
        start(context, null);
    }

    public void start(final Context context, final Map<String, String> paramMap) {

        Runnable thread = new Runnable() {
            @Override
            public void run() {
                HttpConnector.HttpCallback callback = new HttpConnector.HttpCallback() {
                    @Override
                    public void onReceive(int statusCode, String data) {
                        if (isLogging) {
                            System.out.println(connector.getUrl());
                            System.out.println("response " + data);
                        }
                        // SignThread.this is required here because the local variable named
                        // callback shadows the field.
                        SignThread.this.callback.onReceive(statusCode, data);
                    }
                };
                connector.execute(context, paramMap, callback);
            }
        };
        // A null pool falls back to one dedicated, unpooled thread per request.
        if (threadPool == null) {
            Thread t = new Thread(thread);
            t.start();
        } else {
            threadPool.execute(thread);
        }
    }
}
