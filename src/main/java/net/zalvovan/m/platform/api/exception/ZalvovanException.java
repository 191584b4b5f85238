/*
 * Checked base exception whose four constructors pass the message and cause straight to Exception,
 * so callers must catch or declare it.
 */
package net.zalvovan.m.platform.api.exception;

public class ZalvovanException extends Exception {
	private static final long serialVersionUID = 1L;

	public ZalvovanException () {

	}

	public ZalvovanException (String strMessage) {
		super (strMessage);
	}
	
	public ZalvovanException (String strMessage, Throwable throwable) {
		super (strMessage, throwable);
	}
	
	public ZalvovanException (Throwable throwable) {
		super (throwable);
	}
}
