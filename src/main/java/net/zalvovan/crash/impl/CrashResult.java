/*
 * Immutable pair of a numeric status code and an optional message handed to result listeners;
 * callers test isSuccess or read the code to tell the kinds of failure apart.
 */
package net.zalvovan.crash.impl;

/**
 * Outcome of a request: code 0 is success; other codes are 1 (non-2xx reply), 65538 (bad url or
 * method), 65539 (I/O error), 65540 (timeout), 196610 (no URL or no constants) and 196613 (the
 * report could not be built).
 */
class CrashResult {

	private final int code;
	private final String message;

	CrashResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

	boolean isSuccess() {
		return code == 0;
	}

	int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return "code : " + code + ", message : " + message;
	}
}
