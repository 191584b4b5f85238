/*
 * Listener receiving a result code and an integer new-talk count.
 */
package net.zalvovan.m.community.callback;

public interface OnGetGroupNewTalkNumCallback {
	public void onReceive(int resultCode, int newTalkNum);
}
