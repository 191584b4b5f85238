/*
 * Receives a GMC2 lookup result together with its key-value map.
 */
package net.zalvovan.m.gmc2;

import java.util.Map;

import net.zalvovan.m.platform.api.Result;

public interface OnGetGMC2Listener {
	public void onGetGMC2(Result result, Map<String, String> consts);
}
