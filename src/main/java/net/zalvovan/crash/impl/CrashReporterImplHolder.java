/*
 * Holds the single CrashReporterImpl, created when getInstance first loads this class.
 */
package net.zalvovan.crash.impl;

class CrashReporterImplHolder
	{
		static final CrashReporterImpl INSTANCE = new CrashReporterImpl();
		
		private CrashReporterImplHolder(){}
	}
