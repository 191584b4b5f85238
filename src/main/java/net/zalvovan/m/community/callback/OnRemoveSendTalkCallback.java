/*
 * Listener receiving a result code, a sequence number and a removal flag.
 */
package net.zalvovan.m.community.callback;

public interface OnRemoveSendTalkCallback {
	public void onReceive(int resultCode, long seq, boolean isRemove);
}
