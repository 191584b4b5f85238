/*
 * Derives device identifiers: reads the Wi-Fi MAC address, and hashes it with an Android or stored
 * id into a fixed-length key.
 */
package net.zalvovan.m.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.security.MessageDigest;
import java.util.Locale;

public class DeviceManager {
	static final String TAG = "DeviceManager";
	/**
	 * What newer systems report instead of the real Wi-Fi MAC.
	 */
	private static final String UNKNOWN_MAC = "02:00:00:00:00:00";

	/**
	 * @return		the Wi-Fi MAC address, or null if it cannot be read.
	 */
	public static String getMacAddress(Context context) {
		String macAddress = null;
		try {
			// The application context is used for the Wi-Fi service; any failure, a missing
			// service included, is logged and gives null.
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null) {
				macAddress = info.getMacAddress();
			}
		} catch (Exception e) {
			Log.e(TAG, "getMacAddress. " + e);
		}
		return macAddress;
	}

	/**
	 * Makes a stable device key: uppercase hex SHA-1 of the MAC address (when a real one is
	 * known) followed by the Android ID, or by the stored device key when there is no Android ID.
	 * @return		the key, or null on failure.
	 */
	public static String generateDeviceKey(Context context, String macAddress) {
		if (context == null) {
			Log.e(TAG, "generateDeviceKey. context is null");
			return null;
		}
		String id = Utils.getAndroidID(context);
		if (id == null || id.length() == 0) {
			id = Utils.getDeivceKey(context);
		}
		// A missing or placeholder MAC drops out, so the key then rests on the id alone.
		String source = (macAddress == null || UNKNOWN_MAC.equals(macAddress)) ? id : macAddress + id;
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(source.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xFF keeps negative bytes positive, e.g. -1 prints "FF"; SHA-1's 20
				// bytes give 40 characters.
				sb.append(String.format(Locale.ENGLISH, "%02X", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			// This also catches a null source, which happens when the id is null and the MAC is
			// missing or the placeholder.
			Log.e(TAG, "generateDeviceKey. " + e);
			return null;
		}
	}
}
