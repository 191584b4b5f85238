/*
 * Callback with two overloads: one receives the Result with a raw JSONObject, the other with a
 * ChannelBuddyList. Implementers must provide both.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.model.ChannelBuddyList;

import org.json.JSONObject;

public interface ChannelBuddyListListener {
    public void onReceiveChannelBuddyList(Result result, JSONObject jo);

    public void onReceiveChannelBuddyList(Result result, ChannelBuddyList buddyList);
}
