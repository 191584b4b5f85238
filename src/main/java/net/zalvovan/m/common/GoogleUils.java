/*
 * Fetches the advertising id by reflection on AdvertisingIdClient, calling getAdvertisingIdInfo
 * and then getId on its result.
 */
package net.zalvovan.m.common;

import android.content.Context;
import android.util.Log;

/**
 * Reads the advertising id from Google Play services by reflection, so the SDK builds and runs
 * without that library.
 */
public class GoogleUils {
	static final String TAG = "GoogleUils";
	private static final String ADVERTISING_ID_CLIENT = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

	/**
	 * @return		the advertising id, or null if it cannot be read (the library throws when called
	 * 				on the main thread).
	 */
	public static String getAdvertisingId(Context context) {
		try {
			Object info = Class.forName(ADVERTISING_ID_CLIENT)
					.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
			return (String) info.getClass().getMethod("getId").invoke(info);
		} catch (Exception e) {
			Log.e(TAG, "getAdvertisingId. " + e);
			return null;
		}
	}
}
