/*
 * Reads and writes report maps as JSON files, one file per report, in fixed subfolders of the
 * app's files directory. On a fresh install init must run before saveDump can write anything.
 * saveDump, loadDump and deleteDump build the same path from dir and name, so a name from
 * listDumps or createDumpName can be passed straight back.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report dumps kept as JSON files under files/nmscrash. A dir argument is one of the folder names
 * with its leading slash, e.g. "/dump_current".
 */
class DumpStorage {

	private static final String NMSCRASH_DIR = "/nmscrash";
	private static final String[] DIRS = {"/dump_current", "/dump_last", "/bc_current", "/bc_last",
			"/load", "/network", "/ndk_crashes"};

	/**
	 * Creates every nmscrash folder; the breadcrumb and log code lists them without null checks.
	 */
	static void init(Context context) {
		for (String dir : DIRS) {
			// The result of mkdirs is ignored, and it is false for folders that already exist, so
			// init can run on every start.
			new File(context.getFilesDir(), NMSCRASH_DIR + dir).mkdirs();
		}
	}

	/**
	 * File names in the folder, never null.
	 */
	static String[] listDumps(Context context, String dir) {
		String[] names = new File(context.getFilesDir(), NMSCRASH_DIR + dir).list();
		return names == null ? new String[0] : names;
	}

	/**
	 * Millisecond time names, so sorting by name sorts by time.
	 */
	static String createDumpName() {
		// Two dumps created in the same millisecond get the same name.
		return System.currentTimeMillis() + ".stacktrace";
	}

	static void saveDump(Context context, Map params, String dir, String name) throws IOException {
		// A false result from writeJson becomes an IOException, so callers see a single failure
		// type.
		if (!FileUtils.writeJson(dumpFile(context, dir, name), new JSONObject(params))) {
			throw new IOException("cannot write " + dir + "/" + name);
		}
	}

	/**
	 * The saved map of strings, or null if the file is missing or unreadable.
	 */
	static Map loadDump(Context context, String dir, String name) {
		String text = FileUtils.readFile(dumpFile(context, dir, name));
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(text);
			Map values = new HashMap();
			for (Iterator keys = json.keys(); keys.hasNext(); ) {
				String key = (String) keys.next();
				// Null JSON values are dropped and every other value goes through getString, so
				// numbers and booleans come back as strings.
				if (!json.isNull(key)) {
					values.put(key, json.getString(key));
				}
			}
			return values;
		} catch (JSONException e) {
			return null;
		}
	}

	static void deleteDump(Context context, String dir, String name) {
		FileUtils.deleteFile(dumpFile(context, dir, name));
	}

	private static File dumpFile(Context context, String dir, String name) {
		return new File(context.getFilesDir(), NMSCRASH_DIR + dir + "/" + name);
	}
}
