/*
 * Groups string constants for app store type codes, comparable with the raw appStoreType text that
 * GameDownload parses.
 */
package net.zalvovan.m.community.data.gamemaster;

public class AppStoreType {
	
	public static final String APP			= "app";
	public static final String OZ			= "oz";
	public static final String Olleh		= "olleh";
	public static final String T			= "t";
	public static final String AndroidMarket= "market";
	
}
