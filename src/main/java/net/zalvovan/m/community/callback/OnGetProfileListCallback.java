/*
 * Listener receiving a result code and a parsed ProfileList.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.profile.ProfileList;

public interface OnGetProfileListCallback {
	public void onReceive(int resultCode, ProfileList profileList);
}
