// Stand-in for the Facebook Android SDK 3.x Session: a login that signs in as the account the run
// names, with a token derived from that user id, over a small in-memory Facebook (users, friends);
// not the real SDK.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		/**
		 * The activity is ignored; the SDK uses it to show the permission screen.
		 */
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	// The run's Facebook: the account the login screen signs in as (null: the person cancels),
	// user names, each user's friends and the users who play this game.
	private static String account;
	static final Map<String, String> names = new HashMap<String, String>();
	static final Map<String, List<String>> friends = new HashMap<String, List<String>>();
	static final Set<String> appUsers = new HashSet<String>();

	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.OPENING;
	String userId;

	/** Run set-up: the user the next login signs in as; null makes the person cancel it. */
	public static void setAccount(String userId, String name) {
		account = userId;
		if (userId != null) {
			names.put(userId, name);
		}
	}

	/** Run set-up: gives userId a friend; isAppUser tells whether the friend plays this game. */
	public static void addFriend(String userId, String friendId, String friendName, boolean isAppUser) {
		names.put(friendId, friendName);
		if (!friends.containsKey(userId)) {
			friends.put(userId, new ArrayList<String>());
		}
		friends.get(userId).add(friendId);
		if (isAppUser) {
			appUsers.add(friendId);
		} else {
			appUsers.remove(friendId);
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		return openActiveSession(activity, allowLoginUI, null, callback);
	}

	/** Shows the login: the session opens for the run's account, after this call returns. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, final List<String> permissions,
			StatusCallback callback) {
		// allowLoginUI is ignored here: the session always opens, or fails, as the run's account
		// says, where the SDK without login UI opens only from a cached token and otherwise
		// returns null.
		final Session session = new Session();
		if (callback != null) {
			session.callbacks.add(callback);
		}
		activeSession = session;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (account == null) {
					session.change(SessionState.CLOSED_LOGIN_FAILED,
							new FacebookOperationCanceledException("User canceled log in."));
					return;
				}
				session.userId = account;
				if (permissions != null) {
					session.permissions.addAll(permissions);
				}
				session.change(SessionState.OPENED, null);
			}
		});
		return session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	/** The token names the user and the permissions granted: base64url of "userId:perm1,perm2". */
	public String getAccessToken() {
		if (userId == null) {
			return null;
		}
		String info = userId + ":" + TextUtils.join(",", permissions);
		return Base64.encodeToString(info.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	/** The person grants them: the token is updated after this call returns. */
	public void requestNewPublishPermissions(final NewPermissionsRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (String permission : request.permissions) {
					if (!permissions.contains(permission)) {
						permissions.add(permission);
					}
				}
				change(SessionState.OPENED_TOKEN_UPDATED, null);
			}
		});
	}

	/** The login here shows no activity, so no activity result is the session's. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void close() {
		change(SessionState.CLOSED, null);
	}

	public void closeAndClearTokenInformation() {
		close();
		userId = null;
		permissions.clear();
	}

	private void change(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, exception);
		}
	}
}
