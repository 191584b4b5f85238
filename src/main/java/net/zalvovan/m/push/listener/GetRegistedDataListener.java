/*
 * Callback delivering a result status together with registered data as JSON.
 */
package net.zalvovan.m.push.listener;

import net.zalvovan.m.platform.api.Result;

import org.json.JSONObject;

public interface GetRegistedDataListener {
	void onReceived(Result result, JSONObject data);
}
