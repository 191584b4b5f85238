/*
 * Fetches and caches the crashReport service constants and uploads crash reports. requestConstants
 * builds the GET parameters, including a checksum of the cached data. sendConstantsRequest hands
 * them to HttpRequest with a ConstantsCallback that carries the same arguments, so the request can
 * be resent. parseConstants turns a reply body into a key-value map and stores the raw result,
 * location and client IP in PrefsCache. reportCrash turns the collected report map into one JSON
 * object, gzips it and POSTs it to the configured report URL, reporting local failures through the
 * callback as CrashResult codes.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The crash reporter's server calls: the GMC2 constants of the crashReport service and the report
 * upload.
 */
class CrashNetwork {
	
	/**
	 * Sent as localeCode with every constants request; it is fixed and not taken from the device
	 * locale.
	 */
	private static final String LOCALE_CODE = "ko_kr";
	/**
	 * requestConstants always uses this endpoint, while sendConstantsRequest accepts any url.
	 */
	private static final String GET_KEY_URL = "https://mobileapi.sample.example/v2/commonCs/getKey";

	/**
	 * Returns null for a null or empty body, unparseable JSON, resCode 1, or an empty result. For
	 * resCode 2 it returns whatever PrefsCache holds. Otherwise it returns a new raw-typed map of
	 * String keys to String values.
	 */
	static Map parseConstants(Context context, String serviceCode, String version, String body) {

		Map map = null;

		if (!TextUtils.isEmpty(body)) {
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(body);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

			// A missing resCode counts as 1, so a body without one is treated as a server error.
			int resCode = jsonObj.optInt("resCode", 1);
			// Code 2 means the server's constants match the local copy, so only the city code is
			// refreshed and the cached map is returned.
			if (2 == resCode) {

				Logger.debug("ExampleSDK constants is equals. return saved data.");

				saveCityCode(context, jsonObj);
				return PrefsCache.loadConstants(context, serviceCode, version);

			} else if (1 == resCode) {

				Logger.debug("ExampleSDK constants server error. return saved data.");
				return null;
			}

			// Any resCode other than 1 or 2, including 0, reaches this point and is treated as
			// fresh data.
			map = new HashMap();
			// Example: for the body {"resCode":0,"result":[{"key":"a","value":"b"}]}, the raw
			// string below is exactly [{"key":"a","value":"b"}], and the map gets a=b.
			JSONArray jsonArr = jsonObj.optJSONArray("result");

			// Takes everything after "result": up to the last character, which drops the closing
			// brace of the outer object. This is only the raw result array when "result" is the
			// last field in the body; the saved string must parse later as a JSON array in
			// loadConstants.
			String raw = body.substring(
					body.indexOf("\"result\":") + "\"result\":".length(),
					body.length() - 1);

			// An empty or missing result gives null here, and the raw string is not saved, so the
			// previous cache stays as it is.
			if (jsonArr == null || jsonArr.length() == 0) {
				return null;
			}
			for (int i = 0; i < jsonArr.length(); ++i) {
				JSONObject obj = jsonArr.optJSONObject(i);
				if (obj == null) {
					continue;
				}
				// Entries without a key are skipped; for a duplicate key the later entry wins.
				String key = obj.optString("key", "");
				if (0 == key.length()) {
					continue;
				}
				// A missing value is stored as an empty string, so callers cannot tell it apart
				// from an explicit empty value.
				String value = obj.optString("value", "");

				map.put(key, value);
			}

			// The cache is written only after at least one entry was read, under serviceCode +
			// version, the same key that loadConstants and checksumOf read.
			PrefsCache.saveRaw(context, serviceCode, version, raw);

			// Add GeoLocation
			String geoLocation = jsonObj.optString("geoLocation", null);
			// optString with a null fallback returns null for a missing field, and isEmpty treats
			// that as empty, so the stored country code is kept.
			if (!TextUtils.isEmpty(geoLocation)) {
				PrefsCache.setCountryCode(context, geoLocation);
			}

			// Add Client Ip
			String clientIp = jsonObj.optString("clientIp", null);
			if (!TextUtils.isEmpty(clientIp)) {
				PrefsCache.setPublicIp(context, clientIp);
			}

			// The city code is refreshed on both the fresh-data path and the unchanged path.
			saveCityCode(context, jsonObj);
		}
		return map;
	}

	/**
	 * Stores the isoCity of the first geoIPs entry. A missing array, a non-object first entry or
	 * an empty city leaves the stored value unchanged.
	 */
	private static void saveCityCode(Context context, JSONObject jsonObj) {

		if (context != null && jsonObj != null) {

			String cityCode = null;
			JSONArray geoArr = jsonObj.optJSONArray("geoIPs");

			if (geoArr != null && geoArr.length() > 0) {

				try {

					JSONObject obj = geoArr.getJSONObject(0);
					cityCode = obj.optString("isoCity");

					if (!TextUtils.isEmpty(cityCode)) {
						PrefsCache.setCityCode(context, cityCode);
					}

				} catch (JSONException e) {
				}
			}
		}

	}

