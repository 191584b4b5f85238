/*
 * Listener receiving a result code and a parsed GameMasterList.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.gamemaster.GameMasterList;

public interface OnGetGameMasterListCallback {
	public void onReceive(int resultCode, GameMasterList gameMasterList);
}
