/*
 * Gives crash reports the player's user key through one shared instance; each read first loads the
 * stored report settings with the configured context, then returns the saved user name.
 */
package net.zalvovan.crash.impl;

/**
 * The player's user key for reports: the one the game set through CrashReporter.setUserKey, kept
 * in the report settings.
 */
class PlayerInfo {

	private static final PlayerInfo INSTANCE = new PlayerInfo();

	static PlayerInfo getInstance() {
		return INSTANCE;
	}

	/**
	 * Empty when the game has not set a key. Loads the settings first, since nothing else may have
	 * opened them in this run.
	 */
	String getPlayerId() {
		CrashPreferences settings = CrashPreferences.getInstance();
		settings.getPreferences(CrashConfig.getInstance().getContext());
		return settings.getUserName();
	}
}
