/*
 * Stores per-service constants as raw JSON strings in one private SharedPreferences file, plus
 * country code, city code and public IP strings. Raw text saved under a service code and version
 * can be read back as a key/value map or reduced to a salted SHA-256 hex checksum. Every method
 * first calls initPrefs, so the shared handle is opened lazily on the first call that has a
 * context.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PrefsCache {
	
	public static final String GMC2_PREF_NAME = "ZalvovanS.CrashReport.GMC2";
	public static final String COUNTRY_CODE_KEY = "ZalvovanS.CountryCode";
	public static final String CITY_CODE_KEY = "ZalvovanS.CityCode";
	public static final String PUBLIC_IP_KEY = "ZalvovanS.PublicIP";
	public static final String LATENCY_LOG_PERCENT_KEY = "ZalvovanS.LatencyLogPercent";
	
	
    /**
     * Opened once from the first context passed in and reused afterwards, so contexts passed later
     * only matter if this is still null.
     */
    private static SharedPreferences prefs;

    public static void initPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(
                    GMC2_PREF_NAME,
                    Context.MODE_PRIVATE);
        }
    }

    public static void saveRaw(Context context, String serviceCode,
                               String version, String raw) {
        initPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // The key is a plain concatenation, so serviceCode "ab" with version "1" and serviceCode
        // "a" with version "b1" share the entry "ab1".
        editor.putString(serviceCode + version, raw);
        // commit writes synchronously, so the value is stored before the method returns.
        editor.commit();
    }

    private static String loadRaw(Context context, String serviceCode, String version) {

        initPrefs(context);
        String raw = prefs.getString(serviceCode + version, "");
        return raw;
    }

    public static Map loadConstants(Context context, String serviceCode, String version) {
        initPrefs(context);
        Map map = new HashMap();
        String raw = loadRaw(context, serviceCode, version);

        // A missing entry yields an empty map, which ConstantsCallback treats as no cache.
        if (TextUtils.isEmpty(raw)) {
            return map;
        }

        try {
            // The text must be a JSON array of objects with "key" and "value". Entries with an
            // empty or missing key are skipped, and a missing value is stored as an empty string.
            JSONArray jsonArr = new JSONArray(raw);
            for (int i = 0; i < jsonArr.length(); ++i) {
                JSONObject obj = jsonArr.getJSONObject(i);
                String key = obj.optString("key", "");
                if (0 == key.length()) {
                    continue;
                }
                String value = obj.optString("value", "");

                map.put(key, value);
            }
        } catch (JSONException e) {
            // On malformed JSON, the entries parsed before the error are still returned.
            e.printStackTrace();
            return map;
        }

        return map;
    }

    private static String sha256Hex(String str) {
    	
    	 String result = null;
    	 // A fixed suffix is appended before hashing, so the digest differs from a plain SHA-256
    	 // of the stored text.
    	 String arg = str + "CheckSumGenerate";
         MessageDigest digest;
         try {
             digest = MessageDigest.getInstance("SHA-256");
             byte[] b = digest.digest(arg.getBytes("UTF-8"));

             StringBuffer hexString = new StringBuffer();
             for (int i = 0; i < b.length; i++) {
                 // Adding 0x100 forces three hex digits and the first is dropped, which keeps
                 // leading zeros: byte 0x0a becomes 266, then "10a", then "0a".
                 hexString.append(Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1));
             }

             result = hexString.toString();

         } catch (NoSuchAlgorithmException e) {
             e.printStackTrace();
         } catch (UnsupportedEncodingException e) {
             e.printStackTrace();
         }
         // Null if SHA-256 or UTF-8 is unavailable.
         return result;
    }

    public static String checksumOf(Context context, String serviceCode, String zone) {
        
        // The zone argument takes the version's place in the key, so this hashes the entry saveRaw
        // wrote for that service code and zone. A missing entry still produces a digest rather
        // than null.
        return sha256Hex(loadRaw(context, serviceCode, zone));
    }

    /**
     * Return GeoIP(CountryCode).
     */
    public static String getCountryCode(Context context) {
    	
    	// Stays null when the context is null or no code has been stored.
    	String countryCode = null;

        if (context != null) {
            initPrefs(context);
            countryCode = prefs.getString(COUNTRY_CODE_KEY, null);
        }
        
        return countryCode;
    }
    
    
    public static void setCountryCode(Context context, String countryCode) {
    	
    	// A null context or empty code leaves the stored value unchanged, so this setter can't
    	// clear an earlier code.
    	if (context != null && !TextUtils.isEmpty(countryCode)) {
            initPrefs(context);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(COUNTRY_CODE_KEY, countryCode);

            editor.commit();
        }
	}
    
    
    /**
     * Return GeoIP(CityCode).
     */
    public static String getCityCode(Context context) {
    	
    	// Stays null when the context is null or nothing is stored.
    	String cityCode = null;

        if (context != null) {
            initPrefs(context);
            cityCode = prefs.getString(CITY_CODE_KEY, null);
        }

        return cityCode;
    }


    public static void setCityCode(Context context, String cityCode) {
		
    	// A null context or empty code skips the write.
    	if (context != null && !TextUtils.isEmpty(cityCode)) {
            initPrefs(context);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(CITY_CODE_KEY, cityCode);

            editor.commit();
        }
	}


    
    /**
     * Return GMC2 Server Client Ip.
     */
    public static String getPublicIp(Context context) {
    	
    	// Stays null when the context is null or no IP is stored.
    	String ip = null;

        if (context != null) {
            initPrefs(context);
            ip = prefs.getString(PUBLIC_IP_KEY, null);
        }

        return ip;
    }


	public static void setPublicIp(Context context, String ip) {
		
		// A null context or empty IP skips the write and keeps any previous value.
		if (context != null && !TextUtils.isEmpty(ip)) {
            initPrefs(context);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PUBLIC_IP_KEY, ip);

            editor.commit();
        }
		
	}
    
}