	/**
	 * Passing retry=true allows one more attempt: ConstantsCallback resends with retry=false when
	 * it gets a 502.
	 */
	static void sendConstantsRequest(Context context, String serviceCode, String version,
			String url, Map params, MapCallback listener, boolean retry) {
		Logger.debug("Request gmc2 data.");

		// A new request object is built on every call; the callback also gets url and params, so a
		// resend can rebuild the same request.
		HttpRequest request = new HttpRequest(url, "GET");
		request.sendParams(
				params,
				new ConstantsCallback(
						context, serviceCode, version, 
						listener, retry, url, params));
	}

	/**
	 * GMC2 data request call. The result is parsed and saved to the
	 * SharedPreferences.
	 */
	public static void requestConstants(final Context context, String serviceCode,
			String version, String gameCode, String zone, MapCallback listener) {

		Logger.debug("Request ExampleSDK constants");

		// The checksum is built from the cached raw result. If it matches the server's copy, the
		// reply has resCode 2 and no new data.
		String checksum = PrefsCache.checksumOf(context, serviceCode, zone);

		Map params = new HashMap();
		params.put("serviceCode", serviceCode);
		params.put("localeCode", LOCALE_CODE);
		params.put("version", version);
		params.put("zone", zone);
		// An empty gameCode is left out entirely rather than sent blank.
		if (!TextUtils.isEmpty(gameCode)) {
			params.put("gameCode", gameCode);
		}
		params.put("checksum", checksum);

		// The full parameter list is logged, but only while Logger is enabled.
		Logger.debug("params : " + params.toString() + "\n" + "Method : " + "GET"
				+ "\n" + "url : " + GET_KEY_URL);

		// The zone is passed as the version argument, so the cache key is serviceCode + zone. This
		// matches the key that checksumOf hashes.
		sendConstantsRequest(context, serviceCode, zone, GET_KEY_URL, params, listener, true);
	}

