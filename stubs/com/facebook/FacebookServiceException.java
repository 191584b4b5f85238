// Stand-in for the Facebook Android SDK 3.x FacebookServiceException (an error answer of the
// Graph API); not the real SDK.
package com.facebook;

public class FacebookServiceException extends FacebookException {
	private final FacebookRequestError error;

	public FacebookServiceException(FacebookRequestError error, String message) {
		super(message);
		this.error = error;
	}

	public FacebookRequestError getRequestError() {
		return error;
	}
}
