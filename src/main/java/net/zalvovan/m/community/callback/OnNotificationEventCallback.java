/*
 * Listener whose single method receives only an integer result code.
 */
package net.zalvovan.m.community.callback;

public interface OnNotificationEventCallback {
	public void onReceive(int resultCode);
}
