// Stand-in for the GCM client library's GCMRegistrar: register plays the GCM service and sends
// the app a registration id computed from the package and the sender ids, by the
// com.google.android.c2dm.intent.REGISTRATION broadcast; not the real library.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

public final class GCMRegistrar {
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String PREFERENCES = "com.google.android.gcm";

	/** The GCM service here is this stand-in, so every device has it. */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
		Intent intent = new Intent(REGISTRATION).setPackage(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
			throw new IllegalStateException("No receiver allowed to receive " + REGISTRATION);
		}
	}

	/** The id names the app and its senders: base64url of "package:sender1,sender2". */
	public static void register(Context context, String... senderIds) {
		String info = context.getPackageName() + ":" + TextUtils.join(",", senderIds);
		Intent intent = new Intent(REGISTRATION).setPackage(context.getPackageName())
				.addCategory(context.getPackageName())
				.putExtra("registration_id", Base64.encodeToString(info.getBytes(),
						Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
		context.sendBroadcast(intent);
	}

	public static boolean isRegistered(Context context) {
		return !TextUtils.isEmpty(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("regId", ""));
	}

	/** There is no retry receiver to unregister here. */
	public static void onDestroy(Context context) {
	}

	/**
	 * Stores only the id, where the library also records the app version so that an update clears
	 * the id.
	 */
	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("regId", registrationId).commit();
	}
}
