/*
 * Collects device and account details and uploads them only when they have changed. sendInfo saves
 * cn, d and gameCode from the options into static fields. checkLog then builds a plain JSON of the
 * OS release, the model, the phone number (if permitted), cn and d, and compares its string hash
 * with the one kept in the accountInfo preferences. Only on a change does getGMC2 fetch a key set
 * on a background thread. If that response marks open as true, a CipherOption is built from its
 * key and iv, and makeLog encrypts the fields, compares the result with the last stored log and
 * posts it through sendLog on yet another thread.
 */
package net.zalvovan.m.marblepop.impl;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.crypto.CipherOption;
import net.zalvovan.m.crypto.SimpleCrypto;
import net.zalvovan.m.gmc2.OnGetGMC2Listener;
import net.zalvovan.m.platform.api.Result;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CheckInfo
{
	/**
	 * Set only in the getGMC2 callback, immediately before makeLog runs, so makeLog always uses
	 * the key and iv of the latest successful response.
	 */
	private static CipherOption cipherOption;
	/**
	 * These static fields keep what an earlier sendInfo call stored; a later call whose options
	 * lack a key leaves the old value in place.
	 */
	private static String customerNumber = null;
	private static String kakaoId = null;
	private static String gameCode = null;

	public CheckInfo() {}
	
	public static void sendInfo(final Context context, final Map<String, String> options)
	{
		// Each key is checked on its own; null options skip all three assignments, and the fields
		// keep their previous values.
		if(options != null && options.containsKey("cn"))
		{
			customerNumber = options.get("cn");
		}
		if(options != null && options.containsKey("d"))
		{
			kakaoId = options.get("d");
		}
		if(options != null && options.containsKey("gameCode"))
		{
			gameCode = options.get("gameCode");
		}
		
		// True only when the plain summary differs from the one stored last time, so repeated
		// calls with unchanged data make no network request.
		boolean isSendLog = checkLog(context, customerNumber, kakaoId);
		if(isSendLog)
		{
			// Runs on the getGMC2 worker thread, not on the thread that called sendInfo.
			OnGetGMC2Listener onGetGMC2Listener = new OnGetGMC2Listener() {
				
				@Override
				public void onGetGMC2(Result result, Map<String, String> gmc2) {
					if(result.isSuccess()) {
						if(gmc2 != null && gmc2.containsKey("open")) {
							String isOpen = gmc2.get("open");
							// Only the exact string "true" enables logging; a missing key, an
							// empty value or any other text ends the flow silently.
							if(!TextUtils.isEmpty(isOpen) && isOpen.equals("true")) {
								String algo = "AES/CBC/PKCS7Padding";
								String iv = gmc2.get("iv");
								String key = gmc2.get("key");
								cipherOption = null;
								// key and iv are null if the response lacked them, and they are
								// passed to CipherOption as they are.
								cipherOption = new CipherOption(algo, key, iv);
								makeLog(context, customerNumber, kakaoId);
							}
						}
					}
				}
			};
			getGMC2(context, onGetGMC2Listener);
		}
	}
	
	private static void sendLog(final JSONObject logJsonObject) {
		final JSONObject jsonObject = new JSONObject();
		try {
			// The per-device JSON is wrapped under I_LogDes; every other field carries the same
			// fixed value on every send.
			jsonObject.put("I_LogId", 1);
			jsonObject.put("I_LogDetailId", 200);
			jsonObject.put("I_PCSeq", 0);
			jsonObject.put("I_GameCode", "netmarbles");
			jsonObject.put("I_ChannelUserId", "");
			jsonObject.put("I_LogDes", logJsonObject);	
			jsonObject.put("I_ConnectIP", "0");
		} catch (JSONException e) {
			
		}
		
		// Posting runs on a new thread, so the calling worker thread returns at once; failures are
		// only printed.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = "http://log.service.example";
				
				HttpConnector httpConnector = new HttpConnector(url, "POST");
				httpConnector.addHeader("Content-Type", "application/x-www-form-urlencoded");
				
				HttpResponse response = null;
				try {
					Map<String, String> options = new HashMap<String, String>();
					
					// The JSON reaches HttpConnector through the body option, with the form
					// content type set above.
					options.put("body", jsonObject.toString());

					response = httpConnector.execute(options);

					HttpEntity httpEntity = response.getEntity();

					int errCode = response.getStatusLine().getStatusCode();
					if (errCode == HttpURLConnection.HTTP_OK) {
						// The body is read only for status 200, and its content is discarded.
						EntityUtils.toString(httpEntity, "utf-8");
					}

				}
				catch (Exception e) {

					e.printStackTrace();

				}
			}
		});
		thread.start();
	}
	
	private static boolean checkLog(Context context, String cn, String d) {

		String n = Build.VERSION.RELEASE;
		String l = Build.MODEL;
		String y = null;
		
		boolean isChanged = false;
		
		// 0 equals PackageManager.PERMISSION_GRANTED. Without that permission y stays null and
		// becomes an empty string below.
		if(context.getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == 0) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			y = telephonyManager.getLine1Number();
			y = PhoneNumberUtils.stringFromStringAndTOA(y, PhoneNumberUtils.TOA_International);
		}		
		
		if(y == null)
			y = "";
		
		SharedPreferences pref = context.getSharedPreferences("accountInfo", 0);
		
		// An empty argument falls back to the stored value, while a non-empty one replaces it, so
		// cn and d persist across launches.
		if(TextUtils.isEmpty(cn)) {
			cn = pref.getString("cn", "");
		} else {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("cn", cn);
			editor.commit();
		}
		
		if(TextUtils.isEmpty(d)) {
			d = pref.getString("kakaoId", "");
		} else {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("kakaoId", d);
			editor.commit();
		}
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("GameCode", gameCode);
			jsonObject.put("n", n);
			jsonObject.put("l", l);
			jsonObject.put("y", y);
			jsonObject.put("c", cn);
			jsonObject.put("o", 0);
			jsonObject.put("d", d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		// Stores the hash of the plain JSON string. On first run the default is 0, so any summary
		// with a non-zero hash counts as changed; a later call with the same values finds matching
		// hashes and returns false.
		int hashCode = pref.getInt("checkLog", 0);
		if(jsonObject.toString().hashCode() != hashCode) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("checkLog", jsonObject.toString().hashCode());
			editor.commit();
			
			isChanged = true;
		}
		
		return isChanged;
	}
	
	/**
	 * Gathers the same values as checkLog, but encrypts them with the cipherOption set just before
	 * this call.
	 */
	private static void makeLog(Context context, String cn, String d)
	{
		String n = Build.VERSION.RELEASE;
		String l = Build.MODEL;
		String y = null;

		if(context.getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == 0) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			y = telephonyManager.getLine1Number();
			y = PhoneNumberUtils.stringFromStringAndTOA(y, PhoneNumberUtils.TOA_International);
		}		
		
		if(y == null)
			y = "";
		
		SharedPreferences pref = context.getSharedPreferences("accountInfo", 0);
		
		if(TextUtils.isEmpty(cn)) {
			cn = pref.getString("cn", "");
		} else {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("cn", cn);
			editor.commit();
		}
		
		if(TextUtils.isEmpty(d)) {
			d = pref.getString("kakaoId", "");
		} else {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("kakaoId", d);
			editor.commit();
		}
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("GameCode", gameCode);
			jsonObject.put("n", SimpleCrypto.encrypt(n, cipherOption));
			jsonObject.put("l", SimpleCrypto.encrypt(l, cipherOption));
			// Empty values are written raw rather than encrypted, while n and l are always
			// encrypted.
			if(TextUtils.isEmpty(y)) {
				jsonObject.put("y", y);
			} else {
				jsonObject.put("y", SimpleCrypto.encrypt(y, cipherOption));
			}
			if(TextUtils.isEmpty(cn)) {
				jsonObject.put("c", cn);
			} else {
				jsonObject.put("c", SimpleCrypto.encrypt(cn, cipherOption));
			}
			jsonObject.put("o", 0);
			if(TextUtils.isEmpty(d)) {
				jsonObject.put("d", d);
			} else {
				jsonObject.put("d", SimpleCrypto.encrypt(d, cipherOption));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		// Compares against the last stored encrypted JSON. Only a different string is saved and
		// sent, so an identical encrypted result after a changed plain summary causes no upload.
		String log = pref.getString("log", "");
		if(jsonObject.toString().hashCode() != log.hashCode()) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("log", jsonObject.toString());
			editor.commit();
			
			sendLog(jsonObject);
		}
	}
	
	/**
	 * Fetches the key set on a new thread and reports to the listener on that same thread. Status
	 * 200 with a parseable result array yields code 0 and the map; anything else yields code -1
	 * and a null map.
	 */
	private static void getGMC2(Context context, final OnGetGMC2Listener onGetGMC2Listener) {
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = "https://api.service.example/v2/commonCs/getKey?serviceCode=account&localeCode=ko_kr&version=common&zone=real";
				
				HttpConnector httpConnector = new HttpConnector(url, "GET");
				
				HttpResponse response = null;
				try {
					Map<String, String> options = new HashMap<String, String>();

					response = httpConnector.execute(options);
					
					HttpEntity httpEntity = response.getEntity();
					
					int errCode = response.getStatusLine().getStatusCode();
					if (errCode == HttpURLConnection.HTTP_OK) {
						String rstData = EntityUtils.toString(httpEntity, "utf-8");
						JSONObject jsonObject = new JSONObject(rstData);
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						Map<String, String> map = new HashMap<String, String>();
						// Each element is an object with key and value. Elements with an empty key
						// are skipped, and a repeated key overwrites the earlier one: two entries
						// with key "iv" leave the second value.
						for(int i = 0; i < jsonArray.length(); i++) {
							JSONObject valueJsonObject = jsonArray.getJSONObject(i);
							String key = valueJsonObject.optString("key", "");
							
							if(key.length() == 0)
								continue;
							
							String value = valueJsonObject.optString("value", "");
							
							map.put(key, value);
						}
						Result result2 = new Result("NETMARBLES_SDK", 0, "success");
						onGetGMC2Listener.onGetGMC2(result2, map);
					} else {
						Result result2 = new Result("NETMARBLES_SDK", -1, "");
						onGetGMC2Listener.onGetGMC2(result2, null);
					}

				}
				catch (Exception e) {

					// Any exception, including a JSON parse error, reports failure with a null
					// map.
					e.printStackTrace();
					Result result2 = new Result("NETMARBLES_SDK", -1, "");
					onGetGMC2Listener.onGetGMC2(result2, null);
				}
			}
		});
		thread.start();
	}
}
