/*
 * Receives the answer to the constants request made by initialize. On success the returned map
 * replaces owner.gmc2Values, and its API value picks the path. A value of 1 starts the owner's
 * services; otherwise the start message and extra go to the bridge only if isCrittercismActive. On
 * failure initialized stays false.
 */
package net.zalvovan.crash.impl;

import java.util.Map;

class Gmc2InitListener implements MapCallback
	{
		final CrashReporterImpl owner;
		private final String message;
		private final Object extra;
		
		Gmc2InitListener(CrashReporterImpl owner, String message, Object extra) {
			this.owner = owner;
			this.message = message;
			this.extra = extra;
		}
		
		@Override
		public void handle(CrashResult result, Map userResult)
		{
			Logger.info("SessionNetwork.GetGMC2Listener.onGetGMC2() Called : " + result.toString());
			if(result.isSuccess()) {
				owner.gmc2Values = userResult;
				if(1 == owner.getApiLevel()) {
					owner.startServices();
				} else
				{
					if(owner.isCrittercismActive()) {
						owner.forwardToCrittercism(message, extra);
					} else {
						Logger.info("CrashReporterImpl.initialize() dissmissed, because GMC2 value disable SDK function.");
					}
				}
				
        	} else {
        		Logger.info("CrashReporterImpl.initialize() Fail!, result = " + result.toString());
			}
		}
	}
