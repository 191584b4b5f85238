/*
 * Plain mutable holder of configuration: several URL strings and a game code, all null until set,
 * plus a logging flag that starts false.
 */
package net.zalvovan.m.community.impl;

public class Environment {
	public String agreementUrl = null;
	public String profileUrl = null;
	public String communityUrl = null;
	public String talkUrl = null;
	public String gameInfoUrl = null;
	public String setProfileUrl = null;
	public String setProfileCompleteUrl = null;
	public String gameCode = null;
	public boolean isLogging = false;
}
