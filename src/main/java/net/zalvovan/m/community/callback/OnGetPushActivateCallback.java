/*
 * Listener receiving a result code and a parsed ActivationList.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.talk.ActivationList;

public interface OnGetPushActivateCallback {
	public void onReceive(int resultCode, ActivationList activationList);
}
