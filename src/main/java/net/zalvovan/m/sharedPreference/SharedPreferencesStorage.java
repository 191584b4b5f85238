/*
 * Keeps a first-play flag, a user key and a launch-sent flag in a private SharedPreferences file.
 * The file name is built once in the constructor, so every instance made under the same key,
 * locale and zone reads and writes the same values.
 */
package net.zalvovan.m.sharedPreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import net.zalvovan.m.Session;

public class SharedPreferencesStorage {
	
	private static final String IS_FIRST_PLAY = "isFirstPlay";
	private static final String USER_KEY = "userKey";
	private static final String IS_SEND_LAUNCH_APP = "isSendLaunchApp";
	private SharedPreferences preference = null;
	
	public SharedPreferencesStorage(Context context, String sharedKey) {
	
		// Example: key "game", locale "en" and zone "dev" give "game.en.dev"; zone "real" adds no
		// suffix, giving "game.en".
		String key = (sharedKey == null || sharedKey.length() == 0) ? "netmarbles" : sharedKey;
		key += "." + Session.getLocale();
		if (!Session.getZone().equals("real")) {
			key += "." + Session.getZone();
		}
		preference = context.getSharedPreferences(key, Context.MODE_PRIVATE);
	}
	
	public boolean isFirstPlay(){
		
		if(preference != null){
			return preference.getBoolean(IS_FIRST_PLAY, true);
		}
		
		return true;
	}
	
	public void saveIsFirstPlay(boolean isFirstPlay){
		
		if(preference != null){
			Editor editor = preference.edit();
			editor.putBoolean(IS_FIRST_PLAY, isFirstPlay);
			// commit writes synchronously before returning; its boolean success result is ignored
			// here and in the other setters.
			editor.commit();
		}
		
	}
	
	public String getUserKey(){
		
		if(preference != null){
			return preference.getString(USER_KEY, "");
		}
		
		return "";
	}
	
	public void saveUserKey(String userKey){
		if(preference != null){
			Editor editor = preference.edit();
			editor.putString(USER_KEY, userKey);
			editor.commit();
		}
	}
	
	public boolean isSendLaunchApp(){
		if(preference != null){
			return preference.getBoolean(IS_SEND_LAUNCH_APP, false);
		}
		return true;
	}
	
	public void SetIsLaunchApp(boolean isSendLaunchApp){
		if(preference != null){
			Editor editor = preference.edit();
			editor.putBoolean(IS_SEND_LAUNCH_APP, isSendLaunchApp);
			editor.commit();
		}
	}
}
