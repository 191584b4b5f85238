package net.zalvovan.m.gmc2;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GMC2 정보들을 담아둘 데이터매니저 클래스
 */
public class DataManager {
	
	public static final String SETTING_FILENAME = "Preference";
	
	/**
	 * Shared for the whole process; created once from the first context passed in.
	 */
	private static SharedPreferences preference;
	
	
	public static void createPreference(Context context) {
		if(preference == null) {
			preference = context.getSharedPreferences(SETTING_FILENAME, 0);
		}
	}
	
	/**
	 * 저장되어 있는 GMC2정보를 Key-Value쌍으로 Map에 담아 돌려주는 메소드
	 * @param config	설정 정보를 기술 한 객체
	 * @param context	SharedPreferences파일을 생성하고 데이터를 읽어오기 위해 사용
	 */
	public static Map<String, String> loadGMC2(SettingConfig config, Context context) {
		createPreference(context);
		Map<String, String> consts = new HashMap<String, String>();
		String gmc2 = loadGMC2JSONString(config, context);
		try {
			JSONArray ja = new JSONArray(gmc2);
			for(int i=0; i<ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				String key = jo.optString("key", "");
				if(key.length()==0) {
					continue;
				}
				String value = jo.optString("value", "");
				consts.put(key, value);
			}
		} catch (JSONException e) {
		}
		return consts;
	}
	/**
	 * 성공적으로 받은 GMC2정보를 디스크에 저장해주는 메소드
	 * @param config	설정 정보를 기술 한 객체
	 * @param context	SharedPreferences파일을 생성하고 데이터를 넣어주기 위해 사용
	 * @param gmc2		서버에서 받은 gmc2정보를 담고 있는 string
	 */
	public static void saveGMC2(SettingConfig config, Context context, String gmc2){
		createPreference(context);
		// Data is stored per service name, so each service keeps its own cached copy.
		String key = config.service;
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(key, gmc2);
		editor.commit();
	}
	/**
	 * 저장되어 있는 gmc2값들을 Json string형태로 읽어오는 메소드
	 * @param config	설정 정보를 기술 한 객체
	 * @param context	SharedPreferences파일을 생성하고 데이터를 넣어주기 위해 사용
	 */
	public static String loadGMC2JSONString(SettingConfig config, Context context) {
		createPreference(context);
		String key = config.service;
		// An empty string means nothing has been saved yet.
		String gmc2 = preference.getString(key, "");
		return gmc2;
	}
	/**
	 * 저장되어 있는 gmc2값들을 string으로 읽어온 후 SHA-256 해시로 checksum을 만들어주는 메소드
	 * @param config	설정 정보를 기술 한 객체
	 * @param context	SharedPreferences파일을 생성하고 데이터를 넣어주기 위해 사용
	 */
	public static String loadChecksum(SettingConfig config, Context context) {
		String gmc2 = loadGMC2JSONString(config, context);
		String checksum = makeChecksum(gmc2);
		return checksum;
	}
	/**
	 * gmc2 string으로 checksum을 만들어주는 메소드
	 * @param gmc2	string으로 변환한 gmc2값들
	 */
	public static String makeChecksum(String gmc2) {
		//checksum 만드는 방식	gmc2 + "CheckSumGenerate"(고정된 값) ==> sha256 해쉬화 ==> 소문자 영문 + 숫자 조합, 총 64자리 체크썸 만들기
		String checkSum = null;
		// The fixed suffix is hashed along with the data, so an empty store still yields a
		// 64-character checksum.
		String str = gmc2 + "CheckSumGenerate";
		try {
			MessageDigest digester = MessageDigest.getInstance("SHA-256");
			byte[] b = digester.digest(str.getBytes("UTF-8"));
			StringBuffer hashString = new StringBuffer();
			for(int i = 0 ; i < b.length ; i++) {
				// Adding 256 and dropping the first digit gives each byte as two hex digits, e.g.
				// 0x0A becomes "10a", then "0a".
				hashString.append(Integer.toString((b[i] & 0xFF) + 256, 16).substring(1));
			}
			checkSum = hashString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return checkSum;
	}
}
