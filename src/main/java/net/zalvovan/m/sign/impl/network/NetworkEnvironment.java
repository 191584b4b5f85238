package net.zalvovan.m.sign.impl.network;

/**
 * Mutable settings for one HTTP request; SignThread reads every field once, in its constructor, so
 * later changes have no effect on an already built SignThread.
 */
public class NetworkEnvironment {
    public String url;                  // 서버 URL
    public String method;               // 연결 메소드
    public String encoding;             // 인코딩 정보
    public int soTimeout;               // 응답 제한 시간
    public int connectionTimeout;       // 연결 제한 시간

    /**
     * The method string is passed through as given; only encoding and the two 10-second timeouts
     * are defaulted.
     */
    public NetworkEnvironment(String url, String method) {
        this.url = url;
        this.method = method;
        this.encoding = "UTF-8";
        this.soTimeout = 10 * 1000;
        this.connectionTimeout = 10 * 1000;
    }
}
