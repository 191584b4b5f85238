/*
 * Sends one HTTP request asynchronously and reports the outcome to a DukeCallback. A
 * NetworkConnector is built from the NetworkEnvironment and shared with the runnable that start
 * creates. Headers added before start go out with the request, because the connector is only read
 * when that runnable runs on a pool or new thread. The callback always gets the status code and
 * body decoded as UTF-8, or 69633 with a null body if anything throws. Afterwards the connector's
 * HTTP client connection manager is shut down, whether the request worked or not.
 */
package net.zalvovan.m.channel.facebook.impl.network;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class DukeThread
{
    /**
     * Despite the name, this value is a media type and is sent as the Accept header by the
     * constructor.
     */
    private static final String DUKE_VERSION = "application/json";

    private NetworkConnector connector = null;
    private DukeCallback callback = null;
    private ThreadPoolExecutor threadPool = null;
    private boolean isLogging = false;

    /**
     * Thread 를 이용해 구현한 duke 접속 클래스
     * @param environment : 접속할 URL 및 환경 입력
     */
    public DukeThread(NetworkEnvironment environment, ThreadPoolExecutor threadPool, DukeCallback callback, boolean _isLogging)
    {
        this.connector = new NetworkConnector(environment);
        // Each instance starts with Accept set to JSON, before any caller-supplied headers.
        this.addHeader("Accept", DUKE_VERSION);

        this.threadPool = threadPool;
        this.callback = callback;
        this.isLogging = _isLogging;
    }

    /**
     * Header 키밸류 삽입
     * @param key : 키
     * @param value : 밸류
     */
    public void addHeader(String key, String value)
    {
        // A null key or value is dropped silently instead of being passed to the connector.
        if(key != null && value != null)
            this.connector.addHeader(key, value);
    }

    /**
     * 쿠키(헤더로 지원) 삽입
     * @param key : 키
     * @param values : 밸류 목록
     */
    public void addCookie(String key, List<String> values)
    {
        if(key != null && values != null)
        {
            // Each value gets "; " appended, so ["a=1","b=2"] becomes "a=1; b=2; " with a trailing
            // separator, and an empty list gives an empty header value; the key is used as the
            // header name.
            StringBuilder strB = new StringBuilder();
            for(String value : values)
                strB.append(value.concat("; "));
            this.connector.addHeader(key, strB.toString());
        }
    }

    /**
     * 서버에 cgi 접속하는 함수
     */
    public void start()
    {
        this.start(null);
    }

    /**
     * 서버에 cgi 접속하는 함수
     */
    public void start(final Map<String, String> params)
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The request is built only here, on the worker thread, so it uses whatever
                    // headers the connector holds at that moment.
                    HttpResponse response = connector.execute(params);
                    HttpEntity entity = response.getEntity();
                    int errorCode = response.getStatusLine().getStatusCode();
                    // The body is always decoded as UTF-8, whatever encoding the
                    // NetworkEnvironment set.
                    String responseData = EntityUtils.toString(entity, "utf-8");
                    if(isLogging)
                    {
                        System.out.println("------------- duke ---------------");
                        System.out.println(connector.getUrl());
                        System.out.println(responseData);
                    }
                    // Any status is passed through, not only 2xx, and the callback runs on the
                    // worker thread rather than the caller's.
                    callback.onReceive(errorCode, responseData);
                }
                catch(Exception e)
                {
                    if(isLogging)
                        e.printStackTrace();
                    callback.onReceive(69633, null);
                    // The finally block still runs after this return.
                    return;
                }
                finally
                {
                    if(connector.getHttpClient() != null)
                        connector.getHttpClient().getConnectionManager().shutdown();
                }
            }
        };

        // Without a pool, every start call creates its own thread.
        if(this.threadPool == null)
        {
            Thread thr = new Thread(runnable);
            thr.start();
        }
        else
        {
            this.threadPool.execute(runnable);
        }
    }
}
