/*
 * Listener receiving a result code, an int location and a TalkList.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.talk.TalkList;

public interface OnGetTalkListCallback {
	public void onReceive(int resultCode, int triggerLocarion, TalkList talkList);
}
