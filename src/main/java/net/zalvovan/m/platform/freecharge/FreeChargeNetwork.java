/*
 * Builds a game-info URL from a base URL and a game code, sends it as a GET through HttpConnector,
 * and hands the result to the caller's callback.
 */
package net.zalvovan.m.platform.freecharge;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.common.HttpConnector;

public class FreeChargeNetwork {
	public static void requestGameInfo(Context context, String gameInfoUrl, String gameCode, HttpConnector.HttpCallback httpCallback) {
		String targetUrl = gameInfoUrl + "/extend?gameCode=" + gameCode;
		
		// Left empty because the game code already travels in the URL query.
		Map<String, String> params = new HashMap<String, String>();
		
		HttpConnector httpConnector = new HttpConnector(targetUrl, "GET");
		httpConnector.execute(context, params, httpCallback);
	}
}