	/**
	 * Crash report(Upload to the server).
	 */
	public static void reportCrash(Context context, Map reportData,
			ResultListener callback) {
		// The stack trace may be null. It is checked with isEmpty before parsing and is otherwise
		// sent as exceptionDetail.
		String exception = (String) reportData
				.get(ReportKey.STACK_TRACE.name());

		// The report URL is read from the CrashConfig singleton on every call, so a URL set later
		// applies to the next report.
		CrashConfig globalConfig = CrashConfig.getInstance();
		String reportURL = null;

		reportURL = globalConfig.getReportUrl();

		// With no report URL nothing is sent, and the callback gets error 196610.
		if (TextUtils.isEmpty(reportURL)) {
			callback.onResult(new CrashResult(196610, null), null, null);
			return;
		}

		Logger.debug("report to url = " + reportURL);
		// The request is created before the body is built; on any failure below it is dropped
		// without being sent.
		HttpRequest request = new HttpRequest(reportURL, "POST");

		// gzip byte array
		byte[] data = null;
		{
			// Declare
			String userKey = null;
			String version = null;
			String SDKVer = null;
			String type = null;
			String cpuType = null;
			String exceptionType = null;
			String breadcrumbs = null;
			JSONObject obj = null;
			JSONObject userInfo = null;
			String ndkDump = null;
			String gameCd = null;

			try {

				obj = new JSONObject();
				userInfo = new JSONObject();

				userKey = CrashConfig.getInstance().getUserKey();
				// reportData values are cast to String, so a value of another type throws
				// ClassCastException, which the catch below turns into 196613.
				version = (String) reportData.get(ReportKey.APP_VERSION_NAME
						.name());
				SDKVer = CrashReporterImpl.getInstance().getVersion();
				type = (String) reportData.get("type");
				// cpuType and SDKVer describe the device and SDK at upload time, not at crash
				// time, unlike the values read from reportData.
				cpuType = DeviceInfo.getCpuAbi();

				// A report without a type is treated as a Java unchecked crash. This also keeps
				// type non-null for the equals calls below.
				if (null == type) {
					type = ErrorType.getTypeCode(ErrorType.JAVA_UNCHECKED);
				}
			
				//Create userinfo object
				gameCd = CrashReporterImpl.getInstance().getGameCode();
				// gameCd
				if (!TextUtils.isEmpty(gameCd)) {
					obj.put("gameCd", gameCd);
				}

				// deviceOs & userKey
				obj.put("deviceOs", "android");
				// JSONObject.put with a null value removes the key, so unset fields such as a null
				// userKey or version are absent from the JSON.
				obj.put("userKey", userKey);
				obj.put("version", version);
				obj.put("SDKVer", SDKVer);
				obj.put("type", type);
				obj.put("cpuType", cpuType);

				// NDK crashes carry no Java stack header, so their exception name is always "N/A".
				if (!TextUtils.isEmpty(exception)
						&& !type.equals(ErrorType.getTypeCode(ErrorType.NDK))) {

					exceptionType = parseExceptionName(exception);
				} else {
					exceptionType = "N/A";
				}

				obj.put("exceptionName", exceptionType);
				obj.put("exceptionDetail", exception);

				// userInfo
				userInfo.put("device", (String) reportData
						.get(ReportKey.PHONE_MODEL.name()));
				userInfo.put("os", (String) reportData.get(ReportKey.ANDROID_VERSION
						.name()));
				// geo and city come from the PrefsCache values that parseConstants writes, so they
				// reflect the last constants reply that carried them.
				userInfo.put("geo", PrefsCache.getCountryCode(context));
				userInfo.put("city", PrefsCache.getCityCode(context));

				obj.put("userInfo", userInfo);
				obj.put("product", (String) reportData.get(ReportKey.PRODUCT
						.name()));

				String carrierValue = (String) reportData
						.get(ReportKey.CARRIER.name());
				if (!TextUtils.isEmpty(carrierValue)) {
					obj.put("carrier", carrierValue);
				}
				obj.put("locale", (String) reportData.get(ReportKey.LOCALE.name()));
				obj.put("memfree", (String) reportData
						.get(ReportKey.FREE_MEM_SIZE.name()));
				obj.put("memtotal", (String) reportData
						.get(ReportKey.TOTAL_MEM_SIZE.name()));
				obj.put("memFreeVm", (String) reportData
						.get(ReportKey.VM_FREE_MEM.name()));
				obj.put("memMaxVm", (String) reportData
						.get(ReportKey.VM_MAX_MEM.name()));
				obj.put("disktotal", (String) reportData
						.get(ReportKey.DISK_TOTAL.name()));
				obj.put("diskfree", (String) reportData
						.get(ReportKey.DISK_FREE.name()));
				obj.put("sdtotal", (String) reportData
						.get(ReportKey.SD_TOTAL.name()));
				obj.put("sdfree", (String) reportData
						.get(ReportKey.SD_FREE.name()));
				obj.put("battery", (String) reportData
						.get(ReportKey.BATTERY.name()));
				obj.put("orientation", (String) reportData
						.get(ReportKey.ORIENTATION.name()));

				// Add breadcrumbs
				breadcrumbs = (String) reportData
						.get(ReportKey.BREADCRUMB.name());
				if (!TextUtils.isEmpty(breadcrumbs)) {

					// The breadcrumb string must be a JSON array; otherwise the JSONException is
					// caught below and the report fails with 196613.
					obj.put("breadcrumbs", new JSONArray(breadcrumbs));
				} else {
					obj.put("breadcrumbs", new JSONArray());
				}

				// pirated
				obj.put("pirated", (String) reportData.get(ReportKey.PIRATED.name()));

				// timeZone
				obj.put("timeZone", (String) reportData
						.get(ReportKey.TIME_ZONE.name()));

				// Crash Date-Time
				obj.put("crashDatetime", (String) reportData
						.get(ReportKey.CRASH_TIMESTAMP.name()));

				// so file information
				String soData = (String) reportData
						.get(ReportKey.SO_DATA.name());
				if (!TextUtils.isEmpty(soData)) {
					// soFileInfo must also parse as a JSON array, or the report fails with 196613.
					obj.put("soFileInfo", new JSONArray(soData));
				} else {
					obj.put("soFileInfo", new JSONArray());
				}

				// Unity version
				String unityVersionStr = (String) (reportData
						.get(ReportKey.UNITY_VERSION.name()));
				if (!TextUtils.isEmpty(unityVersionStr)) {
					obj.put("unityVersion", unityVersionStr);
				} else {
					// unityVersion is always present, as "" when unknown, unlike carrier, which is
					// omitted.
					obj.put("unityVersion", "");
				}

				// NDK Dump base64
				if (!TextUtils.isEmpty(type) && type.equals(ErrorType.getTypeCode(ErrorType.NDK))) {

					// Reading the dump deletes the file, so a failed upload cannot resend the dump
					// later.
					ndkDump = readDumpAsBase64((String) reportData
							.get(ReportKey.NDK_DUMPDATA.name()));

					// An NDK report whose dump is missing or unreadable is not sent at all.
					if (TextUtils.isEmpty(ndkDump)) {

						callback.onResult(new CrashResult(196613, null),
								null, null);
						return;
					}
					obj.put("ndkDump", ndkDump);
				}
				//Tags
				String tag = (String)reportData.get(ReportKey.TAG.name());
				if(TextUtils.isEmpty(tag) == true)
					obj.put("tag", "-1");
				else
					obj.put("tag", tag);
				
				

				data = DeviceInfo.gzipCompress(obj.toString());
				
			} catch (Exception e) {
				// This covers JSONException from the breadcrumb or so-file strings, a
				// ClassCastException from a non-String value, and a NullPointerException from a
				// null dump path.
				e.printStackTrace();
				callback.onResult(new CrashResult(196613, null),
														null, null);
				return;
			}
		}

		// The body is gzipped JSON, so the server needs this header to decode it.
		request.putHeader("Content-Encoding", "gzip");

		// The server outcome goes to the same callback that receives the local error codes above.
		request.sendJson(data, callback);
	}

