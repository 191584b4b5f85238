/*
 * Callback delivering a Result together with the received ChannelUserList model of channel users.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.model.ChannelUserList;

public interface ChannelUserListListener {
    public void onReceiveChannelUserList(Result result, ChannelUserList channelUserList);
}
