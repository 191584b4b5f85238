package net.zalvovan.m.channel.callback;

import net.zalvovan.m.channel.model.ChannelUser;
import net.zalvovan.m.platform.api.Result;

/**
 * getChannelUser(List, Activity, JSONObject, GetChannelUserCallback) API 호출과 결과 전달을 위한 콜백
 * @see net.zalvovan.m.channel.Channel#getChannelUser
 */
public interface GetChannelUserCallback {
	/**
	 * channelUser is null on failure, including when no Facebook session is open.
	 */
	public abstract void onReceive(Result result, ChannelUser channelUser);
}
