/*
 * A channel user who appears in the channel user's buddy list.
 */
package net.zalvovan.m.channel.model;

/**
 * A buddy of the channel user; the same fields as ChannelUser.
 */
public class ChannelBuddy extends ChannelUser {

	public ChannelBuddy() {
	}
}
