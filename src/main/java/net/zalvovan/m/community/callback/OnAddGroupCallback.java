/*
 * Listener receiving a result code, a sequence number and a cn string.
 */
package net.zalvovan.m.community.callback;

public interface OnAddGroupCallback {
	public void onReceive(int resultCode, long seq, String cn);
}
