/*
 * Listener receiving a result code, a sequence number and a removal flag.
 */
package net.zalvovan.m.community.callback;

public interface OnRemoveReceiveTalkCallback {
	public void onReceive(int resultCode, long seq, boolean isRemove);
}
