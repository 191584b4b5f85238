/*
 * Listener receiving a result code and a parsed BuddyPlayedGameList result.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.buddy.BuddyPlayedGameList;

public interface OnGetBuddyPlayedGameCallback {
	public void onReceive(int resultCode, BuddyPlayedGameList buddyPlayedGameList);
}
