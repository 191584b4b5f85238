/*
 * Exposes the common module's version string as a constant and through a getter.
 */
package net.zalvovan.m.common;

public class Common {
	/**
	 * Version of the common module; the same value the GMC2 requests send as header "version".
	 */
	public static final String VERSION = "1.4.0_r1";

	public static String getVersion() {
		return VERSION;
	}
}
