/*
 * Listener receiving a result code and a sequence number, seq.
 */
package net.zalvovan.m.community.callback;

public interface OnAddBlockBuddyCallback {
	public void onReceive(int resultCode, long seq);
}
