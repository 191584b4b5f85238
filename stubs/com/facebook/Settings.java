// Stand-in for the Facebook Android SDK 3.x Settings (the SDK version only); not the real SDK.
package com.facebook;

public final class Settings {
	public static String getSdkVersion() {
		// A fixed string here; the SDK returns its own version number.
		return "3.0-standin";
	}
}
