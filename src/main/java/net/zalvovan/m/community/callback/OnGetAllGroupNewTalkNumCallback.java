/*
 * Listener receiving a result code and a parsed NewTalkNumList.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.talk.NewTalkNumList;

public interface OnGetAllGroupNewTalkNumCallback {
	public void onReceive(int resultCode, NewTalkNumList newTalkNumList);
}
