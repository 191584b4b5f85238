/*
 * Listener receiving a result code, a cn string and one GamePlayHistory.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.gamemaster.GamePlayHistory;

public interface OnGetRecentGamePlayHistoryCallback {
	public void onReceive(int resultCode, String cn, GamePlayHistory gamePlayHistory);
}
