// Stand-in for Google Play services' games.Games: the player is the account the run chose (see
// GoogleApiClient.account), and the server auth code is derived from it; not the real library.
package com.google.android.gms.games;

import android.util.Base64;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class Games {
	public static final String API = "games";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
	public static final PlayersApi Players = new PlayersApi();

	public static class PlayersApi {
		public String getCurrentPlayerId(GoogleApiClient client) {
			return client.isConnected() ? GoogleApiClient.account : null;
		}
	}

	public static class GetServerAuthCodeResult {
		private final String code;

		GetServerAuthCodeResult(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}

	/** The code names the player and the web client id: base64url of "playerId:clientId". */
	public static PendingResult<GetServerAuthCodeResult> getGamesServerAuthCode(GoogleApiClient client, String clientId) {
		String playerId = Players.getCurrentPlayerId(client);
		// A client that is not connected gets a null code and no failing status, unlike Play
		// services, whose result carries a Status.
		String code = playerId == null ? null : Base64.encodeToString((playerId + ":" + clientId).getBytes(),
				Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		return new PendingResult<GetServerAuthCodeResult>(new GetServerAuthCodeResult(code));
	}
}
