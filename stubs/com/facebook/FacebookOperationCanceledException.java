// Stand-in for the Facebook Android SDK 3.x FacebookOperationCanceledException (the person
// cancelled a login or dialog); not the real SDK.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
