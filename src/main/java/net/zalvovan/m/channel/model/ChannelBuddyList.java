/*
 * Holds a channel user's buddies in two lists, played and unplayed, both created empty so callers
 * can add at once.
 */
package net.zalvovan.m.channel.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Buddies of the channel user, split into those who play the game and those who do not.
 */
public class ChannelBuddyList {

	public List<ChannelBuddy> playedList;
	public List<ChannelBuddy> unplayedList;

	public ChannelBuddyList() {
		playedList = new ArrayList<ChannelBuddy>();
		unplayedList = new ArrayList<ChannelBuddy>();
	}
}
