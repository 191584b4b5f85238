/*
 * Listener receiving a result code, an access token and a game id.
 */
package net.zalvovan.m.community.callback;

public interface OnAccessCallback {
	public void onReceive(int resultCode, String accessToken, String gameId);
}
