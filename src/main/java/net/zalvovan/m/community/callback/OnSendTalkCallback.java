/*
 * Listener receiving a result code, a sequence number and a send time.
 */
package net.zalvovan.m.community.callback;

public interface OnSendTalkCallback {
	public void onReceive(int resultCode, long seq, long sendTime);
}
