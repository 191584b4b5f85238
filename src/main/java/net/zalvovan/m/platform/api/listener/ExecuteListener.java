/*
 * Callback receiving only a JSONObject on completion, with no Result wrapper.
 */
package net.zalvovan.m.platform.api.listener;

import org.json.JSONObject;

public interface ExecuteListener {
    public void onCompleted(JSONObject jo);
}
