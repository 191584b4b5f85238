package net.zalvovan.m.channel.callback;

import org.json.JSONObject;

/**
 * Channel API 호출과 결과 전달을 위한 콜백
 */
public interface ExecuteCallback {
    /**
     * result can be null when building the JSON reply fails, so implementations must check for
     * null.
     */
    public abstract void onCompleted(JSONObject result);
}
