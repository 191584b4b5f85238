/*
 * Listener receiving a result code and an activate string.
 */
package net.zalvovan.m.community.callback;

public interface OnSetPushActivateCallback {
	public void onReceive(int resultCode, String activate);
}
