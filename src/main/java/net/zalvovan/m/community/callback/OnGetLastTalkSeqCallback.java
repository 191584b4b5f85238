/*
 * Listener receiving a result code and a long talk sequence.
 */
package net.zalvovan.m.community.callback;

public interface OnGetLastTalkSeqCallback {
	public void onReceive(int resultCode, long longLastTalkSeq);
}
