/*
 * Subclass of the checked ZalvovanException with the same four pass-through constructors, so a
 * catch of ZalvovanException also catches this one.
 */
package net.zalvovan.m.platform.api.exception;

public class ZalvovanIllegalStateException extends ZalvovanException {
	private static final long serialVersionUID = 1L;

	public ZalvovanIllegalStateException () {
	}

	public ZalvovanIllegalStateException (String strMessage) {
		super (strMessage);
	}
	
	public ZalvovanIllegalStateException (String strMessage, Throwable throwable) {
		super (strMessage, throwable);
	}
	
	public ZalvovanIllegalStateException (Throwable throwable) {
		super (throwable);
	}
}
