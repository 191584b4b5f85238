package net.zalvovan.m.channel.callback;

import net.zalvovan.m.channel.model.ChannelBuddyList;
import net.zalvovan.m.platform.api.Result;

/**
 * getChannelBuddies() API 호출과 결과 전달을 위한 콜백
 * @see net.zalvovan.m.channel.Channel#getChannelBuddies
 */
public interface GetChannelBuddyListCallback {
	/**
	 * channelBuddyList is null whenever result is not a success.
	 */
	public abstract void onReceive(Result result, ChannelBuddyList channelBuddyList);
	
}
