/*
 * Listener receiving a result code and an isLeader flag.
 */
package net.zalvovan.m.community.callback;

public interface OnInviteGroupCallback {
	public void onReceive(int resultCode, boolean isLeader);
}
