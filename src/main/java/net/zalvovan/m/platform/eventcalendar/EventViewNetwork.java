package net.zalvovan.m.platform.eventcalendar;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.common.HttpConnector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 이벤트 UI 관련 네트워크 관련한 클래스
 * 
 */
public class EventViewNetwork {

	/**
	 * 이벤트 UI 요청 함수
	 * 
	 * @param context         				model=>view 전환 시 필요한 context
	 * @param eventCalendarUrl				이벤트 UI 요청하기 위한 url
	 * @param gameCode						게임 코드
	 * @param locale						언어(ko_KR, en_US..)
	 * @param marketType					마켓 타입
	 * @param httpCallback 					http 콜백
	 */
	public static void requestEventViewData(Context context, String eventCalendarUrl, String gameCode, String locale, String marketType, HttpConnector.HttpCallback httpCallback) {
		
		/* URL */
		final StringBuilder builder = new StringBuilder();
		// Path segments are appended to the base URL as given, so a trailing slash on
		// eventCalendarUrl produces a double slash.
		builder.append(eventCalendarUrl).append("/eventCalendar/").append("event");
		
		/* QueryString */
		String queryString = "?gameCode="+gameCode+"&locale="+locale+"&&marketType="+marketType;
		String url = builder.toString() + queryString;
		
		// The header map stays empty; it exists only to select the execute overload that takes
		// headers.
		final Map<String, String> headers = new HashMap<String, String>();
		
		HttpConnector httpService = new HttpConnector(url, "GET");
		httpService.execute(context, headers,  httpCallback);
	}
	
	/**
	 * 이벤트 상태 확인.
	 * 
	 * @param context         				model=>view 전환 시 필요한 context
	 * @param eventAchievementUrl			업적 API 서버 주소
	 * @param gameCode						게임 코드
	 * @param gamequestnos					퀘스트 번호 목록
	 * @param channelingUserId				uuid
	 * @param channelingCode				마켓
	 * @param httpCallback					http 콜백
	 * 
	 */
	public static void requestEventStatus(Context context, String eventAchievementUrl, String gameCode, List<Long> gamequestnos, String channelingUserId, String channelingCode, HttpConnector.HttpCallback httpCallback) {
		
		String url = "";
		/* URL */
		final StringBuilder builder = new StringBuilder();
		builder.append(eventAchievementUrl).append("/v1/event/").append("status");
		url = builder.toString();

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("gameCode", gameCode);

			JSONArray gameQuestsArray = new JSONArray();
			// A null or empty list still sends gameQuests as an empty array, so the key is always
			// present.
			if(gamequestnos != null && gamequestnos.size() > 0) {
				for (long gameQuest : gamequestnos) {
					gameQuestsArray.put(gameQuest);
				}
			}
			jsonObject.put("gameQuests", gameQuestsArray);

			jsonObject.put("channelingUserId",channelingUserId);
			jsonObject.put("channelingCode",channelingCode);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpConnector httpService = new HttpConnector(url, "POST");
		httpService.addHeader("Accept", "application/json");
		// JSON headers are required because execute sends jsonObject as the request body.
		httpService.addHeader("Content-type", "application/json");
		httpService.execute(context, jsonObject,  httpCallback);
	}
	
	/**
	 * 보상 요청
	 * 
	 * @param context         				model=>view 전환 시 필요한 context
	 * @param eventAchievementUrl			업적 API 서버 주소
	 * @param gameQuestNo					업적 번호
	 * @param rewardCodes					보상 코드 목록
	 * @param userRewardNo					보상 번호
	 * @param gameCode						게임 코드
	 * @param channelingUserId				uuid
	 * @param channelingCode				마켓
	 * @param localeCode					언어 (ko_KR, en_US 등..)
	 * @param httpCallback					http 콜백
	 */
	public static void requestEventReward(Context context, String eventAchievementUrl, long gameQuestNo, List<String> rewardCodes, long userRewardNo, String gameCode, String channelingUserId, String channelingCode, String localeCode, HttpConnector.HttpCallback httpCallback) {
		
		String url = "";
		/* URL */
		final StringBuilder builder = new StringBuilder();
		builder.append(eventAchievementUrl).append("/v1/event/").append("reward");
		url = builder.toString();
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("gameQuestNo", gameQuestNo);
			
			// Like gameQuests, rewardCodes is always sent and becomes an empty array when the list
			// is null or empty.
			JSONArray rewardCodeArray = new JSONArray();
			if(rewardCodes != null && rewardCodes.size() > 0) {
				for (String rewardCode : rewardCodes) {
					rewardCodeArray.put(rewardCode);
				}
			}
			
			jsonObject.put("rewardCodes", rewardCodeArray);
			// userRewardNo and gameQuestNo are sent as JSON numbers, not strings, since they are
			// longs.
			jsonObject.put("userRewardNo",userRewardNo);
			jsonObject.put("gameCode", gameCode);
			jsonObject.put("channelingUserId",channelingUserId);
			jsonObject.put("channelingCode",channelingCode);
			jsonObject.put("localeCode",localeCode);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpConnector httpService = new HttpConnector(url, "POST");
		httpService.addHeader("Accept", "application/json");
		httpService.addHeader("Content-type", "application/json");
		
		httpService.execute(context, jsonObject,  httpCallback);
	}
	
}
