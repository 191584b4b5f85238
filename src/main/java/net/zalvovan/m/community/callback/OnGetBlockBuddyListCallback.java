/*
 * Listener receiving a result code and a parsed BlockBuddyList.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.buddy.BlockBuddyList;

public interface OnGetBlockBuddyListCallback {
	public void onReceive(int resultCode, BlockBuddyList blackBuddyList);
}
