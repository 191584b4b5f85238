/*
 * Fetches per-service key/value constants from a remote endpoint and caches each service's raw
 * JSON array in SharedPreferences, keyed by service name, zone and version. requestConstants
 * serves cached maps first, then sends services with no cache through loadGMC2. Each finished
 * service bumps a shared counter, and the callback fires once the counter equals the number of
 * configured services. loadGMC2 picks the endpoint with setUrl, sends a SHA-256 checksum of the
 * stored text, and stores parsed constants or falls back to saved ones. parseResult also saves a
 * country code, which setUrl later uses to choose the host.
 */
package net.zalvovan.m;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import net.zalvovan.m.common.CookieHelper;
import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.platform.api.Log;
import net.zalvovan.m.platform.api.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ConstantsManager {
	
	private static final String TAG = ConstantsManager.class.getName();
	
	private static String PROTOCOL = "https://";
	/**
	 * Static and mutable: setUrl reassigns it before every request, so all instances share
	 * whichever endpoint was chosen last.
	 */
	private static String GMC2_URL = PROTOCOL + "mmobileapi.zalvovan.net/v2/commonCs/getKey";

	final static String COUNTRY_CODE = "countryCode";
	final static String PARAM_SERVICE = "serviceCode";
	final static String PARAM_LOCALE = "localeCode";
	final static String PARAM_VERSION = "version";
	final static String PARAM_ZONE = "zone";
	final static String PARAM_GAMECODE = "gameCode";
	final static String PARAM_CHECKSUM = "checksum";
	final static String PARAM_GEO_LOCATION = "geoLocation";
	// responds
	final static String PARAM_RESULT = "result";
	final static String PARAM_RESCODE = "resCode";
	final static String PARAM_KEY = "key";
	final static String PARAM_VALUE = "value";
	//
	final static int SUCCESS = 0;
	/**
	 * A server resCode of 1 (FAIL) or 2 (COINCIDE) makes parseResult return null, so the caller
	 * keeps saved constants; any other code is read as data.
	 */
	final static int FAIL = 1;
	final static int COINCIDE = 2;
	//
	final static String SECURITY_SERVICE_NAME = "security";

	/**
	 * LOCK_CONSTANTS guards writes to commonCS from HTTP callbacks, and LOCK_COUNT guards the
	 * completion counter.
	 */
	private Object LOCK_CONSTANTS = new Object();
	private Object LOCK_COUNT = new Object();
	/**
	 * Number of services finished in the current requestConstants round; it is reset at the start
	 * of each round and compared with serviceCount to detect completion.
	 */
	private int constantsServiceCount = 0;
	/**
	 * Set when a service ends with neither fresh nor saved constants; one such service makes the
	 * final callback report code 65538.
	 */
	private boolean isFailure = false;
	/**
	 * Overwritten by setUrl from manifest meta-data, and passed as the cookie domain in
	 * parseResult.
	 */
	private String domain = ".zalvovan.net";

	private boolean isFirstRequest = true;
	/**
	 * Service name mapped to that service's key/value constants.
	 */
	private Map<String, Map<String, String>> commonCS = new HashMap<String, Map<String, String>>();

	private ConstantsStorage storage = new ConstantsStorage();

	interface ConstantsCallback {
		void onReceive(Result result);
	}

	/**
	 * 
	 * Load GMC2 Constant Data from server.
	 * 
	 * @param context is SDK Module Context.
	 * @param configuration holds all services to load constants.
	 * @param callback is Callback when load data.
	 */
	void requestConstants(Context context, Configuration configuration, ConstantsCallback callback) {
		final Map<String, String> service = configuration.getService();
		final Set<String> serviceKeys = service.keySet();
		final int serviceCount = serviceKeys.size();
		final String zone = configuration.getZone();
		// Counter and failure flag are per round, so overlapping rounds would share them.
		constantsServiceCount = 0;
		isFailure = false;
		List<String> refreshConst = new ArrayList<String>();

		/**
		 * GMC2 Constants use saved value, first.
		 * After that, GMC2 server request refreshed values.
		 */
		// first request uses values saved in preferences.
		if (isFirstRequest) {
			// Saved constants are read from preferences only once per instance; later rounds rely
			// on what is already in commonCS.
			isFirstRequest = false;
			for (String serviceName : serviceKeys) {
				String serviceVersion = service.get(serviceName);
				// For example, service "security", zone "real" and version "1" give the key
				// "security.real.1".
				final String savedKey = serviceName + "." + zone + "."
						+ serviceVersion;

				Map<String, String> preConsts = storage.loadConstants(savedKey,
						context);
				// Only non-empty saved maps count as cached, and those services are queued for a
				// background refresh below.
				if (preConsts.size() > 0) {
					commonCS.put(serviceName, preConsts);
					refreshConst.add(serviceName);
				}
			}
		}

		for (final String serviceName : serviceKeys) {
			// A cached service counts as done at once, so if every service is cached the callback
			// fires synchronously inside this loop.
			if (commonCS.containsKey(serviceName)) {
				int count = addCount();
				if (serviceCount == count) {
					Result result = new Result("NETMARBLES_SDK", SUCCESS, "Success");
					callback.onReceive(result);
					if (configuration.getIsLogging()) {
						System.out.println("saved commoncs return : " + serviceName);
					}
				}
			} else {
				// Network path: completion is counted inside the HTTP callback, which also reports
				// the result when the count reaches serviceCount.
				loadGMC2(context, service, serviceName, configuration, serviceCount, callback, true);
			}
		}

		// refresh constant.
		if (refreshConst.size() > 0) {
			for (final String serviceName : refreshConst) {
				// Refresh calls pass -1 and a null callback, so they only replace the commonCS
				// entry and never touch the counter or notify anyone.
				loadGMC2(context, service, serviceName, configuration, -1, null, true);
			}
		}
	}

	private void loadGMC2(Context context, final Map<String, String> service,
			final String serviceName, Configuration configuration,
			final int serviceCount, final ConstantsCallback callback, final boolean isRetry) {
		final Context m_context = context;
		// Choose URL by zalvovan domain
		setUrl(context, serviceName);

		String zone = configuration.getZone();
		String serviceVersion = service.get(serviceName);
		final String savedKey = serviceName + "." + zone + "."
				+ serviceVersion;
		// SHA-256 hex of the stored JSON text for this key; the text is empty when nothing has
		// been saved.
		String checksum = storage.loadChecksum(savedKey, context);
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_SERVICE, serviceName);
		params.put(PARAM_LOCALE, configuration.getLocale());
		params.put(PARAM_VERSION, serviceVersion);
		params.put(PARAM_ZONE, configuration.getZone());
		params.put(PARAM_GAMECODE, configuration.getGameCode());
		params.put(PARAM_CHECKSUM, checksum);

		HttpConnector httpConnector = new HttpConnector(GMC2_URL,
				"GET");
		HttpConnector.HttpCallback httpCallback = new HttpConnector.HttpCallback() {
			@Override
			public void onReceive(int responseCode, String responseStr) {
				// Read before parseResult can overwrite the stored string, so the fallback uses
				// the previous data.
				Map<String, String> preConsts = storage.loadConstants(savedKey, m_context);
				if (responseCode == 0) {
					Map<String, String> consts = parseResult(savedKey, m_context,
							responseStr);
					// parseResult returns null or empty for FAIL/COINCIDE, an empty array or
					// malformed JSON; all of these fall back to saved constants.
					if (consts != null && !consts.isEmpty()) {
						/**
						 * constants request success.
						 */
						putConstants(serviceName, consts);
					}
					else {
						if (preConsts != null && !preConsts.isEmpty()) {
							/**
							 * if constants request fail than use prev. data.
							 */
							putConstants(serviceName, preConsts);
						} else {
							isFailure = true;
						}
					}
				} else if (responseCode == 502) {
					// A 502 is retried once with isRetry false, and the return leaves counting to
					// the retry. A second 502 reaches counting without touching commonCS or
					// isFailure.
					if(isRetry) {
						Log.e("Zalvovan.Session", "GMC2 error HTTP_STATUS_BAD_GATEWAY : retry");
						loadGMC2(m_context, service, serviceName, configuration, serviceCount, callback, false);
						return;
					}
				} else {
					if (preConsts != null && !preConsts.isEmpty()) {
						/**
						 * if constants request fail than use prev. data.
						 */
						putConstants(serviceName, preConsts);
					} else {
						isFailure = true;
					}
				}

				// A negative serviceCount marks refresh calls, which are not counted.
				if (serviceCount >= 0) {
					int count = addCount();
					// Only the completion that brings the count exactly to serviceCount reports;
					// with three services, the third finisher sees 3 and calls back.
					if (serviceCount == count) {
						if (callback != null) {
							if (isFailure) {
								Result res = new Result("NETMARBLES_SDK", 65538, "Fail to get gmc2 data");
								callback.onReceive(res);
							} else {
								Result res = new Result("NETMARBLES_SDK", SUCCESS, "Success");
								callback.onReceive(res);
							}
						}
					}
				}
			}
		};
		httpConnector.execute(m_context, params, httpCallback);
	}

	/**
	 * 
	 * Get All Service Name.
	 * 
	 * @return all Service Name.
	 */
	Set<String> getServiceNames() {
		// Returns commonCS's live key view, not a copy.
		return commonCS.keySet();
	}

	/**
	 * 
	 * Get Constants of some game service
	 * 
	 * @param serviceName is game service name.
	 * @return game service's constants.
	 */
	Map<String, String> getConstants(String serviceName) {
		// Null for a service that has not been loaded.
		return commonCS.get(serviceName);
	}

	/**
	 * 
	 * Get CountryCode of Server Location
	 * 
	 * @return CountryCode of Server Location
	 */
	String getCountryCode(Context context) {
		// Null until some response has carried a geo location.
		String countryCode = storage.loadCountryCode(context);
		return countryCode;
	}

	private int addCount() {
		// Synchronized so concurrent callbacks each receive a distinct count and exactly one can
		// match serviceCount.
		synchronized (LOCK_COUNT) {
			constantsServiceCount++;
			return constantsServiceCount;
		}
	}

	private void putConstants(String serviceName, Map<String, String> consts) {
		synchronized (LOCK_CONSTANTS) {
			commonCS.put(serviceName, consts);
		}
	}

	/**
	 * Host choice: no domain meta-data gives mmobileapi when the default locale's display name
	 * matches Korea's, otherwise smobileapi. The default domain picks by saved country code, or
	 * else by time zone. Any other domain uses mobileapi plus that domain. Missing app info or
	 * meta-data leaves GMC2_URL as it was.
	 */
	private void setUrl(final Context m_context, String serviceName) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = m_context.getPackageManager().getApplicationInfo(
					m_context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (appInfo != null) {
			PROTOCOL = "https://";

			String countryCode = storage.loadCountryCode(m_context);

			Bundle metaData = appInfo.metaData;
			if (metaData != null) {
				// Replaces the shared domain field, which parseResult later uses for the cookie.
				domain = metaData.getString("net.zalvovan.m.gmc2.domain");

				if (domain == null || domain.length() == 0) {
					final String locale = java.util.Locale.getDefault()
							.getDisplayName();
					if (locale.equals(Locale.KOREA.getDisplayName())) {
						GMC2_URL = PROTOCOL
								+ "mmobileapi.zalvovan.net/v2/commonCs/getKey";
					} else {
						GMC2_URL = PROTOCOL
								+ "smobileapi.zalvovan.net/v2/commonCs/getKey";
					}
				} else if (domain.equals(".zalvovan.net")) {
					if (countryCode == null || countryCode.length() == 0) {
						// Holds a time zone ID, not a locale; for example "Asia/Seoul" contains
						// "Seoul" and selects the mmobileapi host.
						final String locale = TimeZone.getDefault().getID();
										
						if (locale.contains("Korea") || locale.contains("korea") || locale.contains("Seoul") || locale.contains("seoul")) {
							Log.e("LOCALE", "ko_kr: " + locale);
							GMC2_URL = PROTOCOL + "mmobileapi" + domain + "/v2/commonCs/getKey";
						} else {
							Log.e("LOCALE", locale);
							GMC2_URL = PROTOCOL + "smobileapi" + domain
									+ "/v2/commonCs/getKey";
						}
					} else {
						// Once parseResult has stored a country code, it decides the host instead
						// of the time zone.
						if (countryCode.equalsIgnoreCase("kr")) {
							GMC2_URL = PROTOCOL + "mmobileapi" + domain
									+ "/v2/commonCs/getKey";
						} else {
							GMC2_URL = PROTOCOL + "smobileapi" + domain
									+ "/v2/commonCs/getKey";
						}
					}
				} else {
					// custom domain from meta-data
					GMC2_URL = PROTOCOL + "mobileapi" + domain
							+ "/v2/commonCs/getKey";
				}
			}
		}
	}

	/**
	 * 
	 * parse constants string from sever.
	 * 
	 * @param serviceName is service name.
	 * @param context is Constants Module Context.
	 * @param responseStr is Constants String data from server.
	 * @return constant data.
	 */
	private Map<String, String> parseResult(String serviceName,
			final Context context, String responseStr) {
		// Stays null for a null response, FAIL/COINCIDE, an empty or missing result array, or
		// malformed JSON.
		Map<String, String> consts = null;
		if (responseStr == null) {
			// nothing to parse.
		} else {
			try {
				/*
				 * { resCode : "0", result : [{key : "key" , value :
				 * "value"},...] }
				 */
				JSONObject obj = new JSONObject(responseStr);

				// A response with no resCode defaults to 1 (FAIL), so it yields no constants.
				int resCode = obj.optInt(PARAM_RESCODE, 1);
				// Stored whenever present, even if the constants are unchanged. It is reloaded
				// after saving because saveCountryCode may keep the earlier code, and the cookie
				// must match what is stored.
				String countryCode = obj.optString(PARAM_GEO_LOCATION, null);
				if (countryCode != null) {
					storage.saveCountryCode(countryCode, context);
					countryCode = storage.loadCountryCode(context);
					CookieHelper.setCookie(context, domain, COUNTRY_CODE,
							countryCode);
				}

				if (FAIL == resCode || COINCIDE == resCode) {
					// no new constants.
				} else {
					consts = new HashMap<String, String>();
					final JSONArray array = obj.optJSONArray(PARAM_RESULT);
					// 9 is the length of "result": with its quotes. For
					// {"resCode":0,"result":[...]} this keeps the text from '[' up to, but not
					// including, the final '}'. It therefore requires "result" to be written
					// without spaces and as the last member, since loadConstants later parses this
					// text as a JSONArray.
					final int preIdx = responseStr.indexOf("\"result\":") + 9;
					final int postIdx = responseStr.length() - 1;
					final String result = responseStr.substring(preIdx, postIdx);
					if (array == null || array.length() == 0) {
						consts = null;
					} else {
						for (int i = 0; i < array.length(); i++) {
							JSONObject mem = array.getJSONObject(i);
							String key = mem.optString(PARAM_KEY, "");
							// Entries with a missing or empty key are skipped; for duplicate keys
							// the later entry wins.
							if (key.length() != 0) {
								String value = mem.optString(PARAM_VALUE, "");
								consts.put(key, value);
							}
						}
						// Saved only when the array has entries, so an empty result never replaces
						// stored constants.
						storage.saveConstants(serviceName, context, result);
					}
				}
			} catch (JSONException e) {
				// Malformed JSON discards any partial map, so the caller falls back to saved data.
				e.printStackTrace();
				consts = null;
			}
		}

		return consts;
	}

	/**
	 * 
	 * Constants Storage.
	 *
	 */
	class ConstantsStorage {
		public static final String SETTING_FILENAME = "Preference";
		/**
		 * Opened lazily by createPreference, and shared by every load and save below.
		 */
		private SharedPreferences preference;

		/**
		 * 
		 * Load constants from preferences.
		 * 
		 * @param key is key data for save preferences.
		 * @param context is Constants Module Context.
		 * @return stored constants map data.
		 */
		Map<String, String> loadConstants(String key, Context context) {
			// If nothing is stored or the text is not a JSON array, the exception is swallowed and
			// the entries read so far are returned, possibly none.
			createPreference(context);

			Map<String, String> constantsData = new HashMap<String, String>();

			String jsonStr = loadConstantsJSONString(key, context);
			try {
				JSONArray array = new JSONArray(jsonStr);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					String mkey = obj.optString(PARAM_KEY, "");
					if (mkey.length() != 0) {
						String value = obj.optString(PARAM_VALUE, "");
						constantsData.put(mkey, value);
					}
				}
			} catch (JSONException e) {
			}
			return constantsData;
		}

		/**
		 * 
		 * Save constants to preferences.
		 * 
		 * @param key is key data for load preferences.
		 * @param context is Constants Module Context.
		 * @param constantsData is constants string.
		 */
		void saveConstants(String key, Context context, String constantsData) {
			createPreference(context);
			SharedPreferences.Editor editor = preference.edit();
			editor.putString(key, constantsData);
			// commit writes synchronously, so the data is on disk before loadChecksum or
			// loadConstants read it again.
			editor.commit();
		}

		/**
		 * 
		 * Load checksum from constants string data.
		 * 
		 * @param key is key data for load preferences.
		 * @param context is Constants Module Context.
		 * @return checksum string.
		 */
		String loadChecksum(String key, Context context) {
			// load constantsData. if constantsData is null, "".
			String constantsData = loadConstantsJSONString(key, context);
			// make checksum string.
			String checksum = makeChecksum(constantsData);
			return checksum;
		}

		/**
		 * 
		 * Load country code.
		 * 
		 * @param context is Constants Module Context.
		 * @return country code string.
		 */
		String loadCountryCode(Context context) {
			createPreference(context);
			String key = ConstantsManager.COUNTRY_CODE;
			String countryCode = preference.getString(key, null);
			return countryCode;
		}

		/**
		 * 
		 * Save Country Code to preferences
		 * 
		 * @param countryCode is country code string.
		 * @param context is Constants Module Context.
		 * 
		 */
		void saveCountryCode(String countryCode, Context context) {
			createPreference(context);
			SharedPreferences.Editor editor = preference.edit();
			// When "A1" arrives and a code is already saved, the saved code is kept. Otherwise the
			// incoming value is stored, even when it is "A1" or null.
			if (countryCode != null && countryCode.equalsIgnoreCase("A1")) {
				String savedCountryCode = preference.getString(
				COUNTRY_CODE, null);
				if (!TextUtils.isEmpty(savedCountryCode)) {
				Log.w(TAG, "countryCode is A1. keep " + savedCountryCode);
				return;
				}
			}
			String key = ConstantsManager.COUNTRY_CODE;
			editor.putString(key, countryCode);
			editor.commit();
		}

		private void createPreference(Context context) {
			// The first context passed decides which preferences object every later call uses.
			if (preference == null) {
				preference = context.getSharedPreferences(SETTING_FILENAME,
						Context.MODE_PRIVATE);
			}
		}

		private String loadConstantsJSONString(String key, Context context) {
			createPreference(context);
			String constantsData = preference.getString(key, "");
			return constantsData;
		}

		private String makeChecksum(String constantsData) {
			// A fixed suffix is appended before hashing, so the checksum is not the plain SHA-256
			// of the stored text.
			String checksum = constantsData + "CheckSumGenerate";
			byte[] bytes = null;
			try {
				MessageDigest _digest = MessageDigest.getInstance("SHA-256");
				bytes = _digest.digest(checksum.getBytes("UTF-8"));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				// A null checksum is still put into the request parameters by loadGMC2.
				return null;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
			StringBuffer buff = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				// Adding 0x100 forces three hex digits and substring(1) drops the leading one, so
				// byte 0x0a becomes "10a" and then "0a". The 32-byte digest therefore gives 64 hex
				// characters.
				buff.append(Integer
						.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
			}
			checksum = buff.toString();
			return checksum;
		}
	}

}
