/*
 * Listener receiving a result code, a cn string and a parsed GamePlayHistoryList.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.gamemaster.GamePlayHistoryList;

public interface OnGetGamePlayHistoryListCallback {
	public void onReceive(int resultCode, String cn, GamePlayHistoryList gamePlayHistoryList);
}
