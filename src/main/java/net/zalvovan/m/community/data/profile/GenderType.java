/*
 * String codes for the sex field of Profile; UnKnown is its default.
 */
package net.zalvovan.m.community.data.profile;

public class GenderType {
	
	public static final String UnKnown	= "0";
	public static final String Man		= "M";
	public static final String Woman	= "W";
}
