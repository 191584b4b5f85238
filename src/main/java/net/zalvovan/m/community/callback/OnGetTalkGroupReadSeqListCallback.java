/*
 * Listener receiving a result code and a parsed TalkGroupReadSeqList result.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.talk.TalkGroupReadSeqList;

public interface OnGetTalkGroupReadSeqListCallback {
	public void onReceive(int resultCode, TalkGroupReadSeqList talkGroupReadSeqList);
}
