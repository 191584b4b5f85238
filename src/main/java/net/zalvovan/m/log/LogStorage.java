/*
 * Persists a single user key in SharedPreferences named after the current Session zone.
 */
package net.zalvovan.m.log;

import android.content.Context;
import android.content.SharedPreferences;

import net.zalvovan.m.Session;

public class LogStorage {
	private SharedPreferences preference;
	public LogStorage(Context context) {
		
		String prefName = "ZalvovanSLog.";
		// Adding the zone to the name keeps a separate stored key for each zone.
		prefName += Session.getZone();
		
		preference = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}
	
	public String loadUserKey() {
    	String userKey = null;
    	if (preference != null) {
    		userKey = preference.getString("userKey", null);
    	}
    	return userKey;
    }
    
    public void saveUserKey(String userKey) {
    	if (preference != null) {
	    	SharedPreferences.Editor editor = preference.edit();
			// Saving null removes the entry, so loadUserKey then returns null.
			if (userKey == null) {
				editor.remove("userKey");
			} else {
				editor.putString("userKey", userKey);
			}
			// commit() writes synchronously, so avoid calling this on the main thread.
			editor.commit();
    	}
    }
}
