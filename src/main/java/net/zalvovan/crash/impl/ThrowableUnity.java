/*
 * Rebuilds a Unity exception as a Java Throwable so it is reported like a native one, each stack
 * frame taken from the same index of the class, method, file and line arrays.
 */
package net.zalvovan.crash.impl;

/**
 * A Unity exception rebuilt from its name, message and parallel stack arrays. Missing method,
 * file or line entries are left empty.
 */
class ThrowableUnity extends Throwable {

	private static final long serialVersionUID = 1L;
	private final String name;

	ThrowableUnity(String name, String msg, String[] classes, String[] methods, String[] files, int[] lines) {
		super(msg);
		this.name = name;
		StackTraceElement[] trace = new StackTraceElement[classes.length];
		for (int i = 0; i < classes.length; i++) {
			trace[i] = new StackTraceElement(at(classes, i), at(methods, i), at(files, i),
					lines != null && i < lines.length ? lines[i] : -1);
		}
		setStackTrace(trace);
	}

	/**
	 * StackTraceElement rejects a null class or method name, so absent entries become "" rather
	 * than null.
	 */
	private static String at(String[] values, int i) {
		return values != null && i < values.length && values[i] != null ? values[i] : "";
	}

	/**
	 * The Unity exception name, not this class's, heads the report's stack trace.
	 */
	@Override
	public String toString() {
		return name + ": " + getMessage();
	}
}
