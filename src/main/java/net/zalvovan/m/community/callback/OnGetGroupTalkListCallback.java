/*
 * Listener receiving a result code, an int read sequence and a TalkList.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.talk.TalkList;

public interface OnGetGroupTalkListCallback {
	public void onReceive(int resultCode, int lastReadTalkSeq, TalkList talkList);
}
