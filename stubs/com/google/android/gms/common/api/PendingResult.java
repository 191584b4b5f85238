// Stand-in for Google Play services' common.api.PendingResult (here the result is known at
// once); not the real library.
package com.google.android.gms.common.api;

public class PendingResult<R> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	/**
	 * Returns at once, where Play services' await blocks until the result is ready.
	 */
	public R await() {
		return result;
	}
}
