// Stand-in for Google Play services' common.api.GoogleApiClient: connects when the run has named
// the Google account on the device, else fails with SIGN_IN_REQUIRED; not the real library.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	/** Run set-up: the Google account chosen on the device, as its Games player id (null: none). */
	public static String account;

	/** Run set-up from a step: the account the next connect signs in as (null: none). */
	public static void setAccount(String playerId) {
		account = playerId;
	}

	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private boolean connected;

	private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	public static class Builder {
		private ConnectionCallbacks callbacks;
		private OnConnectionFailedListener failedListener;

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener failedListener) {
			this.failedListener = failedListener;
			return this;
		}

		/**
		 * Ignored, as is addScope; Play services' builder records each API and scope for the
		 * connection.
		 */
		public Builder addApi(String api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(callbacks, failedListener);
		}
	}

	/** The answer comes on the main thread, after this call returns. */
	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (account == null) {
					failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
					return;
				}
				connected = true;
				callbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	/** Forgets the chosen account: the next connect asks the person to choose one again. */
	public PendingResult<Status> clearDefaultAccountAndReconnect() {
		// Unlike Play services, no reconnect follows here: no callback runs and isConnected keeps
		// its value.
		account = null;
		return new PendingResult<Status>(new Status(ConnectionResult.SUCCESS));
	}
}
