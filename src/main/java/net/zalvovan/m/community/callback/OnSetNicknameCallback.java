/*
 * Listener whose single method receives only an integer result code.
 */
package net.zalvovan.m.community.callback;

public interface OnSetNicknameCallback {
	public void onReceive(int resultCode);
}
