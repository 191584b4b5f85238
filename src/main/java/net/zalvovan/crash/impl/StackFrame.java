/*
 * Copies one StackTraceElement into plain fields, passing the class name through
 * Logger.sanitizeClassName and keeping the method name and line number as given.
 */
package net.zalvovan.crash.impl;

class StackFrame
{
	String className;
	String methodName;
	int lineNumber;

	StackFrame(StackTraceElement paramStackTraceElement)
	{
		this.className = Logger.sanitizeClassName(paramStackTraceElement.getClassName());
		this.methodName = paramStackTraceElement.getMethodName();
		this.lineNumber = paramStackTraceElement.getLineNumber();
	}
}
