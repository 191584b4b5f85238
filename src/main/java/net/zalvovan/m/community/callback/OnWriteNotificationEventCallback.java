/*
 * Listener receiving a result code and a parsed Talk.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.talk.Talk;

public interface OnWriteNotificationEventCallback {
	public void onReceive(int resultCode, Talk talk);
}
