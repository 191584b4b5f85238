package net.zalvovan.m.platform.api.exception;

//전달된 파라미터나 처리과정에서 객체가 null 인 상태에서 처리될 때 발생하는 exception
public class ZalvovanNullPointerException extends ZalvovanException {

	private static final long serialVersionUID = 1L;

	public ZalvovanNullPointerException () {
	}

	public ZalvovanNullPointerException (String strMessage) {
		super (strMessage);
	}
	
	public ZalvovanNullPointerException (String strMessage, Throwable throwable) {
		super (strMessage, throwable);
	}
	
	public ZalvovanNullPointerException (Throwable throwable) {
		super (throwable);
	}
}
