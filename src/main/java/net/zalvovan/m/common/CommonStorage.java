/*
 * Stores two identifiers in one private SharedPreferences file; each getter returns null until its
 * setter has run.
 */
package net.zalvovan.m.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the player id and the device key under two separate keys, so each is generated and
 * stored on its own.
 */
public class CommonStorage {
	private static final String PREFS_NAME = "ZalvovanCommon";
	private static final String KEY_PLAYER_ID = "playerID";
	private static final String KEY_DEVICE_KEY = "deviceKey";

	public static String getPlayerID(Context context) {
		return getPreferences(context).getString(KEY_PLAYER_ID, null);
	}

	public static void setPlayerID(Context context, String playerID) {
		// commit writes synchronously, so the value is stored when this returns; a null playerID
		// removes the key.
		getPreferences(context).edit().putString(KEY_PLAYER_ID, playerID).commit();
	}

	public static String getDeviceKey(Context context) {
		return getPreferences(context).getString(KEY_DEVICE_KEY, null);
	}

	public static void setDeviceKey(Context context, String deviceKey) {
		getPreferences(context).edit().putString(KEY_DEVICE_KEY, deviceKey).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		// MODE_PRIVATE keeps the file to this app's user id.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
