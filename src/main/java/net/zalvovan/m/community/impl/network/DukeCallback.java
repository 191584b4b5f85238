/*
 * Callback that receives an HTTP status code and the response body text.
 */
package net.zalvovan.m.community.impl.network;

public interface DukeCallback {
	public void onReceive(int errorCode, String data);
}
