package net.zalvovan.m.log;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

import net.zalvovan.m.Session;

public class NMLog {
	public static final String VERSION = "1.1.0_r1";
	
	private static final String URL_BLANK = "about:blank";
	private static final String URL_GAME_LOG = "game_log_url";

	private static final String TAG = "NMLog";
	private static String gameLogUrl;

	/**
	 * 버전 값을 반환한다.
	 * @return
	 */
	public static String getVersion() {
		return VERSION;
	}
	
	/**
	 * 플랫폼의 트랙킹 용 아이디 조회
	 * @return 트랙킹 용 아이디
	 */
	public static String getTrackingId() {
		SDCardCommonFileStorage storage = new SDCardCommonFileStorage();
		String trackingId = storage.loadTrackingId();
        // A missing or empty stored id is replaced by a new 32-character hex UUID and saved.
        if (trackingId == null || trackingId.length() == 0) {
        	UUID uuid = UUID.randomUUID();
            trackingId = uuid.toString().replace("-", "");
            storage.saveTrackingId(trackingId);
        }
		return trackingId;
	}

	/**
	 * 세션을 초기화 하고 게임로그를 전송한다.
	 * @param context
	 * @param gameLogData 전송할 데이터
	 */
	public static void sendGameLog(Context context, final Map<String, Object> gameLogData) {
		sendGameLog(context, gameLogData, null);
	}

	/**
	 * 세션을 초기화 하고 게임로그를 전송한다.
	 * @param context
	 * @param gameLogData 전송할 데이터
	 * @param serviceCode 서비스 코드
	 */
	public static void sendGameLog(Context context, final Map<String, Object> gameLogData, final String serviceCode) {
		if (context == null) {
			Log.e(TAG, "sendGameLog. context is null");
			return;
		}

		Context applicationContext = Session.getApplicationContext();
		// The fast path needs both a session context and a URL from an earlier initialization.
		if (applicationContext != null && gameLogUrl != null) {
			// "about:blank" turns logging off: the record is dropped without being sent.
			if (gameLogUrl.equals(URL_BLANK)) {
				Log.d(TAG, "gameLogUrl is about:blank");
				return;
			}
			
			LogManager.getInstance().addGameLogData(context, gameLogData);
		}else {
			Session.initialize(context, new Session.StatusCallback() {
				@Override
				public void onChanged(int errorCode, int sessionStatus) {
					// Status 2 or higher is taken as ready; the URL is read again and the record
					// is sent only if one exists.
					if (2 <= sessionStatus) {
						if (serviceCode == null) {
							gameLogUrl = Session.getConstants(URL_GAME_LOG);
						} else {
							gameLogUrl = Session.getConstants(serviceCode, URL_GAME_LOG);
						}
						
						// As on the fast path, a record is sent (and queued on failure) only when the
						// game-log URL is set and not "about:blank".
						if (gameLogUrl != null && !gameLogUrl.equals(URL_BLANK)) {
							LogManager.getInstance().addGameLogData(context, gameLogData);
						}
					}					
				}
			});
			
			// Read right after initialize so a URL already available is cached for later calls.
			if (serviceCode == null) {
				gameLogUrl = Session.getConstants(URL_GAME_LOG);
			} else {
				gameLogUrl = Session.getConstants(serviceCode, URL_GAME_LOG);
			}
		}
	}
}
