/*
 * Listener whose single method receives only an integer result code.
 */
package net.zalvovan.m.community.callback;

public interface OnInitializeCallback {
	public void onReceive(int resultCode);
}
