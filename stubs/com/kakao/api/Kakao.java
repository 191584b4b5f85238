// Stand-in for the Kakao Android SDK's com.kakao.api.Kakao: a login that signs in as the account
// the run names, with tokens derived from that user id, over a small in-memory Kakao (users and
// friends); not the real SDK.
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Kakao {
	public enum LogLevel {
		Debug, Release
	}

	public interface KakaoTokenListener {
		void onSetTokens(String accessToken, String refreshToken);
	}

	// The run's Kakao: the account the login signs in as (null: the person cancels), the users
	// (user_id, nickname, profile_image_url) and each user's friends who play the game or not.
	private static Long account;
	private static final Map<Long, JSONObject> users = new HashMap<Long, JSONObject>();
	private static final Map<Long, JSONArray> appFriends = new HashMap<Long, JSONArray>();
	private static final Map<Long, JSONArray> otherFriends = new HashMap<Long, JSONArray>();

	private LogLevel logLevel;
	private KakaoTokenListener tokenListener;
	private String accessToken;
	private String refreshToken;

	/** Run set-up: the user the next login signs in as; null makes the person cancel it. */
	public static void setAccount(Long userId, String nickname, String profileImageUrl) {
		account = userId;
		if (userId != null) {
			users.put(userId, user(userId, nickname, profileImageUrl));
		}
	}

	/** Run set-up: gives userId a friend; isAppUser tells whether the friend plays this game. */
	public static void addFriend(long userId, long friendId, String nickname, String profileImageUrl, boolean isAppUser) {
		Map<Long, JSONArray> list = isAppUser ? appFriends : otherFriends;
		if (!list.containsKey(userId)) {
			list.put(userId, new JSONArray());
		}
		list.get(userId).put(user(friendId, nickname, profileImageUrl));
	}

	private static JSONObject user(long userId, String nickname, String profileImageUrl) {
		try {
			return new JSONObject().put("user_id", userId).put("nickname", nickname)
					.put("profile_image_url", profileImageUrl);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The client id, secret and redirect URI are ignored, so no sign-in here depends on them.
	 */
	public Kakao(Context context, String clientId, String clientSecret, String redirectUri) {
	}

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}

	public void setTokenListener(KakaoTokenListener tokenListener) {
		this.tokenListener = tokenListener;
	}

	public void setTokens(String accessToken, String refreshToken) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
	}

	public boolean hasTokens() {
		return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken);
	}

	/** The login here shows no activity, so there is no activity result to take. */
	public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
			KakaoResponseHandler handler) {
	}

	public void authorize(KakaoResponseHandler handler) {
		signIn(handler);
	}

	public void login(Activity activity, KakaoResponseHandler handler) {
		signIn(handler);
	}

	/** Signs in as the run's account: tokens "access:"/"refresh:" + user id, base64url. */
	private void signIn(final KakaoResponseHandler handler) {
		final Long userId = account;
		if (userId == null) {
			answer(handler, 401, -401, "The user cancelled the login.");
			return;
		}
		changeTokens(token("access:" + userId), token("refresh:" + userId));
		answer(handler, users.get(userId));
	}

	public void localUser(KakaoResponseHandler handler) {
		Long userId = signedInUser();
		if (userId == null || !users.containsKey(userId)) {
			answer(handler, 401, -401, "Not logged in.");
			return;
		}
		answer(handler, users.get(userId));
	}

	public void friends(KakaoResponseHandler handler) {
		Long userId = signedInUser();
		if (userId == null) {
			answer(handler, 401, -401, "Not logged in.");
			return;
		}
		try {
			JSONArray app = appFriends.get(userId);
			JSONArray other = otherFriends.get(userId);
			answer(handler, new JSONObject().put("app_friends_info", app != null ? app : new JSONArray())
					.put("friends_info", other != null ? other : new JSONArray()));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public void logout(KakaoResponseHandler handler) {
		changeTokens(null, null);
		answer(handler, new JSONObject());
	}

	public void unregister(KakaoResponseHandler handler) {
		// Unlike the SDK's unregister, which unlinks the app from the Kakao account, this only
		// drops the tokens as logout does, and the user and friends stay for the next login.
		changeTokens(null, null);
		answer(handler, new JSONObject());
	}

	public void sendLinkMessage(Context context, KakaoResponseHandler handler, String receiverId, String templateId,
			Map<String, Object> metaInfo) {
		// Nothing is sent, where the SDK sends a KakaoLink message; the handler always gets
		// success with an empty object.
		answer(handler, new JSONObject());
	}

	public void startPostStoryActivity(KakaoResponseHandler handler, Activity activity,
			Class<? extends Activity> postActivity, Bitmap bitmap, String message) {
		// No post activity starts and the bitmap and message go unused, where the SDK opens the
		// given activity; the handler always gets success with an empty object.
		answer(handler, new JSONObject());
	}

	private void changeTokens(String accessToken, String refreshToken) {
		setTokens(accessToken, refreshToken);
		if (tokenListener != null) {
			tokenListener.onSetTokens(accessToken, refreshToken);
		}
	}

	/** The user whose access token this client holds, or null. */
	private Long signedInUser() {
		if (!hasTokens()) {
			return null;
		}
		String info = new String(Base64.decode(accessToken, Base64.URL_SAFE));
		return info.startsWith("access:") ? Long.valueOf(info.substring(7)) : null;
	}

	private static String token(String info) {
		return Base64.encodeToString(info.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	/** Answers on the main thread, after the call returns, with a copy of the result. */
	private static void answer(final KakaoResponseHandler handler, final JSONObject result) {
		final String copy = result.toString();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					handler.onComplete(200, 0, new JSONObject(copy));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	private static void answer(final KakaoResponseHandler handler, final int httpStatus, final int kakaoStatus,
			final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					handler.onError(httpStatus, kakaoStatus,
							new JSONObject().put("status", kakaoStatus).put("message", message));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
