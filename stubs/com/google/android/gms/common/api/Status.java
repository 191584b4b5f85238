// Stand-in for Google Play services' common.api.Status; not the real library.
package com.google.android.gms.common.api;

/**
 * Keeps only the code, without Play services' getStatusCode or isSuccess.
 */
public class Status {
	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + statusCode + "}";
	}
}
