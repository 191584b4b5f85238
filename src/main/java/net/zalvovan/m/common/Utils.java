/*
 * Static helpers that return device identifiers from a Context: the platform Android ID, an
 * advertising ID when the Play services class can be loaded, and two app-generated IDs that are
 * read through CommonStorage and, when empty, created and written back. The Android ID, player ID
 * and device key helpers log and return null for a null context instead of throwing.
 */
package net.zalvovan.m.common;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;
import java.util.UUID;

public class Utils {
	static final String TAG = "Utils";

	/**
	 * @param		context 해당 클래스를 사용하는 컨텍스트
	 * @return		성공시 Android ID값을 반환
	 * 				context가 null이면 null 반환.
	 */
	public static String getAndroidID(Context context){
		String androidID = null;

		if (null == context) {
			Log.e(TAG, "getAndroidID. context is null");
		} else {
			androidID = Settings.Secure.getString(context
					.getApplicationContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}

		return androidID;
	}

	/**
	 * @param		context 해당 클래스를 사용하는 컨텍스트
	 * @return		성공시 광고ID값을 반환
	 * 				실패시 null 반환.
	 * @remarks		구글 Play Service 라이브러리가 필수.(미 포함시 null 반환)
	 */
	public static String getAdvertisingId(Context context){
		final String GoogleUtils = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
		String advertisingID = null;

		try {
			// Probing for the class by name first means null is returned when the library is
			// absent, before GoogleUils is reached.
			Class.forName(GoogleUtils);
		} catch (ClassNotFoundException e) {
			return advertisingID;
		}

		advertisingID = GoogleUils.getAdvertisingId(context);

		return advertisingID;
	}

	public static String getPlayerID(Context context) {
		String playerID = null;

		if (null == context) {
			Log.e(TAG, "getPlayerID. context is null");
		} else {
			playerID = CommonStorage.getPlayerID(context);

			if (TextUtils.isEmpty(playerID)) {
				// A random UUID's 36 characters lose their 4 hyphens, leaving 32 upper-case hex
				// digits. Locale.ENGLISH keeps the case mapping independent of the device locale.
				playerID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
				CommonStorage.setPlayerID(context, playerID);
				Log.d(TAG, "not saved. generate playerID : " + playerID);
			}else{
				Log.d(TAG, "saved. saved playerID : " + playerID);
			}
		}

		return playerID;
	}

	public static String getDeivceKey(Context context) {
		String deviceKey = null;

		if (null == context) {
			Log.e(TAG, "getDeviceKey. context is null");
		} else {
			deviceKey = CommonStorage.getDeviceKey(context);

			if (TextUtils.isEmpty(deviceKey)) {
				// Same scheme as the player ID, but read and stored through the device key's own
				// CommonStorage accessors, so the two IDs are generated and kept independently.
				deviceKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
				CommonStorage.setDeviceKey(context, deviceKey);
				Log.d(TAG, "not saved. generate deviceKey : " + deviceKey);
			}else{
				Log.d(TAG, "saved. saved deviceKey : " + deviceKey);
			}
		}

		return deviceKey;
	}

}
