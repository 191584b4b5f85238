/*
 * Callback that receives an error code, a result string and a parameter map.
 */
package net.zalvovan.m.gmc2.network.callback;

import java.util.Map;

public interface OnGetGMC2Callback
{
	void onGetGMC2(int errorCode, String result, Map<String, String> params);
}
