/*
 * Listener receiving a result code and a parsed BuddyList.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.buddy.BuddyList;

public interface OnGetBuddyListCallback {
	public void onReceive(int resultCode, BuddyList buddyList);
}
