/*
 * Listener receiving a result code and an integer buddy count.
 */
package net.zalvovan.m.community.callback;

public interface OnGetBuddyNumCallback {
	public void onReceive(int resultCode, int buddyNum);
}
