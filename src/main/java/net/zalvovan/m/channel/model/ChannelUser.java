/*
 * Plain data holder for one channel user's identity and profile fields, all public and null until
 * set.
 */
package net.zalvovan.m.channel.model;

/**
 * A channel (e.g. facebook) user: channelUserKey is the channel's id, cn the platform user key
 * when the server knows the user.
 */
public class ChannelUser {

	public String cn;
	public String channelUserKey;
	public String nickname;
	public String profileImageUrl;
	public String mobileNumber;

	public ChannelUser() {
	}
}
