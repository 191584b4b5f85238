/*
 * Listener receiving a result code and a parsed User.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.profile.User;

public interface OnGetUserCallback {
	public void onReceive(int resultCode, User user);
}
