// Stand-in for Google Play services' gcm.GoogleCloudMessaging: the registration id is computed
// from the package and the sender ids; not the real library.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/** The id names the app and its senders: base64url of "package:sender1,sender2". */
	public String register(String... senderIds) throws IOException {
		// Nothing is thrown and no server is asked, where the library's register blocks on the GCM
		// servers and can throw IOException.
		String info = context.getPackageName() + ":" + TextUtils.join(",", senderIds);
		return Base64.encodeToString(info.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	public String getMessageType(Intent intent) {
		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
