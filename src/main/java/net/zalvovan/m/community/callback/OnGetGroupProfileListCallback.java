/*
 * Listener receiving a result code and a parsed TalkGroupProfileList result.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.talk.TalkGroupProfileList;

public interface OnGetGroupProfileListCallback {
	public void onReceive(int resultCode, TalkGroupProfileList talkGroupProfileList);
}
