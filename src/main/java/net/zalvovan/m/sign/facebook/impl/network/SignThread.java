/*
 * Sends one HTTP request off the caller's thread and hands the status code and body text to a
 * SignCallback. The constructor builds an HttpConnector from a NetworkEnvironment. addCookie may
 * add a Cookie header before start, which runs the request on the given pool or on a new thread.
 * Each run shuts down the client's connection manager in its finally block.
 */
package net.zalvovan.m.sign.facebook.impl.network;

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

    /**
     * HTTP 연결 실행 생성자
     * @param env HTTP 연결 환경 설정
     * @param threadPool 쓰레드 풀 지정
     * @param callback HTTP 연결 콜백 인터페이스
     */
    public SignThread(NetworkEnvironment env, ThreadPoolExecutor threadPool, SignCallback callback) {
        // Timeouts and the JSON Accept header are set once here, so every request from this
        // instance carries them.
        this.connector = new HttpConnector(env.url, env.method, env.encoding);
        this.connector.setconnectionTimeout(env.connectionTimeout);
        this.connector.setSoTimeout(env.soTimeout);
        this.connector.addHeader("Accept", ACCEPT_JSON);

        this.threadPool = threadPool;
        this.callback = callback;
    }
    
    /**
     * HTTP 연결 (파라미터 없음)
     */
    public void start() {
    	 start(null);
    }
    
    /**
     * HTTP 연결 쿠키 셋팅
     * @param cookieList 쿠키 리스트
     */
    public void addCookie(List<String> cookieList) {
    	// A null list adds no header, and each cookie gets "; " appended: ["a=1", "b=2"] gives
    	// "a=1; b=2; ".
    	if (cookieList != null) {
	    	StringBuilder builder = new StringBuilder();
	    	for (String cookie : cookieList) {
	    		builder.append(cookie.concat("; "));
	    	}
	        
	    	connector.addHeader("Cookie", builder.toString());
    	}
    }
    
    /**
     * HTTP 연결 
     * @param params 전달할 파라미터 
     */
    public void start(final Map<String, String> params) {
        // params is final so the anonymous Runnable can read it, and the no-argument start passes
        // null.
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

                    // Any exception while sending or reading the body is reported as code 69633
                    // with null output instead of an HTTP status.
                    callback.onReceive(69633, null);
                } finally {
                    if (connector.getHttpClient() != null) {
                        connector.getHttpClient().getConnectionManager().shutdown();
                    }
                }
            }
        };

        // The callback runs on the worker thread, not on the thread that called start.
        if (threadPool == null) {
            Thread t = new Thread(r);
            t.start();
        } else {
            threadPool.execute(r);
        }
    }
}
