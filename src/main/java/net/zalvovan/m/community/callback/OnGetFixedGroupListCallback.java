/*
 * Listener receiving a result code and a parsed FixedGroupList.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.talk.FixedGroupList;

public interface OnGetFixedGroupListCallback {
	public void onReceive(int resultCode, FixedGroupList fixedGroupList);
}
