// Stand-in for the Facebook Android SDK 3.x SessionState (the states this stand-in's Session
// goes through); not the real SDK.
package com.facebook;

public enum SessionState {
	/**
	 * Lacks the SDK's CREATED and CREATED_TOKEN_LOADED states.
	 */
	OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
