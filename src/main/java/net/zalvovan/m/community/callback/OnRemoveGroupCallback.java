/*
 * Listener receiving a result code and an isRemove flag.
 */
package net.zalvovan.m.community.callback;

public interface OnRemoveGroupCallback {
	public void onReceive(int resultCode, boolean isRemove);
}
