package net.zalvovan.m.sign.impl.network;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.common.HttpConnector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Runs one request on a background thread, or on the given pool, and reports the status code and
 * body through SignCallback.
 */
public class SignThread {

    private static final String ACCEPT_JSON = "application/json";

    private HttpConnector connector = null;
    private SignCallback callback = null;
    private ThreadPoolExecutor threadPool = null;

    /**
     * HTTP 연결 실행 생성자
     * @param env HTTP 연결 환경 설정
     * @param threadPool 쓰레드 풀 지정 (null: 새 쓰레드)
     * @param callback HTTP 연결 콜백 인터페이스
     */
    public SignThread(NetworkEnvironment env, ThreadPoolExecutor threadPool, SignCallback callback) {
        this.connector = new HttpConnector(env.url, env.method, env.encoding);
        this.connector.setconnectionTimeout(env.connectionTimeout);
        this.connector.setSoTimeout(env.soTimeout);
        this.connector.addHeader("Accept", ACCEPT_JSON);

        this.threadPool = threadPool;
        this.callback = callback;
    }

    /**
     * HTTP 연결 쿠키 셋팅; each cookie gets "; " appended, a null list adds no header.
     * @param cookieList 쿠키 리스트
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
     * HTTP 연결; the callback fires once, with the HTTP status and body or with 69633 and null.
     * @param params 전달할 파라미터
     */
    public void start(final Map<String, String> params) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse res = connector.execute(params);

                    HttpEntity entity = res.getEntity();
                    int errCode = res.getStatusLine().getStatusCode();
                    String output = EntityUtils.toString(entity, "utf-8");

                    callback.onReceive(errCode, output);

                } catch (Exception e) {
                    e.printStackTrace();

                    callback.onReceive(69633, null);
                } finally {
                    if (connector.getHttpClient() != null) {
                        connector.getHttpClient().getConnectionManager().shutdown();
                    }
                }
            }
        };

        if (threadPool == null) {
            Thread t = new Thread(r);
            t.start();
        } else {
            threadPool.execute(r);
        }
    }
}
