/*
 * Adds sign-related keys to the inherited common properties file, and every load and save goes
 * through the parent's locked read and rewrite of the whole file. The channel code key ends in the
 * game code, so each game keeps its own value.
 */
package net.zalvovan.m.sign.storage;

/**
 * The sign values in the common file that the company's games share (the file and scheme of
 * net.zalvovan.m.log.SDCardCommonFileStorage). Tokens are common to all games, the channel code
 * is kept per game code.
 */
public class SDCardCommonFileStorage extends net.zalvovan.m.log.SDCardCommonFileStorage {
	/**
	 * This is only a prefix: game code "g1" gives the key "channelCode.g1".
	 */
	private static final String KEY_CHANNEL_CODE = "channelCode.";
	private static final String KEY_PERSISTENT_TOKEN = "persistentToken";
	private static final String KEY_NM_PERSISTENT_SIGN_TOKEN = "NMPersistentSignToken";
	private static final String KEY_MNUI = "mnui";
	private static final String KEY_USER_ID = "userId";

	public String loadChannelCode(String gameCode) {
		return load().getProperty(KEY_CHANNEL_CODE + gameCode);
	}

	public void saveChannelCode(String gameCode, String channelCode) {
		// A null channel code removes that game's key through the parent's save.
		save(KEY_CHANNEL_CODE + gameCode, channelCode);
	}

	public String loadPersistentToken() {
		return load().getProperty(KEY_PERSISTENT_TOKEN);
	}

	public void savePersistentToken(String persistentToken) {
		// Passing null deletes the stored token rather than storing an empty value.
		save(KEY_PERSISTENT_TOKEN, persistentToken);
	}

	public String loadNMPersistentSignToken() {
		return load().getProperty(KEY_NM_PERSISTENT_SIGN_TOKEN);
	}

	public void saveNMPersistentSignToken(String token) {
		save(KEY_NM_PERSISTENT_SIGN_TOKEN, token);
	}

	/**
	 * The "mnui" cookie value saved by saveMnui.
	 */
	public String loadMmui() {
		return load().getProperty(KEY_MNUI);
	}

	public void saveMnui(String mnui) {
		save(KEY_MNUI, mnui);
	}

	public String loadUserId() {
		return load().getProperty(KEY_USER_ID);
	}
}
