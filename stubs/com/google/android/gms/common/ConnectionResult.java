// Stand-in for Google Play services' common.ConnectionResult (how a GoogleApiClient connection
// failed, and the account chooser that resolves it); not the real library.
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int statusCode;

	public ConnectionResult(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Only SIGN_IN_REQUIRED has a resolution here; Play services answers by whether a resolution
	 * PendingIntent was given.
	 */
	public boolean hasResolution() {
		return statusCode == SIGN_IN_REQUIRED;
	}

	/** Opens the account chooser; its result comes back to the activity with requestCode. */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
				new String[] { "com.google" }, null, null, null, null), requestCode);
	}

	@Override
	public String toString() {
		return "ConnectionResult{statusCode=" + statusCode + "}";
	}
}
