/*
 * Listener receiving a result code and a parsed Profile.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.profile.Profile;

public interface OnGetProfileCallback {
	public void onReceive(int resultCode, Profile profile);
}
