package net.zalvovan.m.sign.storage;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The sign values in the common file that the company's games share (the same file and scheme as
 * net.zalvovan.m.log.SDCardCommonFileStorage): Environment.getExternalStorageDirectory() +
 * "/Zalvovan/.common", a java.util.Properties text file with one key per value; saving null
 * removes the key. Tokens are common to all games, the channel code is kept per game code.
 */
public class SDCardCommonFileStorage {
	private static final String KEY_CHANNEL_CODE = "channelCode.";
	private static final String KEY_PERSISTENT_TOKEN = "persistentToken";
	private static final String KEY_NM_PERSISTENT_SIGN_TOKEN = "NMPersistentSignToken";
	private static final String KEY_MNUI = "mnui";
	private static final String KEY_USER_ID = "userId";

	public String loadChannelCode(String gameCode) {
		return load().getProperty(KEY_CHANNEL_CODE + gameCode);
	}

	public void saveChannelCode(String gameCode, String channelCode) {
		save(KEY_CHANNEL_CODE + gameCode, channelCode);
	}

	public String loadPersistentToken() {
		return load().getProperty(KEY_PERSISTENT_TOKEN);
	}

	public void savePersistentToken(String persistentToken) {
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

	private File getFile() {
		return new File(Environment.getExternalStorageDirectory() + "/Zalvovan", ".common");
	}

	private Properties load() {
		Properties properties = new Properties();
		File file = getFile();
		if (file.exists()) {
			try {
				InputStream in = new FileInputStream(file);
				try {
					properties.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return properties;
	}

	private void save(String key, String value) {
		Properties properties = load();
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
		File file = getFile();
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				properties.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
