/*
 * Listener receiving a result code, a group cn and a removal flag.
 */
package net.zalvovan.m.community.callback;

public interface OnRemoveAllTalkCallback {
	public void onReceive(int resultCode, String groupCn, boolean isRemove);
}
