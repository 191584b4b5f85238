/*
 * Handles the response to a constants request. On success it parses the body into a map for the
 * listener. On a bad-gateway failure it sends the request again at most once. On any other failure
 * it falls back to constants cached in preferences before reporting the error.
 */
package net.zalvovan.crash.impl;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.Map;

class ConstantsCallback implements ResultListener {
	
	private final Context context;
	private final String serviceCode;
	private final String version;
	private final MapCallback listener;
	/**
	 * When true, one bad-gateway response triggers a single re-send, and that request is built
	 * with false so retries stop there.
	 */
	private final boolean retry;
	private final String url;
	private final Map params;
	
	ConstantsCallback(Context context, String serviceCode, String version,
			MapCallback listener, boolean retry, String url, Map params) {
		this.context = context;
		this.serviceCode = serviceCode;
		this.version = version;

		this.listener = listener;

		this.retry = retry;
		this.url = url;
		this.params = params;
	}

	@Override
	public void onResult(CrashResult result, Map map, String body) {
        	if ( result.isSuccess() ) {
            		Map constMap = CrashNetwork.parseConstants(context, serviceCode, version, body);
            		// A null parse result turns the success into an error result with code 196610,
            		// and the listener still receives the null map.
            		if ( constMap == null )
                		result = new CrashResult(196610, "No constants, Error is occured.");

                if (listener != null) {
                    listener.handle(result, constMap);
                }
		} else {
			if ( HttpURLConnection.HTTP_BAD_GATEWAY == result.getCode() ) {

				Logger.error("GMC2 error HTTP_STATUS_BAD_GATEWAY" +
						" : Retry = " + ( retry ? "true" : "false") );

				if ( retry ) {	// if retry is false, stop request. If retry is true, it will re-request.
					CrashNetwork.sendConstantsRequest(context, serviceCode, version, url, params,
							listener, false);
					return;
				}
			} else {
				Map cached;
                cached = PrefsCache.loadConstants(context, serviceCode, version);
                // Only a non-empty cache is used, and it is reported with a code-0 result in place
                // of the failure.
                if (cached.size() > 0) {
					listener.handle(new CrashResult(0, null), cached);
					return;
				}
			}

			// Reached for a bad gateway without retry, or for a non-bad-gateway failure with no
			// cached constants.
			if (listener != null) {
				listener.handle(result, null);
			}
		}
	}

}
