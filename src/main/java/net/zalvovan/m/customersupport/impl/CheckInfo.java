/*
 * Reports a device and account record (OS version, model, line number when READ_PHONE_STATE is
 * granted, cn, kakaoId, gameCode), but only when it has changed. sendInfo stores its inputs in
 * static fields, and checkLog compares a hash of the plain record with the one in the accountInfo
 * preferences. Only on a change does getGMC2 fetch a key list on a background thread. When that
 * list has open=true, its key and iv build the CipherOption with which makeLog encrypts the
 * fields. sendLog then posts the record if its text differs from the last one saved.
 */
package net.zalvovan.m.customersupport.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.crypto.CipherOption;
import net.zalvovan.m.crypto.SimpleCrypto;
import net.zalvovan.m.gmc2.OnGetGMC2Listener;
import net.zalvovan.m.platform.api.Result;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CheckInfo {
	
	/**
	 * Values from the latest sendInfo stay here, so a later call without "cn" or "d" keeps the
	 * earlier ones.
	 */
	private static String cn = null;
	private static String kakaoId = null;
	private static String gameCode = null;
	/**
	 * Null until the first open=true response, then replaced on every such response.
	 */
	private static CipherOption cipherOption = null;
	
	public static void sendInfo(Context context, Map<String, String> params) {
		if (params != null && params.containsKey("cn")) {
			cn = params.get("cn");
		}
		
		if (params != null && params.containsKey("d")) {
			kakaoId = params.get("d");
		}
		
		if (params != null && params.containsKey("gameCode")) {
			gameCode = params.get("gameCode");
		}
		
		// checkLog saves the new hash before the fetch, so the same record triggers at most one
		// fetch even if that fetch fails.
		boolean isSendLog = CheckInfo.checkLog(context, cn, kakaoId);
		if (isSendLog) {
			OnGetGMC2Listener onGetGMC2Listener = new OnGetGMC2Listener() {
				@Override
				public void onGetGMC2(Result result, Map<String, String> params) {
					// Runs on the getGMC2 worker thread, so makeLog and sendLog stay off the
					// caller's thread.
					if(result.isSuccess() && params != null) {
						if(params.containsKey("open")) {
							String open = params.get("open");
							if(!TextUtils.isEmpty(open) && open.equals("true")) {
								String algorithm = "AES/CBC/PKCS7Padding";
								String iv = params.get("iv");
								String key = params.get("key");
								CheckInfo.cipherOption = null;
								// A missing key or iv makes this constructor throw; getGMC2's
								// catch then calls this listener again with null params, which
								// does nothing.
								CheckInfo.cipherOption = new CipherOption(algorithm, key, iv);
								// Passes the static cn and kakaoId. checkLog's preference fallback
								// changed only its own parameters, so makeLog repeats it.
								makeLog(context, CheckInfo.cn, CheckInfo.kakaoId);
							}
						}
					}
				}
			};
			
			getGMC2(context, onGetGMC2Listener);
		}
	}
	
	private static void sendLog(JSONObject logJsonObject) {
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("I_LogId", 1);
			jsonObject.put("I_LogDetailId", 200);
			jsonObject.put("I_PCSeq", 0);
			jsonObject.put("I_GameCode", "netmarbles");
			jsonObject.put("I_ChannelUserId", "");
			// The record is put as a JSONObject, so it appears nested in the body text rather than
			// as a quoted string.
			jsonObject.put("I_LogDes", logJsonObject);
			jsonObject.put("I_ConnectIP", "0");
		} catch (JSONException e) {
		}
		
		// Nothing waits for this thread, and failures are only printed. makeLog has already saved
		// the record as sent, so a failed post is not repeated for the same text.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String url = "https://log.sdk.example";
				HttpConnector httpConnector = new HttpConnector(url, "POST");
				httpConnector.addHeader("Content-Type", "application/x-www-form-urlencoded");
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("body", jsonObject.toString());
					HttpResponse response = httpConnector.execute(params);
					HttpEntity entity = response.getEntity();
					
					int errorCode = response.getStatusLine().getStatusCode();
					if (errorCode == HttpStatus.SC_OK) {
						EntityUtils.toString(entity, "utf-8");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	
	private static boolean checkLog(Context context, String cn, String kakaoId) {
		boolean isChanged = false;
		String osVersion = Build.VERSION.RELEASE;
		String deviceModel = Build.MODEL;
		String mobileNumber = null;
		
		if (context.getApplicationContext().checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager telManager = (TelephonyManager) (context.getSystemService(Context.TELEPHONY_SERVICE));
			mobileNumber = PhoneNumberUtils.stringFromStringAndTOA(telManager.getLine1Number(), PhoneNumberUtils.TOA_International);
		}
		
		if (mobileNumber == null) {
			mobileNumber = "";
		}
		
		SharedPreferences preference = context.getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
		// An empty cn falls back to the saved one, and a non-empty cn overwrites it; kakaoId below
		// follows the same rule.
		if (TextUtils.isEmpty(cn)) {
			cn = preference.getString("cn", "");
		} else {
			SharedPreferences.Editor editor = preference.edit();
			editor.putString("cn", cn);
			editor.commit();
		}
	
		if (TextUtils.isEmpty(kakaoId)) {
			kakaoId = preference.getString("kakaoId", "");
		} else {
			SharedPreferences.Editor editor = preference.edit();
			editor.putString("kakaoId", kakaoId);
			editor.commit();
		}
		
		// Values here stay unencrypted; this record is only hashed, never sent.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("GameCode", gameCode);
			jsonObject.put("n", osVersion);
			jsonObject.put("l", deviceModel);
			jsonObject.put("y", mobileNumber);
			jsonObject.put("c", cn);
			jsonObject.put("o", 0);
			jsonObject.put("d", kakaoId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Only the 32-bit hashCode of the JSON text is kept; with the default 0, a first call
		// reports a change unless the text hashes to 0.
		int savedCheckLog = preference.getInt("checkLog", 0);
		if (jsonObject.toString().hashCode() != savedCheckLog) {
			SharedPreferences.Editor editor = preference.edit();
			editor.putInt("checkLog", jsonObject.toString().hashCode());
			editor.commit();
			isChanged = true;
		}
		
		return isChanged;
	}
	
	private static void makeLog(Context context, String cn, String kakaoId) {
		String osVersion = Build.VERSION.RELEASE;
		String deviceModel = Build.MODEL;
		String mobileNumber = null;
		
		if (context.getApplicationContext().checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager telManager = (TelephonyManager) (context.getSystemService(Context.TELEPHONY_SERVICE));
			mobileNumber = PhoneNumberUtils.stringFromStringAndTOA(telManager.getLine1Number(), PhoneNumberUtils.TOA_International);
		}
		
		if (mobileNumber == null) {
			mobileNumber = "";
		}
		
		SharedPreferences preference = context.getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
		if (TextUtils.isEmpty(cn)) {
			cn = preference.getString("cn", "");
		} else {
			SharedPreferences.Editor editor = preference.edit();
			editor.putString("cn", cn);
			editor.commit();
		}
	
		if (TextUtils.isEmpty(kakaoId)) {
			kakaoId = preference.getString("kakaoId", "");
		} else {
			SharedPreferences.Editor editor = preference.edit();
			editor.putString("kakaoId", kakaoId);
			editor.commit();
		}
	
		JSONObject jsonObject = new JSONObject();

		// If any encrypt call throws, for example with a key that is not a valid AES length,
		// filling stops at that field, and the fields added so far are still compared and sent.
		try {
			jsonObject.put("GameCode", gameCode);
			jsonObject.put("n", SimpleCrypto.encrypt(osVersion,cipherOption));
			jsonObject.put("l", SimpleCrypto.encrypt(deviceModel,cipherOption));
			// Empty values go in as plain empty strings; a non-empty number goes under "r" instead
			// of "y".
			if (TextUtils.isEmpty(mobileNumber)) {
				jsonObject.put("y", mobileNumber);
			} else {
				jsonObject.put("r", SimpleCrypto.encrypt(mobileNumber,cipherOption));
			}

			if (TextUtils.isEmpty(cn)) {
				jsonObject.put("c", cn);
			} else {
				jsonObject.put("c", SimpleCrypto.encrypt(cn,cipherOption));
			}

			jsonObject.put("o", 0);

			if (TextUtils.isEmpty(kakaoId)) {
				jsonObject.put("d", kakaoId);
			} else {
				jsonObject.put("d", SimpleCrypto.encrypt(kakaoId,cipherOption));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String savedLog = preference.getString("log", "");
		// Compares with the last encrypted text saved; a new key or iv changes the ciphertext, so
		// the same data is sent again.
		if (jsonObject.toString().hashCode() != savedLog.hashCode()) {
			SharedPreferences.Editor editor = preference.edit();
			editor.putString("log", jsonObject.toString());
			editor.commit();
			sendLog(jsonObject);
		}
	}

	private static void getGMC2(Context context, final OnGetGMC2Listener onGetGMC2Listener) {
		// The listener is called from this thread, with the map on status 200 or null params
		// otherwise. An exception thrown by the listener lands in the catch and causes a second,
		// null call.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "https://api.sdk.example/v2/commonCs/getKey?serviceCode=account&localeCode=ko_kr&version=common&zone=real";
				HttpConnector httpConnector = new HttpConnector(url, "GET");

				try {
					Map<String, String> params = new HashMap<String, String>();
					HttpResponse response = httpConnector.execute(params);
					HttpEntity entity = response.getEntity();

					int errorCode = response.getStatusLine().getStatusCode();
					if (errorCode == HttpStatus.SC_OK) {
						String responseData = EntityUtils.toString(entity, "utf-8");
						JSONObject jsonObject = new JSONObject(responseData);
						// getJSONArray throws if result is missing or not an array, taking the
						// exception path.
						JSONArray jsonArray = jsonObject.getJSONArray("result");

						Map<String, String> gmc2 = new HashMap<String, String>();

						// Entries with an empty or missing key are skipped, and a repeated key
						// keeps its last value.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String key = obj.optString("key", "");
							if (key.length() == 0)
								continue;

							String value = obj.optString("value", "");

							gmc2.put(key, value);
						}

						Result result = new Result("NETMARBLES_SDK", 0, "success");
						onGetGMC2Listener.onGetGMC2(result, gmc2);
					} else {
						Result result = new Result("NETMARBLES_SDK", -1, "");
						onGetGMC2Listener.onGetGMC2(result, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Result result = new Result("NETMARBLES_SDK", -1, "");
					onGetGMC2Listener.onGetGMC2(result, null);
				}

			}
		});
		thread.start();
	}

}
