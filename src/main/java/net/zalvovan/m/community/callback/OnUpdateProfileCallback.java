/*
 * Listener receiving a result code, an isBlock flag and a message.
 */
package net.zalvovan.m.community.callback;

public interface OnUpdateProfileCallback {
	public void onReceive(int resultCode, boolean isBlock, String message);
}
