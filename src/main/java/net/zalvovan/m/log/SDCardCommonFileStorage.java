package net.zalvovan.m.log;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The common file on external storage that the SDK's modules share (log, sign.storage and
 * channel.storage each have a class of this name over the same file):
 * Environment.getExternalStorageDirectory() + "/Zalvovan/.common", a java.util.Properties text
 * file with one key per value. Each save reads the whole file, changes one key (null removes it)
 * and writes it back. This class uses the key "trackingId".
 */
public class SDCardCommonFileStorage {
	private static final String KEY_TRACKING_ID = "trackingId";

	public String loadTrackingId() {
		return load().getProperty(KEY_TRACKING_ID);
	}

	public void saveTrackingId(String trackingId) {
		save(KEY_TRACKING_ID, trackingId);
	}

	private File getFile() {
		return new File(Environment.getExternalStorageDirectory() + "/Zalvovan", ".common");
	}

	protected Properties load() {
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

	protected void save(String key, String value) {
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
