package net.zalvovan.m.achievement;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import net.zalvovan.m.Session;
import net.zalvovan.m.common.HttpConnector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief      클래스 업적목표 요청 및 응답 정의
 */
class Network
{
	/**
	 * @brief 업적목표 경과 요청
	 *
	 * @param context			Context
	 * @param achievementCode	업적목표 코드
	 * @param achievedCount		실제 동작수
	 * @param userKey			사용자키
	 * @param accessToken		카카오 액세스 토큰
	 * @param clientId			카카오 클라이언트아이디
	 * @param sdkver			카카오 SDK 버전
	 * @param marketCode		마켓 코드
	 * @param httpCallback		비동기 통신 콜백
	 * @return void
	 */
	public static void requestTaskStatement(
			Context context,
			String achievementCode,
			int achievedCount,
			String userKey,
			String accessToken,
			String clientId,
			String sdkver,
			String marketCode,
			HttpConnector.HttpCallback httpCallback
    )
	{
		// Builds and sends the task-statement POST; every outcome reaches httpCallback, either
		// from the server call or directly with 140003 (no PublicToken cookie) or 500003 (JSON
		// build failure).
		String taskStatementUrl = Session.getConstants("achievement", "task_statement_url");

		// make request
		HttpConnector request = new HttpConnector(taskStatementUrl, "POST");
		// set headers
		request.addHeader("Accept", "application/json");
		request.addHeader("Content-Type", "application/json");
		request.setconnectionTimeout(5000);

		// json object for post data
		JSONObject postData = new JSONObject();

		try {
			// required parameters
			postData.put("achievementCode", achievementCode);
			postData.put("gameCode", Session.getGameCode());
			postData.put("channelingUserId", userKey);
			postData.put("marketCode", marketCode);

			// optional parameters
			if (achievedCount != 0) {
				// A count of zero is treated as absent, so the field is left out rather than sent
				// as "0"; the value goes out as a string.
				postData.put("achievedCount", String.valueOf(achievedCount));
			}

			// check channel
			if (!Session.getSignType().equals("kakao")) {
				// Any sign type other than "kakao" authenticates by the PublicToken cookie stored
				// for this URL instead of Kakao credentials.
				postData.put("channelingCode", "001");
				CookieManager cookieManager = CookieManager.getInstance();
				String publicToken = null;
				String cookie = cookieManager.getCookie(taskStatementUrl);
				if (cookie != null && cookie.contains("PublicToken")) {
					// Takes the first ';'-separated entry containing "PublicToken" and forwards it
					// as "name=value" after trimming the leading space.
					String cookies[] = cookie.split(";");
					for (String c : cookies) {
						if (c.contains("PublicToken")) {
							publicToken = c;
							break;
						}
					}
					publicToken = publicToken.trim();
					request.addHeader("Cookie", publicToken);
				}
				else {
					// Returns before any request is made, so the callback fires synchronously on
					// the calling thread.
					String errorMessage = "Not Authenticated. Please Check your sign. Cookie not contains PublicToken";
					httpCallback.onReceive(140003, errorMessage);
					return;
				}
			}
			else {
				postData.put("channelingCode", "003");
				postData.put("accessToken", accessToken);
				postData.put("clientId", clientId);
				postData.put("sdkver", sdkver);
			}

			// Logs only the URL and method; post data and tokens are never written.
			if (Session.isLogging()) {
				StringBuffer logMessage = new StringBuffer();
				logMessage.append("Request Task Statement\n");
				logMessage.append("URI : ").append(taskStatementUrl).append("\n");
				logMessage.append("Method : ").append("POST").append("\n");
				Log.i("ZalvovanS.Achievement", logMessage.toString());
			}

			// connect to server
			request.execute(context, postData, httpCallback);
		}
		catch (JSONException ex) {
			ex.printStackTrace();
			httpCallback.onReceive(500003, null);
		}
	}
}
