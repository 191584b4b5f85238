// Stand-in for the GCM client library's GCMBaseIntentService: keeps the registration id and
// dispatches the REGISTRATION and RECEIVE intents to the app's callbacks; not the real library.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class GCMBaseIntentService extends IntentService {
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + TextUtils.join(",", senderIds));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		// onError gets every error with no retry, and a RECEIVE with a message_type reaches no
		// callback; the library retries and calls onDeletedMessages.
		if (GCMRegistrar.REGISTRATION.equals(intent.getAction())) {
			String unregistered = intent.getStringExtra("unregistered");
			String error = intent.getStringExtra("error");
			if (unregistered != null) {
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, unregistered);
			} else if (error != null) {
				onError(context, error);
			} else {
				String registrationId = intent.getStringExtra("registration_id");
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())
				&& intent.getStringExtra("message_type") == null) {
			onMessage(context, intent);
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);
}
