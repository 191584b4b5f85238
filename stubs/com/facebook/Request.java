// Stand-in for the Facebook Android SDK 3.x Request: answers the Graph paths "me" and
// "me/friends" from the run's in-memory Facebook (see Session) for the session's user; not the
// real SDK.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Callback callback;

	/**
	 * parameters and httpMethod are ignored here, where the SDK sends them with the Graph call;
	 * only the path chooses the answer.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject me = response.getGraphObject();
				callback.onCompleted(me == null ? null : new GraphUser(me.getInnerJSONObject()), response);
			}
		});
	}

	/** The answer comes on the main thread, after this call returns. */
	public void executeAsync() {
		// Returns nothing, where the SDK returns a RequestAsyncTask.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(answer());
			}
		});
	}

	private Response answer() {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError(190, "An active access token must be used"));
		}
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		try {
			if (path.equals("me")) {
				return new Response(new GraphObject(user(session.userId)), null);
			}
			if (path.equals("me/friends")) {
				JSONArray data = new JSONArray();
				List<String> ids = Session.friends.get(session.userId);
				if (ids != null) {
					for (String id : ids) {
						data.put(user(id).put("is_app_user", Session.appUsers.contains(id)));
					}
				}
				return new Response(new GraphObject(new JSONObject().put("data", data)), null);
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return new Response(null, new FacebookRequestError(2500, "Unknown path components: /" + path));
	}

	private static JSONObject user(String id) throws JSONException {
		return new JSONObject().put("id", id).put("name", Session.names.get(id));
	}
}
