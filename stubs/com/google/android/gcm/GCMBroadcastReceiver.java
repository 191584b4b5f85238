// Stand-in for the GCM client library's GCMBroadcastReceiver: hands each GCM broadcast to the
// app's GCM intent service; not the real library.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Holds no wake lock for the service, unlike the library's receiver.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// A copy, as each receiver has on Android (under Robolectric all receivers share one intent, and
		// another GCM receiver of the app may set its own service on it).
		context.startService(new Intent(intent).setClassName(context, getGCMIntentServiceClassName(context)));
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
