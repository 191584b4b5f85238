/*
 * Pairs a name with a stack trace; the array reference is kept as given.
 */
package net.zalvovan.crash.impl;

class NamedStackTrace
{
	final String name;
	final StackTraceElement[] stackTrace;
	
	NamedStackTrace(String name, StackTraceElement[] stackTrace)
	{
		this.name = name;
		this.stackTrace = stackTrace;
	}
}
