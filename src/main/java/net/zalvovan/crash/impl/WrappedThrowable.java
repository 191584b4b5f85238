/*
 * Lets a saved thread stack travel as a Throwable, chained to another through its cause.
 */
package net.zalvovan.crash.impl;

/**
 * One thread's stack as a Throwable: the message is the thread name and the trace is the saved
 * stack, not the place where this object was made.
 */
class WrappedThrowable extends Throwable {

	private static final long serialVersionUID = 1L;

	WrappedThrowable(NamedStackTrace trace, WrappedThrowable cause) {
		super(trace.name, cause);
		setStackTrace(trace.stackTrace);
	}

	@Override
	public Throwable fillInStackTrace() {
		return this;
	}
}
