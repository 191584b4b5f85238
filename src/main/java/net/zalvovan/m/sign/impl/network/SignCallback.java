package net.zalvovan.m.sign.impl.network;

/**
 * Receives the outcome of one SignThread request, called from a worker thread rather than the
 * caller's thread.
 */
public interface SignCallback {
    /**
     * output  응답 결과
     * errCode 응답 에러 코드 (HTTP status, or 69633 when the request threw)
     */
    public abstract void onReceive(int errCode, String output);
}
