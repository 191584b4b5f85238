/*
 * Listener receiving a result code, a talk sequence and a send time.
 */
package net.zalvovan.m.community.callback;

public interface OnSendGroupTalkCallback {
	public void onReceive(int resultCode, long lastTalkSeq, long sendTime);
}
