/*
 * Keeps the tag, minimum level and on/off flag in static fields shared by the whole process. Every
 * helper funnels into print, which drops the message unless logging is on and its level passes.
 * debug and the Throwable form of error are the only helpers that can append a stack trace.
 */
package net.zalvovan.crash.impl;

import android.util.Log;

/**
 * Writes to android.util.Log under one tag, only while enabled and only at or above the set level.
 * Messages are printed as given and never formatted, since they carry JSON, URLs and '%'. A
 * Throwable passed as the last extra argument is appended with its stack trace.
 */
class Logger {

	/**
	 * These static fields are not synchronized; enabled starts false, so nothing prints until
	 * something turns logging on.
	 */
	private static String tag = "CrashReporter";
	private static LogLevel level = LogLevel.D;
	private static boolean enabled = false;

	static void setTag(String newTag) {
		tag = newTag;
	}

	static void setLevel(LogLevel newLevel) {
		level = newLevel;
	}

	static void setEnabled(boolean enable) {
		enabled = enable;
	}

	static void debug(String msg, Object... args) {
		print(LogLevel.D, tag, msg, args);
	}

	static void info(String msg) {
		print(LogLevel.I, tag, msg, null);
	}

	static void info(String logTag, String msg) {
		print(LogLevel.I, logTag, msg, null);
	}

	static void warn(String msg) {
		print(LogLevel.W, tag, msg, null);
	}

	static void error(String msg) {
		print(LogLevel.E, tag, msg, null);
	}

	static void error(String msg, Throwable t, Object... args) {
		print(LogLevel.E, tag, msg, new Object[]{t});
	}

	static void e(String msg) {
		print(LogLevel.E, tag, msg, null);
	}

	static void log(String msg) {
		print(LogLevel.D, tag, msg, null);
	}

	/**
	 * Class names are kept as they are.
	 */
	static String sanitizeClassName(String className) {
		return className;
	}

	private static void print(LogLevel msgLevel, String logTag, String msg, Object[] args) {
		// Example: with the level set to W (4), debug messages (2) are dropped, while warn and
		// error messages pass.
		if (!enabled || msgLevel.getLevel() < level.getLevel()) {
			return;
		}

		// String.valueOf turns a null message into the text "null" instead of failing.
		String text = String.valueOf(msg);
		if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
			text += "\n" + Log.getStackTraceString((Throwable) args[args.length - 1]);
		}
		// LogLevel V..E (1..5) maps onto Log.VERBOSE..Log.ERROR (2..6).
		Log.println(msgLevel.getLevel() + 1, logTag, text);
	}
}
