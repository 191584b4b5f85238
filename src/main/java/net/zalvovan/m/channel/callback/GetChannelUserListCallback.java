package net.zalvovan.m.channel.callback;

import net.zalvovan.m.channel.model.ChannelUserList;
import net.zalvovan.m.platform.api.Result;

/**
 * getChannelUsers() API 호출과 결과 전달을 위한 콜백
 * @see net.zalvovan.m.channel.Channel#getChannelUsers
 */
public interface GetChannelUserListCallback {
	/**
	 * channelUserList is null on failure; on success it may mix cached and freshly fetched users.
	 */
	public abstract void onReceive(Result result, ChannelUserList channelUserList);
}
