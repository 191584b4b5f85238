/*
 * Callback with two overloads delivering a Result with either a raw JSONObject or a ChannelUser
 * model; both must be implemented.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.model.ChannelUser;

import org.json.JSONObject;

public interface ChannelUserListener {
    public void onReceiveChannelUser(Result result, JSONObject jo);

    public void onReceiveChannelUser(Result result, ChannelUser channelUser);
}
