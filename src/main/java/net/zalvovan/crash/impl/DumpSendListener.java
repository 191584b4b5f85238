/*
 * Handles the server's answer for one dump sent by sendPendingReports. On success or result code
 * 196613, the file is deleted and the next dump is sent. Any other result leaves the file in
 * dump_current for a later send.
 */
package net.zalvovan.crash.impl;

import java.util.Map;

class DumpSendListener implements ResultListener
	{
		final CrashReporterImpl owner;
    	private final String fileName;
    	
    	DumpSendListener(CrashReporterImpl owner, String fileName) {
    		this.owner = owner;
    		this.fileName = fileName;
    	}

		@Override
		public void onResult(CrashResult result, Map queryParams,
				String responseString) {
			
	    	if(result.isSuccess()) {
				Logger.info(fileName + " file Send Success!\n");
    			DumpStorage.deleteDump(owner.context, "/dump_current", fileName);
    			// Cleared before the call, because sendPendingReports proceeds only when it can
    			// switch the flag from false to true.
    			owner.sendingDump.set(false);
    			owner.sendPendingReports();
    		} else if(result.getCode() == 196613) {
    			DumpStorage.deleteDump(owner.context, "/dump_current", fileName);
    			owner.sendingDump.set(false);
    			owner.sendPendingReports();
    		} else {
    			owner.sendingDump.set(false);
    		}
		}
	}
