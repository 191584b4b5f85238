/*
 * Listener receiving a result code and a parsed GroupList.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.talk.GroupList;

public interface OnGetGroupListCallback {
	public void onReceive(int resultCode, GroupList groupList);
}