	/**
	 * Returns "" if the file is missing or reading fails. The file is deleted in every case where
	 * it existed.
	 */
	private static String readDumpAsBase64(String dumpFilePath) {

		String dumpBase64 = "";
		// A null path makes the File constructor throw NullPointerException, which reportCrash's
		// catch turns into 196613.
		File dumpData = new File(dumpFilePath);
		if (dumpData.exists()) {
			DataInputStream dis = null;
			try {

				dis = new DataInputStream(new FileInputStream(dumpData));
				// available() is taken as the whole file size, so the file is read in one buffer.
				byte[] dBuff = new byte[dis.available()];
				// The bytes are then encoded with Base64.DEFAULT, which wraps lines every 76
				// characters and adds a trailing newline; these end up inside the ndkDump JSON
				// string.
				dis.readFully(dBuff);

				// base64 encode
				dumpBase64 = Base64.encodeToString(dBuff, Base64.DEFAULT);

				dis.close();

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				dumpData.delete();
			}
		}
		return dumpBase64;
	}

	/**
	 * Builds the first line of the stack trace, plus the following message line if there is one,
	 * for use as the exception name. Text with no newline gives "Unknown Exception".
	 */
	private static String parseExceptionName(String exceptionStr) {
		String exceptionType = "Unknown Exception";
		// Example: "java.lang.NullPointerException: boom\n\tat a.b(C.java:1)\n" gives
		// "java.lang.NullPointerException: boom:\nat a.b(C.java:1)", because the second line is
		// trimmed and appended as the message.
		int idx = exceptionStr.indexOf('\n');
		String exception = null;
		String message = "";
		if (idx != -1) {
			String firstLine = exceptionStr.substring(0, idx);
			// For a FATAL EXCEPTION wrapper, the name comes from the first "Caused by: " line
			// instead of the wrapper line.
			if (firstLine.startsWith("java.lang.Error: FATAL EXCEPTION")) {
				// Example: "java.lang.Error: FATAL EXCEPTION: main\n...Caused by:
				// java.lang.IllegalStateException: x\n\tat f(F.java:2)\n" gives
				// "java.lang.IllegalStateException: x:\nat f(F.java:2)".
				idx = exceptionStr.indexOf("Caused by: ");
				if (idx != -1) {
					idx += "Caused by: ".length();
					exception = exceptionStr.substring(idx);
					idx = exception.indexOf('\n');
					if (idx != -1) {
						firstLine = exception.substring(0, idx);
						exceptionType = firstLine;
						// Turns the newline index inside the Caused-by substring back into an
						// index into the full string. For example, a 100-char trace with "Caused
						// by: " ending at 40 and a newline 20 chars later gives 20 + (100 - 60) =
						// 60.
						idx += (exceptionStr.length() - exception.length());
					} else {
						// A Caused-by line with no newline after it yields neither a name nor a
						// message line.
						idx = -1;
						exceptionType = "Unknown Exception";
					}
				} else {
					// With no Caused-by line, the wrapper line itself is the name, and the line
					// after it becomes the message.
					exceptionType = firstLine;
				}
			} else if (firstLine.startsWith("Native Crash Reason :")) {
				// Native crash reasons keep only their first line, with no message line.
				idx = -1;
				exceptionType = firstLine;
			} else {
				exceptionType = firstLine;
			}
			String temp = null;
			if (idx != -1) {
				temp = exceptionStr.substring(idx + 1);
				int line2 = temp.indexOf('\n');
				if (line2 != -1) {
					// The message line is used only if it ends in a newline; a trace ending
					// without one adds no message.
					message = exceptionStr.substring(idx + 1, idx + 1 + line2);
				}
			}
			exceptionType = exceptionType.trim();
			message = message.trim();

			if (message.length() > 0) {
				exceptionType += ":\n" + message;
			}
		}

		// Longer names are cut to 255 characters.
		if (exceptionType.length() > 256) {
			exceptionType = exceptionType.substring(0, 255);
		}

		return exceptionType;
	}
}
