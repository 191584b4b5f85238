// Stand-in for the Facebook Android SDK 3.x widget.WebDialog (requests and feed dialogs): the
// person on it sends the request to the "to" ids or, when there are none, to every friend from
// "me/friends", or posts to the feed; not the real SDK.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookServiceException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WebDialog extends Dialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	/** Numbers the requests and posts made in this run. */
	private static int sequence;

	private final boolean feed;
	private final Session session;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	WebDialog(Context context, boolean feed, Session session, Bundle parameters, OnCompleteListener listener) {
		super(context);
		this.feed = feed;
		this.session = session;
		this.parameters = parameters;
		this.listener = listener;
	}

	/** Completes after this call returns: {request, to[0], to[1], ...} or {post_id}. */
	@Override
	public void show() {
		super.show();
		// Nothing waits for the person: the dialog closes and completes as soon as the Graph
		// answer arrives, and no parameter but "to" is read, where the SDK shows the web page and
		// reports what the person did there.
		new Request(session, feed ? "me" : "me/friends", null, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				dismiss();
				if (response.getError() != null) {
					listener.onComplete(null, new FacebookServiceException(response.getError(), response.toString()));
					return;
				}
				JSONObject answer = response.getGraphObject().getInnerJSONObject();
				Bundle values = new Bundle();
				if (feed) {
					values.putString("post_id", answer.optString("id") + "_" + (++sequence));
				} else {
					List<String> to = new ArrayList<String>();
					String given = parameters.getString("to");
					if (!TextUtils.isEmpty(given)) {
						for (String id : given.split(",")) {
							to.add(id.trim());
						}
					} else {
						JSONArray friends = answer.optJSONArray("data");
						for (int i = 0; i < friends.length(); i++) {
							to.add(friends.optJSONObject(i).optString("id"));
						}
					}
					if (to.isEmpty()) {
						listener.onComplete(null, new FacebookOperationCanceledException("No one to send the request to"));
						return;
					}
					values.putString("request", String.valueOf(++sequence));
					for (int i = 0; i < to.size(); i++) {
						values.putString("to[" + i + "]", to.get(i));
					}
				}
				listener.onComplete(values, null);
			}
		}).executeAsync();
	}

	private static class Builder<T extends Builder<?>> {
		private final Context context;
		private final boolean feed;
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		Builder(Context context, boolean feed, Session session, Bundle parameters) {
			this.context = context;
			this.feed = feed;
			this.session = session;
			this.parameters = parameters;
		}

		@SuppressWarnings("unchecked")
		public T setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return (T) this;
		}

		public WebDialog build() {
			return new WebDialog(context, feed, session, parameters, listener);
		}
	}

	public static class RequestsDialogBuilder extends Builder<RequestsDialogBuilder> {
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, false, session, parameters);
		}
	}

	public static class FeedDialogBuilder extends Builder<FeedDialogBuilder> {
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, true, session, parameters);
		}
	}
}
