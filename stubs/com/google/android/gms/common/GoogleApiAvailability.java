// Stand-in for Google Play services' common.GoogleApiAvailability; not the real library. These
// stand-ins are the services, so they are always available.
package com.google.android.gms.common;

import android.content.Context;
import android.util.Log;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public void showErrorNotification(Context context, int errorCode) {
		// Only logs here; Play services posts a notification.
		Log.w("GoogleApiAvailability", "Google Play services are not available: " + errorCode);
	}
}
