/*
 * Listener receiving a result code and an isRemove flag.
 */
package net.zalvovan.m.community.callback;

public interface OnRemoveBlockBuddyCallback {
	public void onReceive(int resultCode, boolean isRemove);
}
