/*
 * Builds the game log maps sent through NMLog, with showCoupon as the entry point for coupon-page
 * views. makeGameLog fills an outer map with fixed ids and the channel user id. Under "I_LogDes"
 * it nests a detail map holding time, OS, game code, tracking id, app version and locale. A
 * supplied param map becomes that nested map and is modified in place.
 */
package net.zalvovan.m.coupon;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.zalvovan.m.log.NMLog;

public class ZalvovanLog {
	
	public static final int ACCOUNT = 1;
	public static final int PROFILE = 100;
	public static final int COMMUNITY = 101;
	public static final int PROMOTION = 102;
	public static final int PUSH = 103;
	
	public static void showCoupon(Context context, String gameCode, String userId) {
		// Coupon views are logged under PROMOTION with detail id 6 and no extra fields.
		Map<String, Object> log = makeGameLog(context, PROMOTION, 6, null, gameCode, userId);
		NMLog.sendGameLog(context, log, "coupon");
	}
	
	public static Map<String, Object> makeGameLog(Context context, int logId, int detailId, Map<String, Object> param, String gameCode, String userId) {
		Map<String, Object> gameLogMap = new HashMap<String, Object>();

		gameLogMap.put("I_LogId", logId);
		gameLogMap.put("I_LogDetailId", detailId);
		gameLogMap.put("I_PCSeq", 0);
		gameLogMap.put("I_GameCode", "netmarbles");

		// A null or empty userId is recorded as an empty string rather than left out.
		if (userId != null && userId.length() != 0) {
			gameLogMap.put("I_ChannelUserId", userId);
		} else {
			gameLogMap.put("I_ChannelUserId", "");
		}

		gameLogMap.put("I_ConnectIP", "0");

		Map<String, Object> logMap = param;
		if (logMap == null) {
			// NullPointerException 방지
			logMap = new HashMap<String, Object>();
		}
		// A "Now" supplied by the caller is kept. Otherwise the current time in the default zone
		// is stamped.
		if (!logMap.containsKey("Now")) {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar calendar = Calendar.getInstance();
			String now = dateFormat.format(calendar.getTime());
			logMap.put("Now", now);
		}
		logMap.put("DeviceOS", 0); // 0:안드로이드

		logMap.put("GameCode", gameCode);
		logMap.put("TID", NMLog.getTrackingId()); // Tracking Id
		logMap.put("GameVersion", getAppVersion(context));

		String locale = Locale.getDefault().toString();
		logMap.put("DeviceLocale", locale);
		gameLogMap.put("I_LogDes", logMap);

		return gameLogMap;
	}

	/**
	 * Returns null when context is null or the package cannot be found, so GameVersion can be null
	 * in the log.
	 */
	public static String getAppVersion(Context context) {
		String versionName = null;
		if (context == null) {
			return versionName;
		}
		try {
			PackageInfo pi = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
