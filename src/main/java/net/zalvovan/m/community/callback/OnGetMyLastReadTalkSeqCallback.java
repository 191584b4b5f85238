/*
 * Listener receiving a result code and a long read sequence.
 */
package net.zalvovan.m.community.callback;

public interface OnGetMyLastReadTalkSeqCallback {
	public void onReceive(int resultCode, long lastReadTalkSeq);
}
